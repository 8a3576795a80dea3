/*
 * Robolectric tests of exporting every list to a dated JSON file in the LifeList folder on
 * external storage, and of importing one back through the file browser screen, including what a
 * refused storage permission does. Before each test, files() seeds that folder with a valid lists
 * file, a file whose list lacks colour and items, a non-JSON name and a dot-prefixed file. Each
 * test starts the list screen over ListActivityTest's LISTS, drives menus through shadows, answers
 * the permission request with answer, opens the browser with browse and hands its result back with
 * back. names and tap read and click the browser's rows after idling the main looper.
 */
package com.symezo.app.shoppinglist;

import static com.symezo.app.shoppinglist.ListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * Every permission request in these tests is checked against this one permission, and it is
     * the one granted by answer and browse.
     */
    private static final String PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final File lifeList = new File(Environment.getExternalStorageDirectory(), "LifeList");

    @Before
    public void files() throws Exception {
        // Holds a single list "Trip" with one unfinished item, so a successful import leaves
        // exactly the row "Trip:tent".
        write("lists.json", "{\"data\":[{\"name\":\"Trip\",\"color\":0,\"items\":[{\"content\":\"tent\",\"finished\":false}]}]}");
        write("Bad.json", "{\"data\":[{\"name\":\"Trip\"}]}");
        write("notes.txt", "x");
        // The listing the import test expects leaves this dot-prefixed name out but shows
        // notes.txt.
        write(".hidden.json", "x");
    }

    @Test
    public void exportAsksThenWritesDatedFileWithAllLists() throws Exception {
        ListActivity list = start(LISTS).get();
        shadowOf(list).clickMenuItem(R.id.action_export);
        answer(list, true);
        File[] out = exported();
        assertEquals(1, out.length);
        // Expects the name to be LifeList-, then four digits, then five dash-separated two-digit
        // groups, then .json.
        assertTrue(out[0].getName().matches("LifeList-\\d{4}(-\\d\\d){5}\\.json"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(out[0].getAbsolutePath()));
        // (?s) lets .* cross line breaks, so both lists must appear, Shop before Work, wherever
        // the writer puts newlines.
        assertTrue(Files.readString(out[0].toPath()).matches("(?s).*Shop.*milk.*Work.*"));
    }

    @Test
    public void importBrowsesToPickedFileAndShowsAndSavesItsLists() throws Exception {
        ActivityController<ListActivity> lc = start(LISTS);
        FileActivity files = browse(lc.get(), true);
        // The browser opens inside LifeList; this order is the order of its on-screen children.
        assertEquals("Bad.json|lists.json|notes.txt", names(files));
        files.onBackPressed();
        // A back press moves the browser up one folder instead of closing it; there, LifeList is
        // the only entry listed.
        assertEquals("LifeList", names(files));
        tap(files, "LifeList");
        tap(files, "lists.json");
        shadowOf(files).clickMenuItem(R.id.action_done);
        back(lc, files);
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Trip:tent", rows(lc.get()));
        // The import replaces the stored lists rather than merging them: default.json gains Trip
        // and loses Shop.
        assertTrue(saved().contains("Trip") && !saved().contains("Shop"));
    }

    @Test
    public void nonJsonNameIsNotTakenAndBadFileGivesErrorKeepingLists() throws Exception {
        ActivityController<ListActivity> lc = start(LISTS);
        FileActivity files = browse(lc.get(), true);
        tap(files, "notes.txt");
        shadowOf(files).clickMenuItem(R.id.action_done);
        // Done with a non-.json file selected leaves the browser open.
        assertFalse(files.isFinishing());
        tap(files, "Bad.json");
        shadowOf(files).clickMenuItem(R.id.action_done);
        back(lc, files);
        assertEquals("导入失败", ShadowToast.getTextOfLatestToast());
        lc.recreate();
        // The recreated screen still shows the original rows, so the failed import kept both the
        // lists and the saved file.
        assertEquals("Shop:milk\neggs|Work:", rows(lc.get()));
    }

    @Test
    public void refusedPermissionStopsExportAndClosesFileBrowser() throws Exception {
        ListActivity list = start(LISTS).get();
        shadowOf(list).clickMenuItem(R.id.action_export);
        answer(list, false);
        assertEquals("没有SD卡权限", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exported().length);
        FileActivity files = browse(list, false);
        answer(files, false);
        // One toast came from the refused export and a second from the browser's refused request.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(files.isFinishing());
    }

    private void write(String name, String text) throws Exception {
        // Runs for every file written; mkdirs does nothing when the folder already exists.
        lifeList.mkdirs();
        Files.writeString(new File(lifeList, name).toPath(), text);
    }

    private File[] exported() {
        // Only exports carry this prefix, so none of the seeded files are counted.
        return lifeList.listFiles((dir, name) -> name.startsWith("LifeList-"));
    }

    /** The user's answer to the permission request the activity made. */
    private static void answer(Activity a, boolean grant) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{PERM}, r.requestedPermissions);
        if (grant) {
            // The grant goes on the application's shadow before the callback, so any permission
            // check the activity makes while handling the result already passes.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        }
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant ? 0 : -1});
    }

    /** Import from the list screen's menu, with the storage permission held or not. */
    private static FileActivity browse(ListActivity list, boolean held) {
        if (held) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        }
        shadowOf(list).clickMenuItem(R.id.action_import);
        // peek leaves the intent queued, so back can take it later and deliver the result.
        Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FileActivity.class, started).setup().get();
    }

    /** The closed file browser's result goes to the list screen, which resumes. */
    private static void back(ActivityController<ListActivity> lc, FileActivity files) {
        assertTrue(files.isFinishing());
        Intent started = shadowOf(lc.get()).getNextStartedActivityForResult().intent;
        lc.pause();
        // The result arrives between pause and resume, the order in which a real activity gets
        // onActivityResult before onResume.
        shadowOf(lc.get()).receiveResult(started, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        lc.resume();
    }

    private static String names(FileActivity files) {
        // Lets the adapter bind its rows before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = files.findViewById(R.id.recyclerView);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(rv.getChildAt(i).<TextView>findViewById(R.id.fileName).getText());
        }
        return sb.toString();
    }

    private static void tap(FileActivity files, String name) {
        // The index among on-screen children matches the order names produced, so a click hits the
        // named row.
        int i = Arrays.asList(names(files).split("\\|")).indexOf(name);
        files.<RecyclerView>findViewById(R.id.recyclerView).getChildAt(i).performClick();
    }
}
