/*
 * Exercises the launcher's routing, phone login with the printed code, the account-restore
 * dialogs, the third-party login buttons and the agreement link, each against the local server.
 * Before each test stdout is redirected into serverLog, because the server prints the login code
 * there and phoneWithCode reads it back with a regex. Tests read results from started intents
 * through the activity shadow, from dialogs and toasts through Robolectric shadows, and from
 * stored values in UserPrefs, AppPreferences and the server's store maps. Tests also edit those
 * store maps directly to set up accounts and config.
 */
package com.fenlavo.majiabao.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseLoadingActivity;
import app.login.LoginActivity;
import app.login.PhoneLoginActivity;
import app.ui.TitledMessageDialog;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.UserPrefs;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.ServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webview.WebViewActivity;

public class LoginTest extends ServerTest {
    private static final String PHONE = "13912345678";
    /**
     * Collects everything printed during one test; only phoneWithCode reads it.
     */
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private PrintStream stdout;

    /**
     * JUnit runs the inherited startServer first, so the server is up before output is captured;
     * the restore below runs before the inherited stopServer.
     */
    @Before
    public void readServerLog() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    /**
     * Waits because login replies arrive on other threads, then consumes the intent so the next
     * call sees a later one.
     */
    private Intent nextStarted(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Types the phone, asks for the code and types the code the server printed. */
    private PhoneLoginActivity phoneWithCode() throws Exception {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_phone_number)).setText(PHONE);
        TextView getCode = a.findViewById(R.id.tv_get_code);
        getCode.performClick();
        // A disabled button whose text starts the resend countdown is taken as the sign that the
        // server accepted the request and printed the code.
        waitFor(() -> !getCode.isEnabled() && getCode.getText().toString().startsWith("重新获取"));
        // Uses the first code found in this test's captured output.
        Matcher m = Pattern.compile("code for " + PHONE + ": (\\d+)").matcher(serverLog.toString());
        assertTrue(m.find());
        ((EditText) a.findViewById(R.id.edt_phone_code)).setText(m.group(1));
        return a;
    }

    @Test
    public void launcherOpensLoginThenHomeByStoredConfig() {
        // With no stored login state, the launcher opens LoginActivity and finishes itself.
        Activity a = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // With auto_login and a stored sex value, a second launch goes to the home component
        // instead.
        UserPrefs.getInstance().putBoolean("auto_login", true);
        AppPreferences.getInstance().putString("user_sex_status", "2");
        a = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
        assertEquals("swb.qg.ab.FV", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneLoginAfterAgreeingStoresUserAndConfigAndOpensHome() throws Exception {
        PhoneLoginActivity a = phoneWithCode();
        TextView login = a.findViewById(R.id.tv_login);
        assertTrue(login.isEnabled());
        // The agreement box is left unticked, so login first shows the agreement dialog;
        // confirming it lets the login continue.
        login.performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        click(agreement, R.id.tv_ok);
        assertEquals("swb.qg.ab.FS", nextStarted(a).getComponent().getClassName());
        String uid = UserPrefs.getInstance().getString("user_uid", "");
        // The stored uid must be the one the server holds for this phone, which shows the login
        // reply was saved.
        assertEquals(server.store().userByPhone(PHONE).get("uid"), uid);
        assertTrue(UserPrefs.getInstance().getBoolean("auto_login", false));
        // The default "0" differs from the expected value, so this shows the server's config was
        // fetched and stored during login.
        assertEquals("wx_stub_key", AppPreferences.getInstance().getString("weixin_key", "0"));
        assertTrue(AppPreferences.getInstance().getString("hobby_data", "").contains("旅行"));
    }

    @Test
    public void phoneChecksAndWrongCode() throws Exception {
        PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // Validation runs before any request: an empty phone and then a seven-digit one each give
        // their own toast.
        a.findViewById(R.id.tv_get_code).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edt_phone_number)).setText("1391234");
        a.findViewById(R.id.tv_get_code).performClick();
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.tv_login).isEnabled());

        // A fresh screen with a real code, which the next line overwrites with a wrong one.
        a = phoneWithCode();
        ((EditText) a.findViewById(R.id.edt_phone_code)).setText("000");
        ((CheckBox) a.findViewById(R.id.check_login)).setChecked(true);
        a.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored when the server rejects the code.
        assertEquals("", UserPrefs.getInstance().getString("user_token", ""));
    }

    @Test
    public void cancelledPhoneAccountAsksAndOkRestoresIt() throws Exception {
        // An existing account for this phone, flagged as cancelled in the store, so the login
        // meets it.
        Map<String, Object> old = server.store().newUser(PHONE, "");
        old.put("_cancelled", true);
        PhoneLoginActivity a = phoneWithCode();
        ((CheckBox) a.findViewById(R.id.check_login)).setChecked(true);
        a.findViewById(R.id.tv_login).performClick();
        // The restore question comes as a TitledMessageDialog only after the server replies, hence
        // the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TitledMessageDialog);
        click(ShadowDialog.getLatestDialog(), R.id.tv_ok);
        nextStarted(a);
        assertEquals(old.get("uid"), UserPrefs.getInstance().getString("user_uid", ""));
        // Confirming restores the old account: its uid is stored and the flag is removed from the
        // record.
        assertFalse(old.containsKey("_cancelled"));
    }

    @Test
    public void thirdPartyButtonsNeedStoredKeys() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no keys stored, both third-party buttons stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.iv_login_wechat).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_login_qq).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoView).getVisibility());
        a.findViewById(R.id.iv_login_phone).performClick();
        assertEquals(PhoneLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatLoginWithRecallNewAndAgreementConfigOpensMainEntry() throws Exception {
        // With all four keys stored, the buttons are shown; the QQ one is checked below.
        for (String k : new String[]{"weixin_appid", "weixin_key", "qq_appid", "qq_key"}) {
            AppPreferences.getInstance().putString(k, k + "_v");
        }
        // The config row is changed in the store before the screen loads it.
        server.store().rows("config").get(0).put("agreement_required", "1");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.check_login)).setChecked(true);
        a.findViewById(R.id.iv_login_wechat).performClick();
        // First pass: the box is ticked, so login goes straight to the home component.
        assertEquals("a.ME", nextStarted(a).getComponent().getClassName());
        Map<String, Object> first = server.store().userByUid(UserPrefs.getInstance().getString("user_uid", ""));
        // Marks that new account as cancelled, so the next WeChat login is asked about restoring
        // it.
        first.put("_cancelled", true);

        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_login_qq).getVisibility());
        a.findViewById(R.id.iv_login_wechat).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.tv_ok); // agreement not ticked: its dialog first
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TitledMessageDialog);
        // Declining the restore creates a different account and clears the openid on the old
        // record.
        click(ShadowDialog.getLatestDialog(), R.id.tv_cancel);
        nextStarted(a);
        assertNotEquals(first.get("uid"), UserPrefs.getInstance().getString("user_uid", ""));
        assertEquals("", first.get("openid"));

        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) a.findViewById(R.id.check_login)).setChecked(true);
        a.findViewById(R.id.iv_login_wechat).performClick();
        a.findViewById(R.id.iv_login_qq).performClick(); // both logins answer in this one screen
        assertEquals("a.ME", nextStarted(a).getComponent().getClassName());
        // Two intents, one per button, and both lead to the home component.
        assertEquals("a.ME", nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void agreementLinkOpensWebPage() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spanned text = (Spanned) ((TextView) a.findViewById(R.id.tv_login_privacy)).getText();
        // The privacy text holds two links; the first one opens the registration agreement.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(a.findViewById(R.id.tv_login_privacy));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("注册协议", intent.getStringExtra("title"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("注册协议", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
        // The loaded URL carries the agreement path and the app name as a query value.
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("/protocol/android_register.php?appName=马甲包"));
    }
}
