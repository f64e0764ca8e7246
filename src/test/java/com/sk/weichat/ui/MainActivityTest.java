/*
 * Robolectric tests of the launcher's first start. The launcher stores the config it loads from
 * the server, fills the user grid and shows an agreement dialog whose privacy link opens a web
 * page. Confirming the dialog is remembered across starts, and cancelling it closes the launcher.
 * The server starts once for the class.
 */
package com.sk.weichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.TestServer;
import com.sk.weichat.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void startReadsConfigShowsAgreementAndGridAndRemembersConfirm() throws Exception {
        TestServer.login("10001");
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        // Waits until the config answer has been saved; 50 is the value that the config gives for
        // this key.
        TestServer.await(() -> PreferenceUtil.getFloat(launcher, "criticalFee", 0) == 50f);
        // A name in the grid shows that the nearby request has answered.
        TestServer.await(() -> TestServer.text(launcher.getWindow().getDecorView()).contains("王芳"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Prints both screens so that a failing run shows what was actually on them.
        System.out.println("== launcher\n" + TestServer.text(launcher.getWindow().getDecorView())
                + "== agreement\n" + TestServer.text(dialog.getWindow().getDecorView()));

        TextView describe = dialog.findViewById(R.id.describe);
        Spanned text = (Spanned) describe.getText();
        // links[1] is expected to be the privacy link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私条款》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // The second coloured span must use the app's blue.
        assertEquals(launcher.getColor(R.color.blue), text.getSpans(0, text.length(), ForegroundColorSpan.class)[1].getForegroundColor());
        links[1].onClick(describe);
        // The link starts a page activity with title and url extras. The URL must sit beside the
        // config URL and must serve the privacy page.
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals("隐私条款", page.getStringExtra("title"));
        assertTrue(TestServer.fetch(page.getStringExtra("url")).contains("隐私条款"));
        assertEquals(AppConfig.CONFIG_URL.replace("/config", "/pages/chat/PrivacyAgreement.html"), page.getStringExtra("url"));

        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        // A second launcher start. If the same dialog is still the latest, no new agreement was
        // shown, so the confirmation was stored.
        Robolectric.setupActivity(MainActivity.class);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelClosesTheLauncher() throws Exception {
        TestServer.login("10001");
        MainActivity launcher = Robolectric.setupActivity(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Cancel finishes the launcher itself, not only the dialog.
        assertTrue(launcher.isFinishing());
    }
}
