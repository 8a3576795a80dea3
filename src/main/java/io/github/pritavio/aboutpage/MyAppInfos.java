package io.github.pritavio.aboutpage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// The library shares the app's res/ dir; its R is generated under the updater package.
import io.github.pritavio.updater.R;

/**
 * The maker's other apps, read once from the string-array my_apps ("title|url" entries).
 */
public class MyAppInfos {
    private static MyAppInfos sInstance;

    private List<AboutItem> mApps = new ArrayList<AboutItem>();

    private MyAppInfos(Context context) {
        for (String entry : context.getResources().getStringArray(R.array.my_apps)) {
            String[] parts = entry.split("\\|", 2);
            mApps.add(new AboutItem(parts[0], parts[1]));
        }
    }

    public static MyAppInfos getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyAppInfos(context);
        }
        return sInstance;
    }

    public List<AboutItem> getApps() {
        return mApps;
    }
}
