/*
 * Binds each follower row from a FansBean with one fixed layout: the avatar loads through Glide
 * and the nickname is set as text.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.FansBean;

/** Rows of a follow list: avatar (a child click) and nickname. */
public class VestFollowAdapter extends BaseQuickAdapter<FansBean, BaseViewHolder> {

    public VestFollowAdapter() {
        super(R.layout.item_follow_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, FansBean item) {
        Glide.with(mContext).load(item.getAvatar()).into((ImageView) helper.getView(R.id.head_img));
        helper.setText(R.id.tv_nickname, item.getNickname());
        // Avatar taps go to the child-click listener, separate from taps on the row itself.
        helper.addOnClickListener(R.id.head_img);
    }
}
