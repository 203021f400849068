package app.base;

import android.content.ComponentName;
import android.content.Intent;

import app.login.LoginActivity;

import cn.fenlavo.qfhx.AppConfigStore;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;

/**
 * The launcher: a user whose login left {@code auto_login} stored goes to the home screen the
 * login screens choose by the stored config, anyone else to LoginActivity; then it finishes.
 */
public class BaseLoadingActivity extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_loading;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = new Intent();
        if (!UserPrefs.getInstance().getBoolean("auto_login", false)) {
            intent.setClass(this, LoginActivity.class);
        } else if (AppConfigStore.isAgreementRequired()) {
            intent.setComponent(new ComponentName(this, "a.ME"));
        } else {
            String sexStatus = AppPreferences.getInstance().getString("user_sex_status", "1");
            intent.setComponent(new ComponentName(this, "1".equals(sexStatus) ? "swb.qg.ab.FS" : "swb.qg.ab.FV"));
        }
        startActivity(intent);
        finish();
    }
}
