/*
 * Binds each chat row with its text, formatted time and sender avatar; types 24 and 34 may also
 * show a diamond count. Types choose layouts only: 23 and 24 share the sent-message layout, 33 and
 * 34 the received one.
 */
package com.fenlavo.majiabao.chat.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseViewHolder;
import cn.fenlavo.qfhx.MultiItemAdapter;

import com.bumptech.glide.Glide;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.chat.bean.MyCustomeChatBean;
import com.fenlavo.majiabao.utils.MTimeUtils;

import java.util.List;

/**
 * The rows of a one-to-one chat: 23/24 my messages, 33/34 the other's (24/34 when the user's
 * userType is "2", where a row flagged show_diamond also shows the message's diamonds).
 */
public class FriendChatRvNewAdapter extends MultiItemAdapter<MyCustomeChatBean, BaseViewHolder> {

    private final Activity activity;

    public FriendChatRvNewAdapter(List<MyCustomeChatBean> data, Activity activity) {
        super(data);
        this.activity = activity;
        addItemType(23, R.layout.item_user_friend_chat_send_text);
        addItemType(24, R.layout.item_user_friend_chat_send_text);
        addItemType(33, R.layout.item_user_friend_chat_receive_text);
        addItemType(34, R.layout.item_user_friend_chat_receive_text);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyCustomeChatBean item) {
        MyCustomeChatBean.MessageInfo info = item.getData();
        helper.setText(R.id.content, info.getMsg());
        // create_at must be a numeric string; null or other text makes Long.parseLong throw
        // NumberFormatException while binding.
        helper.setText(R.id.time, MTimeUtils.getInstance().getFriendChatTime(Long.parseLong(info.getCreate_at())));
        Glide.with(activity).load(item.getFromUser().getAvatar()).into((ImageView) helper.getView(R.id.img));
        boolean diamondRow = item.getItemType() == 24 || item.getItemType() == 34;
        helper.setText(R.id.tv_diamond, info.getDiamond() + " 钻石");
        // The count text is set on every row but shown only when both conditions hold. Type 34
        // with show_diamond "1" is visible, while type 33 or show_diamond "0" is gone. Setting
        // GONE explicitly also resets a recycled view.
        helper.getView(R.id.tv_diamond).setVisibility(diamondRow && "1".equals(info.getShow_diamond()) ? View.VISIBLE : View.GONE);
    }
}
