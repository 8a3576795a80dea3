package com.symezo.app.shoppinglist.data.source;

import android.os.Environment;

import com.symezo.app.shoppinglist.data.source.local.TodoListFileDataSource;
import com.symezo.app.shoppinglist.models.TodoList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TodoListRepository {

    private static TodoListRepository mInstance;

    private TodoListDataSource mLocalDataSource;
    private boolean isDataChanged;

    private TodoListRepository(TodoListDataSource localDataSource) {
        mLocalDataSource = localDataSource;
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance with
     * its first data source.
     */
    public static TodoListRepository getInstance(TodoListDataSource localDataSource) {
        if (mInstance == null) {
            mInstance = new TodoListRepository(localDataSource);
        }
        return mInstance;
    }

    public TodoList addTodoList() {
        return mLocalDataSource.addTodoList();
    }

    public void udpateTodoList(TodoList todoList) {
        mLocalDataSource.updateTodoList(todoList);
    }

    public void deleteTodoList(TodoList todoList) {
        mLocalDataSource.deleteTodoList(todoList);
    }

    public List<TodoList> getAllTodoList() {
        return mLocalDataSource.getAllTodoList();
    }

    public void swapTodoList(int from, int to) {
        // Swaps two entries in place and does not save; for [A, B, C], swapTodoList(0, 2) gives
        // [C, B, A].
        Collections.swap(getAllTodoList(), from, to);
    }

    public void moveTo(int from, int to){
        // Removes first, then inserts, so to is an index into the shortened list; for [A, B, C],
        // moveTo(0, 2) removes A to get [B, C], then appends it as [B, C, A].
        getAllTodoList().add(to,getAllTodoList().remove(from));
    }
    public int size() {
        return getAllTodoList().size();
    }

    public void deleteTodoList(int position) {
        getAllTodoList().remove(position);
        mLocalDataSource.save();
    }

    public void export(OnExportListener listener) {
        // With any other source neither listener callback is called.
        if (mLocalDataSource instanceof TodoListFileDataSource) {
            String jsonString = ((TodoListFileDataSource) mLocalDataSource).getJSONString();
            File extDir = Environment.getExternalStorageDirectory();
            File exportDir = new File(extDir, "LifeList");
            if (!exportDir.isDirectory()) {
                exportDir.mkdirs();
            }

            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss");
            String dateString = formatter.format(new Date());
            // Names the file from the current time to the second: LifeList- plus the
            // yyyy-MM-dd-HH-mm-ss stamp plus .json.
            File exportFile = new File(exportDir, "LifeList-" + dateString + ".json");
            try {
                FileOutputStream writer = new FileOutputStream(exportFile);
                writer.write(jsonString.getBytes());
                writer.close();
                listener.onSuccess(exportDir, exportFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onError();
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();
            }
        }
    }

    public void importFromFile(String filepath, OnImportListener listener) {
        // Only the ending is checked, so a path ending in json without a dot also passes.
        if (!filepath.endsWith("json")) {
            listener.onError();
            return;
        }

        if (mLocalDataSource instanceof TodoListFileDataSource) {
            try {
                TodoListFileDataSource dataSource = ((TodoListFileDataSource) mLocalDataSource);
                FileInputStream fileInData = new FileInputStream(filepath);
                // Sizes the buffer from available() and fills it with a single read, then decodes
                // the bytes as UTF-8.
                byte[] b = new byte[fileInData.available()];
                fileInData.read(b, 0, b.length);
                fileInData.close();
                String jsonString = new String(b, "utf-8");
                if (!dataSource.convertJSONString2Object(jsonString)) {
                    listener.onError();
                    return;
                }
                listener.onSuccess();
                // Set after onSuccess returns, so code run in that callback still sees the earlier
                // flag value.
                isDataChanged = true;
            } catch (FileNotFoundException e) {
                listener.onError();
            } catch (IOException e) {
                e.printStackTrace();
                listener.onError();
            }
        }
    }

    public interface OnExportListener {
        void onSuccess(File dir, File file);

        void onError();
    }

    public interface OnImportListener {
        void onSuccess();

        void onError();
    }

    public void save() {
        mLocalDataSource.save();
    }

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        isDataChanged = dataChanged;
    }
}
