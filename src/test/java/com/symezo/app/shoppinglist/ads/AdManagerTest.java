/*
 * Tests that AdManager copies each ad image named in its metadata file into the files dir,
 * skipping names already present. They also check that downloads cut off part way leave neither
 * the metadata file nor the image behind. A static initializer installs a process-wide https
 * handler. It passes connections to the JDK's own handler, or, while sDrop is set, returns a fake
 * connection that sends ten bytes and then fails. Results appear later, so each test polls with
 * 100 ms sleeps for a few seconds at most.
 */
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
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /** While set, every https download gets ten bytes and then the connection drops; each drop is counted once. */
    private static volatile boolean sDrop;
    /**
     * The test waits until this reaches 2, one per download it starts while sDrop is set.
     */
    private static final AtomicInteger sDrops = new AtomicInteger();

    static {
        // The JVM accepts a URL stream handler factory only once, so it is installed here, when
        // the class is first loaded.
        try {
            // This URL is made before the factory is installed, so it carries the JDK's own https
            // handler.
            final URL jdk = new URL("https://jdk.example/");
            // Returning null for every other protocol leaves them to the JDK defaults, so the
            // file: URIs in the first test are untouched.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // The flag is read per connection, so only connections opened while it is set
                    // are faked.
                    if (!sDrop) {
                        // u has the same protocol as jdk, so the new URL borrows jdk's handler and
                        // gets a real connection instead of coming back through this factory.
                        return new URL(jdk, u.toExternalForm()).openConnection();
                    }
                    return new URLConnection(u) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new InputStream() {
                                private int mSent;

                                @Override
                                public int read() throws IOException {
                                    // Reads 1 to 10 return a byte. Read 11 sees mSent as 10, fails
                                    // the test and leaves it at 11, so the drop is counted once.
                                    // Reads 12 and later throw without counting.
                                    if (mSent++ < 10) {
                                        return '{';
                                    }
                                    if (mSent == 11) {
                                        sDrops.incrementAndGet();
                                    }
                                    throw new IOException("connection reset");
                                }
                            };
                        }
                    };
                }
            });
        } catch (MalformedURLException e) {
            // A static initializer can't throw a checked exception, so MalformedURLException is
            // wrapped.
            throw new AssertionError(e);
        }
    }

    @Test
    public void onLoadMetaDataCopiesEachNewImageIntoFilesDir() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Images are served from the cache dir through file: URIs, so the test needs no network.
        File src = app.getCacheDir();
        write(new File(src, "a.png"), "image a");
        write(new File(src, "b.png"), "image b");
        // b.png is already in the files dir with different content, so a second download would
        // show up as changed text.
        write(new File(app.getFilesDir(), "b.png"), "cached b");
        FileOutputStream meta = app.openFileOutput(AdManager.METADATA_FILE, Context.MODE_PRIVATE);
        meta.write(("{\"images\":[{\"url\":\"http://b.example/\",\"imageURL\":\"" + new File(src, "b.png").toURI() + "\"},"
                + "{\"url\":\"http://a.example/\",\"imageURL\":\"" + new File(src, "a.png").toURI() + "\"}]}").getBytes("utf-8"));
        meta.close();

        app.getAdManager().onLoadMetaData();

        File a = new File(app.getFilesDir(), "a.png");
        // This polls for up to 50 × 100 ms until a.png holds the expected text.
        for (int i = 0; i < 50 && !"image a".equals(read(a)); i++) {
            Thread.sleep(100);
        }
        assertEquals("image a", read(a));
        // An image already cached under its name is not downloaded again.
        assertEquals("cached b", read(new File(app.getFilesDir(), "b.png")));
    }

    @Test
    public void droppedDownloadsLeaveNoPartialMetaFileOrImage() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        File meta = new File(app.getFilesDir(), AdManager.METADATA_FILE);
        File image = new File(app.getFilesDir(), "c.png");
        // The image URL is https, so its download goes through the handler above.
        write(meta, "{\"images\":[{\"url\":\"http://c.example/\",\"imageURL\":\"https://img.example/x/c.png\"}]}");
        sDrop = true;
        try {
            app.getAdManager().onLoadMetaData();
            // This is expected to open a second connection, for the metadata itself.
            app.getAdManager().loadMetaData();
            for (int i = 0; i < 50 && sDrops.get() < 2; i++) {
                Thread.sleep(100);
            }
        } finally {
            // Clearing the flag in finally gives later tests real connections even if the wait
            // throws.
            sDrop = false;
        }
        // Files may be removed some time after the drop, so this waits up to a further two
        // seconds.
        for (int i = 0; i < 20 && (meta.exists() || image.exists()); i++) {
            Thread.sleep(100);
        }
        assertFalse(image.exists());
        // The metadata file existed before the test, so a dropped metadata download is expected to
        // leave no file at all.
        assertFalse(meta.exists());
        // The next start reads no truncated metadata.
        new AdManager(app);
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("utf-8"));
    }

    private static String read(File f) throws Exception {
        // Returns null for a missing file, so polling loops can compare against the expected text
        // before the file appears.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "utf-8") : null;
    }
}
