/*
 * Tests the consent dialog ListActivity shows until the user agrees. It checks the first start
 * through the splash screen, that acceptance is remembered, that declining finishes the list
 * screen, and that each link in the message opens PrivacyAndTermsOfUserActivity with the matching
 * title and text. The dialog is taken as the latest one ShadowDialog has seen, and the main looper
 * is idled so that work posted by clicks runs.
 */
package io.github.pritavio.privacy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.symezo.app.shoppinglist.ListActivity;
import com.symezo.app.shoppinglist.WelcomeActivity;

import io.github.pritavio.span.ContentClickableSpan;
import io.github.pritavio.updater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    @Test
    public void consentGivenOnFirstStartIsRemembered() {
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 2000 ms is the splash delay when no "WatingMS" value is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The intent the splash started is reused, so the list screen is built as the splash opens
        // it.
        ListActivity list = Robolectric.buildActivity(ListActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AlertDialog dialog = consentDialog();
        ArrayList<View> title = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(title, "用户协议和隐私政策", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        // The dialog can't be cancelled, so it can only be closed by one of its buttons.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(list.isFinishing());

        // A second list screen that shows no new dialog means the acceptance was stored.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(ListActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void declinedConsentClosesListScreen() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining is expected to finish the list screen.
        assertTrue(list.isFinishing());
    }

    @Test
    public void linksOpenAgreementAndPolicyScreens() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        TextView message = (TextView) consentDialog().findViewById(android.R.id.message);
        assertLinkOpens(list, message, "《用户协议》", "用户协议", "欢迎使用本应用");
        assertLinkOpens(list, message, "《隐私政策》", "隐私政策", "本应用不要求注册账号");
    }

    private static AlertDialog consentDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void assertLinkOpens(ListActivity list, TextView message, String link, String title, String body) {
        Spanned text = (Spanned) message.getText();
        // The link is found by its text, and spans are looked up over exactly that range.
        int at = text.toString().indexOf(link);
        ContentClickableSpan[] spans = text.getSpans(at, at + link.length(), ContentClickableSpan.class);
        assertEquals(1, spans.length);
        // The span's onClick is called directly instead of sending a touch.
        spans[0].onClick(message);

        // The span starts the screen from the list activity, so the intent is taken from there.
        Intent intent = shadowOf(list).getNextStartedActivity();
        PrivacyAndTermsOfUserActivity screen = Robolectric.buildActivity(PrivacyAndTermsOfUserActivity.class, intent).setup().get();
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertTrue(((TextView) screen.findViewById(R.id.content_view)).getText().toString().contains(body));
        // The home (up) item is expected to finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
