/*
 * Edits one shopping list: a new one when the intent has no position, or the one at the given
 * index among the lists loaded from DB. onCreate loads every stored list into an ItemListManager,
 * picks or creates the list, makes sure it has an empty entry to type into, and hands it to an
 * ItemAdapter. The adapter reports check and delete clicks to mItemListener, which moves or
 * removes items and tells the adapter by position. Title, colour and items reach DB only through
 * save(), which onBackPressed calls, or through the delete dialog, which removes the whole list.
 */
package com.symezo.app.shoppinglist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.symezo.app.shoppinglist.adapters.ColorAdapter;
import com.symezo.app.shoppinglist.adapters.ItemAdapter;
import com.symezo.app.shoppinglist.models.Colors;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.ItemList;
import com.symezo.app.shoppinglist.models.ItemListManager;

public class AddActivity extends BaseActivity implements ItemListManager.Listener {

    private static final String TAG = AddActivity.class.getSimpleName();

    private RecyclerView mListView;
    private ItemAdapter mAdapter;
    private EditText mItemListTitle;
    /**
     * Index of the edited list among the manager's loaded lists. The default -1 is also used when
     * the intent has no "itemListPos" extra, and it marks a new list that save() adds rather than
     * updates.
     */
    private int mItemListPos = -1;
    private ItemList mItemList;
    private ItemListManager mItemListManager;
    private DB mDB;
    private Toolbar mToolbar;

    private LinearLayout mContainer;
    private Handler mHandler = new Handler();

    /**
     * The adapter calls these only for items with non-empty content, so the empty input entry is
     * never checked or deleted here.
     */
    private ItemAdapter.ItemListener mItemListener = new ItemAdapter.ItemListener() {

        @Override
        public void onDeleteBtnClick(Item item) {
            // The position is looked up when the click happens rather than taken when the row was
            // bound, because moves and insertions shift the rows.
            final int pos = mItemList.getItems().indexOf(item);
            Log.d(TAG, "pos " + pos);
            mItemListManager.deleteItem(mItemList, pos);
            // The removal is reported at the same index, so the RecyclerView animates that one row
            // away.
            mAdapter.notifyItemRemoved(pos);
        }

        @Override
        public void onCheckBtnClick(Item item) {
            Log.d(TAG, "onCheckBtnClick " +item.getContent());
            int prePos = mItemList.getItems().indexOf(item);
            // The state is toggled first, so the new finished state decides which side of the
            // empty entry the item lands on.
            item.setFinished(!item.isFinished());
            mAdapter.notifyItemChanged(prePos);

            // move the item next to the empty entry: finished items go below it, unfinished above
            mItemList.getItems().remove(prePos);
            // If the list has no empty entry, the item goes to the end. Example: [A, B, "", C]
            // with A just marked finished: removing A leaves [B, "", C] with the empty entry at 1,
            // so A is inserted at 2, giving [B, "", A, C]; an unfinished A would go to 1, just
            // above the empty entry.
            int movetoPos = mItemList.getItems().size();
            for (int i=0; i<mItemList.getItems().size(); i++) {
                if (!mItemList.getItems().get(i).getContent().equals("")) continue;
                movetoPos = item.isFinished() ? i + 1 : i;
                break;
            }
            mItemList.getItems().add(movetoPos, item);
            // The index is read back after insertion, and notifyItemMoved reports old and new
            // positions so the row slides to its new place instead of the whole list being
            // redrawn.
            int newPos = mItemList.getItems().indexOf(item);
            mAdapter.notifyItemMoved(prePos, newPos);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        mItemListPos = getIntent().getIntExtra("itemListPos", -1);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mListView = (RecyclerView) findViewById(R.id.contents);
        mItemListTitle = (EditText) findViewById(R.id.listTitle);

        // init data
        mDB = DB.getInstance(this);
        mItemListManager = new ItemListManager();
        // The manager holds every stored list in the order DB returns them, and mItemListPos
        // indexes into that order. The activity registers as the manager's listener.
        mItemListManager.setItemListList(mDB.getAllItemList());
        mItemListManager.setListener(this);

        // An existing list is picked by the passed position, which must lie within the loaded
        // lists.
        if (mItemListPos == -1) {
            mItemList = mItemListManager.createItemList();
        } else {
            mItemList = mItemListManager.getItemListList().get(mItemListPos);
        }

        // Guarantees one empty entry to type into; the adapter's text watcher adds another
        // whenever typing uses it up.
        int emptyItemCount = mItemListManager.getEmptyItemCountInList(mItemList);
        if (emptyItemCount == 0) {
            mItemListManager.createItemForItemList(mItemList);
        }

        mAdapter = new ItemAdapter(this, mItemListManager, mItemList);
        mAdapter.setItemListener(mItemListener);
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mItemListTitle.setText(mItemList.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings consumes the event; the other branches act and then fall through to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_delete) {
            showDialog();
        } else if (id == R.id.action_color) {
            showColorPickerDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar home button both end here, and this is the path on which save()
        // runs.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_down);
        save();
    }

    @Override
    public void onItemListStateChange() {
    }

    @Override
    public void onItemStateChange() {
    }

    @Override
    public void onDeleteItem(Item item) {
        mDB.deleteItem(item);
    }

    /**
     * A new list is stored only if it has more than one item or a non-empty title. Example: a new
     * list holding only its single empty entry, with a blank title, is not added. An existing list
     * is always updated.
     */
    public void save() {
        mItemList.setTitle(mItemListTitle.getText().toString());
        if (mItemListPos == -1) {
            if (mItemList.getItems().size() > 1 || mItemList.getTitle().length() > 0) {
                mDB.addItemList(mItemList);
            }
        } else {
            mDB.updateItemList(mItemList);
        }
    }

    public void showDialog() {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.info))
                .setMessage(getString(R.string.delete_info))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the list and closes with finish(), which does not pass through
                        // onBackPressed, so save() does not write the list back.
                        mDB.deleteItemList(mItemList);
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(0, R.anim.slide_down);
                    }
                }).create().show();
    }


    /**
     * Shows Colors.colors in a three-column grid with the list's current colour preselected. Index
     * 0 is preselected when the colour matches none of them.
     */
    public void showColorPickerDialog() {
        View contentview = LayoutInflater.from(this).inflate(R.layout.color_picker_content, null, false);
        RecyclerView recyclerView = (RecyclerView) contentview.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ColorAdapter adapter = new ColorAdapter(this);
        int selectedIndex = 0;
        for (int i=0;i<Colors.colors.length;i++) {
            if (mItemList.getColor() == Colors.colors[i]) {
                selectedIndex = i;
                break;
            }
        }
        adapter.setSelectedIndex(selectedIndex);
        recyclerView.setAdapter(adapter);

        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(contentview, true)
                .build();
        dialog.show();

        // The listener is attached after show(). Picking a colour changes mItemList only in
        // memory; it reaches DB at the next save().
        adapter.setOnSelectColorListener(new ColorAdapter.OnSelectColorListener() {
            @Override
            public void onSelectedColor(int color) {
                mItemList.setColor(color);
                dialog.dismiss();
            }
        });

    }
}
