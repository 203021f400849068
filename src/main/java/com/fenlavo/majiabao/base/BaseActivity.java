/*
 * Fixes the start-up order of every screen: bundle reading, the pre-layout hook, the content view
 * from initContentView, views, then data. After that the screen joins EventBus if its own class
 * declares @Subscribe methods. The other lifecycle callbacks each call super first and then an
 * empty hook. onDestroy instead dismisses the loading dialog and leaves EventBus before
 * initDestroy and super. One lazily built, non-cancelable progress dialog serves both show and
 * hide.
 */
package com.fenlavo.majiabao.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * The template of every screen: bundle data, content view, views, data, then the lifecycle hooks.
 * A screen with @Subscribe methods is registered with EventBus while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData();
        layoutBefore();
        setContentView(initContentView());
        initView();
        initData();
        // EventBus.register throws for a class without @Subscribe methods, hence the check;
        // isRegistered keeps a second registration from throwing as well.
        if (hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean hasSubscriber() {
        // getDeclaredMethods sees only the concrete class, so @Subscribe methods inherited from a
        // parent screen do not trigger registration.
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    protected void getBundleData() {
    }

    public void layoutBefore() {
    }

    public abstract int initContentView();

    public void initView() {
    }

    public void initData() {
    }

    public void initStart() {
    }

    public void initResume() {
    }

    public void initPause() {
    }

    public void initStop() {
    }

    public void initDestroy() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        initStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        initPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        initStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        initDestroy();
        super.onDestroy();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // A finishing activity cannot host a new window, so show is skipped then.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
