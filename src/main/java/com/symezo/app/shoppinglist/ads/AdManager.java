/*
 * Downloads ad metadata and ad images into the app's private files directory, and shows one cached
 * image per call on an ImageView, rotating through the list. The constructor calls init, which
 * parses any saved metadata file into mAdMetaData. loadMetaData fetches the JSON on a background
 * thread, saves it, and posts onLoadMetaData to the main thread. onLoadMetaData parses it into a
 * local object and starts one download thread per image through loadImage. setOpenscreenAd reads
 * only mAdMetaData, so freshly downloaded metadata is shown only after init runs again, and images
 * are matched to cache files by the last path segment of their URL.
 */
package com.symezo.app.shoppinglist.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AdManager {
    public static final String SERVER_URL = "https://shoppinglist.example/api/ads";
    /**
     * Name inside the app's private files directory; loadMetaData writes it, and init and
     * onLoadMetaData read it.
     */
    public static final String METADATA_FILE = "ad_meta.json";
    private Context mContext;
    private Handler mHandler;
    private Gson mGson;
    private SharedPreferences mSharedPreferences;

    /**
     * Assigned only in init, so it holds the file as read at construction or at the last init
     * call; null until a file has been parsed.
     */
    private AdMetaData mAdMetaData;

    private static final String TAG = AdManager.class.getSimpleName();

    /**
     * Called on a tap of the displayed ad image, with the AdItem that image belongs to.
     */
    public interface OpenscreenListener {
        public void onAdClick(AdItem item);
    }

    public AdManager(Context context) {
        mContext = context;
        mGson = new Gson();
        // Bound to the main looper so a download thread can hand its result back to the main
        // thread.
        mHandler = new Handler(context.getMainLooper());
        mSharedPreferences = mContext.getSharedPreferences("AdManager", Context.MODE_PRIVATE);
        init();
    }

    /**
     * Reads the whole file into one buffer sized by available(), decodes it as UTF-8 and parses it
     * with Gson; a missing file is only logged and leaves mAdMetaData unchanged.
     */
    public void init() {
        try {
            InputStream inputStream = mContext.openFileInput(METADATA_FILE);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String data = new String(buffer, "utf-8");
            mAdMetaData = mGson.fromJson(data, AdMetaData.class);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "meta file not found.");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does an exact-name scan of the private files directory; it serves as the image cache check,
     * keyed by file name.
     */
    public boolean isFileExist(String fileName){
        boolean status=false;
        File f = mContext.getFilesDir();
        String filearray[] = f.list();
        for(int i=0;i<filearray.length;i++){
            if(fileName.equals(filearray[i])){
                status = true;
                break;
            }
        }
        return status;
    }

    public void setOpenscreenAd(final ImageView imageView, final OpenscreenListener listener) {
        if (mAdMetaData != null && mAdMetaData.getImages().size() > 0) {
            // The index is advanced before use, so with 3 images and a stored 0 the calls show
            // images 1, 2, 0, 1 and so on; the value survives restarts.
            int index = mSharedPreferences.getInt("index", 0);
            index = (index + 1) % mAdMetaData.getImages().size();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("index", index);
            editor.commit();

            if (mAdMetaData.getImages().size() > 0 && index < mAdMetaData.getImages().size()) {
                final AdItem adItem = mAdMetaData.getImages().get(index);
                // The file name is the text after the last '/', e.g. ".../ads/banner.png" gives
                // "banner.png"; loadImage uses the same rule, so the two agree on the cache file.
                String[] arr= adItem.getImageURL().split("/");
                String imageName = arr[arr.length - 1];
                // An image not yet downloaded still consumes its turn in the rotation and leaves
                // the ImageView as it was.
                if (isFileExist(imageName)) {
                    try {
                        FileInputStream inputStream = mContext.openFileInput(imageName);
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onAdClick(adItem);
                                }
                            }
                        });
                    } catch(FileNotFoundException e) {
                        Log.d(TAG, "file not found.");
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each call starts a new thread that overwrites METADATA_FILE with the server response.
     */
    public void loadMetaData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    String urlString = SERVER_URL + "/openscreen/meta.json";
                    URL url = new URL(urlString);
                    URLConnection urlConnection = url.openConnection();
                    inputStream = urlConnection.getInputStream();

                    outputStream = mContext.openFileOutput(METADATA_FILE, Context.MODE_PRIVATE);

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = inputStream.read(buffer);
                        if (len == -1)
                            break;
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();

                    // Posted only after the output is flushed and closed, so onLoadMetaData reads
                    // the complete file on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMetaData();
                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A download cut off midway leaves no truncated metadata file behind.
                    if (outputStream != null) {
                        close(outputStream);
                        mContext.deleteFile(METADATA_FILE);
                    }
                } finally {
                    close(inputStream);
                }
            }
        }).start();
    }

    /**
     * Parses the saved file into a local object, logs the raw JSON and starts the image downloads;
     * it does not assign mAdMetaData.
     */
    public void onLoadMetaData() {
        try {
            InputStream inputStream = mContext.openFileInput(METADATA_FILE);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String data = new String(buffer, "utf-8");
            AdMetaData metaData = mGson.fromJson(data, AdMetaData.class);

            Log.d(TAG, "meta data");
            Log.d(TAG, data);
            Log.d(TAG, "meta data end.");

            loadImages(metaData);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * getImages must be non-null here; each item gets its own download thread.
     */
    public void loadImages(AdMetaData metaData) {
        for (int i = 0; i < metaData.getImages().size(); i++) {
            AdItem item = metaData.getImages().get(i);
            loadImage(item);
        }
    }

    /**
     * Returns early when a file with the image's name already exists, so each image is downloaded
     * once and then reused.
     */
    public void loadImage(final AdItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // check image
                String[] arr= item.getImageURL().split("/");
                String imageName = arr[arr.length - 1];
                Log.d(TAG, "image name: " + imageName);
                if (isFileExist(imageName)) {
                    return;
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    URL url = new URL(item.getImageURL());
                    URLConnection urlConnection = url.openConnection();
                    inputStream = urlConnection.getInputStream();

                    outputStream = mContext.openFileOutput(imageName, Context.MODE_PRIVATE);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = inputStream.read(buffer);
                        if (len == -1)
                            break;
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                    Log.d(TAG, "Download image" + imageName + " success!");

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial image would pass isFileExist and never be downloaded again.
                    if (outputStream != null) {
                        close(outputStream);
                        mContext.deleteFile(imageName);
                    }
                } finally {
                    close(inputStream);
                }
            }
        }).start();
    }

    /**
     * Ignores null and only logs close failures, so cleanup in catch and finally blocks never
     * throws.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
