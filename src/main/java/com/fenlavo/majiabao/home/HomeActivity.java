/*
 * Builds the home screen's pager from eight tab fragments and the home_tabs title array, and hands
 * this activity to RxWebSocketUtils in its data step. All pages are kept alive together.
 */
package com.fenlavo.majiabao.home;

import android.support.v4.view.ViewPager;

import app.base.BaseLoadingActivity;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.home.fragment.GameFragment;
import com.fenlavo.majiabao.home.fragment.MeetFragment;
import com.fenlavo.majiabao.home.fragment.MjFollowFragment;
import com.fenlavo.majiabao.home.fragment.MjNearFragment;
import com.fenlavo.majiabao.home.fragment.MjNearsFragment;
import com.fenlavo.majiabao.mine.fragment.MineFragment;
import com.fenlavo.majiabao.moments.adapter.ExamplePagerAdapter;
import com.fenlavo.majiabao.moments.fragment.MFollowFragment;
import com.fenlavo.majiabao.moments.fragment.XJokeFragment;
import com.fenlavo.majiabao.socket.RxWebSocketUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen: the top-level tabs in one pager, titled by a PagerTabStrip. The tabs call their
 * host as a BaseLoadingActivity.
 */
public class HomeActivity extends BaseLoadingActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_home;
    }

    /** Opens the signed-in user's message push instead of routing onwards. */
    @Override
    public void initData() {
        RxWebSocketUtils.getInstance().register(this);
    }

    @Override
    public void initView() {
        // Titles and fragments go to ExamplePagerAdapter as two separate lists; keep home_tabs in
        // the same order and number as the fragment list below.
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.home_tabs));
        List<BaseFragment> fragments = Arrays.<BaseFragment>asList(new MeetFragment(), new GameFragment(),
                new MjFollowFragment(), new MjNearFragment(), new MjNearsFragment(), new MFollowFragment(),
                new XJokeFragment(), new MineFragment());
        ViewPager pager = (ViewPager) findViewById(R.id.home_pager);
        // A limit equal to the page count keeps every page alive. From page 0, all of pages 1 to 7
        // are within 8, so all eight fragments are created up front and none is torn down while
        // swiping.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(new ExamplePagerAdapter(titles, fragments, getSupportFragmentManager()));
    }
}
