/*
 * Stand-in written for this project from its caller (WelcomeActivity). The real class belongs to
 * a remote configuration service's SDK that can't be had here; this plain replacement talks to no
 * service. It keeps only the members the caller uses and reads the values stored on this device.
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out online configuration values as they are stored on this device.
 */
public class OnlineConfigAgent {

    /**
     * SharedPreferences file that holds the configuration values, one string per key.
     */
    private static final String PREFS_NAME = "OnlineConfigAgent";

    private static OnlineConfigAgent sInstance;

    private OnlineConfigAgent() {
    }

    public static synchronized OnlineConfigAgent getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineConfigAgent();
        }
        return sInstance;
    }

    /**
     * The real SDK fetches the values from its service into local storage here. The stand-in
     * fetches nothing and keeps what is stored.
     */
    public void updateOnlineConfig(Context context) {
    }

    /**
     * Returns the value stored on this device for key, or "" when there is none.
     */
    public String getConfigParams(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
