/*
 * Login screen that plays a muted looping background video, shows agreement text with two tappable
 * links, and offers third-party login through UMShareAPI (SHARE_MEDIA.WEIXIN and SHARE_MEDIA.QQ)
 * or a hand-off to PhoneLoginActivity. A third-party tap sets loginPlatform and calls
 * getPlatformInfo with authListener. Its onComplete caches the returned map under "map_login" and
 * passes it to loginWithThirdParty, which posts to the loginByThird endpoint. On code "0" the
 * token and uid are stored and fetchSystemConfig runs; its success starts SaveAndLaunchTask, which
 * persists config and user and launches the next screen, while code "1028" opens the recall
 * dialog, which replays the cached map with a "handle" choice. loginPlatform, isNewUser,
 * isRecallHandled, userInfo, systemConfig and userSexStatus are shared state: each is written by
 * an earlier step and read by a later one.
 */
package app.login;

import webview.WebViewActivity;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.TitledMessageDialog;
import app.ui.VideoPlayerView;

import cn.fenlavo.qfhx.AppConfigStore;
import cn.fenlavo.qfhx.AppManager;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.AppUtils;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.base.BaseBean;
import com.common.sns.bean.SystemConfigurationBean;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.config.LoginConfigDialog;
import com.fenlavo.majiabao.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    HorizontalScrollView bgScrollView;
    LinearLayout bgContainer;
    ImageView leftBgImage;
    ImageView rightBgImage;
    ImageView wechatLoginButton;
    ImageView qqLoginButton;
    ImageView phoneLoginButton;
    private CheckBox agreeCheckBox;
    /**
     * Platform code sent as "type": "0" for SHARE_MEDIA.WEIXIN, "1" for SHARE_MEDIA.QQ and "3" for
     * SHARE_MEDIA.SINA. It is set before each auth request and set again in onComplete from the
     * platform the callback reports.
     */
    private String loginPlatform;
    LoginConfigDialog loginConfigDialog = new LoginConfigDialog(this);
    JsonParser jsonParser = new JsonParser();
    private UserInfoBean userInfo;
    private SystemConfigurationBean systemConfig;
    /**
     * Read only by loginWithThirdParty, and only once isRecallHandled is true. The recall dialog's
     * cancel button sets it true, which sends handle "new", and its OK button sets it false, which
     * sends "old".
     */
    private boolean isNewUser = true;
    private boolean pendingFlag = false;
    private String handleType = "new";
    private TitledMessageDialog recallDialog;
    private int loginAttempts = 0;
    /**
     * Defaults to "1" and is overwritten only by a non-empty user_sex_status in the config
     * response. SaveAndLaunchTask picks one of two target components depending on whether it
     * equals "1".
     */
    private String userSexStatus = "1";
    /**
     * False until either recall dialog button is pressed. After that it is never reset, so every
     * later login from this instance sends a handle value.
     */
    private boolean isRecallHandled;
    private VideoPlayerView videoView;
    private RelativeLayout backgroundLayout;
    private RelativeLayout loginBgLayout;
    private LinearLayout lineLayout;
    private ImageView logoImage;
    private ImageView loginBgImage;
    private ImageView hintImage;
    private TextView oneKeyLoginView;
    private TextView privacyTextView;
    /**
     * Released in onDestroy when non-null.
     */
    private ValueAnimator animator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppManager init and registration happen before super.onCreate, so both are in place
        // before the base class's creation work runs.
        AppManager.getInstance().init();
        AppManager.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    public int initContentView() {
        return R.layout.activity_login_vest;
    }

    /**
     * Clicks are handled by the per-view listeners set in initView; this interface method does
     * nothing.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void initView() {
        super.initView();
        backgroundLayout = findViewById(R.id.rl_bj);
        loginBgLayout = findViewById(R.id.rl_login_bg_vest);
        lineLayout = findViewById(R.id.ll_line_layout);
        logoImage = findViewById(R.id.img_logo);
        loginBgImage = findViewById(R.id.iv_login_bg);
        agreeCheckBox = findViewById(R.id.check_login);
        hintImage = findViewById(R.id.iv_hint);
        wechatLoginButton = findViewById(R.id.iv_login_wechat);
        qqLoginButton = findViewById(R.id.iv_login_qq);
        phoneLoginButton = findViewById(R.id.iv_login_phone);
        videoView = findViewById(R.id.videoView);
        oneKeyLoginView = findViewById(R.id.tv_one_key_login);
        privacyTextView = findViewById(R.id.tv_login_privacy);


        final String appName = getString(R.string.app_name);
        String txtPrivacyStr = getResources().getString(R.string.login_txt_privacy_str, appName);
        // Each link span covers six characters: the bracketed title, which is two brackets plus
        // four characters, located by indexOf. The string resource must contain both titles,
        // because a missing one gives -1 and a negative span start, which SpannableString rejects.
        final int txtRegisterPosition = txtPrivacyStr.indexOf("《用户协议》");
        final int txtPrivacyPosition = txtPrivacyStr.indexOf("《隐私政策》");
        SpannableString span = new SpannableString(txtPrivacyStr);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The agreement URL base comes from the stored "webImBackUpDomain" preference,
                // with a fixed default used when none is stored.
                String url = AppPreferences.getInstance().getString("webImBackUpDomain", "http://web.appsite.example") +
                        "/protocol/android_register.php" +
                        "?appName=" + appName;
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "注册协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);

            }
        }, txtRegisterPosition, txtRegisterPosition + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://web.docsite.example/protocol/android_privacy.php" +
                        "?appName=" + appName +
                        "&package_name=" + AppUtils.getPackageName(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, txtPrivacyPosition, txtPrivacyPosition + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // A highlight colour of 0 removes the background drawn behind a tapped link.
        // LinkMovementMethod is required, or the ClickableSpans receive no taps.
        privacyTextView.setHighlightColor(0);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(span);


        bgScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
        bgContainer = (LinearLayout) findViewById(R.id.bg_layout);
        leftBgImage = (ImageView) findViewById(R.id.bg_left);
        rightBgImage = (ImageView) findViewById(R.id.bg_right);
        // 拦截触摸事件，背景不能手动滑动
        bgScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch so the scroll view never scrolls from user
                // input.
                return true;
            }
        });
        // Both third-party buttons follow one pattern. If the agreement box is unchecked,
        // loginConfigDialog is shown and auth starts only from its button; if the box is checked,
        // auth starts at once. loginPlatform is set before getPlatformInfo, so it holds the right
        // code before onComplete reassigns it.
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeCheckBox.isChecked()) {
                    loginConfigDialog.showDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginConfigDialog.dismissDialog();
                            loginPlatform = "0";
                            UMShareAPI.get(getApplicationContext()).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    });
                } else {
                    loginPlatform = "0";
                    UMShareAPI.get(getApplicationContext()).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }
            }
        });
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeCheckBox.isChecked()) {
                    loginConfigDialog.showDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginConfigDialog.dismissDialog();
                            loginPlatform = "1";
                            UMShareAPI.get(getApplicationContext()).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                        }
                    });
                } else {
                    loginPlatform = "1";
                    UMShareAPI.get(getApplicationContext()).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                }
            }
        });
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the third-party buttons, phone login enforces the checkbox only when
                // AppConfigStore.isAgreementRequired() is true, and it shows a toast instead of
                // the dialog.
                if (AppConfigStore.isAgreementRequired() && !agreeCheckBox.isChecked()) {
                    Toast.makeText(LoginActivity.this, "登录前请先阅读并同意相关协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(LoginActivity.this, PhoneLoginActivity.class));
            }
        });
        oneKeyLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-key entry opens the same PhoneLoginActivity with no agreement check.
                startActivity(new Intent(LoginActivity.this, PhoneLoginActivity.class));
            }
        });
        // 布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // A platform button is shown and registered with PlatformConfig only when both its appid
        // and key preferences differ from the "0" default, which stands for not configured.
        // Example: weixin_appid stored but weixin_key absent reads "0", so the wechat button is
        // hidden and setWeixin is never called.
        if (AppPreferences.getInstance().getString("weixin_key", "0").equals("0")
                || AppPreferences.getInstance().getString("weixin_appid", "0").equals("0")) {
            wechatLoginButton.setVisibility(View.GONE);
        } else {
            wechatLoginButton.setVisibility(View.VISIBLE);
            PlatformConfig.setWeixin(AppPreferences.getInstance().getString("weixin_appid", "0"), AppPreferences.getInstance().getString("weixin_key", "0"));
        }
        // The QQ keys follow the same rule. loginWithThirdParty reads qq_appid again to send it as
        // app_id.
        if (AppPreferences.getInstance().getString("qq_key", "0").equals("0")
                || AppPreferences.getInstance().getString("qq_appid", "0").equals("0")) {
            qqLoginButton.setVisibility(View.GONE);

        } else {
            qqLoginButton.setVisibility(View.VISIBLE);
            PlatformConfig.setQQZone(AppPreferences.getInstance().getString("qq_appid", "0"), AppPreferences.getInstance().getString("qq_key", "0"));
        }


    }

    @Override
    public void initData() {
        super.initData();
        videoView.setVisibility(View.VISIBLE);
        hintImage.setVisibility(View.GONE);

        // Builds an android.resource URI for the bundled raw video so VideoPlayerView can load it
        // as a path.
        final String video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.login_bg).toString();

        videoView.setVideoPath(video);
        videoView.start();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Volume 0 on both channels mutes the background video, and looping is set on the
                // player once it is prepared.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the same path is reloaded and playback starts again.
                videoView.setVideoPath(video);
                videoView.start();
            }
        });

        // HttpClient is initialised here for the login and config requests. The UMShareConfig
        // requiring auth applies to later getPlatformInfo calls.
        HttpClient.getInstance().init();
        UMShareConfig config = new UMShareConfig();
        //true需要授权   false不需要
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
    }

    /**
     * Shown when login returns code "1028". The loading dialog is hidden first. The dialog is
     * created once and reused, but its listeners are set again on every call. Either button
     * records the user's choice and replays the login from the "map_login" cache, because the
     * original auth map is not kept in a field.
     */
    private void showRecallDialog() {
        hideLoadingDialog();
        if (recallDialog == null) {
            recallDialog = new TitledMessageDialog(this, getString(R.string.recall_title),
                    getString(R.string.recall_message), true);
        }
        recallDialog.setCanceledOnTouchOutside(false);
        recallDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
                isRecallHandled = true;
                isNewUser = true;
                loginWithCachedThirdParty();
            }
        });

        recallDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
                isNewUser = false;
                isRecallHandled = true;
                loginWithCachedThirdParty();
            }
        });
        recallDialog.show();
    }

    /**
     * Rebuilds the auth map from the JSON that onComplete stored under "map_login". loginPlatform
     * keeps the value left by the last auth, so the replay targets the same platform.
     */
    private void loginWithCachedThirdParty() {
        loginWithThirdParty(jsonParser.fromJson(AppPreferences.getInstance().get("map_login"), new TypeToken<Map<String, String>>() {
        }.getType()));
    }

    /**
     * These lifecycle overrides only forward to the base class.
     */
    @Override
    public void initResume() {
        super.initResume();
    }

    @Override
    public void initPause() {
        super.initPause();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void initStop() {
        super.initStop();
    }

    /**
     * Called only from a successful login response, and posts an empty parameter map.
     */
    private void fetchSystemConfig() {
        Map<String, String> params = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object obj) {
                Type type = new TypeToken<BaseBean<SystemConfigurationBean>>() {
                }.getType();
                BaseBean<SystemConfigurationBean> baseBean = jsonParser.fromJson((String) obj, type);
                // Only code "0" proceeds. Lists are saved only when non-empty and strings only
                // when non-empty, so values stored earlier survive a response that omits them.
                if ("0".equals(baseBean.getCode())) {
                    systemConfig = baseBean.getData();
                    if (systemConfig.getProfessions() != null && systemConfig.getProfessions().size() > 0) {
                        AppPreferences.getInstance().put("professions_data", baseBean.getData().getProfessions());
                    }
                    if (baseBean.getData().getHobbys() != null && baseBean.getData().getHobbys().size() > 0) {
                        AppPreferences.getInstance().put("hobby_data", baseBean.getData().getHobbys());
                    }
                    if (!TextUtils.isEmpty(baseBean.getData().getReply_time_limit())) {
                        AppPreferences.getInstance().putString("reply_time_limit", baseBean.getData().getReply_time_limit());
                    }
                    if (!TextUtils.isEmpty(baseBean.getData().getGift_download_delay())) {
                        // The value is stored under the key "gift_doneload_delay", spelled exactly
                        // so; readers must use that key.
                        AppPreferences.getInstance().putString("gift_doneload_delay", baseBean.getData().getGift_download_delay());
                    }
                    if (!TextUtils.isEmpty(baseBean.getData().getUser_sex_status())) {
                        userSexStatus = baseBean.getData().getUser_sex_status();
                    }
                    // An AsyncTask instance can execute only once; a second execute() on the same
                    // instance throws IllegalStateException, so a used one is replaced.
                    if (saveConfigTask == null || saveConfigTask.getStatus() != AsyncTask.Status.PENDING) {
                        saveConfigTask = new SaveAndLaunchTask();
                    }
                    saveConfigTask.execute();
                } else {
                    // On a non-zero code the spinner left up by loginWithThirdParty is hidden
                    // here. The success path leaves it up and finishes the activity instead.
                    hideLoadingDialog();
                    Toast.makeText(getApplicationContext(), baseBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Object obj) {
                hideLoadingDialog();
            }
        }, "post", params, "api/User.Info/getConfig");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to UMShareAPI lets the platform auth flow deliver its outcome to
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private SaveAndLaunchTask saveConfigTask;

    /**
     * Saves upgrade info when present, then the system config and the logged-in user, sets
     * auto_login, opens the next screen and finishes this one. It relies on systemConfig and
     * userInfo set by the two request callbacks, which is why it is started only from
     * fetchSystemConfig's success branch.
     */
    private class SaveAndLaunchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            SystemConfigurationBean.UpgradeBean upgrade = systemConfig.getUpgrade();
            if (upgrade != null) {
                AppConfigStore.getInstance().saveUpgrade(upgrade);
            }
            AppConfigStore.getInstance().saveConfig(systemConfig);
            UserInfoUtils.getInstance().saveUserInfo(userInfo);
            UserPrefs.getInstance().putBoolean("auto_login", true);
            Intent loginIntent = new Intent();
            // If agreement is required, one fixed component is the target. Otherwise the target
            // depends on userSexStatus: "1" picks the first class, and any other value, for
            // example "2", picks the second.
            if (AppConfigStore.isAgreementRequired()) loginIntent.setComponent(new ComponentName(LoginActivity.this, "a.ME"));
            else loginIntent.setComponent(new ComponentName(LoginActivity.this, "1".equals(userSexStatus) ? "swb.qg.ab.FS" : "swb.qg.ab.FV"));
            startActivity(loginIntent);
            finish();
            return null;
        }

        /**
         * All work is done in doInBackground; nothing further runs on the main thread.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Receives the outcome of every getPlatformInfo call. onStart shows the loading dialog, which
     * the error, cancel and request-failure paths hide again.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoadingDialog();

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The platform code is derived again from the callback. SINA maps to "3", although
            // only the two buttons above start auth here.
            if (SHARE_MEDIA.QQ.equals(platform)) {
                loginPlatform = "1";
            } else if (SHARE_MEDIA.WEIXIN.equals(platform)) {
                loginPlatform = "0";
            } else if (SHARE_MEDIA.SINA.equals(platform)) {
                loginPlatform = "3";
            }
            // The raw auth map is cached before the request so the recall dialog can replay the
            // login without a new auth.
            AppPreferences.getInstance().put("map_login", data);
            loginWithThirdParty(data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            hideLoadingDialog();
            // The toast shows the localized error prefix followed by the throwable's message.
            Toast.makeText(getApplicationContext(), LoginActivity.this.getResources().getString(R.string.login_error_text) + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

            hideLoadingDialog();
            Toast.makeText(getApplicationContext(), "已取消", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Builds the loginByThird parameters from the auth map. openid falls back to uid when openid
     * is empty or absent, so {uid: "abc"} sends openid "abc". app_id is added only when
     * loginPlatform is "1", and handle only after the recall dialog has been answered.
     */
    private void loginWithThirdParty(Map<String, String> data) {
        // The spinner is shown here as well because the replay from the recall dialog has no
        // onStart callback.
        showLoadingDialog();
        String openid = data.get("openid");
        String access_token = data.get("accessToken");
        String uid = data.get("uid");
        String appId = AppPreferences.getInstance().getString("qq_appid", "0");
        Map<String, String> params = new HashMap<>();
        params.put("type", loginPlatform);
        if (TextUtils.isEmpty(openid)) {
            params.put("openid", uid);
        } else {
            params.put("openid", openid);
        }
        if ("1".equals(loginPlatform)) {
            params.put("app_id", appId);
        }
        if (isRecallHandled) {
            if (isNewUser) {
                params.put("handle", "new");
            } else {
                params.put("handle", "old");
            }
        }
        // accessToken is put as read, which is null when the key is absent from the map.
        params.put("access_token", access_token);
        params.put("need_select_sex", "1");
        HttpClient.getInstance().request(new HttpCallback() {


            @Override
            public void onSuccess(Object obj) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = jsonParser.fromJson(obj.toString(), type);
                if ("0".equals(baseBean.getCode())) {
                    userInfo = baseBean.getData();
                    // Token and uid are stored before the config request is issued. The return
                    // skips the error branch, so the loading dialog stays up through the launch.
                    UserPrefs.getInstance().putString("user_token", userInfo.getToken());
                    UserPrefs.getInstance().putString("user_uid", userInfo.getUid());
                    fetchSystemConfig();
                    return;
                }
                // Code "1028" switches to the recall dialog instead of a toast. Any other non-zero
                // code hides the spinner and shows the server message.
                if (baseBean.getCode().equals("1028")) {
                    showRecallDialog();
                } else {
                    hideLoadingDialog();
                    Toast.makeText(getApplicationContext(), baseBean.getMsg(), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFail(Object obj) {
                hideLoadingDialog();
            }
        }, "post", params, "api/User.Account/loginByThird");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Builds the same URL as the agreement span in initView. The public method with a View
     * parameter matches the signature Android requires for layout onClick handlers.
     */
    public void openRegisterProtocal(View v) {
        String url = AppPreferences.getInstance().getString("webImBackUpDomain", "http://web.appsite.example") +
                "/protocol/android_register.php" +
                "?appName=" + getString(R.string.app_name);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "注册协议");
        startActivity(intent);
    }

    /**
     * Unlike the privacy span's handler, this intent carries no title extra.
     */
    public void openPrivacyPolicy(View v) {
        String url = "http://web.docsite.example/protocol/android_privacy.php" +
                "?appName=" + getString(R.string.app_name) +
                "&package_name=" + AppUtils.getPackageName(this);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    /**
     * Cancels the animator and removes its update listeners so none stay attached after
     * destruction. The null check covers the case where it was never assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

}
