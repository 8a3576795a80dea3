/*
 * RecyclerView adapter for the rows of one ItemList on the editing screen. Rows are reused, so
 * each binding first detaches the previous text watcher and then attaches a new one tied to the
 * newly bound Item. Typing updates the Item and, when no empty entry is left, inserts one through
 * ItemListManager and announces it. When an empty row loses focus it is removed if another empty
 * entry exists. Check and delete clicks on non-empty rows go to the ItemListener, which moves or
 * deletes the item and sends the notifications.
 */
package com.symezo.app.shoppinglist.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.symezo.app.shoppinglist.R;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.ItemList;
import com.symezo.app.shoppinglist.models.ItemListManager;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    private static final String TAG = ItemAdapter.class.getSimpleName();
    private Context mContext;
    private List<Item> mItems;
    private ItemList mItemList;
    private ItemListManager mItemListManager;
    private int mFocusPos = -1;
    private ItemListener mItemListener;

    public ItemAdapter(Context context, ItemListManager itemListManager, ItemList itemList) {
        mContext = context;
        mItemListManager = itemListManager;
        mItemList = itemList;
        mItems = mItemList.getItems();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so layout params come from the
        // RecyclerView without adding the view twice.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Log.d(TAG, "onBindViewHolder i" + position + "item " + mItems.get(position).getContent());
        final Item item = mItems.get(position);

        // drop the watcher of a previous binding before setting the text
        if (viewHolder.textWatcher != null) {
            // Without this, setText below would fire the old watcher and copy this item's text
            // into the Item the holder showed before.
            viewHolder.contentText.removeTextChangedListener(viewHolder.textWatcher);
        }

        if (item.isFinished()) {
            viewHolder.checkBtn.setImageResource(R.mipmap.ic_check_box_grey600_24dp);
        } else {
            viewHolder.checkBtn.setImageResource(R.mipmap.ic_check_box_outline_blank_grey600_24dp);
        }

        if (item.isFinished()) {
            SpannableString ss = new SpannableString(item.getContent());
            ss.setSpan(new StrikethroughSpan(), 0, item.getContent().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.contentText.setText(ss);
            viewHolder.contentText.setTextColor(Color.parseColor("#4d4d4d"));
        } else {
            viewHolder.contentText.setText(item.getContent());
            // A reused holder may still carry the fixed finished colour, so unfinished rows get
            // their stored colours back.
            viewHolder.contentText.setTextColor(viewHolder.textColors);
        }

        viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks pass the bound Item rather than a position, so the listener finds the
                // item's current index itself.
                if (mItemListener != null && !item.getContent().equals("")) {
                    mItemListener.onDeleteBtnClick(item);
                }
            }
        });

        viewHolder.checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null && !item.getContent().equals("")) {
                    mItemListener.onCheckBtnClick(item);
                }
            }
        });

        viewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: " + s.toString());
                // Example: with [A, ""], typing "m" into the empty row sets its content to "m" and
                // the empty count drops to 0. A new empty Item is created, and its index, looked
                // up after creation, goes to notifyItemInserted.
                item.setContent(s.toString());
                int emptyItemCount = mItemListManager.getEmptyItemCountInList(mItemList);
                if (emptyItemCount == 0) {
                    Item insertItem = mItemListManager.createItemForItemList(mItemList);
                    final int pos = mItemList.getItems().indexOf(insertItem);
                    notifyItemInserted(pos);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        viewHolder.contentText.addTextChangedListener(viewHolder.textWatcher);

        viewHolder.contentText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The row is removed only when more than one empty entry exists, so at least one
                // empty entry remains for input.
                if (!hasFocus) {
                    int count = mItemListManager.getEmptyItemCountInList(mItemList);
                    Log.d(TAG, "count " + count);
                    if (count > 1 && item.getContent().equals("")) {
                        // The index is taken before removal, so the notification targets the row
                        // that disappeared.
                        final int pos = mItems.indexOf(item);
                        mItems.remove(item);
                        notifyItemRemoved(pos);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ItemListener getItemListener() {
        return mItemListener;
    }

    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }

    /**
     * Holds the row's views and the watcher currently attached to contentText, so the next binding
     * can detach that watcher.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageButton checkBtn;
        public EditText contentText;
        public ImageButton delBtn;
        public TextWatcher textWatcher;
        /**
         * The layout's text colours, which an unfinished item gets back after a finished one.
         */
        public ColorStateList textColors;
        public ViewHolder(View itemView) {
            super(itemView);
            checkBtn = (ImageButton) itemView.findViewById(R.id.checkBtn);
            contentText = (EditText) itemView.findViewById(R.id.contentText);
            textColors = contentText.getTextColors();
            delBtn = (ImageButton) itemView.findViewById(R.id.delBtn);
        }

    }

    /**
     * Implemented by the hosting screen, which toggles or deletes the item and sends the adapter
     * notifications for it.
     */
    public interface ItemListener {
        public void onDeleteBtnClick(Item item);
        public void onCheckBtnClick(Item item);
    }
}
