package app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.RoundedImageView;
import app.ui.ActionSheetDialog;
import app.ui.PersonInfoDialog;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.JsonParser;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import com.fenlavo.majiabao.base.BaseBean;
import com.common.sns.bean.MyPhotoItemBean;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.mine.adapter.MjPhotoAdapter;
import com.fenlavo.majiabao.utils.GridSpacingItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户简介页面
 *
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImg;
    private ImageView reportImg;
    private ImageView coverImg;
    private TextView nicknameTv;

    private RelativeLayout bottomRow;
    private ImageView noBtn;
    private ImageView yesBtn;

    @Override
    public int initContentView() {
        return R.layout.activity_person_data_mj;
    }

    @Override
    public void initView() {
        super.initView();
        backImg = (ImageView) findViewById(R.id.img_back);
        chatImg = (ImageView) findViewById(R.id.img_chat);
        backImg.setOnClickListener(this);
        coverImg = (ImageView) findViewById(R.id.img_cover);
        reportImg = (ImageView) findViewById(R.id.img_jubao);
        reportImg.setOnClickListener(this);
        nicknameTv = (TextView) findViewById(R.id.tv_nickname);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        bottomRow = findViewById(R.id.rr_bottom);
        noBtn = findViewById(R.id.iv_no);
        yesBtn = findViewById(R.id.iv_yes);
        yesNoLayout = findViewById(R.id.rr_yes_no);
        photoLabelTv = (TextView) findViewById(R.id.tv_photo_label);
        infoLabelTv = (TextView) findViewById(R.id.tv_info_label);
        infoTab = findViewById(R.id.ll_info);
        photoTab = (LinearLayout) findViewById(R.id.ll_photo);
        photoView = findViewById(R.id.view_photo);
        infoView = findViewById(R.id.view_info);
        myImg = (ImageView) findViewById(R.id.iv_my_img);
        infoTab.setOnClickListener(this);
        photoTab.setOnClickListener(this);
        genderTv = (TextView) findViewById(R.id.tv_constellation);
        ageTv = (TextView) findViewById(R.id.tv_age);
        cityTv = (TextView) findViewById(R.id.tv_profession);
        hobbyTv = (TextView) findViewById(R.id.tv_hobby);
        signatureTv = (TextView) findViewById(R.id.tv_signed);
        chatImg.setOnClickListener(this);
        photoRecycler = (RecyclerView) findViewById(R.id.my_photo_rv);
        personInfoLayout = (LinearLayout) findViewById(R.id.ll_person_info);
        // Relies on getBundleData having already set isLookMode. A missing isLook extra, and
        // outside look mode a missing dislike extra, count as not "1".
        // Look mode shows the chat and bottom rows and hides the yes/no buttons. Otherwise the
        // bottom rows are hidden and the yes/no buttons show unless dislike is "1".
        if ("1".equals(isLookMode)) {
            yesNoLayout.setVisibility(View.GONE);
            bottomRow.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            String dislike = getIntent().getStringExtra("dislike");
            if ("1".equals(dislike)) {
                yesNoLayout.setVisibility(View.GONE);
            } else {
                yesNoLayout.setVisibility(View.VISIBLE);
            }

            bottomRow.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }

    }

    private LinearLayout bottomLayout;
    private LinearLayout infoTab;
    private LinearLayout photoTab;
    private LinearLayout personInfoLayout;
    private RelativeLayout yesNoLayout;
    private TextView photoLabelTv;
    private TextView infoLabelTv;
    private ImageView chatImg;
    private ImageView myImg;
    private TextView genderTv;
    private TextView ageTv;
    private TextView cityTv;
    private TextView hobbyTv;
    private TextView signatureTv;

    @Override
    protected void onStart() {
        // Reloads the profile every time the page becomes visible again, for example when
        // returning from chat or from a complaint.
        super.onStart();
        loadUserInfo();
    }

    @Override
    public void initData() {
        super.initData();

        reportDialog = new ActionSheetDialog(this);
        // toUid must be set before loadUserInfo, because the request parameters read it when the
        // call is made.
        toUid = getIntent().getStringExtra("user_uid");
        loadUserInfo();
        photoAdapter = new MjPhotoAdapter();
        photoRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        photoRecycler.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
        photoRecycler.setAdapter(photoAdapter);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides every action row right away without waiting for the request. The dislike
                // response is ignored.
                dislikeUser(toUid);
                bottomRow.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                yesNoLayout.setVisibility(View.GONE);
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following happens only after the user confirms in the dialog. The page then
                // switches to the look-mode layout at once, whatever the follow request returns.
                final PersonInfoDialog dialog = new PersonInfoDialog(UserProfileActivity.this);
                dialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followUser();
                        dialog.dismiss();
                        yesNoLayout.setVisibility(View.GONE);
                        bottomRow.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                });
                dialog.show();

            }
        });
        photoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The photo viewer is named by class-name string, so the compiler does not check
                // it. If that class is renamed, the failure appears only when a photo is tapped.
                ComponentName componentName = new ComponentName(UserProfileActivity.this, "swb.qg.ab.JP");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                // The viewer reads the photos' URLs as a serializable list under "photo_urls".
                ArrayList<String> urls = new ArrayList<>();
                for (MyPhotoItemBean photo : photoAdapter.getData()) {
                    urls.add(photo.getImage_url());
                }
                intent.putExtra("photo_urls", urls);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    String toUid;
    private MjPhotoAdapter photoAdapter;
    private UserInfoBean userInfo;

    @Override
    protected void getBundleData() {
        super.getBundleData();
        isLookMode = getIntent().getStringExtra("isLook");
    }

    private String isLookMode = "";

    private void loadUserInfo() {
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                JsonParser jsonParser = new JsonParser();
                java.lang.reflect.Type type = new TypeToken<BaseBean<UserInfoBean>>() {
                }.getType();
                BaseBean<UserInfoBean> bean = jsonParser.fromJson((String) data, type);
                // "0" is the success code. Any other code shows the server message, and the fields
                // keep their earlier text.
                if ("0".equals(bean.getCode())) {
                    UserInfoBean item = bean.getData();
                    userInfo = bean.getData();
                    // The avatar goes into img_cover cast to RoundedImageView, so the layout must
                    // declare that view with this type.
                    Glide.with(UserProfileActivity.this).load(item.getAvatar()).into((RoundedImageView) findViewById(R.id.img_cover));
                    nicknameTv.setText(item.getNickname());
                    // Any sex value other than "1", including null, is shown as 女.
                    if (TextUtils.equals(item.getSex(), "1")) {
                        genderTv.setText("男");
                    } else {
                        genderTv.setText("女");
                    }

                    signatureTv.setText(item.getText_signature());
                    ageTv.setText(item.getAge());
                    cityTv.setText(item.getCity());
                    hobbyTv.setText(item.getHobby());
                } else {
                    Toast.makeText(UserProfileActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error_msg) {

            }
        }, "post", buildUserInfoParams(), "api/User.Info/getInfo");
    }

    /**
     * 构造用户信息请求参数
     */
    private HashMap<String, String> buildUserInfoParams() {
        // toUid is put even when null, since HashMap accepts null values.
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        params.put("voice", "1");
        return params;
    }

    private RecyclerView photoRecycler;
    private View infoView;
    private View photoView;
    private ActionSheetDialog reportDialog;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.ll_info) {
            personInfoLayout.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            // The selected tab label is 20sp in dark color; the other label is 15sp in grey.
            photoLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            photoLabelTv.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            infoLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            infoLabelTv.setTextColor(getResources().getColor(R.color.color_c333333));
        } else if (v.getId() == R.id.ll_photo) {
            // Photos are fetched again on every tap of the photo tab. A successful response with a
            // list replaces the adapter data; a null list leaves the old photos.
            loadPhotos();
            personInfoLayout.setVisibility(View.GONE);
            photoRecycler.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            infoLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            infoLabelTv.setTextColor(getResources().getColor(R.color.mj_color_c999999));
            photoLabelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            photoLabelTv.setTextColor(getResources().getColor(R.color.color_c333333));
        } else if (v.getId() == R.id.img_chat) {
            ComponentName componentName = new ComponentName(this, "swb.qg.ab.GZ");
            Intent intent = new Intent();
            // Chat opens only after the profile has loaded, because the nickname comes from
            // userInfo. Before that, tapping does nothing.
            if (userInfo != null) {

                intent.setComponent(componentName);
                intent.putExtra("toUid", toUid);
                intent.putExtra("to_nickname", userInfo.getNickname());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.img_jubao) {
            reportDialog.addItem("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only toUid is passed, so the complaint is sent without room_id or room_type.
                    Intent intent = new Intent().setClassName(UserProfileActivity.this, "app.activity.ComplainActivity");
                    intent.putExtra("toUid", toUid);
                    startActivity(intent);
                    reportDialog.dismiss();
                }
            });
        }
    }

    /***
     * 加载照片墙
     */
    private void loadPhotos() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseListBean<MyPhotoItemBean>>() {
                }.getType();
                BaseListBean<MyPhotoItemBean> response = jsonParser.fromJson((String) data, type);
                if ("0".equals(response.getCode())) {
                    if (response.getData() != null && response.getData().getList() != null) {
                        photoAdapter.setNewData(response.getData().getList());
                    }
                } else {
                    Toast.makeText(UserProfileActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error_msg) {

            }
        }, "post", buildPhotoParams(), "api/User.Album/lists");
    }

    /**
     * 查询照片墙请求参数
     */
    private HashMap<String, String> buildPhotoParams() {
        HashMap<String, String> params = new HashMap<>();

        // to_uid is left out when empty.
        if (!TextUtils.isEmpty(toUid)) {
            params.put("to_uid", toUid);
        }
        params.put("_request_id", "0");
        // Only one request of 20 rows is made, and no further pages are loaded.
        params.put("_rows", "20");
        return params;
    }

    private void dislikeUser(String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", uid);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFail(Object error_msg) {

            }
        }, "post", params, "api/third.bobo/dislike");
    }

    private void followUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("to_uid", toUid);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser jsonParser = new JsonParser();
                BaseBean bean = jsonParser.fromJson((String) data, BaseBean.class);
                if ("0".equals(bean.getCode())) {

                }
            }

            @Override
            public void onFail(Object error_msg) {

            }
        }, "post", params, "api/User.Attention/add");
    }
}
