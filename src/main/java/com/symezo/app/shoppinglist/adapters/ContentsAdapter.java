/*
 * ListView adapter that shows each Item of one ItemList as an editable row with a check button and
 * a delete button. Every getView call inflates a new row, so no listener or state carries over
 * between calls. Typing writes straight into the Item, and when no empty entry is left, one is
 * appended through ItemListManager. Check and delete clicks go to the manager by position.
 * mFocusPos keeps the row last typed into, so that row regains focus and animates its delete
 * button when the list is rebuilt.
 */
package com.symezo.app.shoppinglist.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.symezo.app.shoppinglist.R;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.ItemList;
import com.symezo.app.shoppinglist.models.ItemListManager;

import java.util.List;

public class ContentsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Item> mItems;
    private ItemList mItemList;
    private ItemListManager mItemListManager;
    /**
     * Position of the row last edited; -1 until the first text change.
     */
    private int mFocusPos = -1;

    public ContentsAdapter(Context context, ItemListManager itemListManager, ItemList itemList) {
        mContext = context;
        mItemListManager = itemListManager;
        mItemList = itemList;
        mItems = mItemList.getItems();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();

        // convertView is ignored and a row is inflated on every call. So a row never keeps the
        // text watcher of another position, at the cost of inflating each time.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.add_item, null);
        holder.checkBtn = (ImageButton) convertView.findViewById(R.id.checkBtn);
        holder.contentText = (EditText) convertView.findViewById(R.id.contentText);
        holder.delBtn = (ImageButton) convertView.findViewById(R.id.delBtn);
        convertView.setTag(holder);

        final Item item = mItems.get(position);

        if (item.isFinished()) {
            holder.checkBtn.setImageResource(R.mipmap.ic_check_box_grey600_24dp);
        } else {
            holder.checkBtn.setImageResource(R.mipmap.ic_check_box_outline_blank_grey600_24dp);
        }

        if (item.isFinished()) {
            // A finished item gets a strikethrough over its whole text; for empty content the span
            // has zero length.
            SpannableString ss = new SpannableString(item.getContent());
            ss.setSpan(new StrikethroughSpan(), 0, item.getContent().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(ss);
            holder.contentText.setTextColor(Color.parseColor("#4d4d4d"));
        } else {
            holder.contentText.setText(item.getContent());
        }


        // The delete button is hidden on an empty row, the entry for new input, and shown
        // otherwise. On the focused row hiding runs a zero-duration animation and showing fades in
        // over 200 ms, with visibility set in onAnimationEnd; other rows switch at once.
        if (holder.contentText.getText().length() == 0) {
            if (holder.delBtn.getVisibility() != View.GONE) {
                if (mFocusPos == position) {
                    holder.delBtn.animate().alpha(0.0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            holder.delBtn.setVisibility(View.GONE);
                        }
                    });
                } else {
                    holder.delBtn.setVisibility(View.GONE);
                }
            }

        } else {
            if (mFocusPos == position) {
                holder.delBtn.setAlpha(0.0f);
                holder.delBtn.animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        holder.delBtn.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                holder.delBtn.setVisibility(View.VISIBLE);
            }

        }

        holder.checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is read from the list at the bound position when the click happens, so
                // empty entries ignore the click. The new state is the opposite of the Item
                // captured at bind time.
                if (!mItemList.getItems().get(position).getContent().equals("")) {
                    mItemListManager.setFinish(mItemList, position, !item.isFinished());
                }
            }
        });

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mItemList.getItems().get(position).getContent().equals("")) {
                    mItemListManager.deleteItem(mItemList, position);
                }
            }
        });

        holder.contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change marks this row as focused and is written into the Item immediately.
                mFocusPos = position;
                item.setContent(s.toString());
                int emptyItemCount = mItemListManager.getEmptyItemCountInList(mItemList);
                // A new empty entry is added only when no empty entry is left after this edit.
                if (emptyItemCount == 0) {
                    mItemListManager.createItemForItemList(mItemList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Gives focus back to the row being edited after the list redraws it.
        if (mFocusPos == position) {
            holder.contentText.requestFocus();
        }

        return convertView;
    }

    /**
     * Stored with setTag but never read back, because rows are not reused.
     */
    class ViewHolder {
        public ImageButton checkBtn;
        public EditText contentText;
        public ImageButton delBtn;

    }
}
