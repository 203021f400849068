/*
 * Shows a centered login confirmation dialog with cancel and confirm buttons and two agreement
 * links. showDialog builds a new Dialog on each call and keeps it in a field so that dismissDialog
 * can close it. Cancel only dismisses, and confirm hands the tap to the caller's listener. Each
 * link opens WebViewActivity on a protocol page URL built from the app name.
 */
package com.fenlavo.majiabao.config;

import webview.WebViewActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.AppUtils;
import cn.fenlavo.qfhx.DensityUtil;

import com.fenlavo.majiabao.R;

public class LoginConfigDialog {

    private Context context;
    private Dialog dialog;
    private String message;


    public LoginConfigDialog(Context context) {
        this.context = context;
    }

    public void showDialog(final View.OnClickListener clickListener) {
        // A new Dialog replaces the field on every call, so dismissDialog can reach only the most
        // recent one.
        dialog = new Dialog(context, R.style.BottomDialog_vest);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_config_login, null);
        dialog.setContentView(contentView);

        // Outside taps and the back key are both ignored, so the dialog stays open until
        // dismissDialog or the confirm handler closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        //将属性设置给窗体
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置透明
        // The cast throws if the content view's params are not MarginLayoutParams. The width
        // becomes the screen width minus 60 dp converted to pixels by DensityUtil, which leaves a
        // margin beside the centered dialog.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 60);
        contentView.setLayoutParams(lp);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog; closing it, for example through
                // dismissDialog, is left to the listener.
                clickListener.onClick(v);

            }
        });

        contentView.findViewById(R.id.tv_txt_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host comes from the webImBackUpDomain preference, with a fixed default when
                // it is unset. The app name is appended to the query string by plain
                // concatenation, without encoding.
                String protocolUrl = AppPreferences.getInstance().getString("webImBackUpDomain", "http://web.first.example")+
                        "/protocol/android_register.php?appName="+context.getResources().getString(R.string.app_name);
                Intent intent=new Intent(context, WebViewActivity.class);
                intent.putExtra("url", protocolUrl);
                context.startActivity(intent);
            }
        });

        contentView.findViewById(R.id.tv_txt_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the register link, this one uses a fixed host and does not read the
                // preference. It adds both the app name and the package name as query parameters.
                String protocolUrl = "http://web.second.example"+
                        "/protocol/android_privacy.php?appName="+context.getResources().getString(R.string.app_name)+
                        "&package_name="+ AppUtils.getPackageName(context);
                Intent intent=new Intent(context, WebViewActivity.class);
                intent.putExtra("url", protocolUrl);
                context.startActivity(intent);
            }
        });


        // Gravity and animation are set before show() so that the first display already uses them.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }



    /**
     * Does nothing when showDialog has not run yet or the dialog is already hidden.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }




}
