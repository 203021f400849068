/*
 * Binds one comment per row of a moment's comment list, showing the commenter's nickname and the
 * content passed through the comment_item_text string format.
 */
package com.fenlavo.majiabao.moments.adapter;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;

public class CommentExmineAdapter extends BaseQuickAdapter<MomentsListBean.ListBean.CommentBean, BaseViewHolder> {

    public CommentExmineAdapter() {
        super(R.layout.caise_comment_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsListBean.ListBean.CommentBean o) {
        helper.setText(R.id.tv_name, o.getNickname());
        helper.setText(R.id.tv_content,
                mContext.getString(R.string.comment_item_text, o.getContent()));
    }

}
