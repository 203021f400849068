// Stand-in for com.lxj.xpopup.core.BasePopupView (XPopup library, not served): a view holding the
// subclass's layout, shown in a dialog window of its own context.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    private boolean autoOpenSoftInput;
    private boolean hasShadowBg = true;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout the popup shows. */
    protected abstract int getImplLayoutId();

    /** Runs once, after the layout is inflated, before the popup first shows. */
    protected void onCreate() {
    }

    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    /** XPopup.Builder hands its options over here. */
    public void setOptions(boolean autoOpenSoftInput, boolean hasShadowBg) {
        this.autoOpenSoftInput = autoOpenSoftInput;
        this.hasShadowBg = hasShadowBg;
    }

    /**
     * Each show reuses the same Dialog and appears and disappears at once, without the show and
     * dismiss animations XPopup plays by default.
     */
    public BasePopupView show() {
        if (dialog == null) {
            inflate(getContext(), getImplLayoutId(), this);
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(getPopupGravity());
            if (!hasShadowBg) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            onCreate();
        }
        EditText input = autoOpenSoftInput ? firstEditText(this) : null;
        if (input != null) {
            input.requestFocus();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
