/*
 * Binds photo items to the same square-photo layout as MjPhotoAdapter. It also sizes each cell so
 * that three fit across the screen, and loads the image URL with Glide.
 */
package com.fenlavo.majiabao.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.RoundedImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import cn.fenlavo.qfhx.AppUtils;
import com.bumptech.glide.Glide;

import com.common.sns.bean.MyPhotoItemBean;
import com.fenlavo.majiabao.R;
import cn.fenlavo.qfhx.DensityUtil;

public class PersonAdapter extends BaseQuickAdapter<MyPhotoItemBean, BaseViewHolder> {

    public static final int TYPE_PIC = 0;
    public static final int TYPE_ADD = 1;
    public static final String UNAUTH = "2";
    private boolean isMine;


    public PersonAdapter() {
        super(R.layout.item_my_square_photo_image_vest);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyPhotoItemBean item) {
        // The selection marker is hidden on every bind but is still registered for child clicks.
        helper.getView(R.id.iv_select).setVisibility(View.GONE);
        RoundedImageView imageview = (RoundedImageView) helper.getView(R.id.iv_image_mj);
        RelativeLayout layout = (RelativeLayout) helper.getView(R.id.layout);
        // The image view's LayoutParams object is resized and then set on the enclosing layout, so
        // the square size is applied to that layout.
        ViewGroup.LayoutParams params = imageview.getLayoutParams();
        // 屏幕宽度减去边距后三等分，正方形显示
        int width = (AppUtils.getScreenSize(mContext)[0] - DensityUtil.dip2px(
                mContext, 40)) / 3;
        params.width = width;
        params.height = width;
        layout.setLayoutParams(params);
        Glide.with(mContext).load(item.getImage_url()).into(imageview);
        helper.addOnClickListener(R.id.iv_select);
    }
}
