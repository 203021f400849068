package com.fenlavo.majiabao.home.fragment;

import com.fenlavo.majiabao.base.BaseActivity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.base.ListBean;
import com.fenlavo.majiabao.home.bean.NearbyBean;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Screen whose button fetches same-city users and opens a chat screen with one of them chosen at
 * random.
 */
public class MjNearFragment extends BaseFragment {


    private View view;
    private BaseActivity activity;
    private ImageView iv_sp,iv_my;
    private String row = "0";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured in onCreate and must be a BaseActivity. It is used only
        // as the toast context.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View initView() {
        view = View.inflate(getActivity(), R.layout.caise_square_fragment, null);
        iv_sp=(ImageView)view.findViewById(R.id.iv_sp);
        return view;
    }

    @Override
    public void getBundleData(Bundle bundle) {
        super.getBundleData(bundle);

    }

    @Override
    protected void initData() {

        iv_sp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request, and each successful response starts the chat
                // screen.
                getSameCityAnchorList();

            }
        });
    }


    private void getSameCityAnchorList() {
        HashMap<String, String> params = getStringHashMap();
        HttpClient.getInstance().request(new HttpCallback() {



            // A failed request is ignored, so nothing opens.
            @Override
            public void onFail(Object errMsg) {

            }

            @Override
            public void onSuccess(Object data) {

                parseData(data);
            }
        }, "post", params, "api/Home.Citywide/lists");
    }

    private void parseData(Object data) {
        if (data != null) {
            try {

                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseListBean<NearbyBean>>() {
                }.getType();
                BaseListBean<NearbyBean> baseListBean = jsonParser.fromJson((String)data, type);
                String code = baseListBean.getCode();
                if ("0".equals(code)) {
                    ListBean<NearbyBean> listBean = baseListBean.getData();

                    List<NearbyBean> list = listBean.getList();
                    // With 10 entries the pick falls in 1..8, so the first and last entries are
                    // never chosen.
                    if (list!=null){
                        // random index between 1 and size - 2
                        int index = (int) (Math.random() * ((list.size()-2) - 1 + 1) + 1);
                        // The target activity is named by class string, not by class reference.
                        // Any failure to start it lands in the catch below and is only printed.
                        ComponentName componentName = new ComponentName(getActivity(), "swb.qg.ab.GZ");
                        Intent intent = new Intent();
                        intent.setComponent(componentName);
                        intent.putExtra("toUid", list.get(index).getUid());
                        intent.putExtra("to_nickname",  list.get(index).getNickname());
                        startActivity(intent);


                    }

                } else {
                    Toast.makeText(activity, baseListBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void bindView() {
        super.bindView();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @NonNull
    private HashMap<String, String> getStringHashMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_request_id", row);
        params.put("_rows", "9");
        // cate is read from the type field declared below, which is "0".
        params.put("cate", type);
        return params;
    }
    String type="0";
    private String _request_id = "0";
    private String _rows = "20";

}
