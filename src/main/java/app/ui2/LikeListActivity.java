/*
 * Shows a paged list of users from the api/home.Meet/lovelist endpoint, and opens another activity
 * about a user when their row is tapped. Pulling down requests the first page and replaces the
 * list, while pulling up sends the last received item's request id and appends the results.
 * isRefresh and lastRequestId are shared between the request builder and the response handler, and
 * loadMode tells the response which refresh indicator to stop. When the list is empty, an empty
 * view says whether the network is down, with a reload button, or there is simply no data.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.home.adapter.MeetAdapter;
import com.fenlavo.majiabao.home.bean.MeetListBean;
import com.fenlavo.majiabao.home.bean.NearbyBean;
import com.fenlavo.majiabao.utils.SystemUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LikeListActivity extends BaseActivity {

    ImageView backButton;
    RecyclerView listView;
    SmartRefreshLayout refreshLayout;

    private MeetAdapter adapter;
    /**
     * Decides both the cursor that is sent and whether a response replaces or extends the list;
     * initView sets it to true so the first request loads page one.
     */
    private boolean isRefresh; //是否是下拉
    //加载模式 1：下拉加载  2：上拉加载
    private int loadMode;
    /**
     * Request id of the last item on the latest successful page; load-more sends it so the next
     * page follows that item.
     */
    private String lastRequestId; //分页使用
    private TextView emptyTipsView;
    private View emptyView;
    private Button reloadButton;

    @Override
    public int initContentView() {
        return R.layout.like_activity;
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        listView = (RecyclerView) findViewById(R.id.list_rv);
        backButton = (ImageView) findViewById(R.id.iv_back);

        //初始化刷新或上滑状态
        isRefresh = true;

        adapter = new MeetAdapter();
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Opens the activity named by the component string, passing the tapped row's id as
                // toUid along with its nickname and avatar.
                MeetListBean bean = (MeetListBean) baseQuickAdapter.getItem(i);
                ComponentName componentName = new ComponentName(LikeListActivity.this, "swb.qg.ab.GZ");
                Intent intent = new Intent();
                intent.putExtra("toUid", bean.getId());
                intent.putExtra("to_nickname", bean.getNickname());
                intent.putExtra("to_avatar", bean.getAvatar());
                intent.setComponent(componentName);
                startActivity(intent);
            }
        });
        initEmptyView();
    }

    @Override
    public void initData() {
        super.initData();


        requestList();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEmptyView() {
        // Inflated once and reused. The reload button is shown only when there is no connection,
        // and it starts a full refresh.
        emptyView = getLayoutInflater().inflate(R.layout.common_empty_layout, null);
        emptyTipsView = (TextView) emptyView.findViewById(R.id.empty_tips_tv);
        reloadButton = (Button) emptyView.findViewById(R.id.reload_tv);
        reloadButton.setOnClickListener(v -> refreshList());
    }

    /**
     * 请求列表数据
     */
    private void requestList() {
        HashMap<String, String> params = buildRequestParams();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                // Stops the running indicator before parsing, so it ends even when the page comes
                // back with an error code.
                finishRefreshOrLoad();
                JsonParser parser = new JsonParser();
                Type type = new TypeToken<BaseListBean<MeetListBean>>() {
                }.getType();
                BaseListBean<MeetListBean> baseListBean = parser.fromJson((String) object, type);
                if (baseListBean.getCode().equals("0")) {
                    List<MeetListBean> lists = baseListBean.getData().getList();
                    if (isRefresh) {
                        adapter.setNewData(new ArrayList<NearbyBean>(lists));
                    } else {
                        adapter.addData(new ArrayList<NearbyBean>(lists));
                    }
                    if (lists != null && lists.size() > 0) {
                        // Only the last element sets lastRequestId, so after a page of 20 the
                        // cursor is the 20th item's id; an empty page leaves the cursor unchanged.
                        for (int i = 0; i < lists.size(); i++) {
                            if (i ==lists.size() - 1) {
                                lastRequestId =  lists.get(i).get_request_id();
                            }
                        }
                    }
                }
                // Runs after every successful response, whatever the code; failed requests skip
                // it.
                updateEmptyView();
            }

            @Override
            public void onFail(Object object) {
                finishRefreshOrLoad();
            }
        }, "post", params, "api/home.Meet/lovelist");

        // Pulling down restarts from page one; pulling up continues from lastRequestId.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshList();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadMoreList();
            }
        });
    }

    private void refreshList() {
        isRefresh = true;
        loadMode = 1;
        // Resetting the cursor and mode before the request makes it start at page one and replace
        // the data.
        lastRequestId = "0";
        requestList();
    }

    private void loadMoreList() {
        isRefresh = false;
        loadMode = 2;
        requestList();
    }

    private void updateEmptyView() {
        if (adapter != null && adapter.getData().size() == 0) {
            if (!SystemUtils.isConnect(this)) {
                reloadButton.setVisibility(View.VISIBLE);
                emptyTipsView.setText("网络异常");
            } else {
                reloadButton.setVisibility(View.GONE);
                emptyTipsView.setText("暂无数据");
            }
            adapter.setEmptyView(emptyView);
        }
    }

    private void finishRefreshOrLoad() {
        // loadMode stays 0 until the user first pulls, so the initial load stops neither
        // indicator. A refresh ends after a 1000 ms delay.
        if (1 == loadMode) {
            refreshLayout.finishRefresh(1000);
        } else if (2 == loadMode) {
            refreshLayout.finishLoadMore();
        }
    }

    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        // The first page always uses "0" and later pages use lastRequestId; each page asks for 20
        // rows.
        if (isRefresh) {
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", lastRequestId);
        }
        params.put("_rows", "20");
        return params;
    }
}
