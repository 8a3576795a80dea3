/*
 * Robolectric tests of the about page as reached from the list screen's menu. They check that the
 * page has a toolbar with an up icon and shows its groups. The other-apps group appears only when
 * MyAppInfos holds apps. Rows start view or mail intents, and home closes the page. openAboutPage
 * records consent, clicks the about item and builds the activity from the intent that was started.
 * row finds a view by its text, and assertOpens clicks it and checks the next started intent.
 */
package com.symezo.app.shoppinglist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import io.github.pritavio.aboutpage.AboutItem;
import io.github.pritavio.aboutpage.MyAppInfos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoreAboutActivityTest {

    @Test
    public void aboutPageFromListMenu() {
        MoreAboutActivity about = openAboutPage();
        // The content view's first child must be the Toolbar; any other view fails the cast.
        View top = ((ViewGroup) shadowOf(about).getContentView()).getChildAt(0);
        assertNotNull(((Toolbar) top).getNavigationIcon());
        for (String text : new String[]{"更多", "开发者", "赞助者"}) {
            assertNotNull(text, row(about, text));
        }
        // With no apps in MyAppInfos, the other-apps heading is absent.
        assertNull(row(about, "我的其他应用"));

        assertOpens(about, "评分鼓励", Intent.ACTION_VIEW, "market://details?id=com.symezo.app.shoppinglist");
        assertOpens(about, "意见反馈", Intent.ACTION_SENDTO, "mailto:feedback@app.example");

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void otherAppsGroupShowsTheMakersApps() {
        // The app is added to the MyAppInfos singleton before the page is built, so the page lists
        // it.
        MyAppInfos.getInstance(RuntimeEnvironment.getApplication()).getApps()
                .add(new AboutItem("另一个应用", "https://apps.example/other"));
        MoreAboutActivity about = openAboutPage();
        assertNotNull(row(about, "我的其他应用"));
        assertOpens(about, "另一个应用", Intent.ACTION_VIEW, "https://apps.example/other");
    }

    private static MoreAboutActivity openAboutPage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("PrivacyManager", Context.MODE_PRIVATE)
                .edit().putBoolean("KEY_HAS_PERMISSION", true).commit();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MoreAboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MoreAboutActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches any view whose text contains the given text, ignoring case;
        // row returns the first match, or null when there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void assertOpens(Activity activity, String text, String action, String uri) {
        row(activity, text).performClick();
        // getNextStartedActivity consumes the intent, so successive assertOpens calls each see
        // their own click.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
