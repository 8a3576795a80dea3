/*
 * Robolectric tests of the list screen: row text and colour, the FAB hiding on scroll, adding and
 * editing through the editor, swipe and editor deletion, and drag reordering that survives a
 * restart. Each test writes default.json, records consent, reruns App.onCreate and builds the
 * screen through start. That helper, along with saved, rows and LISTS, is also used by
 * ExportImportTest. The editor is built by hand from the intent the list screen queued (edit). Its
 * result is handed back through back or result. gesture feeds synthetic touches through the
 * activity's window.
 */
package com.symezo.app.shoppinglist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    /**
     * Shop's colour -769226 is 0xFFF44336 as a signed int, and Work's -16776961 is 0xFF0000FF;
     * eggs is finished and milk is not, and the row shows "milk\neggs", unfinished first.
     */
    static final String LISTS = "{\"data\":[{\"name\":\"Shop\",\"color\":-769226,\"items\":["
            + "{\"content\":\"eggs\",\"finished\":true},{\"content\":\"milk\",\"finished\":false}]},"
            + "{\"name\":\"Work\",\"color\":-16776961,\"items\":[]}]}";

    private ListActivity list;

    @Test
    public void rowsShowListsInColourAndFabHidesOnScrollDown() throws Exception {
        // Index 9 skips the 9 characters {"data":[ and the last 2 drop ]}, leaving both list
        // objects; tripling them gives six rows.
        String two = LISTS.substring(9, LISTS.length() - 2);
        list = start("{\"data\":[" + two + "," + two + "," + two + "]}").get();
        assertTrue(rows(list).startsWith("Shop:milk\neggs|Work:|Shop:"));
        assertEquals(0xFFF44336, row(list, 0).<TextView>findViewById(R.id.title).getCurrentTextColor());
        View fab = list.findViewById(R.id.fab);
        // The finger moves 80 px up over the second row, scrolling the content down, which should
        // push the FAB down off its place.
        gesture(row(list, 1), 10, 0, -80, 0);
        assertTrue(fab.getTranslationY() > 0);
    }

    @Test
    public void fabAddsTypedListAndLeavesEmptyOneOut() throws Exception {
        list = start(LISTS).get();
        list.findViewById(R.id.fab).performClick();
        // The editor is opened as a new list (position -1); closing it with nothing typed adds no
        // row.
        back(edit(-1, null, null));
        assertEquals("Shop:milk\neggs|Work:", rows(list));
        list.findViewById(R.id.fab).performClick();
        back(edit(-1, "Trip", "tent"));
        assertEquals("Shop:milk\neggs|Work:|Trip:tent", rows(list));
        // Persistence is checked through default.json, with the new list after Work.
        assertTrue(saved().matches("(?s).*Work.*Trip.*tent.*"));
    }

    @Test
    public void rowTapOpensThatListAndEditComesBackSaved() throws Exception {
        list = start(LISTS).get();
        View row = row(list, 0);
        // A plain tap near the row's right edge opens list 0 in the editor.
        gesture(row, row.getWidth() - 10, 0, 0, 0);
        TodoListActivity editor = edit(0, null, "bread");
        assertEquals("Shop", editor.<EditText>findViewById(R.id.listTitle).getText().toString());
        back(editor);
        // The new item lands after the unfinished milk and before the finished eggs.
        assertEquals("Shop:milk\nbread\neggs|Work:", rows(list));
        assertTrue(saved().contains("bread"));
    }

    @Test
    public void swipeDeleteAndEditorDeleteRemoveLists() throws Exception {
        list = start(LISTS).get();
        View row = row(list, 0);
        // A 150 px leftward swipe starting near the right edge, then a tap at the same spot,
        // removes Shop from the screen and from the saved file.
        gesture(row, row.getWidth() - 10, -150, 0, 0);
        gesture(row, row.getWidth() - 10, 0, 0, 0);
        assertEquals("Work:", rows(list));
        assertFalse(saved().contains("Shop"));

        gesture(row(list, 0), 10, 0, 0, 0);
        TodoListActivity editor = edit(0, null, null);
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        result(editor);
        assertEquals("", rows(list));
        assertFalse(saved().contains("Work"));
    }

    @Test
    public void editorDeleteRemovesRowOfBlankList() throws Exception {
        // The first list has an empty name, to check that deletion still removes its row.
        list = start("{\"data\":[{\"name\":\"\",\"color\":0,\"items\":[]},{\"name\":\"Work\",\"color\":0,\"items\":[]}]}").get();
        gesture(row(list, 0), 10, 0, 0, 0);
        TodoListActivity editor = edit(0, null, null);
        shadowOf(editor).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        result(editor);
        assertEquals("Work:", rows(list));
        // After the deletion only Work remains in the saved data array.
        assertEquals(1, new JSONObject(saved()).getJSONArray("data").length());
    }

    @Test
    public void dragMovesRowAndOrderSurvivesRestart() throws Exception {
        list = start(LISTS).get();
        View row = row(list, 0);
        // A 1000 ms hold starts a drag; moving down one row height plus half of the next carries
        // Shop past Work.
        gesture(row, 10, 0, row.getHeight() + row(list, 1).getHeight() / 2, 1000);
        assertEquals("Work:|Shop:milk\neggs", rows(list));
        // Passing null keeps the saved file, so the reloaded order comes from what the drag saved.
        list = start(null).get();
        assertEquals("Work:|Shop:milk\neggs", rows(list));
    }

    /** A fresh app start over default.json (written when given), consent given. */
    static ActivityController<ListActivity> start(String json) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Stores consent under the key the app reads, so the list screen opens without asking for
        // it.
        app.getSharedPreferences("PrivacyManager", 0).edit().putBoolean("KEY_HAS_PERMISSION", true).commit();
        if (json != null) {
            // Written before onCreate, so the app's load reads this data.
            Files.writeString(new File(app.getFilesDir(), App.DATA_DEFAULT_NAME).toPath(), json);
        }
        // Rerunning onCreate reloads the app's state from the file just written.
        app.onCreate();
        ActivityController<ListActivity> c = Robolectric.buildActivity(ListActivity.class).setup();
        idle(100);
        return c;
    }

    static String saved() throws Exception {
        return Files.readString(new File(RuntimeEnvironment.getApplication().getFilesDir(), App.DATA_DEFAULT_NAME).toPath());
    }

    static String rows(ListActivity a) {
        // The 1000 ms idle lets item animations and pending updates settle before the children are
        // read.
        idle(1000);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(i > 0 ? "|" : "").append(row.<TextView>findViewById(R.id.title).getText())
                    .append(':').append(row.<TextView>findViewById(R.id.content).getText());
        }
        return sb.toString();
    }

    private static View row(ListActivity a, int i) {
        // findViewHolderForAdapterPosition returns null when that position is not laid out, so i
        // must be on screen.
        return a.<RecyclerView>findViewById(R.id.recyclerView).findViewHolderForAdapterPosition(i).itemView;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the editor the list screen started; types a title and an item when given. */
    private TodoListActivity edit(int pos, String title, String item) {
        Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
        // -1 is also the default, so a new-list intent passes whether it carries -1 or no extra at
        // all.
        assertEquals(pos, started.getIntExtra("itemListPos", -1));
        TodoListActivity editor = Robolectric.buildActivity(TodoListActivity.class, started).setup().get();
        if (title != null) {
            editor.<EditText>findViewById(R.id.listTitle).setText(title);
        }
        if (item != null) {
            editor.<EditText>findViewById(R.id.newItem).setText(item);
            editor.findViewById(R.id.add).performClick();
        }
        return editor;
    }

    /** Back in the editor: its onBackPressed ends in finish(), which Robolectric's shadow skips. */
    private void back(TodoListActivity editor) {
        editor.finish();
        result(editor);
    }

    /** Hands the finished editor's result back to the list screen. */
    private void result(TodoListActivity e) {
        // getNext consumes the queued intent, so each started editor is matched once.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /** A finger down at x in the view, resting holdMs, moved by dx/dy in ten steps, lifted. */
    private void gesture(View v, float x, float dx, float dy, long holdMs) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        long t = SystemClock.uptimeMillis();
        // i=-1 is DOWN at the start point; i=0 is a MOVE there, followed by the holdMs rest;
        // i=1..10 move by tenths of dx/dy; i=11 is UP at the full offset. For dx=-150, step i=5 is
        // 75 px left of x.
        for (int i = -1; i <= 11; i++) {
            float s = Math.max(0, Math.min(i, 10)) / 10f;
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action,
                    p[0] + x + dx * s, p[1] + v.getHeight() / 2f + dy * s, 0));
            // 16 ms between steps is roughly one display frame.
            idle(i == 0 ? holdMs : 16);
        }
        idle(1000);
    }
}
