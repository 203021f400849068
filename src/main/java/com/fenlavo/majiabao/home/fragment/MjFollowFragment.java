/*
 * Lists the accounts the user follows in a vertical list with pull-to-refresh. Every resume and
 * every pull calls refresh, which marks the refresh type and requests the first 20 entries. The
 * response is parsed into FansBean items for the adapter, the refresh indicator is closed, and an
 * empty view with a tips text is shown when the list ends up empty. Tapping an item's head image
 * opens that user's profile. The empty view comes from bindView, so that must run before any
 * response arrives.
 */
package com.fenlavo.majiabao.home.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.base.ListBean;
import com.fenlavo.majiabao.home.bean.NearbyBean;
import com.fenlavo.majiabao.moments.adapter.VestFollowAdapter;
import com.fenlavo.majiabao.moments.bean.FansBean;

import app.activity.UserProfileActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MjFollowFragment extends BaseFragment {

    RecyclerView moments_rv;


    private View emptyView;
    private List<NearbyBean> list;
    private View view;
    private VestFollowAdapter followAdapter;

    /**
     * refresh sets this flag, but the shown code does not read it.
     */
    private boolean isRefresh;
    private String _request_id = "0";
    SmartRefreshLayout refreshLayout;
    /**
     * Selects how finishRefresh ends the indicator: 1 ends a pull refresh and 2 ends a load-more.
     * Only refresh assigns it, and always with 1.
     */
    int refreshType = 0;  // 1 刷新


    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_follow_mj, null);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        moments_rv = (RecyclerView) view.findViewById(R.id.moments_rv);

        return view;
    }

    @Override
    protected void initData() {
        followAdapter = new VestFollowAdapter();
        moments_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        moments_rv.setAdapter(followAdapter);
        initRefreshLayout();
        followAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                FansBean entity = (FansBean) adapter.getData().get(position);
                int id = view.getId();
                // Only taps on the head image act; other child views with click handling do
                // nothing here. The FansBean id is passed as user_uid.
                if (id == R.id.head_img) {
                    Intent intent3 = new Intent(getActivity(), UserProfileActivity.class);
                    intent3.putExtra("user_uid", entity.getId());
                    startActivity(intent3);
                }
            }
        });

    }

    @Override
    public void bindView() {
        super.bindView();
        // Inflated once and reused by setEmptyView for every empty result.
        emptyView = getLayoutInflater().inflate(R.layout.caise_square_empty_layout, null);
    }

    /**
     * With refreshType 1 the refresh header closes after a 1000 ms delay; with 0 nothing is
     * finished.
     */
    private void finishRefresh() {
        if (1 == refreshType) {
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list through the same path as a pull.
        refresh();

    }

    private void refresh() {
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        // initParams does not read _request_id, so the request always asks for the first page
        // whatever this field holds.
        getFollowList();
    }
    private void initRefreshLayout() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });

        // Load-more is turned off, so only the first 20 entries are ever loaded.
        refreshLayout.setEnableLoadMore(false);
    }
    private void getFollowList() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object errMsg) {
                // A failed request keeps the old items and shows the empty view only if the
                // adapter has none.
                setEmptyView();
                finishRefresh();
            }

            @Override
            public void onSuccess(Object data) {
                // The indicator is closed before parsing, so it stops whatever the parse does with
                // the data.
                finishRefresh();
                if (data != null) {
                    parseResultData((String) data);
                }
                setEmptyView();
            }
        }, "post", initParams(), "/api/User.Attention/lists");

    }

    /**
     * The outer check already covers a null adapter, so in the else branch the empty view is
     * hidden whenever there is at least one item.
     */
    private void setEmptyView() {
        if (followAdapter != null && followAdapter.getData().size() == 0) {
            if (followAdapter != null) {
                followAdapter.setEmptyView(emptyView);
                TextView tvTips = (TextView) emptyView.findViewById(R.id.tv_tips);
                tvTips.setText("暂无数据");
                tvTips.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (followAdapter != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Code "0" with a data object replaces the adapter's items. A missing data object leaves the
     * old items in place. Any other code shows msg as a short toast. Parse errors are not caught
     * here.
     */
    private void parseResultData(String data) {
        JsonParser jsonParser = new JsonParser();
        Type type = new TypeToken<BaseListBean<FansBean>>() {
        }.getType();
        BaseListBean<FansBean> baseListBean = jsonParser.fromJson(data, type);
        String code = baseListBean.getCode();
        if ("0".equals(code)) {
            ListBean<FansBean> listBean = baseListBean.getData();
            if (listBean != null) {
                List<FansBean> fansBeanList = listBean.getList();

                followAdapter.setNewData(fansBeanList);


            }
        } else {
            Toast.makeText(getActivity(), baseListBean.getMsg(), Toast.LENGTH_SHORT).show();
        }

    }




    /**
     * Asks for the first page, request id "0", with 20 rows per call.
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

}
