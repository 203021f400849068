/*
 * Drives a phone-number and verification-code sign-in screen. A shared text watcher enables the
 * login button only for a long-enough phone and a non-empty code. The get-code button posts the
 * Base64-encoded phone and, once the server answers "0", locks itself behind a 60-second
 * countdown. Login posts phone and code; on success it stores token and uid, then fetches the
 * system configuration, whose handler runs PostLoginTask to persist everything and open the next
 * screen. A "1028" login reply instead opens a dialog whose two buttons resend the login with
 * handle "new" or "old".
 */
package app.login;

import webview.WebViewActivity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.TitledMessageDialog;

import cn.fenlavo.qfhx.ExitHelper;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.Analytics;
import cn.fenlavo.qfhx.AppConfigStore;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.AppUtils;
import cn.fenlavo.qfhx.UserPrefs;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.common.sns.bean.SystemConfigurationBean;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.config.LoginConfigDialog;
import com.fenlavo.majiabao.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener itself so one onClick dispatches the login, get-code and clear-field
 * taps by view id.
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView getCodeButton;
    private TextView loginButton;

    private EditText phoneInput;
    private EditText codeInput;
    private RelativeLayout clearLayout;
    /**
     * Seconds shown on the get-code button. startCountdown resets it to 60 and each tick
     * decrements it before display, so the first tick reads 59.
     */
    private int countdown;
    private TextView privacyText;

    private CheckBox agreeCheck;
    /**
     * Created once and restarted for each successful code request; cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set by the fetchConfig and login callbacks respectively and read by PostLoginTask, so both
     * must be filled before that task runs.
     */
    private SystemConfigurationBean config;
    private UserInfoBean userInfo;
    private PostLoginTask postLoginTask;
    private ImageView backImage;
    private TitledMessageDialog recallDialog;
    /**
     * phone holds the raw input after a get-code tap but the Base64 form after login(); that
     * Base64 value and code are what the recall dialog resends.
     */
    String phone;
    String code;

    @Override
    public int initContentView() {
        return R.layout.activity_login_phone_vest;
    }

    @Override
    public void initView() {
        super.initView();
        initViews();
    }

    /**
     * Read from the mType extra with default 0; value 1 makes back navigation call
     * ExitHelper.exit() instead of finish().
     */
    private int loginType;

    private void initViews() {
        loginType = getIntent().getIntExtra("mType", 0);
        Log.e("devlog", "loginType:" + loginType);

        getCodeButton = findViewById(R.id.tv_get_code);
        loginButton = findViewById(R.id.tv_login);
        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginType == 1) {
                    ExitHelper exitHelper = new ExitHelper(PhoneLoginActivity.this);
                    exitHelper.exit();
                } else {
                    finish();
                }
            }
        });
        phoneInput = findViewById(R.id.edt_phone_number);
        codeInput = findViewById(R.id.edt_phone_code);
        privacyText = findViewById(R.id.tv_login_privacy);
        agreeCheck = findViewById(R.id.check_login);
        clearLayout = findViewById(R.id.rlly_clear);
        clearLayout.setOnClickListener(this);
        String appName = getString(R.string.app_name);
        String txt_privacy_str = getResources().getString(R.string.login_txt_privacy_str, appName);
        // Both titles are located in the formatted privacy text so each 6-character bracketed
        // title, brackets included, gets its own clickable span; a title found at index 10 is
        // spanned over 10 to 16.
        int agreementPosition = txt_privacy_str.indexOf("《用户协议》");
        int privacyPosition = txt_privacy_str.indexOf("《隐私政策》");
        SpannableString string = new SpannableString(txt_privacy_str);
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The domain comes from the webImBackUpDomain preference with a built-in fallback,
                // and the app name is appended as a query value.
                String url = AppPreferences.getInstance().getString("webImBackUpDomain", "http://web.main-site.example") + "/protocol/android_register.php?appName=" + appName;
                Intent webIntent = new Intent(PhoneLoginActivity.this, WebViewActivity.class);
                webIntent.putExtra("url", url);
                webIntent.putExtra("title", "注册协议");
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去掉下划线
            }
        }, agreementPosition, agreementPosition + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = "http://web.policy-site.example/protocol/android_privacy.php?appName=" + appName + "&package_name=" + AppUtils.getPackageName(PhoneLoginActivity.this);
                Intent webIntent = new Intent(PhoneLoginActivity.this, WebViewActivity.class);
                webIntent.putExtra("url", url);
                webIntent.putExtra("title", "隐私政策");
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去掉下划线
            }
        }, privacyPosition, privacyPosition + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the press colour on them.
        privacyText.setHighlightColor(Color.TRANSPARENT);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(string);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (loginType == 1) {
            ExitHelper exitHelper = new ExitHelper(PhoneLoginActivity.this);
            exitHelper.exit();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep running and updating this closed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void initData() {
        super.initData();
        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(textWatcher);
        phoneInput.addTextChangedListener(textWatcher);
        // Starts disabled; only the text watcher enables it, once both fields pass its checks.
        loginButton.setEnabled(false);
    }

    private JsonParser gson = new JsonParser();
    /**
     * Defaults to "1" and is overwritten only by a non-empty user_sex_status from the config
     * response; it picks the screen PostLoginTask opens.
     */
    private String sexStatus = "1";

    /**
     * Agreement dialog shown by checkAgreementAndLogin when the checkbox is unticked.
     */
    LoginConfigDialog configDialog = new LoginConfigDialog(this);

    /**
     * Persists the login results off the UI thread and then starts the follow-up screen, relying
     * on config and userInfo already set by the earlier callbacks.
     */
    private class PostLoginTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Upgrade info is saved only when present. Configuration, user info and the auto_login
            // flag are all written before the next screen is started, so that screen can read
            // them.
            SystemConfigurationBean.UpgradeBean upgrade = config.getUpgrade();
            if (upgrade != null) {
                AppConfigStore.getInstance().saveUpgrade(upgrade);
            }
            AppConfigStore.getInstance().saveConfig(config);
            UserInfoUtils.getInstance().saveUserInfo(userInfo);
            UserPrefs.getInstance().putBoolean("auto_login", true);
            Intent intent = new Intent();
            // The agreement requirement takes priority; otherwise sexStatus "1" selects
            // swb.qg.ab.FS and any other value swb.qg.ab.FV. The targets are given by class-name
            // string, so they are resolved only when startActivity runs.
            if (AppConfigStore.isAgreementRequired()) {
                intent.setComponent(new ComponentName(PhoneLoginActivity.this, "a.ME"));
            } else {
                if ("1".equals(sexStatus)) {
                    intent.setComponent(new ComponentName(PhoneLoginActivity.this, "swb.qg.ab.FS"));
                } else {
                    intent.setComponent(new ComponentName(PhoneLoginActivity.this, "swb.qg.ab.FV"));
                }
            }

            PhoneLoginActivity.this.startActivity(intent);
            PhoneLoginActivity.this.finish();
            return null;
        }
    }

    /**
     * Sends an empty parameter map. On code "0" it caches the profession list, hobby list and
     * reply time limit when present, then runs PostLoginTask; any other code hides the loading
     * dialog and shows the server message.
     */
    private void fetchConfig() {
        HashMap<String, String> map = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {

                Type type = new TypeToken<BaseBean<SystemConfigurationBean>>() {
                }.getType();

                BaseBean<SystemConfigurationBean> bean = gson.fromJson((String) data, type);

                if ("0".equals(bean.getCode())) {
                    config = bean.getData();
                    // An empty or missing list is skipped, so this code leaves whatever is stored
                    // under that key untouched.
                    if (config.getProfessions() != null && config.getProfessions().size() > 0) {
                        AppPreferences.getInstance().put("professions_data", bean.getData().getProfessions());
                    }
                    if (bean.getData().getHobbys() != null && bean.getData().getHobbys().size() > 0) {
                        AppPreferences.getInstance().put("hobby_data", bean.getData().getHobbys());
                    }
                    if (!TextUtils.isEmpty(bean.getData().getReply_time_limit())) {
                        AppPreferences.getInstance().putString("reply_time_limit", bean.getData().getReply_time_limit());
                    }

                    if (!TextUtils.isEmpty(bean.getData().getUser_sex_status())) {
                        sexStatus = bean.getData().getUser_sex_status();
                    }
                    // A task runs once only: a used one is replaced for a repeated login.
                    if (postLoginTask == null || postLoginTask.getStatus() != AsyncTask.Status.PENDING) {
                        postLoginTask = new PostLoginTask();
                    }
                    postLoginTask.execute();
                } else {
                    hideLoadingDialog();
                    Toast.makeText(getApplicationContext(), bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, "post", map, "api/User.Info/getConfig");

    }

    /**
     * Only reached after onClick has checked that the phone is non-empty and at least 11
     * characters.
     */
    private void requestPhoneCode(String phone) {
        Analytics.onEvent("login_phone_get_code", PhoneLoginActivity.this);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", Base64.encodeToString(phone.getBytes(), Base64.DEFAULT));
        showLoadingDialog();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                hideLoadingDialog();
                Toast.makeText(PhoneLoginActivity.this.getApplicationContext(), "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
                // Both failure paths restore the button to its enabled retry look so the user can
                // ask again.
                getCodeButton.setEnabled(true);
                getCodeButton.setText("重新获取");
                getCodeButton.setBackgroundResource(R.drawable.bg_login_get_code_vest);
                getCodeButton.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                BaseBean bean = gson.fromJson((String) data, BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    // On success the button stays disabled until the countdown's onFinish
                    // re-enables it.
                    getCodeButton.setEnabled(false);
                    showKeyboard();
                    startCountdown();
                    focusCodeInput();
                } else {
                    Toast.makeText(PhoneLoginActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新获取");
                    getCodeButton.setBackgroundResource(R.drawable.bg_login_get_code_vest);
                    getCodeButton.setTextColor(getResources().getColor(R.color.white));
                }

            }
        }, "post", map, "api/User.Account/getphonecode");

    }

    /**
     * Makes the code field focusable even in touch mode before requesting focus, so the keyboard
     * opened by showKeyboard types into it.
     */
    private void focusCodeInput() {
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        codeInput.findFocus();

    }

    private void showKeyboard() {
        // TimerTask runs on a Timer thread, not the UI thread: the keyboard is asked for on the UI
        // thread, and the timer's thread ends after its one run.
        Timer timer = new Timer();
        // The request fires 300 ms later, by which time focusCodeInput, called right after
        // showKeyboard in the success path, has already moved focus to the code field.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager =
                        (InputMethodManager) PhoneLoginActivity.this.
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    runOnUiThread(() -> inputManager.showSoftInput(codeInput, 0));
                }
            }

        }, 300);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are re-read and trimmed on every change to either, since the same
            // watcher is attached to both.
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                clearLayout.setVisibility(View.VISIBLE);
            } else {
                clearLayout.setVisibility(View.INVISIBLE);
            }
            // The length check uses the trimmed phone: a 10-character phone keeps login disabled,
            // while 11 characters plus any code enable it. The analytics event fires on every
            // change while this holds.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && phone.length() >= 11) {
                loginButton.setBackgroundResource(R.drawable.bg_login_btn_p);
                loginButton.setTextColor(getResources().getColor(R.color.white));
                loginButton.setEnabled(true);
                Analytics.onEvent("login_phone_input_code", PhoneLoginActivity.this);
            } else {
                loginButton.setBackgroundResource(R.drawable.bg_login_btn_n);
                loginButton.setTextColor(getResources().getColor(R.color.white));
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The count is reset before each start. The timer object is built once and reused, and start()
     * runs a full 60 s with 1 s ticks again.
     */
    private void startCountdown() {
        countdown = 60;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdown--;
                    // Shows the already-decremented value, e.g. "59s" on the first tick.
                    getCodeButton.setText("重新获取" + countdown + "s");
                    getCodeButton.setBackgroundResource(R.drawable.bg_login_get_code_un_vest);
                    getCodeButton.setTextColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onFinish() {
                    // Re-enables the button that the successful code request disabled.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重新获取");
                    getCodeButton.setBackgroundResource(R.drawable.bg_login_get_code_vest);
                    getCodeButton.setTextColor(getResources().getColor(R.color.white));
                }

            };
        }
        countDownTimer.start();
    }

    /**
     * The dialog is built once and reused, but its listeners are set again on each show. Both
     * buttons dismiss it and resend phone and code from the fields set by login(). They differ
     * only in handle: cancel sends "new", ok sends "old".
     */
    private void showRecallDialog() {
        if (recallDialog == null) {
            recallDialog = new TitledMessageDialog(this, getString(R.string.recall_title), getString(R.string.recall_message), true);
        }
        recallDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
                HashMap<String, String> object = new HashMap<>();
                object.put("phone", phone);
                object.put("code", code);
                object.put("handle", "new");
                object.put("need_select_sex", "1");
                loginWithParams(object);
            }
        });
        recallDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recallDialog.dismiss();
                HashMap<String, String> object = new HashMap<>();
                object.put("phone", phone);
                object.put("code", code);
                object.put("handle", "old");
                object.put("need_select_sex", "1");
                loginWithParams(object);
            }
        });
        recallDialog.show();
    }

    /**
     * Same loginByPhone call as login(), but with a caller-built map and no analytics events. It
     * has the same 0/1028/other handling, so a further 1028 reopens the recall dialog.
     */
    private void loginWithParams(HashMap<String, String> map) {
        showLoadingDialog();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                hideLoadingDialog();
                Toast.makeText(PhoneLoginActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                if (data != null) {
                    JsonParser gson = new JsonParser();
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    BaseBean<UserInfoBean> bean = gson.fromJson((String) data, type);
                    if ("0".equals(bean.getCode())) {
                        userInfo = bean.getData();
                        UserPrefs.getInstance().put("user_token", userInfo.getToken());
                        UserPrefs.getInstance().put("user_uid", userInfo.getUid());
                        fetchConfig();
                    } else if (bean.getCode().equals("1028")) {
                        showRecallDialog();
                    } else {
                        Toast.makeText(PhoneLoginActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideLoadingDialog();
                }


            }
        }, "post", map, "api/User.Account/loginByPhone");
    }

    private void checkAgreementAndLogin() {
        // Login runs at once when the agreement box is ticked; otherwise it runs only after the
        // dialog's confirm button.
        if (!agreeCheck.isChecked()) {
            // 未勾选协议时先弹出协议框，确认后再登录
            configDialog.showDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    configDialog.dismissDialog();
                    login();
                }
            });
        } else {
            login();
        }

    }

    private void login() {
        // The raw code and the Base64-encoded phone are stored in fields because showRecallDialog
        // reuses them for its retry.
        code = codeInput.getText().toString();
        phone = phoneInput.getText().toString();
        phone = Base64.encodeToString(phone.getBytes(), Base64.DEFAULT);
        showLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("need_select_sex", "1");
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                hideLoadingDialog();
                Toast.makeText(PhoneLoginActivity.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                if (data != null) {
                    JsonParser gson = new JsonParser();
                    Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                    }.getType();
                    BaseBean<UserInfoBean> bean = gson.fromJson((String) data, type);
                    // Success stores token and uid, then fetchConfig continues the chain. Code
                    // "1028" diverts to the recall dialog, whose retries go through
                    // loginWithParams.
                    if ("0".equals(bean.getCode())) {
                        Analytics.onEvent("login_phone_success", PhoneLoginActivity.this);
                        userInfo = bean.getData();
                        UserPrefs.getInstance().put("user_token", userInfo.getToken());
                        UserPrefs.getInstance().put("user_uid", userInfo.getUid());
                        fetchConfig();
                    } else if (bean.getCode().equals("1028")) {
                        showRecallDialog();
                    } else {
                        Toast.makeText(PhoneLoginActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        Analytics.onEvent("login_phone_fail", PhoneLoginActivity.this);
                    }
                } else {
                    hideLoadingDialog();
                }


            }
        }, "post", map, "api/User.Account/loginByPhone");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: login, a validated code request, or clearing the phone field.
        if (v.getId() == R.id.tv_login) {
            checkAgreementAndLogin();
        } else if (v.getId() == R.id.tv_get_code) {
            phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike the text watcher, this check uses the untrimmed text, so spaces count toward
            // the 11 characters.
            if (phone.length() < 11) {
                Toast.makeText(this, "手机号格式不对", Toast.LENGTH_SHORT).show();
                return;
            }
            requestPhoneCode(phone);
        } else if (v.getId() == R.id.rlly_clear) {
            // Clearing triggers the text watcher, which hides the clear control and disables
            // login.
            phoneInput.setText("");
        }

    }


}
