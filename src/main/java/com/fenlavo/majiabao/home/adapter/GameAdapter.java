/*
 * Fills item_game_mj cells from NearbyBean data: Glide avatar, nickname, age, a sex icon and a
 * follow-state icon. The follow, chat and photo views are registered as child-click targets, so
 * the hosting fragment's item-child listener receives their taps.
 */
package com.fenlavo.majiabao.home.adapter;

import android.widget.ImageView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.BaseViewHolder;
import com.bumptech.glide.Glide;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.home.bean.NearbyBean;

public class GameAdapter  extends BaseQuickAdapter<NearbyBean, BaseViewHolder> {


    public GameAdapter() {
        super(R.layout.item_game_mj);
    }

    @Override
    protected void convert(BaseViewHolder helper, NearbyBean item) {
        // Odd layout positions (1, 3, 5...) hide rl_item. The else branch shows it again because
        // recycled holders keep their earlier visibility.
        if(helper.getLayoutPosition() % 2 == 1){
            helper.setVisible(R.id.rl_item,false);
        }else {
            helper.setVisible(R.id.rl_item,true);

        }
        ImageView  image = helper.getView(R.id.img_photo);
        Glide.with(mContext).load(item.getAvatar()).into(image);
        helper.setText(R.id.tv_nickname,item.getNickname());
        helper.setText(R.id.tv_age,item.getAge());
        // A sex value of "1" picks the male icon; any other value, including an empty one, picks
        // the female icon.
        if(item.getSex().equals("1")){
            helper.setImageResource(R.id.iv_sex,R.mipmap.icon_man_mj);
        }else {
            helper.setImageResource(R.id.iv_sex,R.mipmap.icon_woman_mj);
        }
        // Only "1" shows the followed icon; every other value shows the unfollowed one.
        if(item.getIs_attention().equals("1")){
            helper.setImageResource(R.id.iv_follow,R.mipmap.icon_xd_follow);
        }else {
            helper.setImageResource(R.id.iv_follow,R.mipmap.icon_xd_un_follow);
        }
        helper.addOnClickListener(R.id.iv_follow);
        helper.addOnClickListener(R.id.iv_chat);
        helper.addOnClickListener(R.id.img_photo);
    }
}
