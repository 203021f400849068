/*
 * Builds a bottom-anchored, full-width dialog with a single action row and a cancel row; addItem
 * labels the action, attaches its listener and shows the dialog in one call.
 */
package app.ui;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

/** A bottom sheet with one action and a cancel row. */
public class ActionSheetDialog extends AppCompatDialog {

    private final TextView actionView;

    public ActionSheetDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_action_sheet);
        Window window = getWindow();
        // Gravity and layout are set after setContentView, so the window spans the screen width at
        // the bottom and is only as tall as its content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionView = (TextView) findViewById(R.id.tv_action);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Shows the sheet with this action; the listener dismisses it when done. */
    public void addItem(String text, View.OnClickListener listener) {
        // Each call replaces the text and listener of the one action row rather than adding a row.
        actionView.setText(text);
        actionView.setOnClickListener(listener);
        show();
    }
}
