package com.symezo.app.shoppinglist.ads;

import static org.junit.Assert.*;

import android.content.Context;

import com.symezo.app.shoppinglist.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void onLoadMetaDataCopiesEachNewImageIntoFilesDir() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File src = app.getCacheDir();
        write(new File(src, "a.png"), "image a");
        write(new File(src, "b.png"), "image b");
        write(new File(app.getFilesDir(), "b.png"), "cached b");
        FileOutputStream meta = app.openFileOutput(AdManager.METADATA_FILE, Context.MODE_PRIVATE);
        meta.write(("{\"images\":[{\"url\":\"http://b.example/\",\"imageURL\":\"" + new File(src, "b.png").toURI() + "\"},"
                + "{\"url\":\"http://a.example/\",\"imageURL\":\"" + new File(src, "a.png").toURI() + "\"}]}").getBytes("utf-8"));
        meta.close();

        app.getAdManager().onLoadMetaData();

        File a = new File(app.getFilesDir(), "a.png");
        for (int i = 0; i < 50 && !"image a".equals(read(a)); i++) {
            Thread.sleep(100);
        }
        assertEquals("image a", read(a));
        // An image already cached under its name is not downloaded again.
        assertEquals("cached b", read(new File(app.getFilesDir(), "b.png")));
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("utf-8"));
    }

    private static String read(File f) throws Exception {
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "utf-8") : null;
    }
}
