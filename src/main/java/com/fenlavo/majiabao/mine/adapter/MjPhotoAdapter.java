/*
 * Binds photo items to a square-photo layout, loading each item's image URL into a rounded image
 * view with Glide.
 */
package com.fenlavo.majiabao.mine.adapter;

import android.view.View;

import app.ui.RoundedImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;

import com.common.sns.bean.MyPhotoItemBean;
import com.fenlavo.majiabao.R;

public class MjPhotoAdapter extends BaseQuickAdapter<MyPhotoItemBean, BaseViewHolder> {

    public static final int TYPE_PIC = 0;
    public static final int TYPE_ADD = 1;
    public static final String UNAUTH = "2";
    private boolean isMine;


    public MjPhotoAdapter() {
        super(R.layout.item_my_square_photo_image_vest);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyPhotoItemBean item) {
        // The selection marker is hidden on every bind, so recycled rows never show it, yet it is
        // still registered for child clicks.
        helper.getView(R.id.iv_select).setVisibility(View.GONE);
        RoundedImageView imageview = (RoundedImageView) helper.getView(R.id.iv_image_mj);
        Glide.with(mContext).load(item.getImage_url()).into(imageview);
        helper.addOnClickListener(R.id.iv_select);
    }
}
