/*
 * Splash screen that reads two remote config values, optionally shows an opening ad, then moves on
 * to ListActivity after a delay. "WatingMS" sets the delay and defaults to 2000 ms when empty;
 * "ShowOpenAD" turns the ad on and defaults to false. Clicking the ad opens its URL and cancels
 * the pending move, and onResume then calls next() when the user comes back.
 */
package com.symezo.app.shoppinglist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.symezo.app.shoppinglist.ads.AdItem;
import com.symezo.app.shoppinglist.ads.AdManager;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class WelcomeActivity extends BaseActivity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();

    private Handler mHandler;
    private int mWaitingMS;
    private boolean mShowAD;
    private boolean mAdClicked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mApp.getAdManager().init();
        mApp.getAdManager().loadMetaData();
        // The handler posts on the main looper, so next() runs on the UI thread.
        mHandler = new Handler(getMainLooper());
        ImageView container = (ImageView) getView(R.id.adContainer);

        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        String watingStr = OnlineConfigAgent.getInstance().getConfigParams(this, "WatingMS");
        String showOpenAD = OnlineConfigAgent.getInstance().getConfigParams(this, "ShowOpenAD");

        if (TextUtils.isEmpty(watingStr)) {
            mWaitingMS = 2000;
        } else {
            // A value that is not an integer makes parseInt throw here.
            mWaitingMS = Integer.parseInt(watingStr);
        }

        if (!TextUtils.isEmpty(showOpenAD)) {
            // parseBoolean gives true only for "true", ignoring case; any other text leaves the ad
            // off.
            mShowAD = Boolean.parseBoolean(showOpenAD);
        } else {
            mShowAD = false;
        }

        // show ad
        if (mShowAD) {
            mApp.getAdManager().setOpenscreenAd(container, new AdManager.OpenscreenListener() {
                @Override
                public void onAdClick(AdItem adItem) {
                    mAdClicked = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItem.getUrl()));
                    startActivity(intent);
                    // Clearing every pending callback stops the delayed next(), so the splash
                    // waits behind the browser until onResume continues the flow.
                    mHandler.removeCallbacksAndMessages(null);
                }
            });
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "launch ListActivity");
                next();
            }
        }, mWaitingMS);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an ad click this flag stays false, and the delayed post is the only way to leave
        // the splash.
        if (mAdClicked) {
            next();
        }

    }

    /**
     * finish() takes the splash off the back stack, so pressing back in ListActivity does not
     * return here.
     */
    private void next() {
        Intent intent = new Intent(this, ListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.show_in, R.anim.fade_out);
        finish();
    }
}
