/*
 * Collects a complaint against a user: the reporter picks one of four reason checkboxes, types a
 * description and may attach pictures, and submit sends everything as a POST to
 * api/Room.Live/complain. Room ID, room type and target uid arrive as intent extras in
 * getBundleData. When pictures are attached, submit first uploads each one through OssUploader,
 * and the upload callback calls postComplaint once the number of returned URLs equals the number
 * of picked paths; with no pictures postComplaint runs at once. picPaths, uploadedUrls and
 * allUploaded are shared by the picker, the adapter, the upload callback and the parameter
 * builder, and any change to the picture list clears allUploaded so the next submit uploads again.
 */
package app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.fenlavo.qfhx.MediaResult;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.OssUploadCallback;
import cn.fenlavo.qfhx.OssUploader;
import cn.fenlavo.qfhx.JsonParser;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.mine.adapter.PicAddAdapter;
import com.fenlavo.majiabao.utils.PicAndVideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 投诉页面
 *
 */
public class ComplainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    TextView titleTv;
    ImageView backImg;
    CheckBox pornographicCb;
    CheckBox infoErrorCb;
    CheckBox kiteCb;
    CheckBox badAttitudeCb;
    EditText inputEdt;
    GridView pictureGrid;
    Button submitBtn;
    //房间类型
    private String roomType = "";
    //房间ID
    private String roomId = "";
    //接收人uid
    private String toUid = "";
    //投诉项
    private String complaintType = "";
    //描述
    private String content = "";
    /**
     * Local paths of the picked pictures, in the order they were added or left after deletions;
     * its size is the target that uploadCallback compares the returned URL count against.
     */
    private List<String> picPaths;

    /**
     * URLs returned by the uploader, added in the order the upload callbacks arrive;
     * buildImagesParam joins them into the images parameter.
     */
    private List<String> uploadedUrls;
    private OssUploader uploader;
    /**
     * True once every picked picture has a returned URL; cleared whenever a picture is added or
     * removed so stale URLs are never sent.
     */
    private boolean allUploaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One uploader shared by submit and uploadCallback, which also uses it to turn an upload
        // result into an image URL.
        uploader = new OssUploader();
    }

    @Override
    public int initContentView() {
        return R.layout.complain_report_activity_mj;
    }

    private void bindViews() {
        titleTv = findViewById(R.id.title_tv);
        backImg = findViewById(R.id.back_img);
        pornographicCb = findViewById(R.id.pornographic_cb);
        infoErrorCb = findViewById(R.id.info_error_cb);
        kiteCb = findViewById(R.id.kite_cb);
        badAttitudeCb = findViewById(R.id.bad_attitude_cb);
        pornographicCb.setOnCheckedChangeListener(this);
        infoErrorCb.setOnCheckedChangeListener(this);
        kiteCb.setOnCheckedChangeListener(this);
        badAttitudeCb.setOnCheckedChangeListener(this);

        inputEdt = findViewById(R.id.input_edt);
        pictureGrid = findViewById(R.id.picture_rv);
        submitBtn = findViewById(R.id.submit_btn);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        //房间ID
        roomId = getIntent().getStringExtra("roomId");
        //接收人uid
        toUid = getIntent().getStringExtra("toUid");
        //房间类型
        roomType = getIntent().getStringExtra("roomType");
    }

    @Override
    public void initView() {
        super.initView();
        // Views must be bound before the title, adapter and grid below are set up, since those
        // lines use the bound fields.
        bindViews();
        titleTv.setText("举报投诉");
        picPaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        // The adapter gets the picPaths list itself, so the picker and delete callbacks change it
        // in place and then call notifyDataSetChanged to redraw the grid.
        picAdapter = new PicAddAdapter(this, picPaths);
        picAdapter.setClickListener(picClickListener);
        pictureGrid.setAdapter(picAdapter);
    }

    private PicAddAdapter picAdapter;

    /**
     * checkbox监听，投诉项只能选一个
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking all four and then rechecking only the box that just turned on leaves at most
        // one reason checked; unchecking a box leaves all four clear.
        pornographicCb.setChecked(false);
        infoErrorCb.setChecked(false);
        kiteCb.setChecked(false);
        badAttitudeCb.setChecked(false);
        if (isChecked) {
            buttonView.setChecked(true);
        }
    }


    public void submit() {
        // Skips uploading when no picture was picked. It also skips uploading once allUploaded is
        // true, so a later submit reuses the URLs already gathered until the pictures change.
        if (picPaths == null || picPaths.isEmpty() || allUploaded) {
            postComplaint();
        } else {
            showLoadingDialog();
            // Cleared first so the size check in uploadCallback counts only this round's URLs;
            // with three paths, postComplaint runs when the third success arrives.
            uploadedUrls.clear();
            for (String path : picPaths) {
                uploader.upload(path, uploadCallback);
            }
        }
    }


    private PicAddAdapter.OnClickListener picClickListener = new PicAddAdapter.OnClickListener() {
        @Override
        public void delete(int position) {
            // Removing a picture makes earlier URLs stale, so allUploaded is cleared to force a
            // fresh upload on the next submit.
            picPaths.remove(position);
            allUploaded = false;
            picAdapter.notifyDataSetChanged();
        }

        @Override
        public void add() {
            // Opens the multi-select picker; the chosen pictures come back through
            // multiSelectCallback.
            PicAndVideoUtils.getInstatce().customMultiSelectPic(ComplainActivity.this, 3, multiSelectCallback);
        }
    };
    private PicAndVideoUtils.MultiCallBack multiSelectCallback = new PicAndVideoUtils.MultiCallBack() {
        @Override
        public void callBack(MediaResult result) {
            for (MediaBean item : result.getResult()) {
                // Each chosen item adds its small thumbnail path, appended after the pictures
                // already in the list rather than replacing them.
                picPaths.add(item.getThumbnailSmallPath());
            }
            allUploaded = false;
            picAdapter.notifyDataSetChanged();
        }
    };

    private OssUploadCallback uploadCallback = new OssUploadCallback() {
        @Override
        public void onSuccess(Object o, Object o1, String url) {
            // Turns the upload result into the image URL kept for the images parameter.
            String oss_ret = uploader.getImageUrl(url);
            uploadedUrls.add(oss_ret);
            // 全部图片上传完成后再提交
            if (uploadedUrls.size() == picPaths.size()) {
                allUploaded = true;
                postComplaint();
            }
        }

        @Override
        public void onFailure(Object o, ClientException e, ServiceException e1) {
            // Only the dialog is hidden; allUploaded stays false, so the next submit clears
            // uploadedUrls and uploads every picture again.
            hideLoadingDialog();
        }
    };


    /**
     * 投诉举报
     */
    private void postComplaint() {

        // Shown here as well because submit may call this directly, without the upload step that
        // showed the dialog.
        showLoadingDialog();
        HttpClient.getInstance().request(new HttpCallback() {

            @Override
            public void onSuccess(Object data) {
                hideLoadingDialog();
                JsonParser jsonParser = new JsonParser();
                BaseBean bean = jsonParser.fromJson(data.toString(), BaseBean.class);
                // "0" is the success code: the page closes. Any other code shows the server
                // message.
                if ("0".equals(bean.getCode())) {
                    Toast.makeText(ComplainActivity.this, "投诉成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ComplainActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Object error_msg) {
                // A failed request only hides the dialog, leaving the form as entered so it can be
                // submitted again.
                hideLoadingDialog();
            }
        }, "post", buildComplaintParams(), "api/Room.Live/complain");
    }

    /**
     * 投诉举报参数
     */
    private HashMap<String, String> buildComplaintParams() {
        // Boxes are read in this order and the last checked one wins, though onCheckedChanged
        // keeps at most one checked; with none checked, complaintType keeps its previous value,
        // which starts empty.
        if (pornographicCb.isChecked()) {
            complaintType = pornographicCb.getText().toString();
        }
        if (infoErrorCb.isChecked()) {
            complaintType = infoErrorCb.getText().toString();
        }
        if (kiteCb.isChecked()) {
            complaintType = kiteCb.getText().toString();
        }
        if (badAttitudeCb.isChecked()) {
            complaintType = badAttitudeCb.getText().toString();
        }
        content = inputEdt.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        //房间ID
        if (!TextUtils.isEmpty(roomId)) {
            params.put("room_id", roomId);
        }
        //房间类型
        if (!TextUtils.isEmpty(roomType)) {
            params.put("room_type", roomType);
        }
        //接收人uid
        params.put("to_uid", toUid);
        //投诉项
        params.put("title", complaintType);
        //描述
        params.put("content", content);
        //图片地址串，以逗号分隔
        params.put("images", buildImagesParam());
        return params;
    }

    private String buildImagesParam() {
        String images = "";
        if (uploadedUrls != null && !uploadedUrls.isEmpty()) {
            // Joins with commas and no trailing comma: ["a", "b", "c"] gives "a,b,c"; an empty
            // list gives an empty string.
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (i == uploadedUrls.size() - 1) {
                    images += uploadedUrls.get(i);
                } else {
                    images += uploadedUrls.get(i) + ",";
                }
            }
        }
        return images;
    }

}
