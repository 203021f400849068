/*
 * Loads a paged list of jokes from the api/Third.Sketch/joke endpoint and shows it in a
 * RecyclerView inside a SmartRefreshLayout. initView finds the views, initData attaches the
 * JokeAdapter and bindView inflates the empty view, so all three must run before the first
 * response arrives. Each onResume calls refresh, which resets the cursor and starts getJoke. The
 * callback replaces or appends the adapter data, keeps the last item's _request_id as the next
 * cursor, closes the refresh indicator and shows or hides the empty view.
 */
package com.fenlavo.majiabao.moments.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.moments.adapter.JokeAdapter;
import com.fenlavo.majiabao.moments.bean.JokeBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class JokeFragment extends BaseFragment {

    SmartRefreshLayout refreshLayout;
    RecyclerView jokeRv;

    private View view;
    private boolean isRefresh;
    private View emptyView;
    /**
     * Paging cursor: "0" asks for the first page; otherwise it holds the id of the last item
     * already received.
     */
    private String _request_id = "0";
    private String _rows = "20";
    /**
     * 1 marks a pull-to-refresh and 2 a load-more; finishRefresh reads it to close the matching
     * indicator.
     */
    int refreshType = 0;
    JokeAdapter adapter;
    /**
     * List kind sent as the type parameter; getBundleData replaces it with the "type" argument.
     */
    private String type="0";

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.joke_fragment, null);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        jokeRv = (RecyclerView) view.findViewById(R.id.joke_rv);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void initData() {
        adapter= new JokeAdapter();
        adapter.setNewData(null);
        adapter.bindToRecyclerView(jokeRv);
        jokeRv.setLayoutManager(new LinearLayoutManager(getContext()));
        jokeRv.setAdapter(adapter);
    }

    private void finishRefresh() {
        if (1 == refreshType) {
            // Keeps the refresh header open for another 1000 ms before closing it.
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }

    private void refresh(){
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        getJoke();
    }

    private void getJoke(){
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                finishRefresh();
                JsonParser parser = new JsonParser();
                // A TypeToken subclass keeps the full generic type BaseListBean<JokeBean>, which a
                // plain class literal would lose through erasure.
                Type type = new TypeToken<BaseListBean<JokeBean>>() {
                }.getType();
                BaseListBean<JokeBean> bean = parser.fromJson((String) body, type);
                // Only code "0" changes the list; any other code leaves the shown data as it was,
                // but the empty view is still re-checked below.
                if (bean.getCode().equals("0")) {
                    List<JokeBean> jokeBeans = bean.getData().getList();
                    if (isRefresh) {
                        adapter.setNewData(jokeBeans);

                    } else {
                        adapter.addData(jokeBeans);
                    }
                    if (jokeBeans != null && jokeBeans.size() > 0) {
                        // Only the last element's id is kept: with 20 rows returned, _request_id
                        // becomes the 20th joke's id. A null or empty page leaves the cursor
                        // unchanged.
                        for (int i = 0; i < jokeBeans.size(); i++) {
                            if (i == jokeBeans.size() - 1) {
                                _request_id = jokeBeans.get(i).get_request_id();
                            }
                        }
                    }
                }
                setEmptyView();
            }

            @Override
            public void onFail(Object reasonObj) {
                setEmptyView();
                finishRefresh();
            }
        }, "post", initParams(), "api/Third.Sketch/joke");
    }

    private HashMap<String, String> initParams(){
        HashMap<String, String> params=new HashMap<>();
        // A refresh always sends cursor "0", whatever _request_id currently holds.
        if(isRefresh){
            params.put("_request_id", "0");
        }else {
            params.put("_request_id", _request_id);
        }
        params.put("_rows", _rows);
        params.put("type",type);
        return params;
    }

    @Override
    public void getBundleData(Bundle bd) {
        super.getBundleData(bd);
        // Bundle.getString returns null when the key is absent, and that null would then be sent
        // as type.
        type = getArguments().getString("type");
    }

    @Override
    public void bindView() {
        super.bindView();
        emptyView = getLayoutInflater().inflate(R.layout.caise_square_empty_layout, null);
    }

    private void setEmptyView() {
        // Runs after every response, success or failure, so the placeholder shows only while the
        // adapter holds no items and is hidden again once data arrives.
        if (adapter != null && adapter.getData().size() == 0) {
            if (adapter != null) {
                adapter.setEmptyView(emptyView);
                TextView tvTips = (TextView) emptyView.findViewById(R.id.tv_tips);
                tvTips.setText("暂无数据");
                tvTips.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}
