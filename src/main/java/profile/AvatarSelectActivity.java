/*
 * Shows a four-column grid of avatar choices fetched from the server and saves the one the user
 * taps as their profile avatar. initData builds the adapter and grid, loads the list and then
 * wires the listeners, and pull-to-refresh reruns the same load. A tap passes the tapped item's
 * string to saveAvatar. saveAvatar posts it as the new avatar, stores the returned user info
 * through UserInfoUtils and closes the screen on success, so the screen that opened it sees the
 * change when it resumes. The back image is the only view that uses this class's onClick.
 */
package profile;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import com.fenlavo.majiabao.utils.GridSpacingItemDecoration;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.setting.adapter.AvatarAdapter;
import com.fenlavo.majiabao.setting.bean.UserAvatarBean;
import cn.fenlavo.qfhx.DensityUtil;
import com.fenlavo.majiabao.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 头像选择页面
 *
 */
public class AvatarSelectActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    RecyclerView avatarList;
    private AvatarAdapter avatarAdapter;
    SmartRefreshLayout refreshLayout;

    @Override
    public int initContentView() {
        return R.layout.activity_select_avatar_mj;
    }

    @Override
    public void initView() {
        super.initView();
        backButton = findViewById(R.id.img_select_back);
        backButton.setOnClickListener(this);
        avatarList = findViewById(R.id.rv_photo);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override
    public void initData() {
        super.initData();
        avatarAdapter = new AvatarAdapter();
        avatarAdapter.bindToRecyclerView(avatarList);
        //网格布局
        avatarList.setLayoutManager(new GridLayoutManager(this,4));
        // The decoration is given the same 4 columns as the layout manager. The 6dp gap is
        // converted to pixels for the current screen density.
        avatarList.addItemDecoration(new GridSpacingItemDecoration(4,
                DensityUtil.dip2px(this,6),true,0));
        avatarList.setAdapter(avatarAdapter);
        loadAvatars();
        bindListeners();
    }

    public void bindListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                onRefreshAvatars();
            }
        });
        avatarAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Ignores an index past the current data. For example, a tap reported at position
                // 5 while only 3 avatars are held does nothing.
                if(adapter != null && adapter.getData().size() > 0 && adapter.getData().size() > i){
                    // The adapter's data is the List<String> handed to setNewData in loadAvatars,
                    // so each item is cast back to String.
                    String avatar = (String) adapter.getData().get(i);
                    saveAvatar(avatar);
                }
            }
        });
    }

    /**
     * Sends only the avatar field to the same profile update endpoint that the edit screen uses.
     * On code "0" the response's user info replaces the locally stored copy before the screen
     * finishes. Any other code shows the server's message and keeps the screen open for another
     * try.
     */
    private void saveAvatar(String avatar) {
        HashMap<String, String> map = new HashMap<>();
        map.put("avatar", avatar);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                Type type = new TypeToken<BaseBean<UserInfoBean>>(){}.getType();
                JsonParser json = new JsonParser();
                BaseBean<UserInfoBean> bean = json.fromJson((String)data, type);
                if("0".equals(bean.getCode())){
                    UserInfoBean info = bean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(info);
                    finish();
                }else{
                    Toast.makeText(AvatarSelectActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object message) {
                Toast.makeText(AvatarSelectActivity.this, "保存失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        },"post", map, "api/User.Info/update");
    }

    /**
     * 刷新头像列表
     */
    private void onRefreshAvatars() {
        loadAvatars();
    }

    /**
     * Both callbacks hide the loading dialog and end the refresh animation, so neither the first
     * load nor a pull-to-refresh is left spinning. A null or empty list leaves the adapter's
     * current items in place rather than clearing the grid.
     */
    private void loadAvatars() {
        showLoadingDialog();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                finishRefresh();
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<UserAvatarBean>>(){}.getType();
                BaseBean<UserAvatarBean> bean = jsonParser.fromJson((String) data, type);
                // Only code "0" touches the adapter; any other code leaves the grid as it was.
                if(bean.getCode().equals("0")){
                    UserAvatarBean info = bean.getData();
                    List<String> data2 = info.getList();
                    if(data2 != null && data2.size() > 0){
                        avatarAdapter.setNewData(data2);
                    }
                }
            }

            @Override
            public void onFail(Object message) {
                hideLoadingDialog();
                finishRefresh();
            }
        },"post", buildAvatarParams(), "api/Third.Moments/getAvatars");
    }

    private void finishRefresh() {
        // Ends the pull-to-refresh with a 1000 ms delay. It is called on every load path,
        // including the first load, which no pull started.
        refreshLayout.finishRefresh(1000);
    }

    /**
     * The paging values are fixed, so every load, including each refresh, asks for request id "0"
     * and up to 20 rows rather than a following page.
     */
    private HashMap<String, String> buildAvatarParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
