/*
 * Robolectric tests of the splash screen's timing and its open-screen ad. They check that
 * WelcomeActivity starts ListActivity and finishes after the delay stored under "WatingMS" in the
 * "OnlineConfigAgent" preferences, or after 2000 ms when none is stored. With "ShowOpenAD" set,
 * they check that it shows an image from the files dir chosen by the ad metadata, and that a tap
 * opens the ad's url. While that url is open the move is held back until the splash resumes. Each
 * test writes its preferences and files before building the activity, because setup() runs the
 * lifecycle that reads them.
 */
package com.symezo.app.shoppinglist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Every helper writes through this application, so its preferences and files dir are where the
     * activity looks.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void splashWaits2000msWhenUnsetThenOpensList() {
        assertMovesOnAfter(2000);
    }

    @Test
    public void splashWaitsStoredWatingMS() {
        // The delay is stored as a string, the only type config() writes.
        config("WatingMS", "500");
        assertMovesOnAfter(500);
    }

    @Test
    public void openScreenAdShowsNextImageAndTapOpensItsUrl() throws Exception {
        config("ShowOpenAD", "true");
        // The image file names written below match the last path segment of each imageURL.
        writeFile("ad_meta.json", "{\"images\":[{\"url\":\"http://a.example/\",\"imageURL\":\"http://img.example/x/a.png\"},"
                + "{\"url\":\"http://b.example/\",\"imageURL\":\"http://img.example/x/b.png\"}]}");
        // The sizes differ so that the bitmap width tells which ad is on screen: 3 for the first
        // entry, 5 for the second.
        writePng("a.png", 3);
        writePng("b.png", 5);

        // The stored index starts at 0 and advances before use: the second ad, then the first.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Width 5 is b.png, the second entry in the metadata.
        assertEquals(5, shownBitmap(c.get()).getWidth());

        // The tap goes to adContainer itself, which shownBitmap treats as the ImageView holding
        // the ad.
        c.get().findViewById(R.id.adContainer).performClick();
        Intent ad = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://b.example/", ad.getDataString());

        // 3000 ms is past the 2000 ms default delay, so finding no started activity here shows the
        // move is held while the ad's url is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(c.get().isFinishing());

        // This walks the lifecycle of leaving for the viewer and coming back; only then is
        // ListActivity started and the splash finished.
        c.pause().stop().restart().start().resume();
        assertEquals(ListActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
        // A fresh splash shows the 3-pixel image, so the stored index has moved on from the second
        // entry and wrapped back to the first.
        assertEquals(3, shownBitmap(Robolectric.buildActivity(WelcomeActivity.class).setup().get()).getWidth());
    }

    private void assertMovesOnAfter(long ms) {
        // The start time is read before setup, so the wait below is measured from before the delay
        // was posted.
        long start = SystemClock.uptimeMillis();
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This idles to 1 ms short of the deadline, whatever time setup used. For example, with ms
        // 500 and no clock movement during setup, it idles 499 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + ms - 1 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // The last millisecond reaches the deadline, so the posted move runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private void config(String key, String value) {
        // commit() writes synchronously, so the value is stored before the next activity reads it.
        mApp.getSharedPreferences("OnlineConfigAgent", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void writeFile(String name, String text) throws Exception {
        FileOutputStream out = mApp.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(text.getBytes("utf-8"));
        out.close();
    }

    private void writePng(String name, int size) throws Exception {
        FileOutputStream out = mApp.openFileOutput(name, Context.MODE_PRIVATE);
        // The bitmap is blank; only its square size matters to the tests.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static Bitmap shownBitmap(WelcomeActivity a) {
        // Both casts throw ClassCastException unless adContainer is an ImageView showing a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.adContainer)).getDrawable()).getBitmap();
    }
}
