/*
 * Dialog filled in at construction: Glide loads the avatar into iv_avatar, and the score is
 * formatted into the heart_score string. The confirm button has no action until
 * setOnConfirmListener is called, and each call replaces the earlier listener.
 */
package ui;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;

/** The heartbeat score for one user: the user's avatar, the chosen number and a confirm button. */
public class HeartDialog extends AppCompatDialog {

    public HeartDialog(Context context, String avatar, String score) {
        super(context, R.style.MultpleDialog_No_Full);
        setContentView(R.layout.dialog_heart);
        Glide.with(context).load(avatar).into((ImageView) findViewById(R.id.iv_avatar));
        ((TextView) findViewById(R.id.tv_score)).setText(context.getString(R.string.heart_score, score));
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        findViewById(R.id.tv_confirm).setOnClickListener(listener);
    }
}
