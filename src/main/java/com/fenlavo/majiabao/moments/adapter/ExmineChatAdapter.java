/*
 * Renders chat messages as rows showing the text, the sender's avatar and a formatted send time.
 * For each row the create_at string is parsed as a long and turned into display text by
 * MTimeUtils. That text is then applied to the layout registered for type 0.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;
import cn.fenlavo.qfhx.JsonParser;
import cn.fenlavo.qfhx.MultiItemAdapter;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.MMyCustomeChatBean;
import com.fenlavo.majiabao.socket.bean.UserBaseBean;
import com.fenlavo.majiabao.utils.MTimeUtils;

import java.util.List;

public class ExmineChatAdapter extends MultiItemAdapter<MMyCustomeChatBean, BaseViewHolder> {
    JsonParser gson = new JsonParser();
    private int position;
    private Activity activity;

    /**
     * Avatars load through Glide tied to the given activity.
     */
    public ExmineChatAdapter(@Nullable List<MMyCustomeChatBean> data, Activity activity) {
        super(data);
        this.activity = activity;
        addItemType(0, R.layout.item_user_friend_chat_send_text);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MMyCustomeChatBean item) {
        final UserBaseBean user = item.getFromUser();
        final MMyCustomeChatBean.MessageInfo messageInfo = item.getData();
        String data = messageInfo.getCreate_at();
        // create_at must be a numeric string; anything else makes parseLong throw
        // NumberFormatException and the row fails to bind.
        long dataTime = Long.parseLong(data);
        String time = MTimeUtils.getInstance().getFriendChatTime(dataTime);
        gson.toJson(messageInfo);
        Log.d("convert()", "bean.getItemType()=" + item.getItemType());
        // Item types 0 and 1 bind the same three views; any other type leaves the row's views
        // unset.
        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.content, messageInfo.getMsg());
                Glide.with(activity).load(user.getAvatar()).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, time);
                break;
            case 1:
                helper.setText(R.id.content, messageInfo.getMsg());
                Glide.with(activity).load(user.getAvatar()).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.time, time);
                break;
        }
    }
}
