package cn.fenlavo.qfhx;

import android.app.Activity;

/** Leaves the app from a screen: closes it, its task and the registered entry screens. */
public class ExitHelper {

    private final Activity activity;

    public ExitHelper(Activity activity) {
        this.activity = activity;
    }

    public void exit() {
        AppManager.getInstance().finishAll();
        activity.finishAffinity();
    }
}
