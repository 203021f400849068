/*
 * Shows one moment passed in through the "Moments" intent extra: the author's avatar, name, time
 * and text, a three-column image grid, the comment list and a like toggle, plus an input for
 * posting a comment. Every action goes out through HttpClient as a POST keyed by the moment id,
 * and its callback updates the screen or shows a toast. initView fills momentsId and the views,
 * and initData then attaches the text watcher to commentInput, so it needs initView to have run
 * first. The isLoved flag chooses between addLove and cancelLove, and only their success callbacks
 * flip it.
 */
package app.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.ComplainActivity;
import app.ui.ActionSheetDialog;

import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import com.bumptech.glide.Glide;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.moments.adapter.ImageAdapter;
import com.fenlavo.majiabao.moments.adapter.MjCommentAdapter;
import com.fenlavo.majiabao.moments.bean.CountBean;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentDetailActivity extends BaseActivity {
    private ImageView backImage, reportImage, sendImage;
    private TextView titleText, nameText, timeText, contentText, followText, commentsText;
    private ActionSheetDialog actionMenu;
    private RecyclerView imageRecycler;
    private MjCommentAdapter commentAdapter;
    private EditText commentInput;

    @Override
    public int initContentView() {
        return R.layout.activity_moments;
    }

    /**
     * Swaps the send icon on each edit. Any non-empty text, even spaces alone, shows the blue icon
     * and makes the button clickable, while empty text shows the other icon and turns clicks off.
     * Spaces count as non-empty here, but buildCommentParams trims them before sending.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                sendImage.setImageResource(R.mipmap.friend_chat_send_blue);
                sendImage.setClickable(true);
            } else {
                sendImage.setImageResource(R.mipmap.paper_airplane);
                sendImage.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void initData() {
        super.initData();
        // Uses commentInput, which initView binds. The watcher reacts only to edits made after it
        // is attached.
        commentInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void layoutBefore() {
        super.layoutBefore();
        // ADJUST_PAN pans the window, so the focused comment input stays above the soft keyboard
        // without the layout being resized.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void initView() {
        super.initView();
        actionMenu = new ActionSheetDialog(this);
        // The caller must put the moment in as a Serializable under "Moments". Without it this
        // returns null and the next line throws.
        MomentsListBean.ListBean moments = (MomentsListBean.ListBean) getIntent().getSerializableExtra("Moments");

        // buildCommentParams reads this field, so comments are sent for the moment shown here.
        momentsId = moments.getId();
        imageRecycler = (RecyclerView) findViewById(R.id.image_rv);
        backImage = (ImageView) findViewById(R.id.back_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.tv_content);
        timeText = (TextView) findViewById(R.id.tv_time);
        sendImage = (ImageView) findViewById(R.id.iv_send);
        titleText = (TextView) findViewById(R.id.title_tv);
        commentInput = (EditText) findViewById(R.id.et_input_content);
        commentsText = (TextView) findViewById(R.id.tv_comments);
        followText = (TextView) findViewById(R.id.tv_follow);
        reportImage = (ImageView) findViewById(R.id.tv_report);

        titleText.setText("动态详情");
        timeText.setText(moments.getCreate_at());
        nameText.setText(moments.getNickname());
        contentText.setText(moments.getContent());
        commentsText.setText("评论");

        Glide.with(this).load(moments.getAvatar()).into((ImageView) findViewById(R.id.iv_head));
        // Is_love "0" means not yet liked: show the unliked icon and label and keep isLoved true.
        // Any other value shows the liked icon with the count and sets isLoved false, so the first
        // tap cancels.
        if(moments.getIs_love().equals("0")){
            Drawable moment_cp_drawable = getResources().getDrawable(R.mipmap.caise_follow_n);
            followText.setCompoundDrawablesWithIntrinsicBounds(moment_cp_drawable, null, null, null);
            followText.setCompoundDrawablePadding(2);
            followText.setText("赞");
        }else{
            Drawable moment_cp_drawable = getResources().getDrawable(R.mipmap.caise_follow_p);
            followText.setCompoundDrawablesWithIntrinsicBounds(moment_cp_drawable, null, null, null);
            followText.setCompoundDrawablePadding(2);
            followText.setText(moments.getLove_count());
            isLoved = false;
        }

        ImageAdapter adapter = new ImageAdapter();
        // Three columns: five images, for example, fill one full row and two cells of a second.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        imageRecycler.setLayoutManager(gridLayoutManager);
        adapter.bindToRecyclerView(imageRecycler);
        imageRecycler.setAdapter(adapter);
        adapter.setNewData(moments.getImgs());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Passes the tapped position along with the whole list, so the preview can open on
                // that image.
                openImagePreview(i, moments.getImgs());
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isLoved true sends a like and false sends a cancel. The flag changes only in the
                // success callbacks, so a failed request leaves it as it was and the next tap
                // tries the same action again.
                if(isLoved){
                    addLove(moments.getId());
                }else{
                    cancelLove(moments.getId());
                }
            }
        });
        // setOnClickListener also makes the view clickable, so the send button takes taps before
        // the first text change.
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the keyboard first, then posts whatever the input holds.
                InputMethodManager imm = (InputMethodManager) MomentDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(arg0.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }
                submitComment();
            }
        });

        reportImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored uid defaults to "" when none is saved. TextUtils.equals also accepts
                // null on either side.
                String uid = UserPrefs.getInstance().getString("user_uid", "");
                // own moments can be deleted, others' can be reported
                if (TextUtils.equals(uid, moments.getUid())) {
                    // Own moment: the menu item deletes it and closes the menu. Anyone else's: the
                    // item opens ComplainActivity with the author's uid as "toUid".
                    actionMenu.addItem("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteMoments(moments.getId());
                            actionMenu.dismiss();
                        }
                    });
                }else{
                    actionMenu.addItem("举报", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MomentDetailActivity.this, ComplainActivity.class);

                            intent.putExtra("toUid", moments.getUid());
                            startActivity(intent);
                            actionMenu.dismiss();
                        }
                    });
                }
            }
        });

        // Comments come from the bean that was passed in. None are fetched from the server here.
        setupComments(moments);
    }

    /**
     * Posts moments_id. Code "0" means success: it shows a toast and closes the screen. Any other
     * code shows the server's msg. A network failure does nothing visible.
     */
    private void deleteMoments(String id) {
        HashMap paramMap = new HashMap();
        paramMap.put("moments_id", id);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                BaseBean sucess = new JsonParser().fromJson(data.toString(), BaseBean.class);
                if ("0".equals(sucess.getCode())) {
                    Toast.makeText(MomentDetailActivity.this.getApplication(),"删除成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(MomentDetailActivity.this.getApplication(),sucess.getMsg(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(Object error) {

            }
        };
        HttpClient.getInstance().request(callback, "post", paramMap, "api/Third.Moments/delMoments");
    }

    private void openImagePreview(int i, List<String> imgs) {
        // Copies the images into an ArrayList because the intent extra takes that type.
        Intent photoPreviewIntent = new Intent(this, PhotoPreviewActivity.class);
        ArrayList<String> arrayList = new ArrayList<>();
        for(int j=0;j<imgs.size();j++){
            arrayList.add(imgs.get(j));
        }
        // "photo_urls" and "position" are the keys the preview screen is given. Renaming either
        // here breaks the hand-off.
        photoPreviewIntent.putParcelableArrayListExtra("photo_urls", (ArrayList) arrayList);
        photoPreviewIntent.putExtra("position", i);
        startActivity(photoPreviewIntent);

    }

    /**
     * Stays "" until initView sets it from the passed moment.
     */
    private String momentsId = "";

    private void setupComments(MomentsListBean.ListBean moments) {
        RecyclerView commentsRecycler = (RecyclerView) findViewById(R.id.comments_rv);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new MjCommentAdapter();
        commentsRecycler.setAdapter(commentAdapter);

        commentAdapter.setNewData(moments.getComment());
    }

    // true while the next tap on the like button sends a like
    private boolean isLoved = true;

    /**
     * Posts a cancel for the moment. isLoved becomes true on any response that reaches onSuccess,
     * before the code is checked, but the icon and label reset only when the code is "0".
     */
    private void cancelLove(String id) {
        HashMap paramMap = new HashMap();
        paramMap.put("moments_id", id);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                isLoved = true;

                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                // The TypeToken keeps the generic CountBean type, so getData() is typed. The data
                // is cast to String, so the callback has to deliver text.
                BaseBean<CountBean> bean = jsonParser.fromJson((String) data, type);
                if(bean.getCode().equals("0")){
                    Drawable moment_cp_drawable = getResources().getDrawable(R.mipmap.caise_follow_n);
                    followText.setCompoundDrawablesWithIntrinsicBounds(moment_cp_drawable, null, null, null);
                    followText.setCompoundDrawablePadding(2);
                    followText.setText("赞");
                }
            }

            @Override
            public void onFail(Object error) {

            }
        };
        HttpClient.getInstance().request(callback, "post", paramMap, "api/Third.Moments/cancellove");
    }

    /**
     * Mirror of cancelLove: a successful response sets isLoved false, and code "0" shows the liked
     * icon with the new count.
     */
    private void addLove(String id) {
        HashMap paramMap = new HashMap();
        paramMap.put("moments_id", id);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                isLoved = false;
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<CountBean>>() {
                }.getType();
                BaseBean<CountBean> bean = jsonParser.fromJson((String) data, type);
                if(bean.getCode().equals("0")){
                    Drawable moment_cp_drawable = getResources().getDrawable(R.mipmap.caise_follow_p);
                    followText.setCompoundDrawablesWithIntrinsicBounds(moment_cp_drawable, null, null, null);
                    followText.setCompoundDrawablePadding(2);
                    // Shows the count the server returned, not a local value plus one.
                    followText.setText(bean.getData().getLove_count());
                }
            }

            @Override
            public void onFail(Object error) {

            }
        };
        HttpClient.getInstance().request(callback, "post", paramMap, "api/Third.Moments/love");
    }

    /**
     * On success it clears the input, which also makes the watcher turn the send button off, and
     * shows a toast. The new comment is not added to commentAdapter. A failure does nothing
     * visible.
     */
    private void submitComment() {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                commentInput.setText("");
                Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Object error) {

            }
        };

        HttpClient.getInstance().request(callback, "post", buildCommentParams(), "api/Third.Moments/addComment");
    }

    /**
     * Builds the body from momentsId and the trimmed input. For example, "  hi " is sent as "hi".
     */
    private HashMap<String, String> buildCommentParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("moments_id", momentsId);
        params.put("content", commentInput.getText().toString().trim());

        return params;
    }
}
