/*
 * Shows a dialog with a remaining-count message taken from the AppPreferences key "Pipei", a back
 * icon and an action button. The constructor inflates the layout and wires the views, so the
 * setters work any time after construction.
 */
package app.ui;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenlavo.qfhx.AppPreferences;

import com.fenlavo.majiabao.R;

public class MatchCountDialog extends AppCompatDialog {

    private Context context;
    private TextView countButton;
    private TextView countView;
    private View.OnClickListener backListener;
    private ImageView backView;

    public MatchCountDialog(Context context) {
        super(context, R.style.MultpleDialog_No_Full);
        this.context = context;
        setContentView(R.layout.sp_dialog);
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        countButton = (TextView) findViewById(R.id.tv_btn);
        countView = (TextView) findViewById(R.id.tv_cs);

        // The stored string defaults to "3" and is parsed as an integer. Zero or negative values
        // display as "0"; otherwise the stored text itself is shown, so "05" displays unchanged.
        if (Integer.valueOf(AppPreferences.getInstance().getString("Pipei", "3")) <= 0) {
            countView.setText(context.getString(R.string.pipei_text, "0"));

        } else {
            countView.setText(context.getString(R.string.pipei_text, AppPreferences.getInstance().getString("Pipei", "3")));
        }

        // A back click goes to the listener from setBackListener when one is set, and the dialog
        // then stays open unless that listener dismisses it. With no listener, the click dismisses
        // the dialog.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backListener != null) {
                    backListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener on the button. The dialog does not dismiss itself on this
     * click.
     */
    public void setButtonListener(View.OnClickListener listener) {
        countButton.setOnClickListener(listener);
    }

    public void setBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }
}
