/*
 * Hosts two JokeFragment pages, built with type "0" and "1", in a ViewPager with two text tabs
 * above it. Each selection restyles the tabs and toggles the matching indicator view. The active
 * tab becomes 24sp, dark and fake-bold, and the other 20sp, grey and plain. Each selection also
 * records the choice in the shared AppConfig.currentTab (1 or 2) and the is_time_grab_chat
 * preference (false or true). bindView sets the start state, onPageSelected handles swipes and
 * both click listeners repeat the same updates, so any change to tab styling or state must be made
 * in all of them. initView must run first, since every method uses the views it finds.
 */
package com.fenlavo.majiabao.moments.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.fenlavo.qfhx.AppConfig;
import cn.fenlavo.qfhx.AppPreferences;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.moments.adapter.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class XJokeFragment extends BaseFragment{
    View view;
    ViewPager viewPager;
    /**
     * tvMatch and tvMatchIndicator belong to page 0; tvGrabChat and tvGrabIndicator belong to page
     * 1.
     */
    TextView tvMatch, tvGrabChat,tvMatchIndicator,tvGrabIndicator;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.xjoke_fragment,null);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tvMatch= (TextView) view.findViewById(R.id.tv_match);
        tvGrabChat= (TextView) view.findViewById(R.id.tv_grab_chat);
        tvMatchIndicator = (TextView) view.findViewById(R.id.tv_match_indicator);
        tvGrabIndicator = (TextView) view.findViewById(R.id.tv_grab_indicator);
        return view;
    }

    private TabFragmentPagerAdapter adapter;
    private List<BaseFragment> list;

    @Override
    public void bindView() {
        super.bindView();
        list = new ArrayList<>();
        // Page index i becomes the type argument, so page 0 loads type "0" jokes and page 1 loads
        // type "1".
        for (int i = 0; i <2; i++) {
            JokeFragment fragment = new JokeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type",String.valueOf(i));
            fragment.setArguments(bundle);
            list.add(fragment);
        }
        // Page 0 is shown first, so the shared state is set as for page 0 before any selection
        // happens.
        AppConfig.currentTab=1;
        AppPreferences.getInstance().putBoolean("is_time_grab_chat",false);
        adapter = new TabFragmentPagerAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tvMatchIndicator.setVisibility(View.VISIBLE);
        tvMatch.setTextSize(24);
        tvMatch.setTextColor(getResources().getColor(R.color.color_c333333));
        tvMatch.getPaint().setFakeBoldText(true);
        tvGrabChat.setTextColor(getResources().getColor(R.color.color_c999999));
        tvGrabChat.getPaint().setFakeBoldText(false);
        tvGrabChat.setTextSize(20);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the second tab, since the adapter holds
                // exactly two pages.
                if (position == 0) {
                    tvMatchIndicator.setVisibility(View.VISIBLE);
                    tvGrabIndicator.setVisibility(View.GONE);
                    tvMatch.setTextSize(24);
                    tvMatch.setTextColor(getResources().getColor(R.color.color_c333333));
                    tvMatch.getPaint().setFakeBoldText(true);
                    tvGrabChat.setTextColor(getResources().getColor(R.color.color_c999999));
                    tvGrabChat.getPaint().setFakeBoldText(false);
                    tvGrabChat.setTextSize(20);
                    tvMatchIndicator.setVisibility(View.VISIBLE);
                    tvGrabIndicator.setVisibility(View.GONE);
                    AppConfig.currentTab=1;
                    AppPreferences.getInstance().putBoolean("is_time_grab_chat",false);
                }else {
                    tvMatchIndicator.setVisibility(View.GONE);
                    tvGrabIndicator.setVisibility(View.VISIBLE);
                    tvGrabChat.setTextSize(24);
                    tvGrabChat.setTextColor(getResources().getColor(R.color.color_c333333));
                    tvGrabChat.getPaint().setFakeBoldText(true);
                    tvMatch.setTextColor(getResources().getColor(R.color.color_c999999));
                    tvMatch.getPaint().setFakeBoldText(false);
                    tvMatch.setTextSize(20);
                    // 2 marks the second page. onHiddenChanged, both here and in MFollowFragment,
                    // resets the preference only when this value is 1.
                    AppConfig.currentTab=2;
                    AppPreferences.getInstance().putBoolean("is_time_grab_chat",true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        tvMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem also fires onPageSelected when the page really changes, which
                // applies the same styling again. The updates below still take effect when the tab
                // is tapped while page 0 is already shown.
                viewPager.setCurrentItem(0);
                tvMatch.setTextSize(24);
                tvMatch.setTextColor(getResources().getColor(R.color.color_c333333));
                tvMatch.getPaint().setFakeBoldText(true);
                tvGrabChat.setTextColor(getResources().getColor(R.color.color_c999999));
                tvGrabChat.getPaint().setFakeBoldText(false);
                tvGrabChat.setTextSize(20);
                tvMatchIndicator.setVisibility(View.VISIBLE);
                tvGrabIndicator.setVisibility(View.GONE);
                AppConfig.currentTab=1;
                AppPreferences.getInstance().putBoolean("is_time_grab_chat",false);
            }
        });
        tvGrabChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the first tab, this repeats what onPageSelected does for position 1.
                viewPager.setCurrentItem(1);
                tvGrabChat.setTextSize(24);
                tvGrabChat.setTextColor(getResources().getColor(R.color.color_c333333));
                tvGrabChat.getPaint().setFakeBoldText(true);
                tvMatch.setTextColor(getResources().getColor(R.color.color_c999999));
                tvMatch.getPaint().setFakeBoldText(false);
                tvMatch.setTextSize(20);
                tvMatchIndicator.setVisibility(View.GONE);
                tvGrabIndicator.setVisibility(View.VISIBLE);
                AppConfig.currentTab=2;
                AppPreferences.getInstance().putBoolean("is_time_grab_chat",true);
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible with page 0 selected, the flag is forced back to false; with page 1
        // it keeps its true value.
        if(!hidden){
            if(AppConfig.currentTab ==1){
                AppPreferences.getInstance().putBoolean("is_time_grab_chat",false);
            }
        }
    }

}
