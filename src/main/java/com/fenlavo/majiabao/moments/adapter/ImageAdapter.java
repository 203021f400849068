/*
 * Shows image URLs as square thumbnails sized from the screen width, with the default head image
 * shown until each one loads.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.RoundedImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import cn.fenlavo.qfhx.DensityUtil;
import com.fenlavo.majiabao.utils.SystemUtils;

public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private static final int MARGIN = 7;

    public ImageAdapter() {
        super(R.layout.image_item_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        RelativeLayout layout = (RelativeLayout) helper.getView(R.id.layout);
        RoundedImageView imageView = (RoundedImageView) helper.getView(R.id.iv_image);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        //获取屏幕宽度
        int width = SystemUtils.getDeviceWh(mContext)[0];

        // Each side is a quarter of the screen width after 40dp is taken off. For example, on a
        // 1080px screen where 40dp converts to 120px, the side is (1080 - 120) / 4 = 240px. The
        // resized params are then applied to the outer layout.
        int widthSize = params.width = (width - DensityUtil.dip2px(mContext, 40.0F)) / 4;
        params.height = widthSize;
        layout.setLayoutParams(params);
        Glide.with(mContext).load(item).placeholder(R.mipmap.personal_center_head).into(imageView);
    }
}
