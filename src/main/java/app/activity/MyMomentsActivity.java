/*
 * Lists the current user's moments in a pull-to-refresh RecyclerView, pages through them with a
 * cursor, and handles like, unlike, comment, delete and report actions on each item. Every list
 * load goes through requestMomentsList, whose parameters come from buildListParams. isRefresh
 * decides both whether the first page or the page after lastRequestId is asked for and whether the
 * response replaces or appends to the adapter data. loadMode records whether the pending request
 * came from a pull-down or a load-more, so finishRefreshing can close the matching indicator. Two
 * event-bus subscribers either reload the first page or patch the item at updatePosition with a
 * new comment.
 */
package app.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ActionSheetDialog;

import app.social.MomentPublishActivity;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.UserPrefs;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.moments.adapter.MomentsAdapter;
import com.fenlavo.majiabao.moments.bean.CountBean;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;
import com.fenlavo.majiabao.pop.CustomEditTextBottomPopup;
import com.fenlavo.majiabao.voice.AudioPlayerUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的动态
 */
public class MyMomentsActivity extends BaseActivity {
    private TextView titleView;
    private ImageView rightImage;
    private ImageView backImage;
    /**
     * Adapter position of the item whose comment popup was opened last. setUpdateItem writes the
     * posted comment there, so only the most recent position is kept.
     */
    private int updatePosition;
    SmartRefreshLayout refreshLayout;
    RecyclerView momentsList;
    private MomentsAdapter adapter;
    /**
     * True when the next response should replace the list and the first page is asked for. False
     * for load-more, which appends and continues from lastRequestId.
     */
    private boolean isRefresh;
    private ActionSheetDialog actionDialog;
    private AudioPlayerUtil audioPlayer;
    /**
     * Paging cursor: the _request_id of the last item received, sent on the next load-more; "0"
     * means start from the top.
     */
    private String lastRequestId = "0";
    /**
     * Page size, sent as _rows.
     */
    private String pageRows = "20";
    /**
     * Stays 0 until the first pull gesture, becomes 1 after a pull-down and 2 after a load-more.
     * finishRefreshing does nothing while it is 0, which covers the first load started from
     * initData.
     */
    int loadMode = 0;
    private List<MomentsListBean.ListBean> moments = new CopyOnWriteArrayList<>();
    private int requestCode = 10086;
    String emptyRequestId = "0";

    String title;
    String userUid;

    @Override
    public int initContentView() {
        return R.layout.activity_my_moments;
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        momentsList = (RecyclerView) findViewById(R.id.moments_rv);
        rightImage = (ImageView) findViewById(R.id.right_img);
        titleView = (TextView) findViewById(R.id.title_tv);
        backImage = (ImageView) findViewById(R.id.back_img);
    }

    @Override
    public void initData() {
        super.initData();
        audioPlayer = new AudioPlayerUtil();
        title = "我的动态";
        userUid = getIntent().getStringExtra("user_uid");
        titleView.setText(title);
        rightImage.setVisibility(View.VISIBLE);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyMomentsActivity.this, MomentPublishActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        actionDialog = new ActionSheetDialog(this);
        adapter = new MomentsAdapter();
        // The adapter starts with no data; the first response from requestMomentsList fills it.
        adapter.setNewData(null);
        adapter.bindToRecyclerView(momentsList);
        momentsList.setLayoutManager(new LinearLayoutManager(this));
        momentsList.setAdapter(adapter);
        // The first load replaces the empty list and asks for the first page.
        isRefresh = true;
        requestMomentsList();
        ((SimpleItemAnimator) momentsList.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // The item is read from the adapter's current data at the clicked position, so it
                // reflects any refresh or append that happened before the tap.
                final MomentsListBean.ListBean item = (MomentsListBean.ListBean) baseAdapter.getData().get(position);

                int id = view.getId();
                if (id == R.id.tv_report) {
                    // 自己的动态可删除，别人的动态可举报
                    if (TextUtils.equals(UserPrefs.getInstance().getString("user_uid", ""), item.getUid())) {
                        actionDialog.addItem("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A successful delete reloads the first page, which is how the
                                // removed item leaves the list; no row is removed locally.
                                deleteMoments(item.getId());
                                actionDialog.dismiss();
                            }
                        });
                    } else {
                        actionDialog.addItem("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ComplainActivity receives the item owner's uid as toUid.
                                Intent intent = new Intent(MyMomentsActivity.this, ComplainActivity.class);
                                intent.putExtra("toUid", item.getUid());
                                startActivity(intent);
                                actionDialog.dismiss();
                            }
                        });
                    }

                } else if (id == R.id.tv_comments) {
                    // The popup is built on the application context and opens the soft keyboard at
                    // once. setUpdateItem later patches the item at the position stored just
                    // below.
                    new XPopup.Builder(getApplication())
                            .autoOpenSoftInput(true).hasShadowBg(false)
                            .asCustom(new CustomEditTextBottomPopup(MyMomentsActivity.this, item)).show();
                    // Only this recorded position links the open popup to the row that later
                    // receives the comment event.
                    updatePosition = position;

                } else if (id == R.id.tv_follow) {
                    // 喜欢
                    if (item.getIs_love().equals("0")) {
                        // is_love "0" means not yet liked, so the tap likes the item; any other
                        // value unlikes it.
                        love(item.getId(), position);
                    } else {
                        cancelLove(item.getId(), position);
                    }

                }
            }
        });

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

    /**
     * Posts moments_id to the unlike endpoint. On code "0" the adapter marks the item at position
     * as not liked ("0") and takes love_count from the response rather than counting down locally.
     * It also calls finishRefreshing, which closes whichever indicator loadMode last named.
     */
    private void cancelLove(String momentsId, int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("moments_id", momentsId);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                finishRefreshing();
            }

            @Override
            public void onSuccess(Object data) {
                finishRefreshing();
                JsonParser parser = new JsonParser();
                Type objectType = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = parser.fromJson((String) data, objectType);
                if (bean.getCode().equals("0")) {
                    adapter.setIsLoveChange(adapter, position, "0", bean.getData().getLove_count());
                }
            }
        }, "post", hashMap, "api/Third.Moments/cancellove");
    }

    /**
     * Mirror of cancelLove: on code "0" it sets is_love to "1" together with the server's new
     * love_count. The position captured at tap time is used as is when the response arrives.
     */
    private void love(String momentsId, int position) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("moments_id", momentsId);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                finishRefreshing();
            }

            @Override
            public void onSuccess(Object data) {
                finishRefreshing();
                JsonParser parser = new JsonParser();
                Type objectType = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = parser.fromJson((String) data, objectType);
                if (bean.getCode().equals("0")) {
                    adapter.setIsLoveChange(adapter, position, "1", bean.getData().getLove_count());
                }
            }
        }, "post", hashMap, "api/Third.Moments/love");
    }

    /**
     * Delete a moment. On code "0" the list is requested again from the first page; otherwise the
     * server message is shown.
     */
    private void deleteMoments(String id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("moments_id", id);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser parser = new JsonParser();
                BaseBean bean = parser.fromJson(data.toString(), BaseBean.class);
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(getApplication(), "删除成功", Toast.LENGTH_SHORT).show();
                    // isRefresh sends the reload to the first page, while loadMode keeps its last
                    // value, so finishRefreshing acts as it did for the previous gesture.
                    isRefresh = true;
                    requestMomentsList();
                } else {
                    Toast.makeText(getApplication(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object data) {
                Toast.makeText(getApplication(), "删除失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }, "post", hashMap, "api/Third.Moments/delMoments");

    }

    private void loadMore() {
        // Appends the page after lastRequestId; loadMode 2 makes finishRefreshing close the
        // load-more footer.
        isRefresh = false;
        loadMode = 2;
        requestMomentsList();
    }

    private void refresh() {
        loadMode = 1;
        // If this refresh fails or returns no items, the reset cursor means the next load-more
        // sends "0" again.
        lastRequestId = "0";
        isRefresh = true;
        requestMomentsList();
    }

    private void finishRefreshing() {
        if (1 == loadMode) {
            // Closes the pull-down header after a 1000 ms delay; the load-more footer closes at
            // once.
            refreshLayout.finishRefresh(1000);
        } else if (2 == loadMode) {
            refreshLayout.finishLoadMore();
        }
    }

    private void requestMomentsList() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object data) {
                finishRefreshing();
            }

            @Override
            public void onSuccess(Object data) {
                // The indicator is closed before parsing, so it also closes when the code is not
                // "0".
                finishRefreshing();
                JsonParser parser = new JsonParser();
                Type objectType = new TypeToken<BaseBean<MomentsListBean>>() {
                }.getType();
                BaseBean<MomentsListBean> bean = parser.fromJson((String) data, objectType);
                if (bean.getCode().equals("0")) {
                    List<MomentsListBean.ListBean> listBeanList = bean.getData().getList();

                    // A refresh replaces the adapter data, and a load-more appends after the
                    // existing rows.
                    if (isRefresh) {
                        adapter.setNewData(listBeanList);
                    } else {
                        adapter.addData(listBeanList);
                    }

                    // Only the last index of the loop writes, so the cursor becomes the final
                    // item's _request_id; with 20 items that is item 19, counting from zero. An
                    // empty or null page leaves the cursor unchanged, so the next load-more sends
                    // the same cursor.
                    if (listBeanList != null && listBeanList.size() > 0) {
                        for (int i = 0; i < listBeanList.size(); i++) {
                            if (i == listBeanList.size() - 1) {
                                lastRequestId = listBeanList.get(i).get_request_id();
                            }
                        }
                    }
                }
            }
        }, "post", buildListParams(), "api/Third.Moments/listMoments");
    }

    private HashMap<String, String> buildListParams() {
        HashMap<String, String> params = new HashMap<>();
        // The first page uses "0"; later pages pass the cursor from the previous response.
        if (isRefresh) {
            params.put("_request_id", "0");
        } else {
            params.put("_request_id", lastRequestId);
        }
        params.put("_rows", pageRows);
        params.put("voice", "1");
        // to_uid comes from UserPrefs, not from the user_uid intent extra read in initData.
        params.put("to_uid", UserPrefs.getInstance().getString("user_uid", ""));
        return params;
    }

    /**
     * Runs on the main thread. Only the string "event_list_comments" triggers a first-page reload;
     * any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestList(String event) {
        if (!TextUtils.isEmpty(event) && event.equals("event_list_comments")) {
            isRefresh = true;
            requestMomentsList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateItem(MomentsListBean.ListBean.CommentBean comment) {
        // A non-null comment goes to the adapter's comment update and its comment-count update for
        // the item at updatePosition; a null one is ignored.
        if (comment != null) {
            adapter.setUpdateItemComment(updatePosition, comment);
            adapter.setUpdateItemCommentNum(adapter, updatePosition);
        }
    }
}
