/*
 * Shows a scrollable feed of moments from the listMoments endpoint, with pull-to-refresh,
 * cursor-based load-more, likes, comments, deletion and reporting. refresh() and loadMore() set
 * the mode flags, and getListMoments() sends the request with parameters built by initParams().
 * Its callback either replaces or appends the adapter data, advances the paging cursor and updates
 * the empty view. Like, unlike and delete requests change single rows or reload the list from the
 * first page. EventBus events from other screens trigger a reload or add a new comment to the row
 * whose comment popup was opened last.
 */
package com.fenlavo.majiabao.moments.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ActionSheetDialog;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.UserPrefs;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.moments.adapter.MomentsAdapter;
import com.fenlavo.majiabao.moments.bean.CountBean;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;
import com.fenlavo.majiabao.pop.CustomEditTextBottomPopup;
import com.fenlavo.majiabao.utils.WeakHandler;

import app.social.MomentDetailActivity;
import app.social.MomentPublishActivity;

import app.activity.ComplainActivity;
import app.activity.UserProfileActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XlFollowFragment extends BaseFragment {

    private View view;
    RecyclerView momentsRv;
    /**
     * Paging cursor taken from the last row of the latest page; "0" asks for the first page and is
     * restored by refresh().
     */
    private String _request_id = "0";
    /**
     * Page size sent as _rows with every list request.
     */
    private String _rows = "20";
    /**
     * 1 means the latest list request came from pull-to-refresh and 2 means load-more;
     * finishRefresh() uses it to close the matching indicator, and like and unlike callbacks reuse
     * whatever value is left.
     */
    int refreshType = 0;
    SmartRefreshLayout refreshLayout;
    private List<MomentsListBean.ListBean> momentsLists = new CopyOnWriteArrayList<>();
    private MomentsAdapter adapter;
    private View emptyView;
    private ImageView img_release;
    private ActionSheetDialog dialog;
    String type = "0";
    /**
     * Sent to the server as is_love; the value "1" also allows opening another user's profile from
     * the avatar.
     */
    String isLove = "0";
    /**
     * Row index of the comment popup opened last; setUpdateItem() writes the incoming comment
     * there, so it must still point to that row when the event arrives.
     */
    private int mCommentPosition;

    @Override
    protected View initView() {
        view = View.inflate(getContext(), R.layout.mj_square_fragment, null);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        momentsRv = (RecyclerView) view.findViewById(R.id.moments_rv);
        img_release = (ImageView) view.findViewById(R.id.img_release);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes, so returning from the publish,
        // detail or complaint screens shows current data.
        refresh();
    }

    @Override
    public void bindView() {
        super.bindView();
        emptyView = getLayoutInflater().inflate(R.layout.caise_square_empty_layout, null);
    }

    @Override
    public void getBundleData(Bundle bundle) {
        super.getBundleData(bundle);
        // Both values come from the fragment arguments: type is forwarded to the publish screen
        // and is_love filters the list.
        type = getArguments().getString("type");
        isLove = getArguments().getString("is_love");
    }

    @Override
    protected void initData() {
        img_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MomentPublishActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        dialog = new ActionSheetDialog(getContext());
        adapter = new MomentsAdapter();
        // Starts with no rows so the first answer fills the list through setNewData.
        adapter.setNewData(null);
        adapter.bindToRecyclerView(momentsRv);
        momentsRv.setLayoutManager(new LinearLayoutManager(getContext()));
        momentsRv.setAdapter(adapter);
        // Forces the first request to replace the data and to send cursor "0".
        isRefresh = true;
        getListMoments();

        ((SimpleItemAnimator) momentsRv.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getContext(), MomentDetailActivity.class);
                intent.putExtra("Moments", (MomentsListBean.ListBean) adapter.getData().get(position));
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's item, used by every branch below for its id and author uid.
                MomentsListBean.ListBean returnObj
                        = (MomentsListBean.ListBean) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.tv_report:
                        //举报
                        if (TextUtils.equals(UserPrefs.getInstance().getString("user_uid", ""), returnObj.getUid())) {
                            dialog.addItem("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    delMomonts(returnObj.getId());
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            dialog.addItem("举报", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getContext(), ComplainActivity.class);
                                    intent.putExtra("toUid", returnObj.getUid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                        }

                        break;
                    case R.id.tv_comments:
                        //评论
                        new XPopup.Builder(getContext())
                                .autoOpenSoftInput(true)
                                .hasShadowBg(false)
                                .asCustom(new CustomEditTextBottomPopup(getContext(), returnObj))
                                .show();
                        // Saved after the popup opens so a comment event published later updates
                        // this row.
                        mCommentPosition = position;
                        break;
                    case R.id.tv_follow:
                        //点赞
                        if (returnObj.getIs_love().equals("0")) {
                            setLoveChange(returnObj.getId(), position);
                        } else {
                            setUnLoveChange(returnObj.getId(), position);
                        }
                        break;
                    case R.id.iv_head:
                        // Avatar taps on one's own rows do nothing; other users' profiles open
                        // only when isLove is "1".
                        if (!returnObj.getUid().equals(UserPrefs.getInstance().getString("user_uid", ""))) {
                            //对方的
                            if (isLove.equals("1")) {
                                Intent intent1 = new Intent(getActivity(), UserProfileActivity.class);
                                intent1.putExtra("user_uid", returnObj.getUid());
                                intent1.putExtra("isLook", "1");
                                startActivity(intent1);
                            }

                        }
                        break;
                }
            }
        });
        initListener();
    }


    /**
     * 监听
     */
    private void initListener() {
        // Both gestures go through getListMoments(); refresh() resets the cursor while loadMore()
        // keeps it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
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
     * Cancels a like; when the answer has code "0", row pos is marked with is_love "0" and given
     * the server's new love count. The empty view and any pending refresh indicator are also
     * settled, even when the request fails.
     */
    private void setUnLoveChange(String id, int pos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                setEmptyView();
                finishRefresh();
            }

            @Override
            public void onSuccess(Object o) {
                setEmptyView();
                finishRefresh();
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = jsonParser.fromJson((String) o, type);
                if (bean.getCode().equals("0")) {
                    adapter.setIsLoveChange(adapter, pos, "0", bean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/cancellove");
    }

    /**
     * Mirror of setUnLoveChange() that posts to the love endpoint and marks row pos with is_love
     * "1" and the returned count.
     */
    private void setLoveChange(String id, int pos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                setEmptyView();
                finishRefresh();
            }

            @Override
            public void onSuccess(Object o) {
                setEmptyView();
                finishRefresh();
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = jsonParser.fromJson((String) o, type);
                if (bean.getCode().equals("0")) {
                    adapter.setIsLoveChange(adapter, pos, "1", bean.getData().getLove_count());
                }
            }
        }, "post", map, "api/Third.Moments/love");
    }

    /**
     * Deletes a moment by id; on code "0" it shows a toast and reloads the first page, otherwise
     * it shows the server message. A failed request shows nothing.
     */
    private void delMomonts(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("moments_id", id);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
            }

            @Override
            public void onSuccess(Object o) {
                //更新数据
                JsonParser parser = new JsonParser();
                // Only the code and msg fields are read here, so the raw BaseBean type is enough.
                BaseBean dataBean = parser.fromJson(o.toString(), BaseBean.class);
                if ("0".equals(dataBean.getCode())) {
                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    // Reloading instead of removing the row keeps the paging cursor in line with
                    // the server's list.
                    isRefresh = true;
                    getListMoments();
                } else {
                    Toast.makeText(getContext(), dataBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, "post", map, "api/Third.Moments/delMoments");
    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // Append mode: initParams() then sends the saved cursor, so the next page starts after the
        // last row shown.
        isRefresh = false;
        refreshType = 2;
        getListMoments();
    }

    /**
     * 初始化页码，刷新
     */
    private void refresh() {
        refreshType = 1;
        // Resetting the cursor together with isRefresh makes the request start at the first page
        // and replace all rows.
        _request_id = "0";
        isRefresh = true;
        getListMoments();
    }

    private void finishRefresh() {
        if (1 == refreshType) {
            // The 1000 passed here is a delay in milliseconds before the refresh header closes.
            refreshLayout.finishRefresh(1000);
        } else if (2 == refreshType) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * isRefresh selects replace or append mode and the cursor sent; isLoad is not read anywhere in
     * the class.
     */
    private boolean isRefresh, isLoad;

    /**
     * 获取说说列表
     */
    private void getListMoments() {
        // The mode of this request, kept for its answer: a later request may change isRefresh.
        final boolean replace = isRefresh;
        // initParams() runs now and reads isRefresh at call time, so the request and its saved
        // replace flag always use the same mode.
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object o) {
                setEmptyView();
                finishRefresh();
            }

            @Override
            public void onSuccess(Object o) {
                // Closes the indicator before the answer is parsed, so it also closes when the
                // code is not "0".
                finishRefresh();
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> bean = jsonParser.fromJson((String) o, type);
                Log.e("XlFollowFragment", (String) o);
                // Any code other than "0" leaves the rows and cursor unchanged.
                if (bean.getCode().equals("0")) {
                    List<MomentsListBean.ListBean> list = bean.getData().getList();
                    // Replace mode swaps in the new page, for example 20 new rows after a
                    // pull-to-refresh; append mode adds them below the existing rows.
                    if (replace) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                    // Takes the cursor from the last element only: with 20 rows it becomes the
                    // _request_id of index 19. An empty or null page leaves the cursor as it was.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (i == list.size() - 1) {
                                _request_id = list.get(i).get_request_id();
                            }
                        }
                    }
                }
                // After the rows are in, so the empty view follows the new data.
                setEmptyView();
            }
        }, "post", initParams(), "api/Third.Moments/listMoments");
    }

    /**
     * 空视图
     */
    private void setEmptyView() {
        // An empty adapter gets the empty layout with the "no data" tip; once rows exist the
        // layout is hidden.
        if (adapter != null && adapter.getData().size() == 0) {
            if (adapter != null) {
                adapter.setEmptyView(emptyView);
                TextView tip = (TextView) emptyView.findViewById(R.id.tv_tips);
                tip.setText("暂无数据");
                tip.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adapter != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 参数
     */
    private HashMap<String, String> initParams() {
        HashMap<String, String> map = new HashMap<>();
        if (isRefresh) {
            map.put("_request_id", "0");
        } else {
            map.put("_request_id", _request_id);
        }
        map.put("_rows", _rows);
        map.put("is_love", isLove);
        return map;
    }


    private int pos = 10086;


    /**
     * Reloads the first page when the "event_list_comments" string is posted; other strings and
     * empty strings are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String content) {
        // Every String event also reaches PlayStop(), because EventBus delivers by parameter type.
        if (!TextUtils.isEmpty(content)) {
            if (content.equals("event_list_comments")) {
                isRefresh = true;
                getListMoments();
            }

        }
    }

    /**
     * 更新评论列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean commentBean) {
        // Adds the posted comment to the row at mCommentPosition and then updates that row's
        // comment count; a null bean is ignored.
        if (commentBean != null) {
            adapter.setUpdateItemComment(mCommentPosition, commentBean);
            adapter.setUpdateItemCommentNum(adapter, mCommentPosition);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check skips a second registration when onCreate runs again on the same instance
        // while it is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here, paired with registration in onCreate, stops events from reaching the
        // fragment after it is destroyed.
        super.onDestroy();
        momentsLists.clear();
        EventBus.getDefault().unregister(this);
        // The adapter is created in initData(), so it can still be null if the fragment is
        // destroyed before that runs.
        if (adapter != null)
            adapter.setClearMap();
    }

    private WeakHandler mHandler;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PlayStop(String code) {
        if (code.equals("zanting")) {

        }
    }
}
