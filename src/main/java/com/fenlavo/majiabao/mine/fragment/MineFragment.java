/*
 * Shows the signed-in user's profile on a personal page and sends taps on its rows to other
 * screens. initView inflates the layout and routes every clickable row to the single onClick
 * switch. initData creates the action sheet, and getUserInfo runs both there and in onResume, so
 * the profile is fetched again each time the page resumes. A successful fetch is cached through
 * UserInfoUtils and then drawn by setUserInfo. The log-out entry on the action sheet calls logOut,
 * which clears stored user data and restarts the app at the login screen.
 */
package com.fenlavo.majiabao.mine.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.login.LoginActivity;
import app.social.FollowListActivity;
import app.ui.ActionSheetDialog;
import app.ui.RoundedImageView;

import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import com.bumptech.glide.Glide;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.base.BaseBean;
import com.umeng.analytics.MobclickAgent;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseFragment;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.utils.UserInfoUtils;

import profile.ProfileEditActivity;
import profile.SettingsActivity;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RoundedImageView headImg;
    private TextView nickNameTv;
    private ActionSheetDialog dialog;
    private int mCommentPosition;
    /**
     * Last profile returned with code "0"; it stays null until the first successful fetch.
     */
    UserInfoBean userInfo;
    private ImageView iv_edit;
    private ImageView iv_sex;
    private TextView tv_constellation;
    private TextView tv_age;
    private TextView tv_signed;

    @Override
    protected View initView() {
        // Inflated with no parent; the fields below keep the views that setUserInfo writes to, and
        // each clickable id is handled in onClick.
        view = View.inflate(getActivity(), R.layout.fragment_mine_mj, null);
        headImg = (RoundedImageView) view.findViewById(R.id.iv_my_img);
        nickNameTv = (TextView) view.findViewById(R.id.nick_name_tv);
        view.findViewById(R.id.iv_redact).setOnClickListener(this);

        tv_signed = (TextView) view.findViewById(R.id.tv_signed);

        tv_age = (TextView) view.findViewById(R.id.tv_age);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_moments).setOnClickListener(this);
        view.findViewById(R.id.ll_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_photo).setOnClickListener(this);
        view.findViewById(R.id.ll_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_setting).setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        dialog = new ActionSheetDialog(getContext());
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means changes made on screens opened from this page appear
        // when the user comes back.
        getUserInfo();
    }

    private void setUserInfo(UserInfoBean userInfo) {
        // The same default head image is shown while the avatar loads and when loading fails.
        Glide.with(this).load(userInfo.getAvatar())
                .placeholder(R.mipmap.personal_center_head).error(R.mipmap.personal_center_head).into(headImg);
        nickNameTv.setText(userInfo.getNickname());
        tv_signed.setText("签名："+userInfo.getText_signature());


        tv_age.setText(userInfo.getAge());
        tv_constellation.setText(userInfo.getConstellation());
        // Sex "1" selects the male icon; any other value selects the female icon.
        if (userInfo.getSex().equals("1")) {
            iv_sex.setBackgroundResource(R.mipmap.icon_man_mj);
        } else {
            iv_sex.setBackgroundResource(R.mipmap.icon_woman_mj);
        }
    }
    private void getUserInfo() {
        // Posts to api/User.Info/getInfo with the stored uid. The reply string is parsed as
        // BaseBean<UserInfoBean>, and only code "0" updates the cache and the views. A failed
        // request or any other code leaves the page showing its previous values.
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser jsonParser = new JsonParser();
                // The anonymous TypeToken subclass keeps the generic argument, so the parser can
                // build the nested UserInfoBean inside BaseBean.
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> baseBean = jsonParser.fromJson((String) data, type);
                if ("0".equals(baseBean.getCode())) {
                    userInfo = baseBean.getData();
                    UserInfoUtils.getInstance().saveUserInfo(userInfo);
                    setUserInfo(userInfo);
                }
            }

            @Override
            public void onFail(Object error) {
            }
        }, "post", initParams(), "api/User.Info/getInfo");
    }
    private HashMap<String, String> initParams() {
        // If no uid is stored, to_uid is sent as an empty string.
        String uid = UserPrefs.getInstance().getString("user_uid", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_photo:
                //   相册
                ComponentName componentName = new ComponentName(getActivity(), "swb.qg.ab.HE");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                //   意见反馈
                ComponentName componentName2 = new ComponentName(getActivity(), "swb.qg.ab.IW");
                Intent intent2 = new Intent();
                intent2.setComponent(componentName2);
                startActivity(intent2);
                break;
            case R.id.ll_setting:
                //   设置
                Intent setting=new Intent(getActivity(), SettingsActivity.class);
                startActivity(setting);
                break;
            case R.id.ll_moments:
                //  动态
                ComponentName componentName1 = new ComponentName(getActivity(), "swb.qg.ab.DW");
                Intent intent1 = new Intent();
                intent1.setComponent(componentName1);
                startActivity(intent1);
                break;
            case R.id.ll_follow:
                //  关注
                Intent intent3 = new Intent(getActivity(), FollowListActivity.class);
                intent3.putExtra("type","0");
                startActivity(intent3);
                break;
            case R.id.iv_setting:
                //  退出登录
                dialog.addItem("退出登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        logOut();
                    }
                });
                break;
            case R.id.iv_redact:
                //编辑
                Intent editIntent = new Intent(getActivity(), ProfileEditActivity.class);
                startActivity(editIntent);
                break;
        }
    }

    /**
     * 退出登录
     */
    private void logOut() {
        // The logout request carries no parameters.
        HashMap<String, String> params = new HashMap<>();
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // Local session data is cleared and the analytics profile signed off only after
                // the server replies with success; on failure the user stays signed in.
                UserPrefs.getInstance().clearUserInfo(getActivity());
                MobclickAgent.onProfileSignOff();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the task, so Back
                // from the login screen cannot return to this page.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onFail(Object error) {

            }
        }, "post", params, "api/User.Account/logout");
    }
}
