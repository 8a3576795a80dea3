/*
 * Robolectric tests of the list editor: creating a list or dropping it when empty, where new items
 * land, checkbox and swipe toggling, swipe deletion, handle drags that stop at finished rows, menu
 * deletion, and the colour dialog's chips and hue slider. open puts a list "Old" into the app's
 * repository and starts the editor at position 0; start with an empty intent edits a new list.
 * rows reads the adapter's rows, marking struck-through ones with "+". close finishes the editor,
 * checks its result code, saves the repository and returns default.json's lists in the same "+"
 * form via items.
 */
package com.symezo.app.shoppinglist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.symezo.app.shoppinglist.data.source.TodoListRepository;
import com.symezo.app.shoppinglist.models.Colors;
import com.symezo.app.shoppinglist.models.Item;
import com.symezo.app.shoppinglist.models.TodoList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TodoListActivityTest {

    private static TodoListRepository repo() {
        // The repository belongs to the App singleton, so open, the editor and close all share the
        // same lists.
        return App.getInstance().getTodoListRepository();
    }

    private static void idle() {
        // One second lets row animations and posted work finish before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ActivityController<TodoListActivity> start(Intent i) {
        // Gives the bare intents their target class so they can start the editor.
        i.setClass(App.getInstance(), TodoListActivity.class);
        ActivityController<TodoListActivity> c = Robolectric.buildActivity(TodoListActivity.class, i).setup();
        idle();
        return c;
    }

    /** Opens the editor for a stored list "Old"; items ending in "+" are finished. */
    private static ActivityController<TodoListActivity> open(int color, String... items) {
        // Position 0 in the intent below assumes this new list is the repository's first.
        TodoList list = repo().addTodoList();
        list.setName("Old");
        list.setColor(color);
        for (String s : items) {
            Item item = new Item();
            // Every "+" is stripped, so "b+" becomes the finished item "b".
            item.setContent(s.replace("+", ""));
            item.setFinished(s.endsWith("+"));
            list.getItems().add(item);
        }
        return start(new Intent().putExtra("itemListPos", 0));
    }

    /** The rows on screen; struck-through ones end in "+". */
    private static String rows(TodoListActivity a) {
        RecyclerView rv = a.findViewById(R.id.contents);
        StringBuilder sb = new StringBuilder();
        // Walks every adapter position, so each needs a bound view holder; the short lists used
        // here fit on screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            Spanned t = ((EditText) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.contentText)).getText();
            // For example, items a and finished b read "a b+" after the trailing space is trimmed.
            sb.append(t).append(t.getSpans(0, t.length(), StrikethroughSpan.class).length > 0 ? "+ " : " ");
        }
        return sb.toString().trim();
    }

    /** A finger put down at (x, y) of v, moved by (dx, dy) and lifted. */
    private static void gesture(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The coordinates are in v's own frame, because the events go straight to v.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Event times advance 20 ms per step, matching the looper idles, so move velocity
            // looks real; the UP comes at t+220.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Drags row pos of the list from the centre of its child viewId by dx row widths, dy row heights. */
    private static void dragRow(TodoListActivity a, int pos, int viewId, float dx, float dy) {
        RecyclerView rv = a.findViewById(R.id.contents);
        View row = rv.findViewHolderForAdapterPosition(pos).itemView;
        View v = row.findViewById(viewId);
        // Adds the child's centre to the row's offset to get a point inside the RecyclerView; for
        // example, dx -0.8 moves left by 80% of the row width.
        gesture(rv, row.getLeft() + v.getLeft() + v.getWidth() / 2f, row.getTop() + v.getTop() + v.getHeight() / 2f,
                dx * row.getWidth(), dy * row.getHeight());
    }

    /**
     * Closes the screen, checks the result, and saves as the list screen does; returns default.json's
     * lists. A back press ends in finish(), but Robolectric's onBackPressed skips the override.
     */
    private static JSONArray close(ActivityController<TodoListActivity> c, int result) throws Exception {
        // The result code is read after finish; save writes default.json as the list screen would
        // after getting the result.
        c.get().finish();
        assertEquals(result, shadowOf(c.get()).getResultCode());
        repo().save();
        File f = new File(c.get().getFilesDir(), "default.json");
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getJSONArray("data");
    }

    private static String items(JSONObject list) throws Exception {
        JSONArray items = list.getJSONArray("items");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            // Uses the same "+" marking as rows, so screen and file can be compared as one string.
            sb.append(o.getString("content")).append(o.getBoolean("finished") ? "+ " : " ");
        }
        return sb.toString().trim();
    }

    @Test
    public void newListGetsTitleAndLinesOrIsDroppedWhenEmpty() throws Exception {
        ActivityController<TodoListActivity> c = start(new Intent());
        TodoListActivity a = c.get();
        EditText field = a.findViewById(R.id.newItem);
        ((EditText) a.findViewById(R.id.listTitle)).setText("购物");
        // Two lines typed at once become two items.
        field.setText("milk\neggs");
        a.findViewById(R.id.add).performClick();
        idle();
        assertEquals("milk eggs", rows(a));
        // The input is cleared after the items are added.
        assertEquals("", field.getText().toString());
        JSONObject saved = close(c, TodoListActivity.RESULT_ADD).getJSONObject(0);
        assertEquals("购物", saved.getString("name"));
        assertEquals("milk eggs", items(saved));

        // An untouched new editor reports RESULT_NOTHING and adds no list, so the count stays at
        // one.
        close(start(new Intent()), TodoListActivity.RESULT_NOTHING);
        assertEquals(1, repo().getAllTodoList().size());
    }

    @Test
    public void editAddsAboveFinishedAndKeepsNewTitle() throws Exception {
        ActivityController<TodoListActivity> c = open(Colors.colors[0], "a", "b+");
        TodoListActivity a = c.get();
        ((EditText) a.findViewById(R.id.listTitle)).setText("New");
        ((EditText) a.findViewById(R.id.newItem)).setText("c");
        a.findViewById(R.id.add).performClick();
        idle();
        // The new item "c" goes after the unfinished "a" and before the finished "b".
        assertEquals("a c b+", rows(a));
        JSONObject saved = close(c, TodoListActivity.RESULT_EDIT).getJSONObject(0);
        assertEquals("New", saved.getString("name"));
        assertEquals("a c b+", items(saved));
    }

    @Test
    public void checkBoxMovesRowBelowUnfinishedAndBack() {
        TodoListActivity a = open(0, "a", "b", "c+").get();
        RecyclerView rv = a.findViewById(R.id.contents);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBtn).performClick();
        idle();
        // Checking "a" moves it below the unfinished "b" and ahead of the already finished "c".
        assertEquals("b a+ c+", rows(a));
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBtn).performClick();
        idle();
        // Unchecking it at position 1 leaves it after "b", still above "c".
        assertEquals("b a c+", rows(a));
    }

    @Test
    public void swipeLeftDeletesAndRightToggles() {
        TodoListActivity a = open(0, "a", "b", "c+").get();
        dragRow(a, 0, R.id.contentText, -0.8f, 0);
        // A left swipe of 80% of the row width deletes "a".
        assertEquals("b c+", rows(a));
        dragRow(a, 0, R.id.contentText, 0.8f, 0);
        // A right swipe toggles "b" to finished instead of deleting it.
        assertEquals("b+ c+", rows(a));
    }

    @Test
    public void handleDragReordersButNotOntoFinished() {
        TodoListActivity a = open(0, "a", "b", "c+").get();
        // Dragging the handle down 1.3 rows swaps "a" and "b".
        dragRow(a, 0, R.id.handle, 0, 1.3f);
        assertEquals("b a c+", rows(a));
        dragRow(a, 1, R.id.handle, 0, 1.3f);
        // Dragging "a" down onto the finished "c" leaves the order unchanged.
        assertEquals("b a c+", rows(a));
    }

    @Test
    public void menuDeleteConfirmedRemovesList() {
        TodoListActivity a = open(0, "a").get();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(TodoListActivity.RESULT_REMOVE, shadowOf(a).getResultCode());
        // The "pos" extra tells the caller which list position was removed.
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("pos", -1));
        assertTrue(repo().getAllTodoList().isEmpty());
    }

    @Test
    public void colourMenuChipAndHueColourTitleAndList() throws Exception {
        ActivityController<TodoListActivity> c = open(Colors.colors[2], "a");
        TodoListActivity a = c.get();
        EditText title = a.findViewById(R.id.listTitle);
        shadowOf(a).clickMenuItem(R.id.action_color);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
        ViewGroup chips = d.findViewById(R.id.preset_color_container);
        // The bottom-anchored dialog offers 9 preset chips, and only the one matching the list's
        // colors[2] is selected.
        assertEquals(9, chips.getChildCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(i == 2, chips.getChildAt(i).isSelected());
        }
        chips.getChildAt(5).performClick();
        assertEquals(Colors.colors[5], title.getCurrentTextColor());
        // A chip click recolours the title and stores the colour in the list at once, while the
        // dialog stays open.
        assertEquals(Colors.colors[5], repo().getAllTodoList().get(0).getColor());

        View h = d.findViewById(R.id.colorslider_h);
        float track = h.getWidth() - h.getPaddingLeft() - h.getPaddingRight();
        // The finger starts at the slider's left padding and moves half the track width; the test
        // expects this to give hue 180.
        gesture(h, h.getPaddingLeft(), h.getHeight() / 2f, track / 2, 0);
        float[] hsv = new float[3];
        Color.colorToHSV(Colors.colors[5], hsv);
        hsv[0] = 180;
        // want is colors[5] with its hue set to 180 and its saturation and value kept.
        int want = Color.HSVToColor(hsv);
        final int[] shown = new int[1];
        // A Canvas subclass records the paint colour of the preview's drawRoundRect; if there are
        // several calls, the last one wins.
        d.findViewById(R.id.preview).draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
                shown[0] = p.getColor();
            }
        });
        assertEquals(want, shown[0]);
        assertEquals(want, title.getCurrentTextColor());
        d.dismiss();
        // The hue choice is also what close reads back from default.json.
        assertEquals(want, close(c, TodoListActivity.RESULT_EDIT).getJSONObject(0).getInt("color"));
    }
}
