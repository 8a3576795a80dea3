package io.github.pritavio.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Builds an about page in code: the toolbar on top, then a scrolling list with a header per group
 * and a row per entry. Rows are white text, for a page laid on a dark background.
 */
public class AboutPage {
    private static final String TAG = "AboutPage";

    private Context mContext;
    private LinearLayout mContent;
    private Toolbar mToolbar;

    public AboutPage(Context context) {
        mContext = context;
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
    }

    public AboutPage addGroup(String title) {
        TextView header = addText(title, 14, 16, 4);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextColor(0xB3FFFFFF);
        return this;
    }

    public AboutPage addDeveloper(String title) {
        addRow(title, null);
        return this;
    }

    public AboutPage addRate(String title) {
        addRow(title, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mContext.getPackageName())));
        return this;
    }

    public AboutPage addDonateUsers(String title) {
        addRow(title, null);
        return this;
    }

    public AboutPage addEmail(String title, String address) {
        addRow(title, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
        return this;
    }

    public AboutPage addItem(AboutItem item) {
        addRow(item.mTitle, new Intent(Intent.ACTION_VIEW, Uri.parse(item.mUrl)));
        return this;
    }

    public AboutPage setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        return this;
    }

    public View build() {
        LinearLayout page = new LinearLayout(mContext);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(mToolbar, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(mContent);
        page.addView(scroll, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    // A row that starts the intent when tapped; a null intent gives a row that only shows its title.
    private void addRow(String title, final Intent intent) {
        TextView row = addText(title, 16, 12, 12);
        if (intent == null) {
            return;
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, "no app for " + intent, e);
                }
            }
        });
    }

    private TextView addText(String text, int sizeSp, int topDp, int bottomDp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setPadding((int) (16 * density), (int) (topDp * density),
                (int) (16 * density), (int) (bottomDp * density));
        mContent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }
}
