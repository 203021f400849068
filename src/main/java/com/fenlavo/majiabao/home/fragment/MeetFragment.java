package com.fenlavo.majiabao.home.fragment;

import com.fenlavo.majiabao.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.ui.AvatarDialog;

import cn.fenlavo.qfhx.AppConfig;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.base.ListBean;
import com.fenlavo.majiabao.home.adapter.MeetAdapter;
import com.fenlavo.majiabao.home.bean.NearbyBean;
import com.fenlavo.majiabao.socket.bean.UnReadMsgUpdateEvent;
import com.fenlavo.majiabao.utils.GridSpacingItemDecoration;
import com.fenlavo.majiabao.utils.WeakHandler;

import app.ui2.RandomMatchActivity;

import app.activity.UserProfileActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of same-city users with a random-match button. It reloads on every resume and when the
 * "show_follow_page" event arrives.
 */
public class MeetFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler{

    private View view;
    private BaseActivity activity;
    RecyclerView recyclerView;
    ImageView iv_sp;
    private String row = "0";
    List<NearbyBean> list;
    MeetAdapter adapter;
    private static String boLook = "api/third.bobo/look";

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.fragment_meet_mj, null);
        // The hosting activity must be a BaseActivity, because the request callbacks call
        // hideLoadingDialog on it.
        activity = (BaseActivity) getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        iv_sp = (ImageView) view.findViewById(R.id.iv_sp);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handleMsg(Message msg) {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so this fragment stops
        // receiving events once it is destroyed.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void bindView() {
        super.bindView();
        // The adapter is created here, and initData attaches its item click listener to it.
        adapter = new MeetAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The span count of 2 must match the GridLayoutManager above, or the spacing is computed
        // for the wrong number of columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2,10,true));
        recyclerView.setAdapter(adapter);

    }
    private void getSameCityAnchorList() {
        HashMap<String, String> params = getStringHashMap();
        // The shared paging fields plus a fixed sex filter.
        params.put("sex","2");
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object errMsg) {

                activity.hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object data) {

                    // parseData catches its own exceptions, so the loading dialog is hidden even
                    // when the response cannot be parsed.
                    parseData(data);
                    activity.hideLoadingDialog();
            }
        }, "post", params, "api/Home.Citywide/lists");
    }

    /**
     * Failures to parse, including a missing data block, are caught and only printed, so the grid
     * keeps what it showed before.
     */
    private void parseData(Object data) {
        if (data != null) {
            try {

                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                }.getType();
                BaseListBean<NearbyBean> baseListBean = jsonParser.fromJson((String)data, type);
                String code = baseListBean.getCode();
                // Only code "0" replaces the list. Any other code shows the server message and
                // leaves the grid unchanged.
                if ("0".equals(code)) {
                    ListBean<NearbyBean> listBean = baseListBean.getData();

                     list = listBean.getList();

                    adapter.setNewData(list);


                } else {
                    Toast.makeText(activity, baseListBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @NonNull
    private HashMap<String, String> getStringHashMap() {
        HashMap<String, String> params = new HashMap<>();
        // row is never reassigned in this class, so every request asks from id "0" for 9 rows.
        params.put("_request_id", row);
        params.put("_rows", "9");
        params.put("cate", "0");
        return params;
    }

    /**
     * This subscriber is registered so the class has a handler for UnReadMsgUpdateEvent. It does
     * nothing with the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMsgCount(UnReadMsgUpdateEvent event) {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // When the fragment becomes visible again and timeGrabState is 1, the stored
            // is_time_grab_chat flag is cleared.
            if (AppConfig.timeGrabState == 1) {
                AppPreferences.getInstance().put("is_time_grab_chat", false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getSameCityAnchorList();




    }
    /**
     * This receives every String posted on the default bus, including the "xintiao" this fragment
     * posts itself. Only "show_follow_page" triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDialog(String msg) {
        if (msg.equals("show_follow_page")){
            getSameCityAnchorList();
        }
    }
    private HashMap<String, String> initAttentionParams(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);

        return params;
    }

    @Override
    protected void initData() {
        iv_sp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RandomMatchActivity.class);
                    startActivity(intent);
                }
            });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NearbyBean entity = (NearbyBean) adapter.getData().get(position);
                // An entry whose bobo_is_look is "0" first shows the avatar dialog. Any other
                // value opens the profile directly.
                if (entity.getBobo_is_look().equals("0")){
                    AvatarDialog fpDialog = new AvatarDialog(getActivity(), entity.getAvatar());
                    fpDialog.setOnLookClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This spends 3 from the stored count.
                            AppPreferences.getInstance().put("xintiaonumber", (Integer.valueOf(AppPreferences.getInstance().getString("xintiaonumber","0"))-3)+"");
                            // It must run after the previous line, because it reads the count just
                            // written. For example, a count of "9" becomes "6", and xintiao
                            // becomes "2".
                            AppPreferences.getInstance().put("xintiao", (Integer.valueOf(AppPreferences.getInstance().getString("xintiaonumber",""))/3)+"");

                            // The look request is not awaited, and the profile opens whatever it
                            // returns.
                            LookAnchor(entity.getUid());
                            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                            intent.putExtra("user_uid", entity.getUid());
                            intent.putExtra("isLook", entity.getIs_attention());
                            intent.putExtra("dislike",entity.getBobo_is_dislike());
                            startActivity(intent);
                            fpDialog.dismiss();
                        }
                    });
                    fpDialog.setOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            EventBus.getDefault().post("xintiao");
                            fpDialog.dismiss();
                        }
                    });
                    fpDialog.show();

                }else {
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    intent.putExtra("user_uid", entity.getUid());
                    intent.putExtra("isLook", entity.getIs_attention());
                    intent.putExtra("dislike",entity.getBobo_is_dislike());
                    startActivity(intent);

                }

            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    private void LookAnchor(String uid) {
        // This reuses the paging map, so to_uid is sent together with the _request_id, _rows and
        // cate fields. The response is ignored.
        HashMap<String, String> params = getStringHashMap();
        params.put("to_uid",uid);
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onFail(Object errMsg) {
            }

            @Override
            public void onSuccess(Object data) {

            }
        }, "post", params, boLook);
    }

}
