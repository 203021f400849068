/*
 * Feeds a ViewPager with prebuilt fragments and their tab titles, matched by index.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenlavo.majiabao.base.BaseFragment;

import java.util.List;

public class ExamplePagerAdapter extends FragmentPagerAdapter {
    private List<String> list;
    /**
     * Titles and fragments are paired by position. The page count comes from the titles list, so
     * the fragment list must hold at least as many entries.
     */
    public ExamplePagerAdapter(List<String> list, List<BaseFragment> mFragmenlist, FragmentManager fm) {
        super(fm);
        this.mFragmenlist = mFragmenlist;
        this.list = list;
    }
    @Override
    public Fragment getItem(int position) {
        return mFragmenlist.get(position);
    }
    private List<BaseFragment> mFragmenlist;

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {

        return list.size();
    }

}
