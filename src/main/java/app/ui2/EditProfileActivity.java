/*
 * Lets the user change their nickname and avatar, starting from the values passed in intent
 * extras. Saving posts the trimmed nickname to the user-info update endpoint and closes the screen
 * only when the server replies with code "0". Changing the avatar is a chain of steps: storage
 * permission, then picking and cropping an image, which is shown at once from its local path. That
 * image is then uploaded, and the URL built from the upload's file name is posted to the same
 * update endpoint under the "avatar" key. A failure at any network step shows a toast.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.RoundedImageView;

import cn.fenlavo.qfhx.PicCropResult;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.OssUploadCallback;
import cn.fenlavo.qfhx.OssUploader;
import cn.fenlavo.qfhx.JsonParser;
import com.bumptech.glide.Glide;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.utils.PermissionUtils;
import com.fenlavo.majiabao.utils.PicAndVideoUtils;
import com.fenlavo.majiabao.utils.SystemUtils;

import java.util.HashMap;

/**
 * 编辑个人信息activity
 */
public class EditProfileActivity extends BaseActivity {

    ImageView backButton;
    RelativeLayout avatarContainer;
    RoundedImageView avatarView;
    EditText nickNameInput;
    TextView saveButton;

    /**
     * Both crop sides are set from the display width in onCreate, so the picker crops a square as
     * wide as the screen.
     */
    private int screenWidth;
    private int cropSize;
    private float cropX, cropY;
    /**
     * Starts as the avatar URL from the intent; after a crop it holds the local path of the
     * cropped file instead.
     */
    private String avatarUrl;
    private String nickName;

    private OssUploader ossUploader;
    private PermissionUtils permissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionUtils = new PermissionUtils(this);
        screenWidth = SystemUtils.getDisplayWidth(this);
        // For a display 1080 wide, cropX and cropY both become 1080 and are passed to
        // openAndCropByCustomXY as its X and Y.
        cropSize = screenWidth;
        cropX = cropSize;
        cropY = cropSize;
        ossUploader = new OssUploader();
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        nickName = getIntent().getStringExtra("exmine_nick_name");
        avatarUrl = getIntent().getStringExtra("exmine_user_avator");
    }

    @Override
    public int initContentView() {
        return R.layout.edit_profile_activity;
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        avatarContainer = (RelativeLayout) findViewById(R.id.rl_head_contain);
        avatarView = (RoundedImageView) findViewById(R.id.head_img);
        nickNameInput = (EditText) findViewById(R.id.et_nick_name);
        saveButton = (TextView) findViewById(R.id.btn_save);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after storage permission is granted; if it is refused,
                // nothing happens and no message is shown.
                permissionUtils.applyStoragePermission(new PermissionUtils.PermissionCallBack() {
                    @Override
                    public void success() {
                        pickAvatar();
                    }

                    @Override
                    public void fail() {
                    }
                });
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only names count as empty, and the same trimmed text is what gets
                // sent, so "  abc " is saved as "abc".
                if (TextUtils.isEmpty(nickNameInput.getText().toString().trim())) {
                    Toast.makeText(EditProfileActivity.this, "昵称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> parmas = new HashMap<>();
                    parmas.put("nickname", nickNameInput.getText().toString().trim());
                    HttpClient.getInstance().request(new HttpCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            JsonParser parser = new JsonParser();
                            BaseBean baseBean = parser.fromJson(object.toString(), BaseBean.class);
                            // Only code "0" means success. Any other code keeps the screen open
                            // and shows the server's message, so the user can edit and save again.
                            if("0".equals(baseBean.getCode())) {
                                finish();
                            } else {
                                Toast.makeText(EditProfileActivity.this, baseBean.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFail(Object object) {
                            Toast.makeText(EditProfileActivity.this, "保存失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                    }, "post", parmas, "api/User.Info/update");
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        bindViews();
        // Shows the starting avatar and nickname read in getBundleData, and puts the cursor after
        // the last character so typing appends.
        Glide.with(this).load(avatarUrl).into(avatarView);
        nickNameInput.setText(nickName);
        nickNameInput.setSelection(nickNameInput.getText().length());
    }

    /**
     * Last step of the avatar chain, which posts the uploaded image's URL as the avatar field.
     * Success is silent; only a non-zero code or a failed request produces a toast.
     */
    private void updateAvatar(String url) {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("avatar", url);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                JsonParser parser = new JsonParser();
                BaseBean baseBean = parser.fromJson(object.toString(), BaseBean.class);
                if (!"0".equals(baseBean.getCode())) {
                    Toast.makeText(EditProfileActivity.this, baseBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(Object object) {
                Toast.makeText(EditProfileActivity.this, "头像保存失败，请重试！", Toast.LENGTH_LONG).show();
            }
        }, "post", parmas, "api/User.Info/update");
    }

    /**
     * 裁剪后的图片上传到oss，成功后更新头像地址
     *
     * @param tempPath 裁剪后的图片路径
     */
    private void uploadAvatar(final String tempPath) {
        ossUploader.upload(tempPath, new OssUploadCallback() {
            @Override
            public void onSuccess(Object request, Object result, String fileName) {
                // The upload callback gives a file name, not a full address; the uploader turns it
                // into the image URL that is sent to the server.
                String url = ossUploader.getImageUrl(fileName);
                updateAvatar(url);
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                Toast.makeText(EditProfileActivity.this, "头像上传失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void pickAvatar() {
        PicAndVideoUtils.getInstatce().openAndCropByCustomXY(this, new PicAndVideoUtils.SingleCallBack() {
            // Left empty, because the cropped result arrives through crop instead.
            @Override
            public void callBack(PicCropResult result) {
            }

            @Override
            public void crop(Object object) {
                // The cropped file path replaces avatarUrl, so the new image is previewed at once,
                // before the upload finishes and even if it fails.
                avatarUrl = object.toString();
                Glide.with(EditProfileActivity.this).load(avatarUrl).into(avatarView);
                uploadAvatar(avatarUrl);
            }

        }, cropX, cropY);
    }
}
