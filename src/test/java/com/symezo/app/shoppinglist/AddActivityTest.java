package com.symezo.app.shoppinglist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.symezo.app.shoppinglist.adapters.ColorAdapter;
import com.symezo.app.shoppinglist.adapters.ContentsAdapter;
import com.symezo.app.shoppinglist.adapters.ItemAdapter;
import com.symezo.app.shoppinglist.models.Colors;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.ItemList;
import com.symezo.app.shoppinglist.models.ItemListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    private DB db() {
        return DB.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A stored list "Shop" in colour 3 with items milk and eggs, as an earlier session left it. */
    private void seed() {
        db().getWritableDatabase().execSQL("INSERT INTO item_list(uuid,title,color) VALUES('L','Shop',"
                + Colors.colors[3] + ")");
        db().getWritableDatabase().execSQL("INSERT INTO items(uuid,item_list_id,content,finish)"
                + " VALUES('a','L','milk',0),('b','L','eggs',0)");
    }

    private AddActivity open(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class);
        if (pos >= 0) intent.putExtra("itemListPos", pos);
        AddActivity a = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private ItemAdapter.ViewHolder row(AddActivity a, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.contents);
        return (ItemAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(pos);
    }

    private int rows(AddActivity a) {
        return ((RecyclerView) a.findViewById(R.id.contents)).getAdapter().getItemCount();
    }

    @Test
    public void createStoresOnBackAndReopensByPosition() {
        AddActivity a = open(-1);
        a.onBackPressed();
        assertTrue(db().getAllItemList().isEmpty());

        a = open(-1);
        EditText title = (EditText) a.findViewById(R.id.listTitle);
        assertEquals("", title.getText().toString());
        assertEquals(1, rows(a));
        row(a, 0).contentText.setText("bread");
        assertEquals(2, rows(a));
        assertEquals("", row(a, 1).contentText.getText().toString());
        title.setText("Shop");
        a.onBackPressed();

        List<ItemList> lists = db().getAllItemList();
        assertEquals(1, lists.size());
        assertEquals("Shop", lists.get(0).getTitle());
        assertEquals("bread", lists.get(0).getItems().get(0).getContent());

        a = open(0);
        assertEquals("Shop", ((EditText) a.findViewById(R.id.listTitle)).getText().toString());
        assertEquals(2, rows(a));
        assertEquals("bread", row(a, 0).contentText.getText().toString());
        assertEquals("", row(a, 1).contentText.getText().toString());
    }

    @Test
    public void checkMovesBelowEmptyRowAndDeleteRemovesFromDb() {
        seed();
        AddActivity a = open(0);
        row(a, 0).checkBtn.performClick();
        assertEquals("eggs", row(a, 0).contentText.getText().toString());
        assertEquals("", row(a, 1).contentText.getText().toString());
        assertEquals("milk", row(a, 2).contentText.getText().toString());

        row(a, 0).delBtn.performClick();
        assertEquals(2, rows(a));
        Cursor c = db().getReadableDatabase().rawQuery("SELECT uuid FROM items WHERE uuid='b'", null);
        assertEquals(0, c.getCount());

        a.onBackPressed();
        c = db().getReadableDatabase().rawQuery("SELECT finish FROM items WHERE content='milk'", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
    }

    @Test
    public void longListOpensWithUnfinishedItemsFirst() {
        seed();
        for (int i = 0; i < 30; i++) {
            db().getWritableDatabase().execSQL("INSERT INTO items(uuid,item_list_id,content,finish) VALUES(?,'L',?,?)",
                    new Object[]{"i" + i, "item" + i, i % 2});
        }
        AddActivity a = open(0);
        assertEquals(33, rows(a));
        assertEquals("milk", row(a, 0).contentText.getText().toString());
        ((RecyclerView) a.findViewById(R.id.contents)).scrollToPosition(18);
        assertEquals("", row(a, 17).contentText.getText().toString());
        assertEquals("item1", row(a, 18).contentText.getText().toString());
    }

    @Test
    public void clearingARowOfTheListViewAddsNoSecondEmptyRow() {
        ItemListManager manager = new ItemListManager();
        ItemList list = new ItemList();
        list.setItems(new ArrayList<Item>());
        manager.createItemForItemList(list).setContent("milk");
        manager.createItemForItemList(list);
        ContentsAdapter adapter = new ContentsAdapter(RuntimeEnvironment.getApplication(), manager, list);
        ((EditText) adapter.getView(0, null, null).findViewById(R.id.contentText)).setText("");
        assertEquals(2, adapter.getCount());
        ((EditText) adapter.getView(1, null, null).findViewById(R.id.contentText)).setText("eggs");
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void colourGridShowsListColourAndTapSetsIt() {
        seed();
        AddActivity a = open(0);
        shadowOf(a).clickMenuItem(R.id.action_color);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) dialog.getCustomView().findViewById(R.id.recyclerView);
        assertEquals(9, grid.getAdapter().getItemCount());
        assertTrue(swatch(grid, 3).colorView.isChecked());
        assertFalse(swatch(grid, 7).colorView.isChecked());

        long t = SystemClock.uptimeMillis();
        swatch(grid, 7).colorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        swatch(grid, 7).colorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        a.onBackPressed();
        assertEquals(Colors.colors[7], db().getAllItemList().get(0).getColor());
    }

    private ColorAdapter.ViewHolder swatch(RecyclerView grid, int pos) {
        return (ColorAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void deleteAsksAndYesRemovesListAndItems() {
        seed();
        AddActivity a = open(0);
        shadowOf(a).clickMenuItem(R.id.action_delete);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a.isFinishing());
        assertTrue(db().getAllItemList().isEmpty());
        assertEquals(0, db().getReadableDatabase().rawQuery("SELECT * FROM items", null).getCount());
    }
}
