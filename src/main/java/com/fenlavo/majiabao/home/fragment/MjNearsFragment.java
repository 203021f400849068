/*
 * Shows a horizontal row of choices numbered 1 to 10 beneath the avatar of one anchor picked at
 * random from a same-city list fetched from the server. Tapping a number opens a HeartDialog for
 * that avatar and number. Confirming it bumps two counters in AppPreferences, posts a score for
 * the anchor's uid and fetches a fresh list, which picks a new avatar. The fetch callback writes
 * list and anchorIndex and the item-click handler reads them, so a tap does nothing until a fetch
 * has succeeded.
 */
package com.fenlavo.majiabao.home.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ui.HeartDialog;

import app.social.MomentPublishActivity;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.JsonParser;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.home.adapter.XintiaoAdapter;
import com.fenlavo.majiabao.home.bean.NearbyBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MjNearsFragment extends BaseFragment implements View.OnClickListener{
    RecyclerView moments_rv;
    View view;
    /**
     * Paging cursor, sent as _request_id only when isRefresh is false; refresh resets it to "0".
     */
    private String _request_id = "0";
    /**
     * 刷新类型：1表示下拉刷新，2表示加载更多
     */
    int refreshType = 0;
    private int pos = 10086;
    private List<NearbyBean> list;
    /**
     * When true, getStringHashMap sends "0" as the request id instead of _request_id; initData and
     * refresh set it, and loadMore clears it.
     */
    private boolean isRefresh;
    private XintiaoAdapter adapter;
    /**
     * Endpoint path that ScoreAnchor passes to HttpClient.
     */
    private String boScore = "api/third.bobo/score";
    private ImageView iv_img,iv_xintiao;
    private RelativeLayout rr_yes_more, rr_no_more;

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.mj_near_fragment, null);
        moments_rv = view.findViewById(R.id.recyclerView);
        iv_img = view.findViewById(R.id.iv_img);
        iv_xintiao = view.findViewById(R.id.iv_xintiao);
        rr_yes_more = view.findViewById(R.id.rr_yes_more);
        rr_no_more = view.findViewById(R.id.rr_no_more);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initData() {
        // The heart icon opens MomentPublishActivity and does not touch the list shown here.
        iv_xintiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MomentPublishActivity.class);
                startActivity(intent);
            }
        });
        adapter = new XintiaoAdapter();
        adapter.bindToRecyclerView(moments_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so the ten numbered choices scroll sideways in one row.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        moments_rv.setLayoutManager(linearLayoutManager);
        moments_rv.setAdapter(adapter);
        // Set before the first fetch so that it asks for the first page.
        isRefresh = true;

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // No list has loaded yet, so there is no anchor to score.
                if (list == null) {
                    return;
                }
                // The avatar comes from the anchor chosen by the last successful fetch, not from
                // the tapped row; the tapped row only supplies its number string, which is why the
                // adapter data is cast to String.
                HeartDialog heartDialog=new HeartDialog(getActivity(),list.get(anchorIndex).getAvatar(),
                        (String) baseAdapter.getData().get(position));
                heartDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The counter is kept as a string: it is read with default "0", parsed,
                        // incremented and stored back, so the first confirm stores "1".
                        AppPreferences.getInstance().putString("xintiaonumber",
                                (""+(Integer.valueOf(AppPreferences.getInstance().getString("xintiaonumber","0"))+1)));
                        // Re-reads the count just stored and keeps a third of it with integer
                        // division, so 7 confirms store "2".
                        AppPreferences.getInstance().putString("xintiao",
                                (""+Integer.valueOf(AppPreferences.getInstance().getString("xintiaonumber",""))/3));
                        // Scores the anchor whose avatar was shown, then reloads so that the next
                        // dialog uses a newly picked anchor.
                        ScoreAnchor(list.get(anchorIndex).getUid());
                        getSameCityAnchorList();
                        heartDialog.dismiss();
                    }
                });
                heartDialog.show();
            }
        });

        // Fills the row locally with "1" to "10" before any network result; a fetch never changes
        // these entries.
        adapter.setNewData(getData());
        getSameCityAnchorList();
    }

    /**
     * Next page: clears isRefresh so the stored _request_id is sent.
     */
    private void loadMore() {
        isRefresh = false;
        refreshType = 2;
        getSameCityAnchorList();
    }

    /**
     * First page again: resets the cursor and sets isRefresh so "0" is sent.
     */
    private void refresh() {
        refreshType = 1;
        _request_id = "0";
        isRefresh = true;
        getSameCityAnchorList();
    }

    private List<String> getData() {
        List<String> data = new ArrayList<>();
        for(int i = 1; i<11; i++){
            data.add(""+i);
        }
        return data;
    }


    @Override
    public void onClick(View v) {
    }

    private void finishRefresh(){

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Index into list of the anchor whose avatar is shown; the fetch callback sets it and the
     * item-click handler reads it.
     */
    int anchorIndex = 0;
    /**
     * Posts the shared parameters to the same-city list endpoint; on code "0" it replaces list and
     * picks a new anchor, a non-zero code shows the server message in a Toast, and a null result
     * changes nothing.
     */
    private void getSameCityAnchorList() {
        HashMap<String, String> map = getStringHashMap();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Called on both success and failure; its body is empty.
                finishRefresh();
                if (result != null) {
                    JsonParser jsonParser = new JsonParser();
                    Type type = new TypeToken<BaseListBean<NearbyBean>>(){}.getType();
                    BaseListBean bean = jsonParser.fromJson((String) result, type);
                    if ("0".equals(bean.getCode())) {
                        // The previous list is replaced, not appended to, whatever refreshType
                        // holds.
                        list = bean.getData().getList();
                        if (list.size() > 0) {
                            // 随机选一位主播（不取首尾）显示头像
                            anchorIndex = (int) (Math.random() * (list.size() - 3 + 1) + 1);
                            Glide.with(getActivity()).load(list.get(anchorIndex).getAvatar()).into(iv_img);
                            rr_no_more.setVisibility(View.GONE);
                            // A non-empty result shows the avatar panel and hides the empty-state
                            // panel; an empty result does the reverse.
                            rr_yes_more.setVisibility(View.VISIBLE);
                        } else {
                            rr_no_more.setVisibility(View.VISIBLE);
                            rr_yes_more.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(getContext(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFail(Object result) {
                finishRefresh();
            }
        }, "post", map, "api/Home.Citywide/lists");
    }

        /**
         * Sends the shared list parameters plus to_uid to the score endpoint; both callbacks are
         * empty, so the outcome is not reported.
         */
        private void ScoreAnchor(String uid) {
            HashMap<String, String> map = getStringHashMap();
            map.put("to_uid", uid);
            HttpClient.getInstance().request(new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFail(Object result) {
                }
            }, "post", map, boScore);
        }

        /**
         * Builds the parameters shared by both requests: the request id, four rows per page, and
         * fixed bobo_un_score and cate values.
         */
        private HashMap<String, String> getStringHashMap() {
            HashMap<String, String> map = new HashMap<>();
            if (isRefresh) {
                map.put("_request_id", "0");
            } else {
                map.put("_request_id", _request_id);
            }
            map.put("_rows", "4");
            map.put("bobo_un_score", "1");
            map.put("cate", "0");
            return map;
        }
    }
