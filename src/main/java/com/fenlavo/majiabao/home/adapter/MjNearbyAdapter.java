/*
 * Fills mj_nearbyadapter rows with a center-cropped avatar, nickname, online marker, sex icon, age
 * and signature. The head image is registered as a child-click target for the host's listener.
 */
package com.fenlavo.majiabao.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.home.bean.NearbyBean;

public class MjNearbyAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {


    public MjNearbyAdapter(Context context) {
        super(R.layout.mj_nearbyadapter);

    }




    @Override
    protected void convert(BaseViewHolder helper, NearbyBean item) {
        // One image serves as both placeholder and error fallback, so a missing or failed avatar
        // looks the same. All variants are disk-cached, and dontAnimate stops a fade when a
        // recycled row swaps images.
        Glide.with(mContext).load(item.getAvatar()).transform(new CenterCrop(mContext)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.personal_center_head).error(R.mipmap.personal_center_head).dontAnimate().into((ImageView) helper.getView(R.id.head_img));
        helper.addOnClickListener(R.id.head_img);
        helper.setText(R.id.nick_name_tv,item.getNickname());
        // An online_status of "0" removes the marker from layout; any other value shows it. Both
        // branches are needed because holders are reused.
        if(item.getOnline_status().equals("0")){
            helper.getView(R.id.iv_line).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.iv_line).setVisibility(View.VISIBLE);
        }
        // A sex value of "1" picks the male icon; anything else picks the female icon.
        if(item.getSex().equals("1")){
            helper.setImageResource(R.id.iv_sex,R.mipmap.icon_man_mj);
        }else {
            helper.setImageResource(R.id.iv_sex,R.mipmap.icon_woman_mj);
        }
        helper.setText(R.id.tv_age,item.getAge());
        helper.setText(R.id.tv_signed,item.getText_signature());
    }
}
