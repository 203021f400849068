/*
 * Loads the given avatar URL through Glide with a blur into the dialog's image view, and leaves
 * what both buttons do to the caller through the two setters.
 */
package app.ui;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;

import cn.fenlavo.qfhx.BlurTransformation;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;

/** An unseen user's avatar, blurred, with a look button and a cancel button. */
public class AvatarDialog extends AppCompatDialog {

    public AvatarDialog(Context context, String avatar) {
        super(context, R.style.MultpleDialog_No_Full);
        setContentView(R.layout.dialog_avatar);
        // With sampling 4, BlurTransformation shrinks the image to a quarter of each side before
        // blurring, so a 400-pixel-wide avatar is blurred at 100 pixels.
        Glide.with(context).load(avatar).bitmapTransform(new BlurTransformation(context, 23, 4))
                .into((ImageView) findViewById(R.id.iv_avatar));
    }

    /**
     * Neither button dismisses the dialog by itself; the listener has to.
     */
    public void setOnLookClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_look).setOnClickListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }
}
