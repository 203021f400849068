/*
 * List adapter that binds each avatar URL string to the iv_avatar image of an item_avatar_mj row
 * through Glide, showing the default head picture until the image has loaded.
 */
package com.fenlavo.majiabao.setting.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlavo.majiabao.R;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;

/** The avatars to pick from: one image per avatar URL. */
public class AvatarAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AvatarAdapter() {
        super(R.layout.item_avatar_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        Glide.with(mContext).load(item).placeholder(R.mipmap.personal_center_head).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
