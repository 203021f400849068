/*
 * Presents a six-character code entry as six separate TextViews backed by one EditText with a
 * hidden cursor. Every text change copies the EditText content into the boxes, one character each,
 * and tells the listener whether the length has reached six.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

public class VerifyCodeView extends RelativeLayout {
    /**
     * Must match the number of tv_ boxes looked up below, since the loops index codeViews up to
     * this value.
     */
    private static int MAX_LENGTH = 6;//验证码位数

    private TextView[] codeViews;
    private EditText editText;

    private String editContent;
    private InputListener inputListener;

    public interface InputListener {
        void onInputComplete();

        void onInputIncomplete();
    }

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_verify_code_mj, this);

        codeViews = new TextView[MAX_LENGTH];
        // Boxes are looked up by fixed ids in order, so codeViews[i] shows character i.
        codeViews[0] = (TextView) findViewById(R.id.tv_0);
        codeViews[1] = (TextView) findViewById(R.id.tv_1);
        codeViews[2] = (TextView) findViewById(R.id.tv_2);
        codeViews[3] = (TextView) findViewById(R.id.tv_3);
        codeViews[4] = (TextView) findViewById(R.id.tv_4);
        codeViews[5] = (TextView) findViewById(R.id.tv_5);

        editText = (EditText) findViewById(R.id.edit_text_view);
        editText.setCursorVisible(false);//设置输入框中的光标不可见

        setupTextWatcher();
    }

    /**
     * 设置输入框监听，对每个TextView赋值
     */
    private void setupTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A length of six or more counts as complete. Only the first six characters appear
                // in the boxes, so longer text is accepted but not shown past that.
                editContent = editText.getText().toString();
                if (inputListener != null) {
                    if (editContent.length() >= MAX_LENGTH) {
                        inputListener.onInputComplete();
                    } else {
                        inputListener.onInputIncomplete();
                    }
                }

                // Positions past the text length are cleared, so deleting a character empties its
                // box. For "123", boxes 0..2 show 1, 2 and 3, and boxes 3..5 are blank.
                for (int i = 0; i < MAX_LENGTH; i++) {
                    if (i < editContent.length()) {
                        codeViews[i].setText(String.valueOf(editContent.charAt(i)));
                    } else {
                        codeViews[i].setText("");
                    }
                }
            }
        });
    }


    /**
     * 输入完成的监听设置
     *
     * @param listener
     */
    public void setInputCompleteListener(InputListener listener) {
        // The listener is called on every change, so onInputComplete repeats while the text stays
        // at six or more characters.
        this.inputListener = listener;
    }

    /**
     * Null until the text first changes.
     */
    public String getEditContent() {
        return editContent;
    }

    /**
     * Callers can set or clear text through this EditText. Those changes also pass through the
     * watcher and refresh the boxes.
     */
    public EditText getEditText() {
        return editText;
    }
}
