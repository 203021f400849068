/*
 * Pages through a fixed list of fragments, counting and returning them by list position.
 */
package com.fenlavo.majiabao.moments.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fenlavo.majiabao.base.BaseFragment;

import java.util.List;

/** Pages made of the given fragments, one per page, without titles. */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when the manager holds no fragment for it, so
        // a restored pager may show instances other than the listed ones.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
