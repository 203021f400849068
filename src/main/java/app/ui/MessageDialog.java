/*
 * Builds a confirm dialog with a message, an OK button and an optional cancel button. The
 * constructor inflates the layout, hides cancel and its divider when showCancel is false, then
 * sets the message text. A pre-draw listener re-aligns the message every time it is about to draw,
 * centering a single line and left-aligning more than one.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

public class MessageDialog extends Dialog {
    private boolean showCancel;
    private TextView okView, cancelView, messageView;
    private View divider;
    private String message;
    private View.OnClickListener cancelListener;

    /**
     * message is stored before initViews because the pre-draw listener reads the field; setMessage
     * then also pushes it into the TextView.
     */
    public MessageDialog(Context context, String message, boolean showCancel) {
        super(context, R.style.custom_dialog);
        this.message = message;
        this.showCancel = showCancel;
        initViews();
        setMessage(message);
    }

    private void initViews() {
        setContentView(R.layout.common_dialog_message);
        okView = (TextView) findViewById(R.id.tv_ok);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        // With no cancelListener, the cancel button just dismisses the dialog.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });

        messageView = (TextView) findViewById(R.id.tv_message);
        // The line count is only known after layout, so alignment is decided at pre-draw rather
        // than in setMessage. Returning true lets the draw proceed. The listener stays registered,
        // so later setMessage calls are re-aligned too.
        messageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // single line centered, multiple lines left-aligned
                        if (!message.isEmpty()) {
                            int lineCount = messageView.getLineCount();
                            if (1 == lineCount) {
                                messageView.setGravity(Gravity.CENTER);
                            } else {
                                messageView.setGravity(Gravity.LEFT);
                            }
                        }
                        return true;
                    }
                });
        divider = findViewById(R.id.line);
        if (!showCancel) {
            cancelView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the field first so the next pre-draw pass aligns against the new text.
     */
    public void setMessage(String message) {
        this.message = message;
        messageView.setText(message);
    }

    /**
     * Without a listener the OK button does nothing, not even dismiss the dialog.
     */
    public void setOkListener(View.OnClickListener listener) {
        okView.setOnClickListener(listener);
    }

    public void setOkText(CharSequence charSequence) {
        okView.setText(charSequence);
    }
}
