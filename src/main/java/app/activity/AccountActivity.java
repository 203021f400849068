/*
 * Shows the signed-in user's profile (avatar, nickname, ID, age and a sex icon) and sends each
 * account-screen button to sign-out, account cancellation, feedback, agreement pages, profile
 * editing or version screens. initView binds the views and makes this activity the one click
 * listener for every row. Each time the screen comes to the front, onResume posts to the user-info
 * endpoint, caches the parsed profile through UserInfoUtils and fills the views. Sign-out and
 * cancellation both clear the stored user data, sign the analytics profile off and start a new
 * task, so the back stack no longer holds this screen.
 */
package app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.RoundedImageView;

import app.login.LoginActivity;

import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.UserPrefs;
import cn.fenlavo.qfhx.JsonParser;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.base.BaseBean;
import com.umeng.analytics.MobclickAgent;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.utils.UserInfoUtils;

import webview.WebViewActivity;

import profile.ProfileEditActivity;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 设置页面
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are filled by showUserInfo and bound in initView, so they are null until
     * initView has run.
     */
    RoundedImageView avatarView;
    TextView nickNameView;
    TextView ageView;
    TextView idView;
    ImageView sexView;

    @Override
    public int initContentView() {
        return R.layout.mj_my_activity;
    }

    @Override
    public void initView() {
        super.initView();
        avatarView = findViewById(R.id.head_img);
        nickNameView=findViewById(R.id.nick_name_tv);
        idView=findViewById(R.id.tv_id);
        ageView=findViewById(R.id.tv_age);
        sexView=findViewById(R.id.iv_sex);

        // All of these rows share this activity as their listener, and onClick tells them apart by
        // view ID.
        findViewById(R.id.ll_cancel_account).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.ll_user_agreement).setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);
        findViewById(R.id.btn_out_login).setOnClickListener(this);
        findViewById(R.id.iv_redact).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.ll_version).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in initData means that coming back from ProfileEditActivity,
        // or from any other screen, shows the server's latest copy of the profile.
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Posts the stored uid as to_uid. The raw response arrives as a String and is parsed with
        // a TypeToken, so the generic BaseBean keeps UserInfoBean as its data type.
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser parser = new JsonParser();
                Type objectType = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> bean = parser.fromJson((String) data, objectType);
                // Only code "0" counts as success. Any other code, and a failed request, leave the
                // cache and the views as they were.
                if ("0".equals(bean.getCode())) {
                    UserInfoBean userInfo = bean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfo);
                    showUserInfo(userInfo);
                }
            }

            @Override
            public void onFail(Object data) {

            }
        }, "post", buildUidParams(), "api/User.Info/getInfo");
    }

    private void showUserInfo(UserInfoBean data) {
        // The same default head image is shown while the avatar loads and when loading fails, so a
        // missing or broken avatar URL still shows a picture.
        Glide.with(this).load(data.getAvatar()).placeholder(R.mipmap.personal_center_head).error(R.mipmap.personal_center_head).into(avatarView);
        nickNameView.setText(data.getNickname());
        // For example, a uid of 1024 is shown as "ID: 1024".
        idView.setText("ID: " + data.getUid());
        ageView.setText(data.getAge());
        // Only the string "1" picks the male icon; every other value shows the female icon.
        if (data.getSex().equals("1")) {
            sexView.setBackgroundResource(R.mipmap.icon_man_mj);
        } else {
            sexView.setBackgroundResource(R.mipmap.icon_woman_mj);
        }
    }


    private HashMap<String, String> buildUidParams() {
        // Falls back to an empty uid when none is stored, and the request still goes out with that
        // value.
        String uid = UserPrefs.getInstance().getString("user_uid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's ID. Each branch either finishes, opens another screen
        // or starts a network request.
        int i = v.getId();
        if (i == R.id.img_set_back) {
            finish();
        } else if (i == R.id.ll_cancel_account) {
            // The loading dialog is hidden in both callbacks. On failure or a code other than "0"
            // the user stays signed in.
            showLoadingDialog();
            HttpClient.getInstance().request(new HttpCallback() {
                @Override
                public void onFail(Object data) {
                    hideLoadingDialog();
                }

                @Override
                public void onSuccess(Object data) {
                    hideLoadingDialog();
                    BaseBean bean = new JsonParser().fromJson(data.toString(), BaseBean.class);
                    if (!"0".equals(bean.getCode())) {
                        Toast.makeText(AccountActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 清除用户信息
                    UserPrefs.getInstance().clearUserInfo(AccountActivity.this);

                    // Ends the analytics account profile, so events after this point are not
                    // counted for this user.
                    MobclickAgent.onProfileSignOff();

                    // The target activity is addressed by class name through a ComponentName
                    // rather than by a class literal.
                    ComponentName componentName = new ComponentName(AccountActivity.this, "swb.qg.ab.KM");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    // CLEAR_TASK together with NEW_TASK removes every activity in the current task
                    // before the target starts, so back cannot reach screens of the cancelled
                    // account.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }, "post", new HashMap<String, String>(), "api/user.account/cancellation");
            return;
        }  else if(i == R.id.ll_feedback){
            // Opens the feedback screen by class name; this screen stays underneath it on the back
            // stack.
            ComponentName componentName = new ComponentName(this,"swb.qg.ab.IW");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            startActivity(intent);
        }
        else if (i == R.id.ll_user_agreement) {
            // The agreement host is read from AppPreferences under webImBackUpDomain, with the
            // built-in default as fallback. A stored host H yields H +
            // "/protocol/android_register.php?appName=" + the app name from resources.
            String imBackUpDomain = AppPreferences.getInstance().getString("webImBackUpDomain", "http://site-one.example");
            String url = imBackUpDomain + "/protocol/android_register.php?appName=" + getString(R.string.app_name);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", url);
            startActivity(intent);

        } else if (i == R.id.ll_privacy) {
            // Unlike the agreement, the privacy page uses a fixed host instead of the stored
            // domain, and its title comes from a string resource.
            String url = "http://site-two.example/protocol/android_privacy.php?appName=" + getString(R.string.app_name);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.login_privacy_policy_text));
            intent.putExtra("url", url);
            startActivity(intent);

        } else if (i == R.id.btn_out_login) {
            logout();
        } else if (i == R.id.iv_redact) {
            startActivity(new Intent(this, ProfileEditActivity.class));
        } else if (i == R.id.iv_setting) {
            // The settings icon simply closes this screen.
            finish();
        }
        else if (i == R.id.ll_version) {
            // Opens the version screen by class name, without extra flags.
            ComponentName componentName = new ComponentName(this, "swb.qg.ab.DW");
            Intent intent = new Intent();
            intent.setComponent(componentName);
            startActivity(intent);
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Both callbacks hide the loading dialog; on failure the user stays signed in.
        showLoadingDialog();
        HashMap<String, String> param = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {
                // Any success response signs the user out locally; unlike cancellation, the
                // response code is not checked here.
                hideLoadingDialog();
                // 清除用户信息
                UserPrefs.getInstance().clearUserInfo(AccountActivity.this);

                MobclickAgent.onProfileSignOff();

                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                // Clearing the task and starting LoginActivity in a new one leaves only the login
                // screen on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, "post", param, "api/User.Account/logout");
    }
}
