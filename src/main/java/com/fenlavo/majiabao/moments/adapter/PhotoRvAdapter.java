/*
 * Binds the publish grid's image tiles and add tile, whose layouts the constructor registers by
 * item type.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.moments.bean.PhotoItemBean;

import cn.fenlavo.qfhx.BaseViewHolder;
import cn.fenlavo.qfhx.MultiItemAdapter;

import java.util.List;

/** The publish grid: uploaded images (type 0) with a delete mark iv_select, and the add tile (type 1). */
public class PhotoRvAdapter extends MultiItemAdapter<PhotoItemBean, BaseViewHolder> {

    public PhotoRvAdapter(List<PhotoItemBean> data) {
        super(data);
        addItemType(0, R.layout.item_publish_photo);
        addItemType(1, R.layout.item_publish_add);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoItemBean item) {
        // Type 1, the add tile, binds nothing; its layout shows as inflated.
        if (item.getItemType() == 0) {
            ImageView photo = helper.getView(R.id.iv_photo);
            Glide.with(mContext).load(item.getImage_url()).into(photo);
            // Routes taps on iv_select to the adapter's child-click listener, where the screen can
            // act on that position.
            helper.addOnClickListener(R.id.iv_select);
        }
    }
}
