package com.fenlavo.majiabao.utils;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;

/** The game-won dialog: the winner's avatar and three choices (another opponent, message, new game). */
public class GameDialog {

    private final Context context;
    private AppCompatDialog dialog;

    public GameDialog(Context context) {
        this.context = context;
    }

    /** Shows the dialog; each choice goes to the listener, which tells them apart by view id. */
    public void showGameWinDialog(String avatar, View.OnClickListener listener) {
        dialog = new AppCompatDialog(context, R.style.MultpleDialog_No_Full);
        dialog.setContentView(R.layout.dialog_game_win);
        Glide.with(context).load(avatar).into((ImageView) dialog.findViewById(R.id.iv_avatar));
        dialog.findViewById(R.id.tv_hyh).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_message).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_new_game).setOnClickListener(listener);
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
