package com.symezo.app.shoppinglist.models;

/**
 * Only mFinished and mContent go into the JSON file. The list id and UUID are not written and are
 * gone after a reload.
 */
public class Item {
    //这个item是否完成
    private boolean mFinished;
    //定义这个item干什么的
    private String mContent;
    //item所在列表的id
    private String mItemListId;

    private String mUUID;

    public boolean isFinished() {
        return mFinished;
    }

    public void setFinished(boolean mFinished) {
        this.mFinished = mFinished;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getItemListId() {
        return mItemListId;
    }

    public void setItemListId(String mItemListId) {
        this.mItemListId = mItemListId;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String UUID) {
        this.mUUID = UUID;
    }

}
