/*
 * Settings screen that routes taps to navigation, account cancellation and logout. The back,
 * feedback, user agreement, privacy and teen-mode rows either finish the screen or start another
 * one; the two web rows pass a title and a URL to WebViewActivity. Cancelling the account goes
 * through the action sheet built in initData, whose confirm item leads to cancelAccount. A
 * successful cancellation or logout clears the stored user info and starts a new task that wipes
 * the back stack: LoginActivity for logout, and a component named by a class string for
 * cancellation.
 */
package profile;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.ui.ActionSheetDialog;

import app.login.LoginActivity;

import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import cn.fenlavo.qfhx.UserPrefs;

import com.umeng.analytics.MobclickAgent;
import com.fenlavo.majiabao.MjApplication;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;

import webview.WebViewActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in initData, so the account-cancel branch of onClick relies on initData having
     * run.
     */
    private ActionSheetDialog confirmDialog;

    @Override
    public int initContentView() {
        return R.layout.activity_mj_setting;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.img_set_back).setOnClickListener(this);
        findViewById(R.id.ll_cancel_account).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
        findViewById(R.id.btn_out_login).setOnClickListener(this);
        findViewById(R.id.ll_teens).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        confirmDialog = new ActionSheetDialog(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_set_back:
                finish();
                break;
            case R.id.ll_cancel_account:
                // Adds a confirm item to the sheet; its handler receives the tapped view and calls
                // onConfirmCancelAccount.
                confirmDialog.addItem("确认注销", v -> onConfirmCancelAccount(v));
                break;
            case R.id.ll_feedback:
                // The target activity is named by a class string resolved in this app's package,
                // not by a class reference.
                ComponentName feedbackName = new ComponentName(this, "swb.qg.ab.IW");
                Intent intent1 = new Intent() ;
                intent1.setComponent(feedbackName) ;
                startActivity(intent1);
                break;
            case R.id.ll_user_agreement:
                // The host comes from the stored webImBackUpDomain preference, with a built-in
                // fallback when it is unset. The app name is appended as the appName query value.
                String url = AppPreferences.getInstance().getString("webImBackUpDomain", "http://web.backup.example") + "/protocol/android_register.php?appName="+getString(R.string.app_name);
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.ll_privacy:
                // Unlike the agreement row, this row uses a fixed host and does not read the
                // preference.
                String url2 = "http://web.protocol.example/protocol/android_privacy.php?appName="+getString(R.string.app_name);
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title", getResources().getString(R.string.login_privacy_policy_text));
                intent2.putExtra("url", url2);
                startActivity(intent2);
                break;
            case R.id.btn_out_login:
                logout();
                break;
            case R.id.ll_teens:
                ComponentName teensName = new ComponentName(this, "swb.qg.ab.GF");
                Intent teensIntent = new Intent() ;
                teensIntent.putExtra("0","0");
                teensIntent.setComponent(teensName) ;
                startActivity(teensIntent);
                break;
        }
    }

    /**
     * The sheet's confirm item: sends the cancellation request, then closes the sheet.
     */
    private void onConfirmCancelAccount(View v) {
        cancelAccount();
        confirmDialog.dismiss();
    }

    /**
     * Code "0" signs the user out; any other code shows the server's message.
     */
    private void cancelAccount() {
        // The request carries no parameters. The loading dialog is hidden on both success and
        // failure.
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                BaseBean bean = new JsonParser().fromJson(data.toString(), BaseBean.class);
                if (!"0".equals(bean.getCode())) {
                    Toast.makeText(SettingsActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // User data is cleared and the analytics profile signed off before the next screen
                // starts. NEW_TASK with CLEAR_TASK removes this and every earlier activity from
                // the task.
                UserPrefs.getInstance().clearUserInfo(SettingsActivity.this);
                MobclickAgent.onProfileSignOff();
                ComponentName loginName = new ComponentName(SettingsActivity.this, "swb.qg.ab.KM");
                Intent intent1 = new Intent() ;
                intent1.setComponent(loginName) ;
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
            }

            @Override
            public void onFail(Object message) {
                hideLoadingDialog();
            }
        },"post", map, "api/user.account/cancellation");
    }

    /**
     * Reads code straight from the JSON. A missing code key throws a JSONException, which is only
     * printed; any code other than "0" does nothing, and neither does a failed request. On success
     * LoginActivity starts as a fresh task, and only then is the stored user info cleared, using
     * the application context.
     */
    private void logout() {
        HashMap<String, String> map = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject json = new JSONObject(data.toString());
                    String code = json.getString("code");
                    if ("0".equals(code)) {
                        Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        UserPrefs.getInstance().clearUserInfo(MjApplication.getAppContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Object message) {

            }
        },"post", map, "api/User.Account/logout");
    }

}
