/*
 * Shows a dialog from the person_dialog layout with a back icon and an action button, both wired
 * right after the constructor sets the layout.
 */
package app.ui;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

public class PersonInfoDialog extends AppCompatDialog {
    private Context context;
    private TextView button;
    private View.OnClickListener buttonListener;
    private ImageView backView;

    public PersonInfoDialog(Context context) {
        super(context, R.style.MultpleDialog_No_Full);
        this.context = context;
        setContentView(R.layout.person_dialog);
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        button = (TextView) findViewById(R.id.tv_btn);

        // A back click dismisses the dialog unless buttonListener holds a listener, which then
        // receives the click instead.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener != null) {
                    buttonListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * The listener receives only the button's clicks, and closing the dialog is left to it.
     */
    public void setButtonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

}
