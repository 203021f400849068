/*
 * Composes a moment from text and up to nine images, uploads each picked image with OssUploader,
 * and posts the text with the comma-joined image URLs. photoItems backs a three-column grid in
 * which uploaded images come first and an add tile of item type 1 comes last. The images in
 * photoItems stay index-aligned with imageIds, so a removal at one position clears both. Tapping
 * the tile runs pickPhotos, which checks permission and opens the picker for the remaining slots.
 * multiCallBack then uploads each choice and adds it on success. onCreate must build
 * permissionUtils and uploader before the first pick.
 */
package app.social;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.fenlavo.qfhx.MediaResult;
import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.OssUploadCallback;
import cn.fenlavo.qfhx.OssUploader;
import cn.fenlavo.qfhx.JsonParser;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.moments.adapter.PhotoRvAdapter;
import com.fenlavo.majiabao.moments.bean.PhotoItemBean;
import com.fenlavo.majiabao.utils.ChargeUtils;
import cn.fenlavo.qfhx.DensityUtil;
import com.fenlavo.majiabao.utils.GridSpacingItemDecoration;
import com.fenlavo.majiabao.utils.PermissionUtils;
import com.fenlavo.majiabao.utils.PicAndVideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MomentPublishActivity extends BaseActivity {

    TextView cancelButton;
    TextView publishButton;
    TextView maxLengthView;
    RecyclerView photoRecycler;

    EditText contentEdit;

    private List<PhotoItemBean> photoItems = new ArrayList<>();
    private PhotoRvAdapter photoAdapter;
    /**
     * Mirrors imageIds.size() after every add or removal, so pickPhotos can compute the remaining
     * slots.
     */
    private int selectedCount;
    private String contentText;
    /**
     * Stays null until the first upload succeeds, which is why the other methods check it for null
     * before use.
     */
    private List<String> imageIds;
    /** Uploads started and not yet finished; they hold slots of the nine. */
    private int pendingUploads;
    private PicAndVideoUtils.MultiCallBack multiCallBack = new PicAndVideoUtils.MultiCallBack() {
        @Override
        public void callBack(MediaResult result) {
            List<MediaBean> list_src = result.getResult();
            // The whole batch is counted before any upload starts, so a second pick made while
            // these are running is offered fewer slots.
            pendingUploads += list_src.size();
            showLoadingDialog();
            // The picker's original flag chooses between the original file and the large thumbnail
            // as the upload source.
            boolean original = result.isOriginal();
            Log.d("callBack()", result.getResult().size() + "=event.getResult().size()");

            for (MediaBean mediaBean : list_src) {
                String path = original ? mediaBean.getOriginalPath() : mediaBean.getThumbnailBigPath();
                uploader.upload(path, new OssUploadCallback() {
                    @Override
                    public void onSuccess(Object request, Object result, String path) {
                        final String uploadImageUrl = uploader.getImageUrl(path);
                        pendingUploads--;
                        // The dialog is shown once per batch but hidden after each finished
                        // upload, success or failure. The list and view changes below are posted
                        // with runOnUiThread.
                        hideLoadingDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageIds == null) {
                                    imageIds = new ArrayList<>();

                                }
                                imageIds.add(uploadImageUrl);
                                selectedCount = imageIds.size();
                                PhotoItemBean photoItemBean = new PhotoItemBean();
                                photoItemBean.setImage_url(uploadImageUrl);
                                // Inserts after the uploaded images, ahead of the add tile, so
                                // the grid keeps the order of imageIds.
                                photoItems.add(imageIds.size() - 1, photoItemBean);

                                // updateMaxLength gets the trimmed text here. The check a few
                                // lines below then overrides the publish state it sets.
                                updateMaxLength(contentEdit.getText().toString().trim());
                                photoAdapter.notifyDataSetChanged();
                                // Nine images plus the add tile make ten entries; dropping the
                                // trailing tile caps the grid at nine images.
                                if (photoItems.size() == 10 && photoItems.get(photoItems.size() - 1).getItemType() == 1) {
                                    photoItems.remove(photoItems.size() - 1);
                                }

                                //内容和图片均不为空时才启用发布按钮
                                if (TextUtils.isEmpty(contentEdit.getText()) || TextUtils.isEmpty(joinImageIds())) {
                                    publishButton.setEnabled(false);
                                } else {
                                    publishButton.setEnabled(true);
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                        // A failed upload frees its slot, and nothing is added to imageIds or
                        // photoItems.
                        pendingUploads--;
                        hideLoadingDialog();
                        Toast.makeText(MomentPublishActivity.this, "上传失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

    };
    private PermissionUtils permissionUtils;
    private OssUploader uploader;

    @Override
    public int initContentView() {
        return R.layout.xinglian_edit_activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void initView() {
        super.initView();
        publishButton = findViewById(R.id.tv_release);
        maxLengthView = findViewById(R.id.tv_maxlength);
        photoRecycler = findViewById(R.id.my_photo_rv);
        contentEdit = findViewById(R.id.circle_edt);
        cancelButton = findViewById(R.id.tv_cancel);

        // contentText is still null on first layout, so the counter starts at "0".
        if (TextUtils.isEmpty(contentText)) {
            maxLengthView.setText(getString(R.string.edit_maxlength_text, "0"));
        }
        // Three columns with 10dp spacing, converted to pixels for the decoration.
        photoRecycler.setLayoutManager(new GridLayoutManager(this  , 3));
        photoAdapter = new PhotoRvAdapter(photoItems);
        photoRecycler.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(getApplicationContext() , 10f) , true));

        photoAdapter.bindToRecyclerView(photoRecycler);

        photoAdapter.setOnItemClickListener((adapter,view,position)->this.onPhotoItemClick(adapter , view , position));
        photoAdapter.setOnItemChildClickListener((adapter,view,position)->this.onPhotoChildClick(adapter , view , position));
        // The add tile is appended before any image exists, so an empty grid shows just the tile.
        addAddButton();

        contentEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateMaxLength(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void onPhotoItemClick(BaseQuickAdapter adapter , View view, int position) {
        PhotoItemBean photoItem = (PhotoItemBean) adapter.getItem(position);
        Log.d("onItemClick()", "onItemClick()=" + photoItems.size());
        // Only the add tile opens the picker; tapping an uploaded image does nothing here.
        if (1 == photoItem.getItemType()) {
            pickPhotos();
        }
    }

    private void onPhotoChildClick(BaseQuickAdapter adapter , View view, int position) {
        PhotoItemBean photoItem = (PhotoItemBean) adapter.getItem(position);
        if (photoItem.getItemType() == 0) {
            if (view.getId() == R.id.iv_select) {
                //清除UI和ID
                photoItems.remove(position);
                // Removing the same index from both lists relies on their alignment. For example,
                // deleting position 2 of four images drops the third URL from imageIds and the
                // third tile from photoItems.
                imageIds.remove(position);
                selectedCount = imageIds.size();
                adapter.notifyDataSetChanged();
                updateMaxLength(contentEdit.getText().toString().trim());
            }
            //图片不足9张且末尾没有添加按钮时，补回添加按钮
            if (photoItems.size() < 9 && photoItems.get(photoItems.size() - 1).getItemType() != 1) {
                addAddButton();
            }
        }
    }

    /**
     * Disables the publish button when both the text and the image list are empty and enables it
     * otherwise, so typing after uploads enables it again. When both are empty, the counter and
     * contentText are left unchanged.
     */
    @SuppressLint("StringFormatMatches")
    private void updateMaxLength(CharSequence s) {

        //如果所有图片均被删除，内容被删除
        if (TextUtils.isEmpty(s.toString().trim()) && (imageIds == null || imageIds.size() <= 0)) {
            publishButton.setEnabled(false);
        } else {
            publishButton.setEnabled(true);
            contentText = s.toString().trim();
            // The count uses the string as passed: raw text while typing, but trimmed text when
            // called after an upload or a removal.
            maxLengthView.setText(getString(R.string.edit_maxlength_text, s.toString().length()));
        }
    }

    private void addAddButton() {
        PhotoItemBean item = new PhotoItemBean();
        item.setItemType(1);
        // Inserting at size() puts the tile at the end, after every image.
        photoItems.add(photoItems.size(), item);
    }

    private void pickPhotos() {
        permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
            @Override
            public void success() {
                // When permission is refused, fail() does nothing and no picker opens.
                if (photoItems.size() < 10) {
                    // Asks for at most the remaining slots. For example, three uploaded images
                    // allow six more, and uploads still pending count as taken.
                    PicAndVideoUtils.getInstatce().customMultiSelectPic(MomentPublishActivity.this, 9 - selectedCount - pendingUploads, multiCallBack);
                }
            }

            @Override
            public void fail() {

            }
        });
    }


    @Override
    public void initData() {
        super.initData();
        cancelButton.setOnClickListener((view)->this.onCancelClick(view));
        publishButton.setOnClickListener((view)->this.onReleaseClick(view));

    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onReleaseClick(View view) {
        // publishMoments runs only when isFastClick returns true.
        if (ChargeUtils.isFastClick()) {
            publishMoments();
        }
    }

    private void publishMoments() {
        //内容和图片都为空时不允许发布
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && TextUtils.isEmpty(joinImageIds())) {
            Toast.makeText(getApplication(), "内容不允许为空", Toast.LENGTH_LONG).show();

        } else {
            HttpClient.getInstance().request(new HttpCallback() {
                @Override
                public void onFail(Object error) {
                    // A failed request is only logged; the screen stays open with its content.
                    Log.d("onFail()", "fail=" + error.toString());
                }

                @Override
                public void onSuccess(Object result) {
                    JsonParser gson = new JsonParser();
                    BaseBean bean = gson.fromJson((String) result, BaseBean.class);

                    Log.d("success()", "success=" + result.toString());
                    // On code "0" the string event "event_list_comments" goes out on the default
                    // EventBus before the screen closes. Any other code leaves the screen as it
                    // is.
                    if ("0".equals(bean.getCode())) {
                        EventBus.getDefault().post("event_list_comments");

                        finish();
                    }

                }
            }, "post", buildPublishParams(), "api/Third.Moments/addMoments");
        }
    }

    private HashMap<String, String> buildPublishParams() {
        HashMap<String, String> param = new HashMap<>();
        // The content is sent untrimmed, while the publish checks look at text emptiness.
        param.put("content", contentEdit.getText().toString());
        param.put("imgs", joinImageIds());
        return param;
    }

    /**
     * Builds the URLs with commas only between them, for example ["a","b","c"] gives "a,b,c". A
     * null or empty list gives "", which the publish checks treat as no images.
     */
    private String joinImageIds() {

        String ids = "";
        if (imageIds != null && !imageIds.isEmpty()) {
            for (int i = 0; i < imageIds.size(); i++) {

                if (i == imageIds.size() - 1) {
                    ids += imageIds.get(i);

                } else {
                    ids += (imageIds.get(i) + ",");
                }
            }

        }

        Log.d("getImgIds()", "ids=" + ids);

        return ids;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionUtils = new PermissionUtils(this);
        uploader = new OssUploader();
    }
}
