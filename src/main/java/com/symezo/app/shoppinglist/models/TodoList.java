/*
 * A named, colored list of items that keeps unfinished items ahead of finished ones. Both setItems
 * and the file data source's save call sortItems. Flipping an item's finished flag through
 * getItems does not reorder the list until one of those runs.
 */
package com.symezo.app.shoppinglist.models;

import java.util.ArrayList;
import java.util.List;

public class TodoList {
    private String mName;
    private List<Item> mItems;
    private int mColor;

    public TodoList() {
        mItems = new ArrayList<Item>();
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public List<Item> getItems() {
        return mItems;
    }

    /**
     * The passed list itself is kept and reordered in place, not copied.
     */
    public void setItems(List<Item> mItems) {
        this.mItems = mItems;
        sortItems();
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    /**
     * Stable partition, so relative order within each group is kept. For example, [A✓, B, C✓, D]
     * becomes [B, D, A✓, C✓]. It clears and refills the same list object, so anyone holding the
     * getItems reference sees the new order.
     */
    public void sortItems() {
        List<Item> unFinished = new ArrayList<Item>();
        List<Item> finished = new ArrayList<Item>();
        for (Item item : mItems) {
            if (item.isFinished()) {
                finished.add(item);
            } else {
                unFinished.add(item);
            }
        }
        mItems.clear();
        mItems.addAll(unFinished);
        mItems.addAll(finished);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A list that was never named prints "null" on its first line.
        sb.append(mName + "\n");
        for (Item i : mItems) {
            if (i.isFinished()) {
                sb.append("[x]" + i.getContent() + "\n");
            } else {
                sb.append("[ ]" + i.getContent() + "\n");
            }
        }
        return sb.toString();
    }
}
