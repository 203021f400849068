/*
 * Lets the user view and edit their profile: avatar, nickname, age, signature, city, hobby and
 * profession. loadProfile fetches the info for the stored uid, caches it through UserInfoUtils and
 * fills the views. It runs from initData and again on each onResume, so coming back from
 * AvatarSelectActivity shows the new avatar. The nickname is saved at once from its popup, while
 * the text fields, the displayed age and the picked birthday are gathered by saveProfile when the
 * save button is tapped. The fields nickname, birthday and pickedYear/Month/Day carry the popup's
 * and date picker's choices to those save calls.
 */
package profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.RoundedImageView;

import cn.fenlavo.qfhx.DateSelectDialog;
import cn.fenlavo.qfhx.DensityUtil;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import com.bumptech.glide.Glide;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import cn.fenlavo.qfhx.DensityUtil;
import com.fenlavo.majiabao.utils.UserInfoUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {

    RoundedImageView avatarView;
    TextView nicknameView;
    EditText cityInput;
    EditText signatureInput;
    EditText hobbyInput;
    EditText professionInput;
    TextView ageView;
    LinearLayout rootLayout;
    TextView saveButton;
    /**
     * Set only by the nickname popup's save button. It stays empty until then, which keeps
     * saveProfile from sending a nickname.
     */
    String nickname = "";
    /**
     * These three give the date the birthday picker opens on. Each confirmed date replaces them,
     * so reopening the picker starts from the last choice.
     */
    int pickedYear = 2000;
    int pickedMonth = 5;
    int pickedDay = 18;
    /**
     * Built as year-month-day from the picker's strings. It stays empty until a date is confirmed,
     * so saveProfile omits birthday until then.
     */
    String birthday = "";

    private String placeholder = "";

    @Override
    public int initContentView() {
        return R.layout.activity_mj_update;
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        loadProfile();
        findViewById(R.id.img_update_back).setOnClickListener(this);
        findViewById(R.id.img_update_photo).setOnClickListener(this);
        findViewById(R.id.ll_update_nickname).setOnClickListener(this);
        findViewById(R.id.ll_update_age).setOnClickListener(this);
        cityInput = findViewById(R.id.et_city);
        hobbyInput = findViewById(R.id.et_xq);
        professionInput = findViewById(R.id.et_zy);
        avatarView = findViewById(R.id.img_update_photo);
        nicknameView = findViewById(R.id.tv_update_nickname);
        signatureInput = findViewById(R.id.et_signature);
        saveButton = findViewById(R.id.tv_save);
        rootLayout = findViewById(R.id.ll_update);
        ageView = findViewById(R.id.tv_update_age);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }

    /**
     * Only code "0" changes anything. Another code or a failed request leaves both the views and
     * the cached user info untouched.
     */
    private void loadProfile() {
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser parser = new JsonParser();
                Type type = new TypeToken<BaseBean<UserInfoBean>>(){}.getType();
                BaseBean<UserInfoBean> bean =  parser.fromJson((String)data, type);
                if("0".equals(bean.getCode())){
                    UserInfoBean info = bean.getData();
                    // The info is cached before the views are filled, so the stored copy matches
                    // what is displayed.
                    UserInfoUtils.getInstance().saveUserInfo(info);
                    Glide.with(ProfileEditActivity.this).load(info.getAvatar()).into(avatarView);
                    nicknameView.setText(info.getNickname());
                    ageView.setText(info.getAge());
                    signatureInput.setText(info.getText_signature());
                    cityInput.setText(info.getCity());
                    hobbyInput.setText(info.getHobby());
                    professionInput.setText(info.getProfession());
                }
            }

            @Override
            public void onFail(Object message) {

            }
        },"post", buildUidParams(), "api/User.Info/getInfo");
    }

    private HashMap<String, String> buildUidParams() {
        // If no uid is stored under user_uid, the request carries an empty to_uid.
        String uid = UserPrefs.getInstance().getString("user_uid", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", uid);
        return map;
    }

    @Override
    public void onClick(View view) {
        // The avatar image opens AvatarSelectActivity, which saves and finishes back here, where
        // onResume reloads. The nickname row opens the popup and the age row opens the date
        // picker.
        switch (view.getId()) {
            case R.id.img_update_back:
                finish();
                break;
            case R.id.img_update_photo:
                Intent intent = new Intent(this, AvatarSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_update_nickname:
                showNicknamePopup();
                break;
            case R.id.ll_update_age:
                showBirthdayPicker();
                break;
        }
    }

    /**
     * Builds a fresh DateSelectDialog on each call, bounded below by the start date set here,
     * marking today as current and preselecting the last confirmed date. The age shown on confirm
     * is only a difference of years: a birth year 10 below the current year shows 10, whatever the
     * month or day.
     */
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to give the dialog a 1-based month.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        DateSelectDialog picker = new DateSelectDialog(ProfileEditActivity.this);
        picker.setCancelable(true);
        picker.setCanceledOnTouchOutside(true);
        picker.setTopLineColor(getResources().getColor(R.color.cFF4636));
        picker.setSubmitTextColor(getResources().getColor(R.color.cFF4636));
        picker.setTextColors(getResources().getColor(R.color.cFF4636), getResources().getColor(R.color.color_0XFFBBBBBB));
        picker.setTopPadding(DensityUtil.dip2px(ProfileEditActivity.this,10));
        picker.setCurrentDate(currentYear, month, day);
        picker.setRangeStart(1900,1,31);
        picker.setSelectedDate(pickedYear, pickedMonth, pickedDay);
        picker.setScrollCyclic(false);
        picker.setOnDateSelectedListener(new DateSelectDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String year, String month, String day) {
                // The picker delivers strings. They are parsed and kept so the next opening
                // preselects this date.
                pickedYear = Integer.parseInt(year);
                pickedMonth = Integer.parseInt(month);
                pickedDay = Integer.parseInt(day);
                // No zero padding is added, so each part keeps whatever digits the picker passed
                // in.
                birthday =  year + "-" + month + "-" + day;
                // currentYear comes from the enclosing method's Calendar, read when the picker was
                // opened.
                int age = currentYear - Integer.parseInt(year);
                ageView.setText("" + age);
            }
        });
        picker.show();
    }

    /**
     * Each value is sent only when it is non-empty after trimming, so a cleared field is left out
     * of the request rather than sent as an empty value. The age comes from the displayed text,
     * which is either the loaded value or the age computed by the picker.
     */
    private void saveProfile() {
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(nickname)){
            params.put("nickname", nickname);
        }
        if(!TextUtils.isEmpty(birthday)){
            params.put("birthday", birthday);
        }
        if(!TextUtils.isEmpty(signatureInput.getText().toString().trim())){
            params.put("text_signature", signatureInput.getText().toString().trim());
        }
        if(!TextUtils.isEmpty(cityInput.getText().toString().trim())){
            params.put("city", cityInput.getText().toString().trim());
        }
        if(!TextUtils.isEmpty(hobbyInput.getText().toString().trim())){
            params.put("hobby", hobbyInput.getText().toString().trim());
        }
        if(!TextUtils.isEmpty(ageView.getText().toString().trim())){
            params.put("age", ageView.getText().toString().trim());
        }
        if(!TextUtils.isEmpty(professionInput.getText().toString().trim())){
            params.put("profession", professionInput.getText().toString().trim());
        }
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser json = new JsonParser();
                // Only code and msg are read, so the response is parsed as a raw BaseBean with no
                // data type.
                BaseBean bean = json.fromJson(data.toString(), BaseBean.class);
                if("0".equals(bean.getCode())){
                    Toast.makeText(ProfileEditActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(ProfileEditActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Object message) {
                Toast.makeText(ProfileEditActivity.this, "保存失败，请重试！", Toast.LENGTH_LONG).show();
            }
        },"post", params, "api/User.Info/update");
    }

    private void showNicknamePopup() {
        // Shows a focusable 330 by 222 dp popup centred over the root layout. The activity behind
        // it is dimmed to 30% opacity while the popup is open.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_nick_name_input_box_mj, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                DensityUtil.dip2px(this,330),
                DensityUtil.dip2px(this,222), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER,  0, 0);
        ImageView exitBtn = contentView.findViewById(R.id.iv_exit);
        EditText nickNameInput = contentView.findViewById(R.id.et_nick_name);
        ImageView clearBtn = contentView.findViewById(R.id.iv_clear);
        TextView cancelBtn = contentView.findViewById(R.id.tv_cancel);
        TextView saveBtn = contentView.findViewById(R.id.tv_save);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameInput.setText("");
            }
        });
        nickNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, clearing included, turns the save button red and clickable. An empty
                // entry is still rejected when saved.
                saveBtn.setTextColor(getResources().getColor(R.color.cFF4636));
                saveBtn.setClickable(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is written to the shared field before the empty check. An empty
                // attempt therefore also resets nickname to empty, and a later saveProfile then
                // leaves it out.
                nickname = nickNameInput.getText().toString().trim();
                if(!TextUtils.isEmpty(nickname)){
                    // updateNickname reads the nickname field, so the field must be assigned
                    // first.
                    updateNickname();
                    popupWindow.dismiss();
                }else{
                    Toast.makeText(ProfileEditActivity.this, "请输入你的昵称", Toast.LENGTH_SHORT).show();
                }
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
        // Restores full opacity however the popup closes: through exit, cancel, save or a touch
        // outside.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Posts only the nickname to the update endpoint that saveProfile also uses. A failed request
     * is silent and leaves the displayed nickname unchanged.
     */
    private void updateNickname() {
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(nickname)){
            params.put("nickname", nickname);
        }
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                JsonParser json = new JsonParser();
                BaseBean bean = json.fromJson(data.toString(), BaseBean.class);
                if("0".equals(bean.getCode())){
                    // Only the nickname view changes, so unsaved edits in the other fields stay.
                    nicknameView.setText(nickname);
                }else{
                    Toast.makeText(ProfileEditActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object message) {

            }
        },"post", params, "api/User.Info/update");
    }

}
