/*
 * Builds a confirm dialog with a title, a message, an OK button and an optional cancel button. The
 * constructor stores the texts, inflates msg_dialog_message and wires the views, hiding cancel and
 * its divider when showCancel is false, then writes both texts. A pre-draw listener keeps the
 * message centered when it fits on one line and left-aligned otherwise.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

public class TitledMessageDialog extends Dialog {
    private boolean showCancel;
    private TextView okView, cancelView, messageView, titleView;
    private View divider;
    private String message, title;
    private View.OnClickListener cancelListener;

    /**
     * The fields are set before initViews because the pre-draw listener reads message.
     */
    public TitledMessageDialog(Context context, String title, String message, boolean showCancel) {
        super(context, R.style.custom_dialog);
        this.message = message;
        this.title = title;
        this.showCancel = showCancel;
        initViews();
        setMessageAndTitle(message, title);
    }

    private void initViews() {
        setContentView(R.layout.msg_dialog_message);
        okView = (TextView) findViewById(R.id.tv_ok);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        // Cancel clicks go to the listener from setCancelListener if one is set; otherwise the
        // dialog dismisses itself. A custom listener must dismiss the dialog itself if that is
        // wanted.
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
        titleView = (TextView) findViewById(R.id.tv_title);
        // Alignment waits for pre-draw because getLineCount is only meaningful after layout. An
        // empty message leaves the gravity unchanged, and returning true lets each draw proceed.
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
     * Both texts replace the current ones. The message field is updated too, so the next pre-draw
     * aligns the new text.
     */
    public void setMessageAndTitle(String message, String title) {
        this.message = message;
        this.title = title;
        messageView.setText(message);
        titleView.setText(title);
    }

    /**
     * OK has no default action, so the dialog stays open unless the listener dismisses it.
     */
    public void setOkListener(View.OnClickListener listener) {
        okView.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

}
