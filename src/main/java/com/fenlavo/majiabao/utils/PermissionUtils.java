/*
 * Requests Android runtime permissions through RxPermissions and reports the outcome to a
 * PermissionCallBack. A grant calls success, and a refusal that can still be asked again calls
 * fail. A refusal the system will no longer prompt for instead opens a dialog listing the denied
 * permissions, whose OK button sends the user to the app's permission settings through
 * AndPermission. Each instance is bound to one FragmentActivity, and its RxPermissions object is
 * created in the constructor and reused by every request method.
 */
package com.fenlavo.majiabao.utils;

import app.base.BaseLoadingActivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import app.ui.MessageDialog;

import cn.fenlavo.qfhx.PermissionConsumer;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNames;
import com.yanzhenjie.permission.Setting;
import com.fenlavo.majiabao.R;

import java.util.List;

/**
 * @功能模块： 权限管理
 */
public class PermissionUtils {

    //rxPermissions框架对象
    private RxPermissions rxPermissions;
    //权限设置提示对话框
    private MessageDialog settingDialog;
    /**
     * The activity passed to RxPermissions, to the denied-name lookup and to AndPermission;
     * showSettingDialog receives a context separately as its own argument.
     */
    private FragmentActivity context;

    /**
     * RxPermissions is built here, once, from the activity, and shared by all four request
     * methods.
     */
    public PermissionUtils(FragmentActivity context) {
        this.context = context;
        rxPermissions  = new RxPermissions(context);
    }

    /*********************************************** 权限申请 ***********************************************/



    /**
     * 申请相机权限
     * @param callBack
     */
    public void applyCameraPermission(final PermissionCallBack callBack){
        // requestEach emits one result per permission; with the single CAMERA entry the consumer
        // runs once per request.
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new PermissionConsumer<Permission>() {
                    @Override
                    public void accept(Permission tPermissionResult) throws Exception {
                        // Three outcomes: granted, denied while the rationale flag is still true
                        // so the user can be asked again, or denied with that flag false, the
                        // never-ask-again case, where neither callback method is called and only
                        // the settings dialog appears.
                        if (tPermissionResult.granted) {
                            //权限申请通过
                            if (callBack != null)callBack.success();
                        }else if (tPermissionResult.shouldShowRequestPermissionRationale) {
                            //一次权限申请被拒

                            if (callBack != null)callBack.fail();
                        }else {
                            //由于选择了不再提示而拒绝
                            List<String> deniedPermissions = PermissionNames.denied(context, Manifest.permission.CAMERA);
                            showSettingDialog(context,deniedPermissions);
                        }
                    }
                });
    }


    /**
     * 申请存储权限
     * @param callBack
     */
    public void applyStoragePermission(final PermissionCallBack callBack){
        // requestEachCombined folds both storage permissions into one result, granted only when
        // both are granted, so the callback fires once rather than once per permission.
        rxPermissions
                .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new PermissionConsumer<Permission>() {
                    @Override
                    public void accept(Permission tPermissionResult) throws Exception {
                        if (tPermissionResult.granted) {
                            //权限申请通过
                            if (callBack != null)callBack.success();
                        }else if (tPermissionResult.shouldShowRequestPermissionRationale) {
                            //一次权限申请被拒

                            if (callBack != null)callBack.fail();
                        }else {
                            //由于选择了不再提示而拒绝
                            List<String> deniedPermissions = PermissionNames.denied(context, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            showSettingDialog(context,deniedPermissions);
                        }
                    }
                });
    }

    /**
     * 申请语音权限
     * @param callBack
     */
    public void applyAudioPermission(final PermissionCallBack callBack){
        // Same three-way handling as the camera request, for the microphone.
        rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(new PermissionConsumer<Permission>() {
                    @Override
                    public void accept(Permission tPermissionResult) throws Exception {
                        if (tPermissionResult.granted) {
                            //权限申请通过
                            if (callBack != null)callBack.success();
                        }else if (tPermissionResult.shouldShowRequestPermissionRationale) {
                            //一次权限申请被拒

                            if (callBack != null)callBack.fail();
                        }else {
                            //由于选择了不再提示而拒绝
                            List<String> deniedPermissions = PermissionNames.denied(context, Manifest.permission.RECORD_AUDIO);
                            showSettingDialog(context,deniedPermissions);
                        }
                    }
                });
    }

    /**
     * 申请录像权限
     * @param callBack
     */
    public void applyVideoPermission(final PermissionCallBack callBack){
        // Recording video needs both camera and microphone, combined into a single result as in
        // the storage request.
        rxPermissions
                .requestEachCombined(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                .subscribe(new PermissionConsumer<Permission>() {
                    @Override
                    public void accept(Permission tPermissionResult) throws Exception {
                        if (tPermissionResult.granted) {
                            //权限申请通过
                            if (callBack != null)callBack.success();
                        }else if (tPermissionResult.shouldShowRequestPermissionRationale) {
                            //一次权限申请被拒

                            if (callBack != null)callBack.fail();
                        }else {
                            //由于选择了不再提示而拒绝
                            List<String> deniedPermissions = PermissionNames.denied(context, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
                            showSettingDialog(context,deniedPermissions);
                        }
                    }
                });
    }

    /**
     * Implemented by callers; success follows a grant and fail a denial that may be retried.
     */
    public interface PermissionCallBack {
        void success();

        void fail();
    }



    /*********************************************** 帮助更多权限代码 ***********************************************/

    /**
     * 弹出权限设置提示对话框
     */
    public void showSettingDialog(Context context, List<String> permissions) {
        // The denied names are joined one per line into the setting_permission_tips string; an
        // empty list still shows the dialog with an empty list part.
        String message = context.getString(R.string.setting_permission_tips, TextUtils.join("\n", permissions));

        // The dialog is built once and reused, so it stays tied to the context of the first call
        // and its OK text is set only then.
        if (settingDialog == null) {
            settingDialog = new MessageDialog(context, message,true);
            settingDialog.setOkText("设置");
        }

        // Message and listener are reset on every call so a reused dialog shows the latest denied
        // list.
        settingDialog.setMessage(message);
        settingDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermission();
                settingDialog.dismiss();
            }
        });
        settingDialog.show();
    }


    /**
     * 去权限设置界面
     */
    private void setPermission() {
        // AndPermission's runtime setting request opens the system page for this app's
        // permissions; the comeback action does nothing, so any recheck is up to the caller.
        AndPermission.with(context)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {
                    }
                })
                .start();
    }


    /**
     * 页面被恢复时（如在设置中修改了权限后），重新从加载页启动
     */
    public void fixBugByChangePermissionInSettings(Context mContext, Bundle savedInstanceState) {
        // Only a recreated activity carries a non-null bundle, so a first launch passes straight
        // through.
        if (null != savedInstanceState) {
            Intent intent = new Intent(mContext, BaseLoadingActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity in the task before
            // the loading screen starts, so no earlier screen is restored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);//关掉其他的activity
            mContext.startActivity(intent);
        }
    }


    /**
     * 申请悬浮窗权限
     */
    private void requestPermissionForAlertWindow() {
        // Uses AndPermission's overlay request, a flow separate from RxPermissions, because
        // drawing over other apps is granted on a system screen rather than through the runtime
        // permission dialog.
        AndPermission.with(context)
                .overlay()
                .onGranted(new Action<Void>() {
                    @Override
                    public void onAction(Void data) {
                    }
                }).onDenied(new Action<Void>() {
            @Override
            public void onAction(Void data) {
            }
        }).start();
    }
}
