/*
 * Splits fragment setup across the lifecycle. The arguments go to getBundleData in onCreate, and
 * they are null when none were set. initView builds the view without the inflater, and bindView
 * runs once that view exists. initData waits for onActivityCreated, so the host activity's
 * onCreate has finished.
 */
package com.fenlavo.majiabao.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** The template of every tab: bundle data, the view, its extra views, then the data. */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBundleData(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView();
        bindView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public void getBundleData(Bundle bundle) {
    }

    protected abstract View initView();

    public void bindView() {
    }

    protected abstract void initData();
}
