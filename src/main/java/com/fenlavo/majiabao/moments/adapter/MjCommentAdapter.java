/*
 * Binds each comment row to the commenter's avatar, nickname and content. The content is shown as
 * is, with no string-resource formatting.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;

public class MjCommentAdapter extends BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, BaseViewHolder> {

    public MjCommentAdapter() {
        super(R.layout.mj_comment_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean.CommentBean o) {
        Glide.with(mContext).load(o.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_img));
        helper.setText(R.id.tv_name, o.getNickname());
        helper.setText(R.id.tv_content,  o.getContent());
    }


}
