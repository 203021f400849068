/*
 * Drives the settings and account screens under Robolectric against the server from ServerTest:
 * each test signs in, builds a screen, clicks rows and checks the intents the clicks start. Logout
 * and account cancellation both end in waitForLogin, which polls for the next started screen,
 * checks that it clears the task and that the stored user_token is empty. One test replaces the
 * token so the server refuses cancellation, and then checks that both screens stay put, show a
 * toast and keep the token. getNextStartedActivity removes each intent it returns, so every click
 * is paired with exactly one read.
 */
package com.fenlavo.majiabao.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.activity.AccountActivity;
import cn.fenlavo.qfhx.UserPrefs;
import profile.SettingsActivity;

public class SettingsTest extends ServerTest {

    /**
     * Masking the intent's flags with both and comparing to both requires each flag to be set
     * while allowing extra ones; for example, NEW_TASK alone masks to NEW_TASK and fails.
     */
    private static final int EMPTY_STACK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /** Waits for the screen to open the login screen with an empty back stack, the user forgotten. */
    private void waitForLogin(Activity a, String loginName) throws Exception {
        // A one-element array lets the lambda keep the intent it found, because a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        // The navigation follows an asynchronous server call, so this polls. The intent is stored
        // inside the condition because the shadow hands it out only once and could not be fetched
        // again afterwards.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(loginName, next[0].getComponent().getClassName());
        assertEquals(EMPTY_STACK, next[0].getFlags() & EMPTY_STACK);
        // With an empty default, a removed key and a token cleared to "" both pass.
        assertEquals("", UserPrefs.getInstance().getString("user_token", ""));
    }

    @Test
    public void opensPagesAndFeedbackThenLogsOut() throws Exception {
        signIn("13900000021");
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.ll_user_agreement).performClick();
        // These pages are read right after the click with no wait, so each row must start its page
        // within the click itself.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals("webview.WebViewActivity", page.getComponent().getClassName());
        // Only the tail of the URL is checked, which leaves the server's base address free.
        assertTrue(page.getStringExtra("url").endsWith("/protocol/android_register.php?appName=马甲包"));
        a.findViewById(R.id.ll_privacy).performClick();
        assertEquals("隐私政策", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
        a.findViewById(R.id.ll_feedback).performClick();
        assertEquals("swb.qg.ab.IW", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Logout ends on the app's login screen, while cancellation in the later tests ends on a
        // different class.
        a.findViewById(R.id.btn_out_login).performClick();
        waitForLogin(a, "app.login.LoginActivity");
    }

    @Test
    public void cancellationIsConfirmedInTheSheet() throws Exception {
        Map<String, Object> me = signIn("13900000022");
        Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.ll_cancel_account).performClick();
        // The confirmation sheet is the newest dialog, and its action view carries the label
        // checked next.
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_action);
        assertEquals("确认注销", confirm.getText().toString());
        confirm.performClick();
        waitForLogin(a, "swb.qg.ab.KM");
        // The flag appears on the map that signIn returned, so that map is the server's live
        // record of this user.
        assertEquals(true, me.get("_cancelled"));
    }

    @Test
    public void refusedCancellationKeepsTheUserSignedInOnBothScreens() throws Exception {
        signIn("13900000024");
        // Swapping in a token the server rejects makes the cancellation request fail while the
        // user still looks signed in locally.
        UserPrefs.getInstance().putString("user_token", "expired");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_cancel_account).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_action).performClick();
        // The sheet closes on the click, before the request returns, so the newest dialog after
        // this is the loading one.
        assertFalse(sheet.isShowing());
        // getLatestDialog returns only the newest dialog, so each loading dialog is captured right
        // after its own click.
        Dialog settingsLoading = ShadowDialog.getLatestDialog();
        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.ll_cancel_account).performClick();
        Dialog accountLoading = ShadowDialog.getLatestDialog();
        // Both requests are in flight together, and the wait ends only when both loading dialogs
        // have closed.
        waitFor(() -> !settingsLoading.isShowing() && !accountLoading.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNull(shadowOf(account).getNextStartedActivity());
        // "请先登录" ("please log in first") is the toast the refusal produces.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The token is left unchanged, so a refused cancellation does not sign the user out
        // locally.
        assertEquals("expired", UserPrefs.getInstance().getString("user_token", ""));
    }

    @Test
    public void accountShowsMyInfoOpensEditingAndCancels() throws Exception {
        Map<String, Object> me = signIn("13900000023");
        Activity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView id = a.findViewById(R.id.tv_id);
        // The ID label fills in only after the profile loads from the server, formatted as "ID: "
        // plus the uid.
        waitFor(() -> ("ID: " + me.get("uid")).equals(id.getText().toString()));
        // Checks the resource the background drawable was built from, which depends on this user's
        // data on the server.
        assertEquals(R.mipmap.icon_man_mj,
                shadowOf(a.findViewById(R.id.iv_sex).getBackground()).getCreatedFromResId());
        a.findViewById(R.id.iv_redact).performClick();
        assertEquals("profile.ProfileEditActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Here the cancel row goes straight to the request with no confirmation sheet, and it
        // reaches the same end state as in settings.
        a.findViewById(R.id.ll_cancel_account).performClick();
        waitForLogin(a, "swb.qg.ab.KM");
    }
}
