/*
 * Fills item_meet_mj cells with an avatar that is blurred or sharp depending on the item, a random
 * match percentage, a sex icon and the constellation. iv_state is registered as a child-click
 * target for the host's listener.
 */
package com.fenlavo.majiabao.home.adapter;

import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import cn.fenlavo.qfhx.BlurTransformation;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.home.bean.NearbyBean;

public class MeetAdapter extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {


    public MeetAdapter() {
        super(R.layout.item_meet_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyBean item) {
        ImageView  image = helper.getView(R.id.img_photo);
        // When bobo_is_look is "0", the avatar is loaded through BlurTransformation; any other
        // value shows it unblurred.
        if(item.getBobo_is_look().equals("0")){
            Glide.with(mContext).load(item.getAvatar()).bitmapTransform(new BlurTransformation(mContext,23,4)).into(image);
        }else {
            Glide.with(mContext).load(item.getAvatar()).into(image);
        }
        // The value is random, not item data: Math.random()*10 lies in [0,10), plus 80 and
        // truncated gives 80 to 89. It changes each time the row is rebound.
        helper.setText(R.id.tv_bfb,(int)(Math.random()*10+80)+"%");
        helper.addOnClickListener(R.id.iv_state);
        if(item.getSex().equals("1")){
            helper.setImageResource(R.id.iv_sex,R.mipmap.icon_man_mj);
        }else {
            helper.setImageResource(R.id.iv_sex,R.mipmap.icon_woman_mj);
        }
        // The tv_age view shows the constellation here, not the age.
        helper.setText(R.id.tv_age,item.getConstellation());
    }
}
