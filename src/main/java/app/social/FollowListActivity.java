/*
 * Shows the list of users the current account follows and opens a user's profile when a row is
 * tapped. initView wires the back button and the adapter, and initData stores the activity in
 * contextActivity, which the network callbacks use to hide the loading dialog. Every onResume
 * calls requestFans, which posts fixed parameters to the follow-list endpoint. parseFansList then
 * turns the JSON reply into FansBean rows for the adapter, or shows the server message in a toast.
 */
package app.social;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.base.ListBean;
import com.fenlavo.majiabao.moments.adapter.VestFollowAdapter;
import com.fenlavo.majiabao.moments.bean.FansBean;

import app.activity.UserProfileActivity;

import java.util.HashMap;
import java.util.List;

public class FollowListActivity extends BaseActivity implements View.OnClickListener{

    ImageView backButton;
    RecyclerView fansList;
    TextView followButton;


    private BaseActivity contextActivity;
    /**
     * The type field is filled from the launching intent's "type" extra in getBundleData, which
     * yields null when the extra is absent.
     */
    private int requestCode = 10086;
    private VestFollowAdapter followAdapter;
    String type = "0";

    @Override
    public int initContentView() {
        return R.layout.activity_fans_follow_mj;
    }

    @Override
    public void initView() {
        super.initView();
        backButton = findViewById(R.id.img_fans_back);
        fansList = findViewById(R.id.rv_fans_list);
        followButton = findViewById(R.id.tv_follow);
        backButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        followAdapter = new VestFollowAdapter();
        followAdapter.bindToRecyclerView(fansList);
        fansList.setLayoutManager(new LinearLayoutManager(this));
        fansList.setAdapter(followAdapter);
        // A row tap casts the adapter's item at that position to FansBean and passes its id as
        // "user_uid", with "isLook" set to "1", to the profile screen.
        followAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter , View view, int position) {
                FansBean item = (FansBean) adapter.getData().get(position);
                Intent intent = new Intent(FollowListActivity.this, UserProfileActivity.class);
                intent.putExtra("user_uid",item.getId());
                intent.putExtra("isLook", "1");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These lifecycle overrides only log under the tag "MU" after the default handling.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MU","onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("MU","onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("MU","onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("MU","onPause");
    }

    @Override
    public void initData() {
        super.initData();
        contextActivity = this;
    }
    @Override
    protected void getBundleData() {
        super.getBundleData();
        type = getIntent().getStringExtra("type");
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_fans_back) {
            finish();
        }
    }

    private void parseFansList(String json){

        JsonParser gson = new JsonParser();
        BaseListBean<FansBean> userBaseBean = gson.fromJson(json, new TypeToken<BaseListBean<FansBean>>() {
        }.getType());
        // The code is compared as a string, so a null or non-"0" code takes the toast branch with
        // whatever message the reply carried.
        if ("0".equals(userBaseBean.getCode())){

            ListBean<FansBean> data = userBaseBean.getData();
            // When data is null the adapter is left holding its current rows.
            if(data != null) {
                List<FansBean> list = data.getList();
                followAdapter.setNewData(list);

            }

        }else{
            Toast.makeText(this, userBaseBean.getMsg(), Toast.LENGTH_SHORT).show();
        }

    }

    private void requestFans() {

        // Both callbacks hide the loading dialog first; a null success result is ignored without a
        // toast, while a failure always shows the retry message.
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object error) {
                contextActivity.hideLoadingDialog();
                Toast.makeText(FollowListActivity.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                contextActivity.hideLoadingDialog();
                if(result != null) {
                    parseFansList((String) result);
                }
                
            }
        }, "post", buildRequestParams(), "/api/User.Attention/lists");
    }

    /**
     * The two parameters are constants, so each resume sends an identical request.
     */
    private HashMap<String, String> buildRequestParams(){
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", "0");
        params.put("_rows", "20");
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("MU","onResume");
        // Reloading here, rather than once at creation, refreshes the list whenever the screen
        // becomes visible again, for example after returning from a profile.
        requestFans();
    }

}
