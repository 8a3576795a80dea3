package com.symezo.app.shoppinglist.models;

import android.content.Context;
import android.util.Log;

import com.symezo.app.shoppinglist.DB;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据结构：
 * {
 * 	data: [
 * 		{
 * 			name: "todo_001",
 * 			color: 0xFFFFFF,
 * 			items: [
 * 				{
 * 					content: "内容",
 * 					finished: false
 * 				}
 * 			]
 * 		}
 * 	]
 * }
 */

public class TodoListManager {

    private final String TAG = TodoListManager.class.getSimpleName();

    private Context mContext;
    /**
     * Set only by a successful openFile; save() writes here and does nothing while it is null.
     */
    private String mFilename;

    private List<TodoList> mTodoListList;

    public TodoListManager(Context ctx) {
        mContext = ctx;
    }

    /**
     * 打开列表，读入数据
     * @param filename 文件名
     * @return 读取结果
     */
    public boolean openFile(String filename) {
        // Stays false unless the file is read and parsed.
        boolean flag = false;
        try {
            FileInputStream fileInputStream = mContext.openFileInput(filename);
            int size = fileInputStream.available();
            byte[] buffer = new byte[size];
            fileInputStream.read(buffer);
            fileInputStream.close();
            // Decoded as UTF-8 to match the encoding saveToFile writes.
            String text = new String(buffer, "utf-8");
            Log.d(TAG, text);
            flag = convertJSONString2Object(text);
            // A failed parse keeps the previous filename, so save() still targets the last file
            // that opened successfully.
            if (flag)
                mFilename = filename;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "文件没找到");
            // A missing file starts an empty collection, but the method returns false and records
            // no filename, so only saveToFile(filename) creates the file.
            mTodoListList = new ArrayList<>();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 保存到指定文件
     * @param filename 文件名
     */
    public void saveToFile(String filename) {
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            FileOutputStream fileOutputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            // Serialising also sorts each list's items in place.
            fileOutputStream.write(convertObject2JSONString().getBytes("utf-8"));
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        if (mFilename != null) {
            saveToFile(mFilename);
        }
    }

    /**
     * mFilename is left untouched, so a later save() writes these lists to whatever file was last
     * opened.
     */
    public void openWithDB(DB db) {
        List<ItemList> data = db.getAllItemList();
        // Replaces the current lists with one entry per DB record, in the order getAllItemList
        // returns them.
        mTodoListList = new ArrayList<>();
        for (int i = 0; i < data.size(); ++i) {
            TodoList todoList = new TodoList();
            todoList.setName(data.get(i).getTitle());
            todoList.setColor(data.get(i).getColor());
            todoList.setItems(data.get(i).getItems());
            mTodoListList.add(todoList);
        }
    }


    /**
     * 获得JSON字符串
     * @return JSON字符串
     */
    public String getJSONString() {
        return convertObject2JSONString();
    }


    /**
     * The new list gets a random colour and no name and is appended, so its index is size() - 1.
     */
    public TodoList newTodoList() {
        TodoList todo = new TodoList();
        todo.setColor(Colors.randomColor());
        mTodoListList.add(todo);
        return todo;
    }

    public void swapTodoList(int pos1, int pos2) {
        Collections.swap(mTodoListList, pos1, pos2);
    }

    /**
     * Removes the first element equal to the argument; nothing changes if it is absent.
     */
    public void deleteTodoList(TodoList todoList) {
        mTodoListList.remove(todoList);
    }

    /**
     * Lists after pos shift down by one index.
     */
    public void deleteTodoList(int pos) {
        mTodoListList.remove(pos);
    }

    public TodoList getTodoList(int pos) {
        return mTodoListList.get(pos);
    }

    public int size() {
        return mTodoListList.size();
    }

    /**
     * Returns the live list, so changes made by callers show up in what is saved.
     */
    public List<TodoList> getTodoLists() {
        return mTodoListList;
    }

    /**
     * 将JSON字符串转化为对象
     * @param jsonString JSON字符串
     * @return 操作成功与否
     */
    public boolean convertJSONString2Object(String jsonString) {
        try {
            // A missing key or a value of the wrong type in any entry throws JSONException, which
            // fails the whole parse.
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            List<TodoList> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                TodoList todoList = new TodoList();
                JSONObject todo = jsonArray.getJSONObject(i);
                todoList.setName(todo.getString("name"));
                todoList.setColor(todo.getInt("color"));
                JSONArray items = todo.getJSONArray("items");
                List<Item> itemList = new ArrayList<>();
                for (int j = 0; j < items.length(); ++j) {
                    JSONObject jsonItem = items.getJSONObject(j);
                    Item item = new Item();
                    item.setContent(jsonItem.getString("content"));
                    item.setFinished(jsonItem.getBoolean("finished"));
                    itemList.add(item);
                }
                todoList.setItems(itemList);
                list.add(todoList);
            }
            // Assigned only after every entry has parsed, so the old lists are replaced in one
            // step.
            mTodoListList = list;
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // On any parse error the lists become empty, not partly filled.
            mTodoListList = new ArrayList<>();
            return false;
        }
    }

    private String convertObject2JSONString() {
        String jsonString = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // The array is attached before it is filled; it is put by reference, so the entries
            // added below still appear in the output.
            jsonObject.put("data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mTodoListList.size(); ++i) {
            TodoList todoList = mTodoListList.get(i);
            // Sorting here reorders the stored lists, so getJSONString changes item order as well.
            todoList.sortItems(); // 排序
            JSONObject todo = new JSONObject();
            JSONArray items = new JSONArray();
            for (int j = 0; j < todoList.getItems().size(); ++j) {
                JSONObject item = new JSONObject();
                try {
                    item.put("content", todoList.getItems().get(j).getContent());
                    item.put("finished", todoList.getItems().get(j).isFinished());
                    items.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A list made by newTodoList has no name; null would drop the key that
                // convertJSONString2Object requires.
                todo.put("name", todoList.getName() == null ? "" : todoList.getName());
                // The colour is written as a decimal int, e.g. 0xFFFFFF becomes 16777215, which
                // getInt reads back.
                todo.put("color", todoList.getColor());
                todo.put("items", items);
                jsonArray.put(todo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // Indents by four spaces; if this throws, null is returned and saveToFile's getBytes
            // call fails on it.
            jsonString = jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
