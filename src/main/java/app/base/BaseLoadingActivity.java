package app.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import cn.fenlavo.qfhx.UserPrefs;

/** The launcher: with auto_login stored it opens the home screen, else the login screen; then it closes. */
public class BaseLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean autoLogin = UserPrefs.getInstance().getBoolean("auto_login", false);
        startActivity(new Intent().setComponent(new ComponentName(this, autoLogin ? "a.ME" : "swb.qg.ab.KM")));
        finish();
    }
}
