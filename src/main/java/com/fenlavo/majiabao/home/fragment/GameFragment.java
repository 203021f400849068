/*
 * Shows a three-column grid of nearby users loaded from the citywide list endpoint and handles
 * taps on each cell's follow, chat and avatar views. initData attaches GameAdapter to the
 * RecyclerView and requests the list, onResume requests it again, and each successful response
 * replaces the adapter's data. A follow tap posts to the add or delete endpoint chosen by the
 * item's current is_attention value, then flips that value locally and redraws. Chat and avatar
 * taps start other screens and pass the item's uid.
 */
package com.fenlavo.majiabao.home.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import app.activity.UserProfileActivity;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.home.adapter.GameAdapter;
import com.fenlavo.majiabao.home.bean.NearbyBean;
import com.fenlavo.majiabao.moments.bean.CountBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class GameFragment extends BaseFragment {

    RecyclerView moments_rv;
    View view;
    private boolean isRefresh;
    private String _request_id = "0";
    int refreshType = 0;
    private List<NearbyBean> list;
    private GameAdapter adapter;
    /**
     * Sent as _request_id in every list request. It is never reassigned, so every request asks for
     * the same first page.
     */
    private String row = "0";

    @Override
    protected View initView() {
        // The root is inflated without a parent, so the fragment's container supplies the layout
        // params when the view is attached.
        view = View.inflate(getActivity(), R.layout.game_fragment, null);
        moments_rv = view.findViewById(R.id.moments_rv);

        return view;

    }

    @Override
    protected void initData() {
        // The adapter must be attached to moments_rv before getSameCityAnchorList, because
        // parseData hands results to this adapter.
        adapter = new  GameAdapter();
        adapter.bindToRecyclerView(moments_rv);
        moments_rv.setLayoutManager(new  GridLayoutManager(getContext(),3));
        moments_rv.setAdapter(adapter);
        // onResume also calls this, so the list is requested again every time the fragment
        // resumes.
        getSameCityAnchorList();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // The item is read from the adapter's current data at the tapped position, which
                // stays correct after setNewData has replaced the list.
                NearbyBean item = (NearbyBean) adapter.getData().get(position);
                if(id == R.id.iv_follow){//关注
                    // "0" means not yet followed, which leads to the add call. Any other value,
                    // including an empty one, leads to the delete call.
                    if(item.getIs_attention().equals("0")){
                        setLoveChange(item.getUid(),position);//添加关注

                    }else {
                        setUnLoveChange(item.getUid(),position);//取消关注
                    }
                }else if(id == R.id.iv_chat){//私信
                    // The chat screen is started by its class name through a ComponentName rather
                    // than a class reference. It receives the target's uid and nickname as extras.
                    ComponentName componentName = new ComponentName(getActivity(), "swb.qg.ab.GZ");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtra("toUid", item.getUid());
                    intent.putExtra("to_nickname", item.getNickname());
                    startActivity(intent);

                }else if(id == R.id.img_photo){//头像
                    // The profile screen receives only the uid under the user_uid key.
                    Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                    intent.putExtra("user_uid", item.getUid());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Unfollows uid. On code "0" it flips the item that was at position at tap time to "0" and
     * redraws. A failed request changes nothing on screen.
     */
    private void setUnLoveChange(String uid,int position) {
        // The item object is captured before the request, so the success callback updates that
        // object and not whatever sits at the position later.
        final NearbyBean nearbyBean = adapter.getData().get(position);
        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("to_uid",uid);
        HttpClient.getInstance().request(new HttpCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        JsonParser jsonParser = new JsonParser();
                        Type type = new TypeToken<BaseBean<CountBean>>() {
                        }.getType();
                        BaseBean json = jsonParser.fromJson((String) data, type);
                        if (json.getCode().equals("0")) {
                            Toast.makeText(getContext(), "取消关注成功", Toast.LENGTH_SHORT).show();
                            nearbyBean.setIs_attention("0");
                            // notifyDataSetChanged rebinds every visible row, and
                            // GameAdapter.convert then picks the icon from the new is_attention
                            // value.
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), json.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(Object fail) {

                    }
                },"post",stringStringMap,"api/User.Attention/del"
        );


    }

    /**
     * Follows uid. On code "0" it flips the item that was at position at tap time to "1" and
     * redraws. A failed request changes nothing on screen.
     */
    private void setLoveChange(String uid,int position) {
        final NearbyBean nearbyBean = adapter.getData().get(position);
        HashMap<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("to_uid",uid);
        HttpClient.getInstance().request(new HttpCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        JsonParser jsonParser = new JsonParser();
                        Type type = new TypeToken<BaseBean<CountBean>>() {
                        }.getType();
                        BaseBean json = jsonParser.fromJson((String) data, type);
                        if (json.getCode().equals("0")) {
                            Toast.makeText(getContext(), "关注成功", Toast.LENGTH_SHORT).show();

                            // Only a code of "0" flips the local state. Any other code shows the
                            // server message and leaves the item unchanged.
                            nearbyBean.setIs_attention("1");
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), json.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFail(Object fail) {

                    }
                },"post",stringStringMap,"api/User.Attention/add"
        );
    }

    /**
     * 拉取同城列表数据
     */
    private void getSameCityAnchorList() {
        // The parameters never change here, so each call fetches the same first 9 rows and
        // replaces the list rather than appending to it.
        HashMap<String, String> map = getStringHashMap();
        HttpClient.getInstance().request(new HttpCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        parseData(data);
                    }

                    @Override
                    public void onFail(Object fail) {

                    }
                }, "post", map, "api/Home.Citywide/lists"
        );

    }

    /**
     * A null payload is ignored. With code "0" the list replaces the adapter data; any other code
     * shows the server message. Any exception, such as malformed JSON or a non-String payload, is
     * printed and swallowed, and the previous list stays on screen.
     */
    private void parseData(Object data) {
        if (data != null) {
            try {
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                }.getType();
                BaseListBean bean = jsonParser.fromJson((String) data, type);
                if ("0".equals(bean.getCode())) {
                    // This local list shadows the field of the same name, so the field is not
                    // updated.
                    List<NearbyBean> list = bean.getData().getList();
                    adapter.setNewData(list);
                }else {
                    Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    private HashMap<String, String> getStringHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("_request_id", row);
        // Page size is fixed at 9, which fills three rows of the three-column grid.
        map.put("_rows", "9");//每页请求条数
        map.put("cate", "0");
        return map;
    }

    @Override
    public void onResume() {
        // The list is fetched again on every resume, so follow states changed elsewhere appear
        // when the user returns.
        super.onResume();
        getSameCityAnchorList();
    }
}
