package com.symezo.app.shoppinglist.models;

import java.util.List;

/**
 * One shopping list of the older SQLite storage: a row of item_list and its items.
 */
public class ItemList {
    private String mUuid;
    private String mTitle;
    private int mColor;
    private List<Item> mItems;

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        this.mUuid = uuid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public List<Item> getItems() {
        return mItems;
    }

    public void setItems(List<Item> items) {
        this.mItems = items;
    }
}
