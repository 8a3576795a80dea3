package com.symezo.app.shoppinglist.data.source.local;

import android.content.Context;
import android.util.Log;

import com.symezo.app.shoppinglist.data.source.TodoListDataSource;
import com.symezo.app.shoppinglist.models.Colors;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.TodoList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoListFileDataSource implements TodoListDataSource {
    private static final String TAG = TodoListFileDataSource.class.getSimpleName();

    /**
     * Shared instance; it holds the context from the first getInstance call.
     */
    private static TodoListFileDataSource mInstance = null;

    /**
     * The constructor opens this name, and openFile reassigns it only after a successful parse, so
     * save keeps writing to the same file.
     */
    private String mFilename = "default.json";

    private Context mContext;

    /**
     * Set during construction by a successful parse, the missing-file branch or the failed-parse
     * fallback. It is handed out as-is by getAllTodoList, so callers' edits are what the next save
     * writes.
     */
    private List<TodoList> mTodoListList;

    private TodoListFileDataSource(Context context) {
        this.mContext = context;
        openFile(mFilename);
    }

    /**
     * Only the first call builds the object, so the context passed on any later call is ignored.
     */
    public static TodoListFileDataSource getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TodoListFileDataSource(context);
        }
        return mInstance;
    }

    private boolean openFile(String filename) {
        boolean result = false;
        try {
            FileInputStream fis = mContext.openFileInput(filename);
            // The buffer is sized by available() and filled in a single read, loading the whole
            // file into memory before decoding it as UTF-8.
            byte[] input = new byte[fis.available()];
            fis.read(input);
            String jsonString = new String(input, "utf-8");
            Log.d(TAG, jsonString);
            result = convertJSONString2Object(jsonString);
            if (result) {
                mFilename = filename;
            }
            fis.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "文件没找到");
            // First run: there is no file yet, so start with no lists. The next save creates the
            // file.
            mTodoListList = new ArrayList<TodoList>();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * openFileOutput in MODE_PRIVATE truncates and rewrites the whole file. Errors are only
     * printed, and the caller is not told that the write failed.
     */
    private void saveToFile(String filename) {
        try {
            FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            String jsonString = convertObject2JSONString();
            Log.d(TAG, "saveToFile " + jsonString);
            fos.write(jsonString.getBytes("utf-8"));
            fos.flush();
            // Forces the written bytes down to storage before close, so a completed save survives
            // an abrupt shutdown.
            fos.getFD().sync();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {
        if (mFilename != null)
            saveToFile(mFilename);
    }

    public String getJSONString() {
        return convertObject2JSONString();
    }

    /**
     * Builds a new list and assigns it only at the end. "name" and "content" are optional
     * (optString gives "" when absent). A missing "color", "items" or "finished" anywhere fails
     * the whole parse and keeps the in-memory data (an empty list when none is loaded yet).
     */
    public boolean convertJSONString2Object(String string) {
        try {
            // Expected shape:
            // {"data":[{"name":…,"color":int,"items":[{"content":…,"finished":bool}]}]}, which is
            // the same layout that convertObject2JSONString writes.
            JSONObject rootObject = new JSONObject(string);
            JSONArray listArray = rootObject.getJSONArray("data");
            List<TodoList> data = new ArrayList<TodoList>();
            for (int i = 0; i < listArray.length(); i++) {
                TodoList itemList = new TodoList();
                JSONObject obj = listArray.getJSONObject(i);
                itemList.setName(obj.optString("name"));
                itemList.setColor(obj.getInt("color"));
                JSONArray itemArrays = obj.getJSONArray("items");
                List<Item> items = new ArrayList<Item>();
                for (int j = 0; j < itemArrays.length(); j++) {
                    JSONObject objItem = itemArrays.getJSONObject(j);
                    Item item = new Item();
                    item.setContent(objItem.optString("content"));
                    item.setFinished(objItem.getBoolean("finished"));
                    items.add(item);
                }
                // setItems also reorders the loaded items so that unfinished ones come first.
                itemList.setItems(items);
                data.add(itemList);
            }
            mTodoListList = data;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            if (mTodoListList == null) {
                mTodoListList = new ArrayList<TodoList>();
            }
            return false;
        }
    }

    /**
     * Sorts each list's items in place before writing, so the in-memory order changes too.
     * org.json's put with a null value stores no key, so an unnamed list is written without "name"
     * and reads back as "". The method returns null only if the final pretty-print with 4-space
     * indent throws.
     */
    private String convertObject2JSONString() {
        JSONObject rootObject = new JSONObject();
        JSONArray listArray = new JSONArray();

        try {
            // The array is attached while still empty. It is held by reference, so the lists put
            // into it below still appear in the output.
            rootObject.put("data", listArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mTodoListList.size(); i++) {
            TodoList itemList = mTodoListList.get(i);
            itemList.sortItems();
            JSONObject obj = new JSONObject();
            JSONArray itemArray = new JSONArray();
            for (int j = 0; j < itemList.getItems().size(); j++) {
                JSONObject objItem = new JSONObject();
                try {
                    objItem.put("content", itemList.getItems().get(j).getContent());
                    objItem.put("finished", itemList.getItems().get(j).isFinished());
                    itemArray.put(objItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                obj.put("name", itemList.getName());
                obj.put("color", itemList.getColor());
                obj.put("items", itemArray);
                listArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            return rootObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public TodoList addTodoList() {
        TodoList itemList = new TodoList();
        itemList.setColor(Colors.randomColor());
        mTodoListList.add(itemList);
        return itemList;
    }

    @Override
    public void updateTodoList(TodoList todoList) {
        // The argument is not used; the whole file is rewritten because it holds every list.
        save();
    }

    @Override
    public void deleteTodoList(TodoList todoList) {
        mTodoListList.remove(todoList);
    }

    @Override
    public List<TodoList> getAllTodoList() {
        return mTodoListList;
    }
}
