/*
 * Runs a one-to-one customer-service chat between the signed-in user (myUid) and one peer
 * (targetUid, from the "toUid" extra). getBundleData reads the extras, initView binds views, reads
 * user prefs, may register the WebSocket and builds the adapter, and initData then sends a read
 * receipt and requests the first history page. History pages arrive over HTTP and are inserted at
 * the head of the shared messages list, with requestId as the paging cursor; live text messages
 * arrive as EventBus events in chatMessage and are appended at the tail. sendText never adds to
 * the list itself, so messages only gains entries through prependHistory and appendMessage. The
 * HTTP callbacks use views and the adapter, so initView has to have run before any response comes
 * back.
 */
package chat;

import app.base.BaseLoadingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.JsonParser;
import cn.fenlavo.qfhx.MediaResult;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.google.gson.reflect.TypeToken;
import cn.fenlavo.qfhx.UserPrefs;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.base.BaseActivity;
import com.fenlavo.majiabao.base.BaseBean;
import com.fenlavo.majiabao.base.BaseListBean;
import com.fenlavo.majiabao.chat.adapter.FriendChatRvNewAdapter;
import com.fenlavo.majiabao.chat.bean.MyCustomeChatBean;
import com.fenlavo.majiabao.chat.bean.UserInfoBean;
import com.fenlavo.majiabao.socket.RxWebSocketUtils;
import com.fenlavo.majiabao.socket.bean.MessageSocketBean;
import com.fenlavo.majiabao.socket.bean.SocketBaseBean;
import com.fenlavo.majiabao.socket.bean.UnReadMsgUpdateEvent;
import com.fenlavo.majiabao.socket.bean.UserBaseBean;
import com.fenlavo.majiabao.utils.AndroidBug5497Workaround;
import com.fenlavo.majiabao.utils.PermissionUtils;
import com.fenlavo.majiabao.utils.PicAndVideoUtils;
import com.fenlavo.majiabao.utils.SoftKeyBoardListener;
import com.fenlavo.majiabao.utils.SystemUtils;
import com.fenlavo.majiabao.utils.WeakHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that messages posted to handler are delivered to handleMsg.
 */
public class ServiceChatActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {

    RecyclerView messageRecyclerView;
    EditText inputEditText;
    ImageView sendButton;
    ImageView backButton;
    SmartRefreshLayout refreshLayout;
    LinearLayout rootLayout;
    TextView titleText;
    RelativeLayout middleLayout;
    /**
     * Built in setupAdapter over the messages list; every change to messages here is followed by
     * notifyDataSetChanged.
     */
    FriendChatRvNewAdapter chatAdapter;
    /**
     * Holds the trimmed input that onClick sets just before calling sendText.
     */
    String pendingMessage;
    /**
     * Read from UserPrefs "user_uid" in initView, defaulting to ""; chatMessage and prependHistory
     * compare sender uids against it.
     */
    String myUid;
    /**
     * Set by chatMessage right before appendMessage reads it to pick the row type.
     */
    boolean isSelfMessage;
    /**
     * The value "2" selects item types 24/34 for messages; any other value selects 23/33.
     */
    private String userType;
    /**
     * This is the paging cursor sent as _request_id. It is empty until the first history page
     * sets it.
     */
    private String requestId = "";
    /**
     * Sent as the _rows parameter of each history request.
     */
    private String pageSize = "20";
    /**
     * Shared by loadMessages, appendMessage and sendText.
     */
    JsonParser jsonParser = new JsonParser();
    /**
     * Overwritten in getBundleData with the "toUid" extra; it is sent as to_uid in all three HTTP
     * requests and is the peer side of chatMessage's filter.
     */
    String targetUid = "";
    /**
     * 当前会话对方的 UID
     */
    public static String currentChatUid;
    /** 不为空时在 initView 中发送未读数更新事件 */
    private String unreadMsgId;
    /**
     * Backing list for the adapter, oldest first: history pages go in at index 0 and live messages
     * go on the end.
     */
    List<MyCustomeChatBean> messages = new ArrayList<>();
    /**
     * Starts at 0 and is set to 1 by pull-to-refresh, after which nothing resets it. While it is
     * 1, finishRefresh closes the refresh header and prependHistory keeps the view on the
     * previously top item.
     */
    int pageIndex = 0;
    /**
     * Defaults to "1" and is replaced from UserPrefs in initView; initData loads history only when
     * it equals "1".
     */
    String gender = "1";
    /**
     * When true, updateInputState locks the input; chatMessage clears it on any message from the
     * peer.
     */
    boolean isWaitingReply = false;
    /**
     * True between onResume and onPause.
     */
    boolean isResumed = false;
    /**
     * Holds the activity weakly and dispatches to handleMsg; chatMessage uses it to post what=1
     * with a 2000 ms delay.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Kept current by the listener that setupKeyboardListener installs.
     */
    boolean keyboardShown = false;
    /** 媒体选择结果回调 */
    PicAndVideoUtils.MultiCallBack multiCallBack = new PicAndVideoUtils.MultiCallBack() {
        @Override
        public void callBack(MediaResult result) {
            // For each picked item, isOriginal chooses between the original file path and the
            // large thumbnail path.
            for (MediaBean bean : result.getResult()) {
                if (result.isOriginal()) {
                    bean.getOriginalPath();
                    continue;
                }
                bean.getThumbnailBigPath();
            }
        }
    };
    /** 为 true 时注册/注销 WebSocket（由推送启动时，extra "isStartByPush"）**/
    private boolean socketEnabled;
    @Override
    public int initContentView()
    {
        // Layout inflated as this screen's content; bindViews looks its ids up.
        return R.layout.custome_mj_activity;
    }

    @Override
    public void layoutBefore() {
        super.layoutBefore();
        // Lets the window pan instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** 绑定布局控件 */
    private void bindViews() {
        // The ids must exist in the layout from initContentView; a missing id yields null and the
        // later casts and listener calls would fail.
        rootLayout = (LinearLayout) findViewById(R.id.ll);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title_name);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        messageRecyclerView = (RecyclerView) findViewById(R.id.friend_chat_rv);
        middleLayout = (RelativeLayout) findViewById(R.id.rl_middle);
        inputEditText = (EditText) findViewById(R.id.et_input_content);
        sendButton = (ImageView) findViewById(R.id.iv_send);
    }

    @Override
    public void initData()
    {
        super.initData();
        // Both loadUserInfo and loadMessages hide the loading dialog, so whichever response comes
        // first dismisses it.
        loadUserInfo();
        // Tells the server over the socket that the peer's messages have been read as the chat
        // opens.
        sendReadReceipt(targetUid);
        // Keeps the keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setupKeyboardListener();
        // Only this branch shows the loading dialog and fetches the first history page, using the
        // empty requestId cursor.
        if (gender.equals("1")) {
            showLoadingDialog();
            loadMessages();
        }
        // Posted every time, so other screens can recount unread messages for this peer.
        postUnreadUpdate();
    }

    /**
     * 加载对方用户信息
     */
    private void loadUserInfo() {
        // Posts to_uid to api/User.Info/getInfo. Both callbacks hide the loading dialog, and
        // onSuccess expects the response body as a String.
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Object object) {
                hideLoadingDialog();
                JsonParser jsonParser = new JsonParser();
                Type type = new TypeToken<BaseBean<UserInfoBean>>() {}.getType();
                BaseBean<UserInfoBean> userInfobeam = jsonParser.fromJson((String) object, type);
                // Code "0" means success here, as in every other request this class makes.
                if ("0".equals(userInfobeam.getCode())) {
                    UserInfoBean userInfoBean = userInfobeam.getData();
                }
            }
        }, "post", buildUidParams(), "api/User.Info/getInfo");
    }

    /** 构建用户信息请求参数 */
    private HashMap<String, String> buildUidParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", targetUid);
        return map;
    }

    @Override
    public void initStart()
    {
        super.initStart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets is_guide_home_novice to true here, and onPause sets it back to false, so the preference
     * is true only while this chat is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        JsonParser jsonParser = new JsonParser();
        isResumed = true;
        AppPreferences.getInstance().putBoolean("is_guide_home_novice", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        AppPreferences.getInstance().putBoolean("is_guide_home_novice", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** 设置键盘显示/隐藏监听，更新 keyboardShown 标志 */
    private void setupKeyboardListener() {
        // Each show or hide notification overwrites keyboardShown; the reported height is not
        // kept.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                keyboardShown = true;
            }

            @Override
            public void keyBoardHide(int height) {
                keyboardShown = false;
            }
        });
    }


    /** 根据 isWaitingReply 状态更新输入框和发送按钮的可用性 */
    private void updateInputState() {
        // Locking turns off focus, clicks and touch focus together, so the field cannot be typed
        // in. Unlocking restores all three plus the hint from resources, and sendButton follows
        // the same state.
        if (isWaitingReply) {
            inputEditText.setFocusable(false);
            inputEditText.setClickable(false);
            inputEditText.setFocusableInTouchMode(false);
            inputEditText.setHint("等待男方回复消息...");
            sendButton.setClickable(false);
        } else {
            inputEditText.setHint(getResources().getString(R.string.et_input_content_hint_text));
            inputEditText.setFocusable(true);
            inputEditText.setClickable(true);
            inputEditText.setFocusableInTouchMode(true);
            sendButton.setClickable(true);
        }
    }

    /** 发送未读数更新事件 */
    private void postUnreadUpdate() {
        // The event carries no fields; subscribers must work out the new counts themselves.
        UnReadMsgUpdateEvent event = new UnReadMsgUpdateEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * 接收来自 WebSocket 的消息事件（EventBus 回调）
     * 【作用】过滤出属于当前会话（myUid <-> targetUid）的消息，区分自己发出的和对方发来的，
     *         文本消息追加到列表，最终刷新列表。
     * @param messageSocketBeanSocketBaseBean 接收到的消息基类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatMessage(SocketBaseBean<MessageSocketBean> messageSocketBeanSocketBaseBean) {

        // Runs on the main thread because of ThreadMode.MAIN, so it can touch views directly.
        MessageSocketBean messageSocketBean = messageSocketBeanSocketBaseBean.getData();
        String _request_id = messageSocketBeanSocketBaseBean.get_request_id();
        MessageSocketBean.DataBean data = messageSocketBean.getData();
        String fromUid = messageSocketBean.getFromUser().getUid();
        String type = data.getType();
        String diamond = data.getDiamond();

        // Only the sender is checked: messages sent by either myUid or targetUid pass, and all
        // other senders are dropped.
        if (!myUid.equals(fromUid) && !targetUid.equals(fromUid)) {
            return;
        }

        if (targetUid.equals(fromUid)) {
            // 来自对方的消息：发通知更新未读数、发已读回执
            postUnreadUpdate();
            sendReadReceipt(fromUid);
        }

        if (targetUid.equals(fromUid)) {
            // 来自对方的消息：解除等待回复锁定，恢复输入框
            isWaitingReply = false;
            updateInputState();
        }

        // The sender is already known to be myUid or targetUid at this point, so this flag alone
        // tells the two apart for appendMessage.
        isSelfMessage = myUid.equals(fromUid);
        if (targetUid.equals(fromUid)) {
            // Stores the peer's diamond value, as received, under "diamond_value".
            AppPreferences.getInstance().putString("diamond_value", diamond);
        } else if (userType.equals("2") && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                MyCustomeChatBean myCustomeChatBean = messages.get(i);
                myCustomeChatBean.getData().setShow_diamond("1");
            }
            // 钻石值大于 0 且尚未标记时，标记并延迟发送消息 1
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("diamond_value", "")) && Integer.parseInt(AppPreferences.getInstance().getString("diamond_value", "")) > 0 && !AppPreferences.getInstance().getBoolean("is_gift_msg_first", false)) {
                // The flag is set before the delayed post, so only the first qualifying own
                // message schedules what=1. For example, with diamond_value "5" and the flag
                // false, the flag becomes true and the next own message skips this step. initView
                // resets the flag on each open, and prependHistory can set it beforehand.
                AppPreferences.getInstance().putBoolean("is_gift_msg_first", true);
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }

        // Only text messages are appended; other types still reach the refresh below.
        if ("text".equals(type)) {
            appendMessage(messageSocketBean, _request_id);
        }

        // Also needed when nothing was appended, because the show_diamond flags may have changed.
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * 通过 WebSocket 发送已读回执
     * @param fromUid 对方用户 ID
     */
    private void sendReadReceipt(String fromUid) {
        // Builds {"type":"message.read","data":{"from_uid":fromUid}} and sends it through the
        // shared WebSocket singleton.
        JSONObject jsonObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            jsonObject.put("type", "message.read");
            dataObject.put("from_uid", fromUid);
            jsonObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if building the JSON threw, in which case the payload is only partly filled.
        RxWebSocketUtils.getInstance().sendMessageToServer(jsonObject.toString());
    }

    @Override
    public void initDestroy() {
        super.initDestroy();
    }

    /** 处理相册/相机选取媒体结果，压缩为缓存图片 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 19001 is handled; all other results pass
        // through.
        if (RESULT_OK == resultCode && 19001 == requestCode) {
            try {
                // The file comes from a static field that the gallery library sets; when it is
                // null nothing happens.
                if (RxGalleryFinalApi.fileImagePath != null) {
                    String originalPath = RxGalleryFinalApi.fileImagePath.getAbsolutePath();
                    int screenWidth = SystemUtils.getDisplayWidth(this);
                    int screenHeight = SystemUtils.getDisplayHeight(this);
                    // A millisecond timestamp gives each compressed copy its own name in the app
                    // cache directory.
                    String outputPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
                    // Compresses the image to fit the display's width and height. Any exception in
                    // this block is swallowed, so a failure leaves no output and no message.
                    PicAndVideoUtils.sizeCompress(originalPath, outputPath, screenWidth, screenHeight);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void getBundleData()
    {
        super.getBundleData();
        // Runs before initView and initData, which both depend on targetUid and socketEnabled
        // being set here.
        targetUid = getIntent().getStringExtra("toUid");
        socketEnabled = getIntent().getBooleanExtra("isStartByPush", false);
        // Publishes the open peer statically so other code can tell which chat is showing;
        // onDestroy clears it.
        currentChatUid = targetUid;
    }

    @Override
    public void initView()
    {
        super.initView();
        // Must come first, since every later step in this method uses the bound views.
        bindViews();
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        gender = UserPrefs.getInstance().getString("gender", "1");
        userType = UserPrefs.getInstance().getString("userType", "1");
        if (socketEnabled) {
            // Registers with the socket only when the chat was opened from a push; finish()
            // unregisters under the same condition.
            RxWebSocketUtils.getInstance().register(ServiceChatActivity.this);
        }
        titleText.setText("客服中心");
        myUid = UserPrefs.getInstance().getString("user_uid", "");
        // The user's own avatar, read from UserPrefs with "" as the default.
        userAvatar = UserPrefs.getInstance().getString("user_avator", "");
        bindListeners();
        // The adapter must exist before any history page or socket message arrives, because both
        // paths notify it.
        setupAdapter();
        setupRefresh();
        // Posts an extra unread event only when unreadMsgId is non-empty.
        if (!TextUtils.isEmpty(unreadMsgId)) {
            UnReadMsgUpdateEvent readEvent = new UnReadMsgUpdateEvent();
            EventBus.getDefault().post(readEvent);
        }
        // Resets the gift flag each time the chat opens, so chatMessage can schedule its delayed
        // message again.
        AppPreferences.getInstance().putBoolean("is_gift_msg_first", false);
    }

    /** 绑定控件监听器 */
    private void bindListeners() {
        // Both buttons route to onClick, which tells them apart by view id.
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        inputEditText.addTextChangedListener(inputWatcher);
    }

    /** 初始化 SmartRefreshLayout 下拉加载更多 */
    private void setupRefresh() {
        // A pull fetches the next older page with the current requestId cursor and sets pageIndex
        // to 1 for the finish and scroll logic.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                refreshMessages();
            }
        });
    }

    /**
     * 刷新消息列表（拉取更多历史消息）
     */
    private void refreshMessages() {
        loadMessages();
    }


    /**
     * 获取文本并去除首尾空格
     * @param textView 文本控件
     * @return 去除空格后的字符串
     */
    public String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }


    /**
     * 加载消息历史（分页拉取）
     */
    private void loadMessages() {
        HashMap<String, String> map = new HashMap<>();
        map.put("to_uid", targetUid);
        // On the first load requestId is still empty. Later loads pass the cursor taken from the
        // oldest loaded message.
        map.put("_request_id", requestId);
        // The page size is sent as the string "20".
        map.put("_rows", pageSize);
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail) {
                // On failure the dialog and refresh header are still cleared, and the list is left
                // unchanged.
                hideLoadingDialog();
                finishRefresh();
            }

            @Override
            public void onSuccess(Object object) {
                hideLoadingDialog();
                finishRefresh();
                Type type = new TypeToken<BaseListBean<SocketBaseBean<MyCustomeChatBean>>>() {}.getType();
                BaseListBean<SocketBaseBean<MyCustomeChatBean>> messageListBaseBean = jsonParser.fromJson((String) object, type);
                // Code "0" prepends the page, "1004" is ignored without a message, and any other
                // code shows the server's msg as a toast.
                if ("0".equals(messageListBaseBean.getCode())) {
                    List<SocketBaseBean<MyCustomeChatBean>> messageData = messageListBaseBean.getData().getList();
                    prependHistory(messageData);
                } else if ("1004".equals(messageListBaseBean.getCode())) {
                } else {
                    Toast.makeText(getApplicationContext(), messageListBaseBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, "post", map, "api/Room.message/lists");
    }

    /** 完成下拉刷新状态 */
    private void finishRefresh() {
        // The first load runs with pageIndex 0 and has no header to close; after a pull, the
        // header is closed with a 1000 ms delay.
        if (1 == pageIndex) {
            refreshLayout.finishRefresh(1000);
        }
    }

    /**
     * 将历史消息列表插入到消息列表头部，并刷新 RecyclerView
     */
    private void prependHistory(List<SocketBaseBean<MyCustomeChatBean>> messages) {
        // The parameter shadows the messages field, so the field is reached through this.messages
        // below.
        List<MyCustomeChatBean> list = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // Every positive diamond in the page is stored, so the last positive one in page order
            // wins. Integer.parseInt throws on text that is not numeric.
            if ((!TextUtils.isEmpty(messages.get(i).getData().getData().getDiamond())) && (Integer.parseInt(messages.get(i).getData().getData().getDiamond())) > 0) {
                AppPreferences.getInstance().putString("diamond_value", messages.get(i).getData().getData().getDiamond());
            }
            // Once a positive diamond_value is stored, any message in the page sent by the current
            // user sets is_gift_msg_first. chatMessage then skips its delayed post.
            if ((!TextUtils.isEmpty(AppPreferences.getInstance().getString("diamond_value", ""))) && (Integer.parseInt(AppPreferences.getInstance().getString("diamond_value", ""))) > 0 && messages.get(i).getData().getFromUser().getUid().equals(UserPrefs.getInstance().getString("user_uid", ""))) {
                AppPreferences.getInstance().putBoolean("is_gift_msg_first", true);
            }
            SocketBaseBean<MyCustomeChatBean> socketBaseBean = messages.get(i);
            UserBaseBean fromUser = socketBaseBean.getData().getFromUser();
            String fromUid = fromUser.getUid();
            String fromAvatar = fromUser.getAvatar();
             String  showDiamond = socketBaseBean.getData().getData().getShow_diamond();
             String   type = socketBaseBean.getData().getData().getType();
            MyCustomeChatBean entity = socketBaseBean.getData();
                    // Mapping for text messages: own messages get 24 when userType is "2" and 23
                    // otherwise, and the peer's get 34 or 33. Other types keep the item type they
                    // came with.
                    if (myUid.equals(fromUid)) {
                        if ("text".equals(type)) {
                            if (userType.equals("2")  ) {
                                entity.setItemType(24);

                            } else {
                                entity.setItemType(23);
                            }
                        }
                    } else {
                        if ("text".equals(type)) {
                            if (userType.equals("2")  ) {
                                entity.setItemType(34);

                            } else {
                                entity.setItemType(33);
                            }
                        }
                    }
                    // The first entry's request id becomes the cursor for the next older page.
                    if (i == 0) {
                        requestId = socketBaseBean.get_request_id();
                    }
                    // Long.parseLong throws NumberFormatException if the last entry's create_at is
                    // not a decimal number.
                    if (i == messages.size() - 1) {
                        String createTime = messages.get(i).getData().getData().getCreate_at();
                        long createTimeMillis = System.currentTimeMillis();
                        createTimeMillis = Long.valueOf(Long.parseLong(createTime));
                    }


                // Copies the wrapper's request id onto the entity, which is the object the adapter
                // shows.
                entity.set_request_id(socketBaseBean.get_request_id());
            list.add(entity);
        }
        // Inserting the whole page at index 0 keeps the page's own order ahead of what was already
        // loaded.
        this.messages.addAll(0, list);
        // After a pull, scrolling to list.size() keeps the previous top item in view; for example,
        // 20 new rows move it to position 20. The first load scrolls to the newest item instead.
        if (1 == pageIndex) {
            messageRecyclerView.scrollToPosition(list.size());
        } else {
            messageRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /** 初始化消息列表 RecyclerView + FriendChatRvNewAdapter，设置子控件点击监听 */
    private void setupAdapter() {
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the field list, and all updates go through that same list.
        chatAdapter = new FriendChatRvNewAdapter(messages, this);
        messageRecyclerView.setAdapter(chatAdapter);
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the tapped entry in messages by adapter position.
                MyCustomeChatBean chatBean = messages.get(position);
                chatBean.getFromUser();
                chatBean.getData();
            }
        });
    }

    @Override
    public void handleMsg(Message msg)
    {
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_send) {
            // Blank or whitespace-only input shows a toast and sends nothing.
            if (TextUtils.isEmpty(getTrimmedText(inputEditText))) {
                Toast.makeText(ServiceChatActivity.this, "输入不能为空", Toast.LENGTH_LONG).show();
                return;
            }
            pendingMessage = getTrimmedText(inputEditText);
            sendText();
            // The field is cleared before the request finishes; sendText's onFail puts the text
            // back.
            inputEditText.setText("");
        } else if (id == R.id.iv_back) {
            // Calls exitChat, which runs finish() and its socket cleanup.
            exitChat();
        }
    }



    /** 退出聊天页面 */
    private void exitChat() {
        // Goes through the overridden finish(), so a push-started chat also unregisters and
        // returns to BaseLoadingActivity.
        finish();
    }

    /**
     * 显示输入框
     */
    private void showInputBox()
    {
        // Called after a successful send.
        inputEditText.setVisibility(View.VISIBLE);
    }

    /**
     * 将一条消息追加到消息列表尾部
     * 【作用】把 socket 收到的文本消息构造成 MyCustomeChatBean 并添加到列表，
     *         然后刷新 RecyclerView 和滚动到最后一条。
     * 【上下文】被 chatMessage() 调用。
     * @param messageSocketBean 消息数据
     * @param requestId          消息唯一 ID
     */
    private void appendMessage(MessageSocketBean messageSocketBean, String requestId) {

        jsonParser.toJson(messageSocketBean);
        MessageSocketBean.DataBean data = messageSocketBean.getData();
        String type = data.getType();

        // 构造单条记录对象，保持与 prependHistory 一致的数据结构
        MyCustomeChatBean messageBean = new MyCustomeChatBean<>();
        // Copies both users and the message fields into a fresh entry shaped like the history
        // entries.
        messageBean.setFromUser(messageSocketBean.getFromUser());
        messageBean.setToUser(messageSocketBean.getToUser());

        MyCustomeChatBean.MessageInfo messageInfo = new MyCustomeChatBean.MessageInfo<>();
        messageInfo.setMsg(messageSocketBean.getData().getMsg());
        messageInfo.setDiamond(messageSocketBean.getData().getDiamond());
        messageInfo.setCreate_at(messageSocketBean.getData().getCreate_at());
        messageInfo.setType(messageSocketBean.getData().getType());
        // Uses the same item-type mapping as prependHistory, with isSelfMessage set by chatMessage
        // instead of a uid comparison.
        if (isSelfMessage) {
            if (userType.equals("2")) {
                messageBean.setItemType(24);
            } else {
                messageBean.setItemType(23);
            }
        } else {
            if (userType.equals("2")) {
                messageBean.setItemType(34);
            } else {
                messageBean.setItemType(33);
            }
        }

        messageBean.setData(messageInfo);
        // Live messages go at the tail, after all loaded history.
        messages.add(messageBean);
        // Scrolls smoothly to the new last entry; for an empty list before the add, that is
        // position 0.
        messageRecyclerView.smoothScrollToPosition(messages.size() - 1);
        chatAdapter.notifyDataSetChanged();
    }


    /** 当前用户头像 **/
    private String userAvatar = "";

    /**
     * Counts untrimmed length, so whitespace alone turns the send button on; onClick then rejects
     * it.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (s.toString().length() > 0) {
                sendButton.setImageResource(R.mipmap.friend_chat_send_blue);
                sendButton.setClickable(true);
            } else {
                sendButton.setImageResource(R.mipmap.paper_airplane);
                sendButton.setClickable(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /** 向后端 API 发送文本消息（api/Room.message/sendText） */
    private void sendText()
    {
        HashMap<String, String> map = new HashMap<>();
        // Sends to_uid and the message text to api/Room.message/sendText.
        map.put("to_uid", targetUid);
        map.put("message", pendingMessage);
        // Kept in a final local so the failure callback restores exactly the text that was sent,
        // even if pendingMessage changes first.
        final String message = pendingMessage;
        HttpClient.getInstance().request(new HttpCallback() {
            @Override
            public void onFail(Object fail)
            {
                // The input was cleared when the request started: the text goes back into it.
                inputEditText.getText().insert(0, message);
                // Shown after the restored text is back at the start of the input field.
                Toast.makeText(ServiceChatActivity.this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object object) {
                // Code "1004" is silent. Other non-zero codes show the server's message.
                BaseBean baseBean = jsonParser.fromJson(object.toString(), BaseBean.class);
                // Success only makes the input visible again; the message itself is not added to
                // the list here.
                if ("0".equals(baseBean.getCode()))
                {
                    showInputBox();
                } else if ("1004".equals(baseBean.getCode()))
                {
                } else
                {
                    // Non-zero codes other than "1004" show the server's msg as a toast.
                    Toast.makeText(ServiceChatActivity.this, baseBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, "post", map, "api/Room.message/sendText");
    }

    /** 记录当前 Activity 是否运行 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with onCreate, so isMessageChatRunning is true only while this activity exists.
        AppPreferences.getInstance().putBoolean("isMessageChatRunning",false);
        // Clears the static peer so other code no longer sees this chat as open.
        currentChatUid = null;
    }

    /** 权限工具：初始化并记录 Activity 运行状态 */
    private PermissionUtils permissionUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with this activity and given savedInstanceState before the running flag is
        // written.
        permissionUtils = new PermissionUtils(this);
        permissionUtils.fixBugByChangePermissionInSettings(this,savedInstanceState);
        // Set to true on creation; onDestroy sets it back to false.
        AppPreferences.getInstance().putBoolean("isMessageChatRunning",true);
    }

    /** 退出时解绑 WebSocket 并启动 BaseLoadingActivity */
    @Override
    public void finish() {
        // Only a push-started chat unregisters the socket. It then starts BaseLoadingActivity in a
        // new task with CLEAR_TOP, which clears any activities above an existing instance.
        if (socketEnabled) {
            RxWebSocketUtils.getInstance().unregister();
            Intent intent = new Intent(this, BaseLoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Always called, so the screen closes whether or not the socket branch ran.
        super.finish();
    }
}
