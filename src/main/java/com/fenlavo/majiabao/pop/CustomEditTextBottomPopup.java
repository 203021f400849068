/*
 * Bottom popup with a comment box for one moment. A tap on send trims the box's text and posts it
 * to addComment with the moment's id. A reply whose code is "0" makes the popup post the returned
 * comment and close itself. Any other code, or a failed request, shows a toast and leaves the
 * popup open with its text still in the box.
 */
package com.fenlavo.majiabao.pop;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.core.BottomPopupView;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Comment box at the bottom of a moments list: sends the text to api/Third.Moments/addComment and
 * posts the new comment on the EventBus, where the list adds it to the row.
 */
public class CustomEditTextBottomPopup extends BottomPopupView {
    /**
     * The row being commented on; only its id is read, when a comment is sent.
     */
    private final MomentsListBean.ListBean moments;

    public CustomEditTextBottomPopup(Context context, MomentsListBean.ListBean moments) {
        super(context);
        this.moments = moments;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_edittext_bottom_popup;
    }

    @Override
    protected void onCreate() {
        final EditText input = (EditText) findViewById(R.id.et_comment);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when send is tapped, so each tap sends whatever the box holds
                // at that moment.
                sendComment(input.getText().toString().trim());
            }
        });
    }

    private void sendComment(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", moments.getId());
        params.put("content", content);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                // The anonymous TypeToken subclass captures the full generic type, BaseBean of
                // CommentBean, which fromJson needs in order to build the data field.
                Type type = new TypeToken<BaseBean<MomentsListBean.ListBean.CommentBean>>() {
                }.getType();
                BaseBean<MomentsListBean.ListBean.CommentBean> bean = new JsonParser().fromJson((String) body, type);
                // Success is the string code "0"; comparing from the literal side means a missing
                // code counts as failure instead of throwing.
                if ("0".equals(bean.getCode())) {
                    // Posted before dismissing; subscribers receive the CommentBean itself, not
                    // the BaseBean wrapper.
                    EventBus.getDefault().post(bean.getData());
                    dismiss();
                } else {
                    Toast.makeText(getContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object reason) {
                // String.valueOf turns a null reason into the text "null" rather than failing.
                Toast.makeText(getContext(), String.valueOf(reason), Toast.LENGTH_SHORT).show();
            }
        }, "post", params, "api/Third.Moments/addComment");
    }
}
