/*
 * Runs the app as its launcher would and reports the screen it lands on; it is a runnable harness
 * with no assertions. Installed copies the file named by the lists property into the files dir as
 * default.json before App.onCreate loads data. launch resolves the launch intent and starts its
 * activity. It then advances the main looper in 100 ms steps, up to 30 s, until that activity
 * starts another, and starts that one. Finally it prints the class, each stored list and any
 * showing dialog's title, and renders the screen with the dialog centred into
 * target/screenshot.png.
 */
package com.symezo.app.shoppinglist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symezo.app.shoppinglist.models.TodoList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app as its launcher does (README: "Start"), lets the splash pass, and prints and
 * draws the screen it lands on. -Dlists=FILE puts that default.json in the app's files dir first.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = Launch.Installed.class)
public class Launch {
    /** The app as installed on a device whose files dir may already hold default.json. */
    public static class Installed extends App {
        @Override
        public void onCreate() {
            // An empty value, the default when the property is absent, copies nothing.
            String lists = System.getProperty("lists", "");
            try {
                if (!lists.isEmpty()) {
                    // Files.copy without options throws if default.json already exists; the copy
                    // runs before super.onCreate so the app's own load reads it.
                    Files.copy(new File(lists).toPath(), new File(getFilesDir(), DATA_DEFAULT_NAME).toPath());
                }
            } catch (java.io.IOException e) {
                // onCreate cannot throw checked exceptions, so the IOException is wrapped.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        Intent next = null;
        // At most 300 steps of 100 ms; if nothing is started in that time, next stays null.
        for (int ms = 0; next == null && ms < 30000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        activity = start(next);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getClass().getName());
        for (TodoList list : app.getTodoListRepository().getAllTodoList()) {
            System.out.print(list);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // alertTitle is the title view of an AppCompat AlertDialog.
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("Dialog: " + title.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the configured w360dp-h640dp-mdpi qualifiers, 360×640
        // pixels at mdpi; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn after shifting by half the size
            // difference; for example, a 300 px wide box on a 360 px screen shifts 30 px right.
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // The path is relative to the process's working directory.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The activity class comes from the intent's component name, so any launcher or splash
        // target can be started without naming it here.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}
