/*
 * Lists the signed-in user's photos in a three-column grid. initView binds PersonAdapter to the
 * RecyclerView, then initData posts one request and fills the adapter from the parsed answer.
 */
package com.fenlavo.majiabao.mine;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.common.sns.bean.MyPhotoItemBean;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.mine.adapter.PersonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;

/** My album (swb.qg.ab.HE): the signed-in user's photos from api/User.Album/lists, three a row. */
public class AlbumActivity extends BaseActivity {

    private PersonAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.activity_album_mj;
    }

    @Override
    public void initView() {
        RecyclerView list = findViewById(R.id.rv_album);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PersonAdapter();
        adapter.bindToRecyclerView(list);
    }

    @Override
    public void initData() {
        HashMap<String, String> params = new HashMap<>();
        // Fixed values and a single request; nothing here asks for further rows.
        params.put("_request_id", "0");
        params.put("_rows", "20");
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // MyPhotoItemBean elements instead of generic maps.
                Type type = new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType();
                // onSuccess must receive the raw JSON text; any other object fails this cast.
                BaseListBean<MyPhotoItemBean> response = new JsonParser().fromJson((String) data, type);
                if ("0".equals(response.getCode())) {
                    // A success answer without data or list leaves the grid as it was.
                    if (response.getData() != null && response.getData().getList() != null) {
                        adapter.setNewData(response.getData().getList());
                    }
                } else {
                    Toast.makeText(AlbumActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object message) {
            }
        }, "post", params, "api/User.Album/lists");
    }
}
