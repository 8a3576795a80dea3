/*
 * SQLite helper that stores shopping lists in item_list and their entries in items. Entries are
 * linked to a list through the list's uuid text in item_list_id, not through the numeric _id.
 * Writing a list also writes each of its items through addOrUpdate, which picks insert or update
 * by first looking up the uuid. Reading rebuilds each list and then queries its items by that
 * uuid. The single shared instance comes from getInstance.
 */
package com.symezo.app.shoppinglist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.ItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */

public class DB extends SQLiteOpenHelper {

    private static final String TAG = DB.class.getSimpleName();
    private static final String DB_NAME = "shopping_list.db";
    private static final int DB_VERSION = 1;

    private Context mContext;
    private static DB instance;

    private DB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. Later calls ignore their
     * context argument and return the first instance.
     */
    public static synchronized DB getInstance(Context context) {
        if (instance == null) {
            instance = new DB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The readers fetch columns by index, so the order matters: index 0 is the autoincrement
        // _id, then 1 uuid, 2 title, 3 color.
        sqLiteDatabase.execSQL(
                "CREATE TABLE item_list (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "uuid TEXT, " +
                        "title TEXT," +
                        "color INTEGER);"
        );
        // item_list_id holds the owning list's uuid as text, which is what getItemsByItemListid
        // matches on.
        sqLiteDatabase.execSQL(
                "CREATE TABLE items (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "uuid TEXT," +
                        "item_list_id TEXT," +
                        "content TEXT," +
                        "finish INTEGER);"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * 插入新的Item
     * @param item 购物项
     */
    public void addItem(Item item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", item.getUUID());
        contentValues.put("item_list_id", item.getItemListId());
        contentValues.put("content", item.getContent());
        // Stored as 1 or 0, and readers treat only 1 as finished.
        contentValues.put("finish", item.isFinished() ? 1 : 0);
        db.insert("items", null, contentValues);
    }

    /**
     * 更新已有的Item
     * @param item 购物项
     */
    public void updateItem(Item item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", item.getUUID());
        contentValues.put("item_list_id", item.getItemListId());
        contentValues.put("content", item.getContent());
        contentValues.put("finish", item.isFinished() ? 1 : 0);
        // Matches on uuid, so every row with this uuid is overwritten. If no row exists, nothing
        // changes.
        db.update("items", contentValues, "uuid = ?", new String[] {item.getUUID()});
    }

    /**
     * 插入或更新Item
     * @param item 购物项
     */
    public void addOrUpdate(Item item) {
        SQLiteDatabase db = getWritableDatabase();
        // The uuid lookup decides the path: any matching row means update, none means insert. This
        // keeps one row per uuid as long as items are written through this method.
        Cursor cursor = db.query("items", null, "uuid = ?",
                new String[] {item.getUUID()}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            updateItem(item);
        } else {
            addItem(item);
        }
        cursor.close();
    }

    /**
     * 删除一个Item
     * @param item 购物项
     */
    public void deleteItem(Item item) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("items", "uuid = ?", new String[] {item.getUUID()});
    }

    /**
     * 插入新的ItemList
     * @param itemList 购物单
     */
    public void addItemList( ItemList itemList) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", itemList.getUuid());
        contentValues.put("title", itemList.getTitle());
        contentValues.put("color", itemList.getColor());
        // Unlike the items, the list row gets no existence check, so each call inserts a new
        // item_list row. The items are then upserted one by one.
        db.insert("item_list", null, contentValues);
        for (int i = 0; i < itemList.getItems().size(); i++) {
            addOrUpdate(itemList.getItems().get(i));
        }
    }

    /**
     * 更新已有的ItemList
     * @param itemList 购物单
     */
    public void updateItemList ( ItemList itemList) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", itemList.getUuid());
        contentValues.put("title", itemList.getTitle());
        contentValues.put("color", itemList.getColor());
        // Updates the list row by uuid, then upserts each item. Items dropped from the in-memory
        // list are not deleted here.
        db.update("item_list", contentValues, "uuid = ?", new String[] {itemList.getUuid()});
        for (int i = 0; i < itemList.getItems().size(); i++) {
            addOrUpdate(itemList.getItems().get(i));
        }
    }

    /**
     * 删除ItemList
     * @param itemList 购物单
     */
    public void deleteItemList (ItemList itemList) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes only the items present in the passed list. Rows whose item_list_id matches this
        // uuid but are missing from getItems stay in the table.
        db.delete("item_list", "uuid = ?", new String[] {itemList.getUuid()});
        for (Item item : itemList.getItems()) {
            deleteItem(item);
        }
    }

    /**
     * 获取某一个购物单中的所有Item
     * @param itemListid 购物单id
     * @return 该购物单中的购物项
     */
    public List<Item> getItemsByItemListid(String itemListid){
        SQLiteDatabase db = this.getReadableDatabase();
        List<Item> list = new ArrayList<>();
        // Gives an empty list when no item carries this list id.
        Cursor cursor = db.query("items", null, "item_list_id = ?", new String[] {itemListid}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Item item = new Item();
                // Indexes follow the items column order: 1 uuid, 2 item_list_id, 3 content, 4
                // finish.
                item.setUUID(cursor.getString(1));
                item.setItemListId(cursor.getString(2));
                item.setContent(cursor.getString(3));
                item.setFinished(cursor.getInt(4) == 1);
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    /**
     * 从数据库中读取所有购物单及其购物项
     *
     * @return 所有的购物单
     */
    public List<ItemList> getAllItemList() {
        List<ItemList> itemLists = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("item_list", null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ItemList itemList = new ItemList();
                itemList.setUuid(cursor.getString(1));
                itemList.setTitle(cursor.getString(2));
                itemList.setColor(cursor.getInt(3));
                // Runs one items query per list row, so loading 5 lists makes 6 queries in all.
                itemList.setItems(getItemsByItemListid(itemList.getUuid()));
                itemLists.add(itemList);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return itemLists;
    }
}
