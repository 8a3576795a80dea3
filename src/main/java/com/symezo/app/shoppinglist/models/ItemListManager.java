/*
 * Holds the shopping lists in memory and edits them, notifying one optional Listener after most
 * changes. setItemListList must be called first, since every other method uses mItemListList; it
 * also sorts each list's items. Items are kept in the order: unfinished with content, unfinished
 * empty, finished. setFinish re-sorts after each change, and createItemForItemList inserts before
 * the first finished item to keep that order.
 */
package com.symezo.app.shoppinglist.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ItemListManager {
    public interface Listener {
        public void onItemListStateChange();
        public void onItemStateChange();
        public void onDeleteItem(Item item);
    }

    private List<ItemList> mItemListList;
    private Listener mListener;

    /**
     * Sorts the caller's list in place, ascending, then removes from the highest index down so
     * earlier removals don't shift the positions still to go; e.g. [3, 1] removes 3, then 1.
     */
    public void deleteItemList(List<Integer> indexs) {
        Collections.sort(indexs, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs < rhs ? -1 : 1;
            }
        });

        for (int i = indexs.size() - 1; i >= 0; i--) {
            // The int cast selects remove(int index) rather than remove(Object).
            mItemListList.remove((int) indexs.get(i));
        }

        if (mListener != null) {
            mListener.onItemListStateChange();
        }
    }

    /**
     * Appends the new list at the end without notifying the listener.
     */
    public ItemList createItemList() {
        ItemList itemList = new ItemList();
        itemList.setUuid(UUID.randomUUID().toString());
        itemList.setTitle("");
        itemList.setColor(Colors.randomColor());
        itemList.setItems(new ArrayList<Item>());
        mItemListList.add(itemList);
        return itemList;
    }

    public Item createItemForItemList(ItemList itemList) {
        Item item = new Item();
        item.setUUID(UUID.randomUUID().toString());
        item.setItemListId(itemList.getUuid());
        item.setContent("");

        // i stops at the first finished item, or at size when none is finished; e.g. [Milk,
        // Eggs(finished)] puts the new item at 1.
        int i;
        for (i = 0; i < itemList.getItems().size(); i++) {
            if (itemList.getItems().get(i).isFinished()) {
                break;
            }
        }

        itemList.getItems().add(i, item);

        if (mListener != null) {
            mListener.onItemListStateChange();
        }
        return item;
    }

    public int getEmptyItemCountInList(ItemList itemList) {
        int cnt = 0;
        for (int i = itemList.getItems().size() - 1; i >= 0; i--) {
            Item tmp = itemList.getItems().get(i);
            if (tmp.getContent().equals("")) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * An out-of-range list index is ignored, which turns the ItemList overload into a no-op for a
     * list not held here; itemIndex is not checked.
     */
    public void setFinish(int itemListIndex, int itemIndex, boolean finished) {
        if (itemListIndex < 0 || itemListIndex >= mItemListList.size()) {
            return;
        }
        ItemList itemList = mItemListList.get(itemListIndex);
        Item item = itemList.getItems().get(itemIndex);
        item.setFinished(finished);

        // The re-sort moves a newly finished item below all unfinished ones.
        sortItemList(mItemListList.get(itemListIndex));
        if (mListener != null) {
            mListener.onItemStateChange();
        }
    }

    /**
     * indexOf returns -1 for a list not held here, which the guard above rejects.
     */
    public void setFinish(ItemList itemList, int itemIndex, boolean finished) {
        setFinish(mItemListList.indexOf(itemList), itemIndex, finished);
    }

    /**
     * Removal keeps the existing order, so no re-sort is needed; the listener receives the removed
     * item.
     */
    public void deleteItem(int itemListIndex, int itemIndex) {
        ItemList itemList = mItemListList.get(itemListIndex);
        Item item = itemList.getItems().get(itemIndex);
        itemList.getItems().remove(itemIndex);
        if (mListener != null) {
            mListener.onDeleteItem(item);
        }
    }

    public void deleteItem(ItemList itemList, int itemIndex) {
        deleteItem(mItemListList.indexOf(itemList), itemIndex);
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public List<ItemList> getItemListList() {
        return mItemListList;
    }

    public void setItemListList(List<ItemList> itemListList) {
        mItemListList = itemListList;
        for (int i = 0; i < mItemListList.size(); i++) {
            sortItemList(mItemListList.get(i));
        }
    }

    /**
     * Collections.sort is stable, so order within each group is kept; e.g. [X(finished), "", Milk]
     * becomes [Milk, "", X].
     */
    public void sortItemList(ItemList itemList) {
        Collections.sort(itemList.getItems(), new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                if (lhs.isFinished()) {
                    return rhs.isFinished() ? 0 : 1;
                } else if (!rhs.isFinished()) {
                    if (lhs.getContent().equals("")) {
                        return rhs.getContent().equals("") ? 0 : 1;
                    } else if (rhs.getContent().equals("")) {
                        return -1;
                    }
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Swaps list positions without notifying the listener.
     */
    public void swapItemList(int src, int dst) {
        Collections.swap(mItemListList, src, dst);
    }
}
