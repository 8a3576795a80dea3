/*
 * Edits one shopping list: its title, colour and items. The list is either an existing one picked
 * by position or a new one created in the repository on entry. Items live in one list shown by the
 * adapter, with unfinished items ahead of finished ones. Checking, swiping, dragging and adding
 * all change that list and then notify the adapter with matching positions. The Action field
 * records how the screen was opened or whether the list was deleted, and finish() turns it and the
 * list's contents into a result code and position for the caller.
 */
package com.symezo.app.shoppinglist;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.paulburke.android.itemtouchhelperdemo.helper.OnStartDragListener;
import co.paulburke.android.itemtouchhelperdemo.helper.SimpleItemTouchHelperCallback;

import com.symezo.app.shoppinglist.adapters.TodoItemAdapter;
import com.symezo.app.shoppinglist.models.Colors;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.TodoList;

import io.github.pritavio.colorslider.ColorPickerDialog;
import io.github.pritavio.colorslider.ColorSelector;

import java.util.Collections;

public class TodoListActivity extends BaseActivity {

    private Toolbar mToolbar;
    private RecyclerView mListView;
    private EditText mTitleEidt;
    private EditText mNewItemEdit;
    private Button mAddButton;
    private TodoList mTodoList;
    private TodoItemAdapter mTodoItemAdapter;
    /**
     * Index of the list among all repository lists, or -1 when the list was created on this
     * screen; sent back as "pos".
     */
    private int mPos;
    private LinearLayout mContainer;

    /**
     * Result codes set in finish() for the caller.
     */
    public static final int RESULT_ADD = 1;
    public static final int RESULT_EDIT = 2;
    public static final int RESULT_REMOVE = 3;
    public static final int RESULT_NOTHING = 4;
    /**
     * ADD or EDIT is set in onCreate, and REMOVE only after the delete dialog is confirmed.
     */
    private Action mAction;

    private ItemTouchHelper mItemTouchHelper;

    private TodoItemAdapter.ItemListener mItemListener = new TodoItemAdapter.ItemListener() {

        // Toggles the item and re-files it at the start of the finished block, so unfinished items
        // stay on top. The row is refreshed first so its checkbox redraws. The item is removed
        // before the scan, so its own state does not decide where it lands. Example: [A, B, C
        // done]; checking A leaves [B, C], C at 1 is the first finished item, so A goes to 1,
        // giving [B, A, C] and a move from 0 to 1.
        @Override
        public void onCheckBtnClick(Item item) {
            item.setFinished(!item.isFinished());
            int oldIdx = mTodoList.getItems().indexOf(item);
            mTodoItemAdapter.notifyItemChanged(oldIdx);
            mTodoList.getItems().remove(oldIdx);
            // Defaults to the end when no finished item remains.
            int idx = mTodoList.getItems().size();
            for(int i = 0; i < mTodoList.getItems().size(); i++) {
                if(mTodoList.getItems().get(i).isFinished()) {
                    idx = i;
                    break;
                }
            }
            mTodoList.getItems().add(idx, item);
            int idx2 = mTodoList.getItems().indexOf(item);
            mTodoItemAdapter.notifyItemMoved(oldIdx, idx2);
        }

        @Override
        public void onDeleteBtnClick(Item item) {
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {

            // Refuses to move onto a finished item, so dragging cannot mix an unfinished item into
            // the finished block.
            if(mTodoList.getItems().get(toPosition).isFinished()) {
                return;
            }

            Collections.swap(mTodoList.getItems(), fromPosition, toPosition);
            mTodoItemAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position, int direction) {
            // Swiping left deletes the item; any other direction toggles it as if its checkbox
            // were tapped.
            if(direction == ItemTouchHelper.LEFT) {
                mTodoList.getItems().remove(position);
                mTodoItemAdapter.notifyItemRemoved(position);
            } else {
                onCheckBtnClick(mTodoList.getItems().get(position));
            }
        }
    };

    private OnStartDragListener mOnStartDragListener = new OnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {

            // Only unfinished rows can start a drag, matching the move rule in onItemMove.
            if(holder instanceof TodoItemAdapter.ViewHolder
                    && !((TodoItemAdapter.ViewHolder) holder).item.isFinished()) {
                mItemTouchHelper.startDrag(holder);
            }
        }
    };

    private View.OnClickListener mAddButtonTouched = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addItemLast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_list);
        mToolbar = (Toolbar) getView(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mListView = (RecyclerView) getView(R.id.contents);
        mTitleEidt = (EditText) getView(R.id.listTitle);
        mAddButton = (Button) getView(R.id.add);
        mNewItemEdit = (EditText) getView(R.id.newItem);

        mAddButton.setOnClickListener(mAddButtonTouched);

        int pos = getIntent().getIntExtra("itemListPos", -1);

        mPos = pos;

        // -1 means no position was passed, so a new empty list is created in the repository at
        // once; finish() deletes it again if it is still empty.
        if(pos != -1) {
            mTodoList = mTodoRepository.getAllTodoList().get(pos);
            mTitleEidt.setText(mTodoList.getName());
            mAction = Action.EDIT;
        } else {
            mAction = Action.ADD;
            mTodoList = mTodoRepository.addTodoList();

            // onEnterAnimationComplete is not called before Lollipop, so focus is requested here;
            // later versions do it there and also show the keyboard.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mNewItemEdit.requestFocus();
            }
        }

        mTitleEidt.setTextColor(mTodoList.getColor());

        // The adapter is built on the list from getItems(). Every later edit changes that list and
        // reports the same positions to the adapter, so the two must stay in step.
        mTodoItemAdapter = new TodoItemAdapter(this, mTodoList.getItems());
        mTodoItemAdapter.setItemListener(mItemListener);
        mTodoItemAdapter.setDragStartListener(mOnStartDragListener);

        mListView.setAdapter(mTodoItemAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this, mTodoItemAdapter);
        // mItemTouchHelper must exist before mOnStartDragListener calls startDrag on it.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mListView);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 弹出输入法
            if(mAction == Action.ADD) {
                mNewItemEdit.requestFocus();
                ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).showSoftInput(mNewItemEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Consumed with no action.
            return true;
        }

        if(id == android.R.id.home) {
            onBackPressed();
        } else if(id == R.id.action_delete) {
            showDialog();

        } else if(id == R.id.action_color) {
            showColorPickerDialog();
        }

        // Handled items still fall through to the superclass, whose return value is used.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays slide_down as the exit animation with no enter animation for the screen below.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    public void finish() {
        // The typed title is copied into the model here, so every way of leaving saves it.
        mTodoList.setName(mTitleEidt.getText().toString());
        // An empty list is discarded. An edited or deleted one reports RESULT_REMOVE with its
        // position so the caller can drop the row, and a new one reports RESULT_NOTHING.
        if(TextUtils.isEmpty(mTodoList.getName()) && mTodoList.getItems().size() == 0) {
            mTodoRepository.deleteTodoList(mTodoList);

            if(mAction != Action.ADD) {
                Intent i = new Intent();
                i.putExtra("pos", mPos);
                setResult(RESULT_REMOVE, i);
            } else {
                setResult(RESULT_NOTHING);
            }
        } else {
            Intent i = new Intent();
            i.putExtra("pos", mPos);
            // For a list created here, "pos" carries -1.
            switch (mAction) {
                case ADD:
                    setResult(RESULT_ADD, i);
                    break;
                case EDIT:
                    setResult(RESULT_EDIT, i);
                    break;
                case REMOVE:
                    setResult(RESULT_REMOVE, i);
                    break;
            }
        }

        super.finish();
    }


    public void showDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.info))
                .setMessage(getString(R.string.delete_info))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //退出按钮
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Set before finish() so that a list that still has a title or items
                        // reports RESULT_REMOVE through the switch.
                        mAction = Action.REMOVE;
                        mTodoRepository.deleteTodoList(mTodoList);
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, R.anim.slide_down);
                    }
                })
                .create()
                .show();
    }

    public void showColorPickerDialog() {

        new ColorPickerDialog.Builder(this)
                .setOnColorChangedListener(new ColorSelector.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        // Each reported colour is applied straight to the model and the title
                        // text.
                        mTodoList.setColor(color);
                        mTitleEidt.setTextColor(color);
                    }
                })
                .setPresetColors(Colors.colors)
                .setColor(mTodoList.getColor())
                .create().show();
    }

    /**
     * Each line of input becomes its own unfinished item, inserted at the start of the finished
     * block and scrolled into view. Example: "milk\neggs" into [A, B done] gives [A, milk, B] and
     * then [A, milk, eggs, B]. String.split drops trailing empty strings, so a final newline adds
     * no item. The input box is cleared even when nothing was added.
     */
    private void addItemLast() {
        String content = mNewItemEdit.getText().toString();
        if(!content.isEmpty()) {
            String[] items = content.split("\n");
            for(String c : items) {
                Item item = new Item();
                item.setContent(c);
                item.setFinished(false);

                int idx = mTodoList.getItems().size();
                for(int i = 0; i < mTodoList.getItems().size(); i++) {
                    if(mTodoList.getItems().get(i).isFinished()) {
                        idx = i;
                        break;
                    }
                }

                mTodoList.getItems().add(idx, item);
                mTodoItemAdapter.notifyItemInserted(idx);

                mListView.scrollToPosition(idx);
            }
        }

        mNewItemEdit.setText("");
    }

    /**
     * How the screen was entered or ended, read by finish() to pick the result code.
     */
    public enum Action {
        ADD, EDIT, REMOVE;
    }
}
