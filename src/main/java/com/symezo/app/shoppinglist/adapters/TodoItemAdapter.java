/*
 * Binds a list of Item objects to editable rows, each with a check button, a text field and a drag
 * handle, and forwards user actions to an ItemListener. Moves and swipes arriving through the
 * ItemTouchHelperAdapter callbacks are passed on to ItemListener without touching mItems, so any
 * reordering or removal has to happen outside this class. Typing writes straight into the bound
 * Item through a per-row TextWatcher. Touching the handle asks the OnStartDragListener to begin a
 * drag. Both listeners are supplied after construction through their setters.
 */
package com.symezo.app.shoppinglist.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.paulburke.android.itemtouchhelperdemo.helper.ItemTouchHelperAdapter;
import co.paulburke.android.itemtouchhelperdemo.helper.OnStartDragListener;

import com.symezo.app.shoppinglist.R;
import com.symezo.app.shoppinglist.models.Item;

import java.util.List;

public class TodoItemAdapter extends RecyclerView.Adapter<TodoItemAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = TodoItemAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The caller's list, held by reference; binding positions and the move and dismiss positions
     * all index into it.
     */
    private List<Item> mItems;
    private ItemListener mItemListener;
    private OnStartDragListener mDragStartListener;

    public TodoItemAdapter(Context context, List<Item> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.todo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder i"+i+"item "+mItems.get(i).getContent());
        final Item item = mItems.get(i);
        viewHolder.item = item;
        // The old watcher still points at the item this holder showed before; left in place, the
        // setText calls below would copy this item's text into that previous item.
        if (viewHolder.textWatcher != null) {
            viewHolder.contentText.removeTextChangedListener(viewHolder.textWatcher);
        }
        // Finished items lose their drag handle, so only unfinished rows can be picked up by the
        // handle.
        if (item.isFinished()) {
            viewHolder.checkBtn.setImageResource(R.mipmap.ic_check_box_grey600_24dp);
            viewHolder.handleView.setVisibility(View.GONE);
        } else {
            viewHolder.checkBtn.setImageResource(R.mipmap.ic_check_box_outline_blank_grey600_24dp);
            viewHolder.handleView.setVisibility(View.VISIBLE);
        }
        if (item.isFinished()) {
            // Strikes through the whole text, from 0 to its length, and greys it; an unfinished
            // item instead gets the layout's original colours back from textColors, since a
            // recycled holder may still carry the grey.
            SpannableString spannableString = new SpannableString(item.getContent());
            spannableString.setSpan(new StrikethroughSpan(), 0, item.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.contentText.setText(spannableString);
            viewHolder.contentText.setTextColor(Color.parseColor("#4d4d4d"));
        } else {
            viewHolder.contentText.setText(item.getContent());
            viewHolder.contentText.setTextColor(viewHolder.textColors);
        }
        viewHolder.checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored for an item whose content is the empty string, so a blank row
                // cannot be checked.
                if (mItemListener != null && !item.getContent().equals("")) {
                    mItemListener.onCheckBtnClick(item);
                }
            }
        });
        viewHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starts the drag on the first touch down rather than after a long press;
                // returning false leaves the event unconsumed.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(viewHolder);
                }
                return false;
            }
        });
        // Created fresh on each bind so it captures this item; every keystroke replaces the item's
        // content with the whole current text.
        viewHolder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG,"onTextChanged: "+charSequence.toString());
                item.setContent(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        viewHolder.contentText.addTextChangedListener(viewHolder.textWatcher);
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

    public OnStartDragListener getDragStartListener() {
        return mDragStartListener;
    }

    public void setDragStartListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (mItemListener != null) {
            mItemListener.onItemMove(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position, int direction) {
        if (mItemListener != null) {
            mItemListener.onItemDismiss(position, direction);
        }
    }

    @Override
    public boolean isStartDrag() {
        return true;
    }

    public interface ItemListener {
        void onCheckBtnClick(Item item);

        void onDeleteBtnClick(Item item);

        void onItemDismiss(int position, int direction);

        void onItemMove(int fromPosition, int toPosition);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageButton checkBtn;
        public EditText contentText;
        public Item item;
        public TextWatcher textWatcher;
        public ImageView handleView;
        /**
         * The layout's text colours, which an unfinished item gets back after a finished one.
         */
        public ColorStateList textColors;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBtn = (ImageButton) itemView.findViewById(R.id.checkBtn);
            contentText = (EditText) itemView.findViewById(R.id.contentText);
            textColors = contentText.getTextColors();
            handleView = (ImageView) itemView.findViewById(R.id.handle);
        }
    }
}
