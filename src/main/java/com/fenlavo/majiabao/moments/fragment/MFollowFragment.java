/*
 * Shows two XlFollowFragment pages in a ViewPager under a MagicIndicator tab strip, plus a button
 * that opens MomentPublishActivity. bindView creates the pages, giving the first is_love "1" and
 * the second is_love "0", and starts on the second page. initData then builds the tab strip and
 * binds it to the same ViewPager, so both depend on the views found in initView. The publish
 * button reads the current page to pick the type it passes on, and every hide or show change posts
 * an EventBus message.
 */
package com.fenlavo.majiabao.moments.fragment;

import app.base.BaseLoadingActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.fenlavo.qfhx.AppConfig;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.DensityUtil;
import cn.fenlavo.qfhx.NavigatorAdapter;
import cn.fenlavo.qfhx.PagerIndicator;
import cn.fenlavo.qfhx.PagerTitleView;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.moments.adapter.ExamplePagerAdapter;

import app.social.MomentPublishActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class MFollowFragment extends BaseFragment {

    private View view;
    MagicIndicator magicIndicator;
    ViewPager viewPager;
    private BaseLoadingActivity activity;
    /**
     * Tab titles. CHANNELS is static, so it is already set when this instance field is built, even
     * though it is declared below.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private List<BaseFragment> baseFragments = new ArrayList<>();
    private static final String[] CHANNELS = new String[]{"有感觉", "跳动"};
    ImageView img_release;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseLoadingActivity, or this cast throws ClassCastException.
        activity= (BaseLoadingActivity) getActivity();
    }

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.xinglian_follow_fragment,null);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        img_release = (ImageView) view.findViewById(R.id.img_release);
        return view;
    }

    private void bindViews() {

    }

    @Override
    public void bindView() {
        super.bindView();
        bindViews();
        XlFollowFragment fragment1 = new XlFollowFragment();
        XlFollowFragment fragment = new XlFollowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("is_love","1");
        fragment1.setArguments(bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putString("is_love","0");
        fragment.setArguments(bundle1);
        baseFragments.add(fragment1);
        baseFragments.add(fragment);
        ExamplePagerAdapter adapter = new ExamplePagerAdapter(mDataList,baseFragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Starts on index 1, the is_love "0" page; initMagicIndicator selects the same index so
        // the tab strip matches.
        viewPager.setCurrentItem(1);
    }
    @Override
    protected void initData() {
        initMagicIndicator();
        img_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type;
                // Page 0 (is_love "1") publishes with type "2"; page 1 (is_love "0") publishes
                // with type "1".
                if(viewPager.getCurrentItem()==0){
                    type = "2";
                }else{
                    type = "1";
                }
                Intent publish = new Intent(getContext(),MomentPublishActivity.class);
                publish.putExtra("type",type);
                startActivity(publish);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // With adjust mode off, titles keep their own widths instead of being stretched to share
        // the strip.
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // This count decides how many titles the navigator builds, and it matches the two
                // pages added in bindView.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#A2A0C2"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#E6E5FF"));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is final so the listener can capture it. Tapping a title moves the
                        // pager, and ViewPagerHelper carries the page change back to the strip.
                        viewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }
            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed line width set below rather than
                // following the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                //设置下划线坐标
                indicator.setYOffset(DensityUtil.dip2px(context, 3.0));
                indicator.setLineWidth(100);
                indicator.setColors(Color.parseColor("#0AE972"));

                return indicator;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // Without this the strip would mark the first title as selected while the pager starts on
        // index 1.
        magicIndicator.onPageSelected(1);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible while AppConfig.currentTab is 1, the is_time_grab_chat
        // flag is cleared; with tab 2 it is left as it was.
        if(!hidden){
            if(AppConfig.currentTab ==1){
                AppPreferences.getInstance().putBoolean("is_time_grab_chat",false);
            }
        }
        // Posted on every hide or show change, whatever tab is current.
        EventBus.getDefault().post("zanting");
    }
}
