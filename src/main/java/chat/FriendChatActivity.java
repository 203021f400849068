/*
 * Runs a one-to-one chat screen with the user whose uid arrives in the launching Intent. Paged
 * history comes from an HTTP list endpoint and is put at the front of chatMessages, and live
 * messages arrive as EventBus socket events and go at the end. Outgoing text goes through an HTTP
 * endpoint, not the socket. The adapter shows chatMessages directly, so each change is followed by
 * notifyDataSetChanged. getBundleData must fill toUid before initView and initData read it, and
 * the views found in initView must exist before any request callback touches them; AppPreferences
 * keys such as diamond_value and is_gift_msg_first carry state between the history and
 * live-message paths.
 */
package chat;

import app.base.BaseLoadingActivity;

import android.app.Activity;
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

import app.ui.ActionSheetDialog;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.fenlavo.qfhx.MediaResult;
import cn.fenlavo.qfhx.BaseQuickAdapter;
import cn.fenlavo.qfhx.HttpClient;
import cn.fenlavo.qfhx.HttpCallback;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.UserPrefs;
import cn.fenlavo.qfhx.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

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

import app.activity.ComplainActivity;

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
 * 单聊页面
 */
public class FriendChatActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {

	// Lifecycle / request
	private String lastRequestId = "";
	/**
	 * Holds the trimmed input captured in onClick at tap time; sendText reads it into a final
	 * local so a later tap cannot change what a failed send restores.
	 */
	String pendingMessage;
	private String pageSize = "20";
	private int unreadCount;

	// Uid of the user currently chatted with (static)
	public static String currentChatUid;

	// Permission / misc helpers
	private boolean startByPush;
	private PermissionUtils permissionUtils;
	/**
	 * Messages posted here, such as the delayed message 1 from chatMessage, are delivered to
	 * handleMsg.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	// user info / ui state
	String myUid;
	String myAvatar = "";
	/**
	 * Only the value "1" makes initData load history; initView replaces the default with the
	 * stored value before initData runs.
	 */
	String gender = "1";
	/**
	 * The value "2" selects item types 24 and 34 instead of 23 and 33, and enables the
	 * show_diamond marking in chatMessage; it must be set before a socket event arrives, since
	 * chatMessage calls equals on it.
	 */
	private String userType;
	/**
	 * Chooses between the add and del attention endpoints on click, and changes only after a
	 * response with code "0".
	 */
	private boolean isFollowing;
	private String clickToast;
	/**
	 * While true, updateInputState locks the input; an incoming message from the partner resets it
	 * to false.
	 */
	boolean waitingReply = false;
	boolean isForeground = false;
	boolean isKeyboardShown = false;
	boolean initialized = false;

	// toUid / chat target
	String toUid = "";
	String toNickname;

	// flags
	boolean isFromMe;   // Outgoing message flag: true = 我发送的消息, false = 对方发送的消息

	// chat list / json parser
	List<MyCustomeChatBean> chatMessages = new ArrayList<>();
	JsonParser jsonParser = new JsonParser();

	// ui: recyclerview + paging
	int pageNum = 0;
	RecyclerView chatRecyclerView;
	FriendChatRvNewAdapter chatAdapter;
	SmartRefreshLayout refreshLayout;   // 下拉刷新控件

	// ui: input + send
	EditText inputEdit;
	ImageView sendButton;

	// ui: back + title bar
	ImageView backButton;
	TextView titleText;
	LinearLayout titleLayout;
	RelativeLayout middleLayout;

	// ui: follow button + report button
	LinearLayout followLayout;
	ImageView reportButton;

	@Override
	public int initContentView() {
		return R.layout.activity_friend_chat_mj;
	}

	@Override
	public void layoutBefore() {
		super.layoutBefore();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Must run before any view field is used; initView calls it first.
	 */
	private void findViews() {
		titleLayout = findViewById(R.id.ll);
		backButton = findViewById(R.id.iv_back);
		titleText = findViewById(R.id.tv_title_name);
		refreshLayout = findViewById(R.id.refreshLayout);
		chatRecyclerView = findViewById(R.id.friend_chat_rv);
		middleLayout = findViewById(R.id.rl_middle);
		inputEdit = findViewById(R.id.et_input_content);
		sendButton = findViewById(R.id.iv_send);
		followLayout = findViewById(R.id.ll_chat_follow);
		reportButton = findViewById(R.id.img_chat_report);
	}

	@Override
	public void initData() {
		// Fetches the follow state, sends a read receipt for the partner over the socket, hides
		// the keyboard and starts keyboard tracking before loading history.
		super.initData();

		loadFollowState();
		sendReadReceipt(toUid);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setupKeyboardListener();

		// Other genders start with an empty list and see only messages that arrive live.
		if (gender.equals("1")) {
			showLoadingDialog();
			loadHistory();
		}

		postUnreadUpdate();
	}

	/**
	 * POSTs to_uid to api/User.Info/getInfo; both callbacks hide the loading dialog that is also
	 * shown for history, so whichever of this request and loadHistory returns first dismisses it.
	 */
	private void loadFollowState() {
		//获取关注按钮状态
		HttpClient.getInstance().request(new HttpCallback() {
			@Override
			public void onFail(Object args) {
				hideLoadingDialog();
			}

			@Override
			public void onSuccess(Object args) {
				hideLoadingDialog();

				JsonParser mParser = new JsonParser();
				Type mResultType = new TypeToken<BaseBean<UserInfoBean>>() {

				}.getType();

				BaseBean<UserInfoBean> result = mParser.fromJson((String) args, mResultType);

				// Any code other than "0" leaves the follow button with the background set by the
				// layout; relation_attention "1" counts as following.
				if ("0".equals(result.getCode())) {
					UserInfoBean dataBean = result.getData();
					// Update button state
					isFollowing = "1".equals(dataBean.getRelation_attention());
					if (isFollowing) {
						followLayout.setBackgroundResource(R.mipmap.icon_follow_mj);
					} else {
						followLayout.setBackgroundResource(R.mipmap.icon_follow_un_mj);
					}
				}
			}

		}, "post", buildUserParams(), "api/User.Info/getInfo");
	}

	/**
	 * Reads toUid when called, so it reflects the value set in getBundleData.
	 */
	private HashMap<String, String> buildUserParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("to_uid", toUid);
		return params;
	}

	@Override
	public void initStart() {
		super.initStart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// ====== Activity lifecycle ======
	@Override
	protected void onResume() {
		super.onResume();
		new JsonParser();
		isForeground = true;
		// The preference is true while the screen is in the foreground and set back to false in
		// onPause.
		AppPreferences.getInstance().putBoolean("is_guide_home_novice",true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		AppPreferences.getInstance().putBoolean("is_guide_home_novice",false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Only records keyboard visibility in isKeyboardShown; the reported heights are ignored.
	 */
	private void setupKeyboardListener() {
		SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
			@Override
			public void keyBoardShow(int height) {
				isKeyboardShown = true;
			}

			@Override
			public void keyBoardHide(int height) {
				isKeyboardShown = false;
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {
	}

	// ====== Data init ======

	private void updateInputState() {
		if (waitingReply) {
			inputEdit.setFocusable(false);
			inputEdit.setClickable(false);
			inputEdit.setFocusableInTouchMode(false);
			inputEdit.setHint("等待男方回复消息...");
			sendButton.setClickable(false);

		} else {
			inputEdit.setHint(getResources().getString(R.string.et_input_content_hint_text));
			inputEdit.setFocusable(true);
			inputEdit.setClickable(true);
			inputEdit.setFocusableInTouchMode(true);
			sendButton.setClickable(true);
		}
	}

	private void postUnreadUpdate() { // 更新未读消息数量
		UnReadMsgUpdateEvent unReadUpdateEvent = new UnReadMsgUpdateEvent();
		EventBus.getDefault().post(unReadUpdateEvent);
	}

	/**
	 * Delivered by EventBus on the main thread, so the list and views can be changed directly.
	 * Events from the partner trigger a read receipt, an unread update, unlocking of the input and
	 * storing of the diamond value; own events may mark every row with show_diamond. Only "text"
	 * events add a row, but the adapter is refreshed for every accepted event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void chatMessage(SocketBaseBean<MessageSocketBean> data) {
		MessageSocketBean dataBean = data.getData();
		String requestId = data.get_request_id();
		MessageSocketBean.DataBean infoBean = dataBean.getData();
		UserBaseBean fromUser = dataBean.getFromUser();
		String fromUid = fromUser.getUid();
		String typeStr = infoBean.getType();
		String diamond = infoBean.getDiamond();

		// Drops events between other users: with myUid "10" and toUid "20", an event from uid "77"
		// returns here with no change.
		if (!myUid.equals(fromUid) && !toUid.equals(fromUid)) {
			return;
		}

		if (toUid.equals(fromUid)) {
			postUnreadUpdate();
			sendReadReceipt(fromUid);
		}

		if (toUid.equals(fromUid)) {
			waitingReply = false;
			updateInputState();
		}

		isFromMe = myUid.equals(fromUid);

		if (toUid.equals(fromUid)) {
			// Stores the partner's diamond value as received, even when it is empty; later readers
			// check emptiness before parsing.
			AppPreferences.getInstance().putString("diamond_value", diamond);
		} else {
			// Needs at least one row; every existing row, not only the newest, gets show_diamond
			// "1".
			if (userType.equals("2") && chatMessages.size() > 0) {
				for (int i = 0; i < chatMessages.size(); i++) {
					chatMessages.get(i).getData().setShow_diamond("1");
				}

				if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("diamond_value", ""))) {
					// The stored diamond_value must be numeric text, because Integer.parseInt is
					// applied after the emptiness check.
					if (Integer.parseInt(AppPreferences.getInstance().getString("diamond_value", "")) > 0) {
						if (!AppPreferences.getInstance().getBoolean("is_gift_msg_first", false)) {
							// The flag is set before the delayed message is posted, so message 1
							// is queued at most once until initView resets the flag.
							AppPreferences.getInstance().putBoolean("is_gift_msg_first", true);
							handler.sendEmptyMessageDelayed(1, 2000);
						}
					}
				}
			}
		}

		if ("text".equals(typeStr)) {
			appendMessage(dataBean, requestId);
		}

		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds {"type":"message.read","data":{"from_uid":uid}} and sends it over the socket;
	 * initData passes the partner's uid so their messages count as read.
	 */
	private void sendReadReceipt(String fromUid) {
		// Build the message.read payload
		JSONObject envelope = new JSONObject();
		JSONObject content = new JSONObject();
		try {
			envelope.put("type", "message.read");
			content.put("from_uid", fromUid);
			envelope.put("data", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RxWebSocketUtils.getInstance().sendMessageToServer(envelope.toString());
	}


	@Override
	public void initDestroy() {
		super.initDestroy();
	}

	// ====== Image result ======
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		if (Activity.RESULT_OK == resultCode) {
			if (19001 == requestCode) {
				try {
					if (null != RxGalleryFinalApi.fileImagePath) {
						String originalPath = RxGalleryFinalApi.fileImagePath.getAbsolutePath();
						int scaleWidth = SystemUtils.getDisplayWidth(this);   // screen width (px)
						int scaleHeight = SystemUtils.getDisplayHeight(this); // screen height (px)

						String outputPath = getCacheDir().getAbsolutePath()
								+ "/"
								+ System.currentTimeMillis()
								+ ".png";
						PicAndVideoUtils.sizeCompress(originalPath, outputPath, scaleWidth, scaleHeight);
					}
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	protected void getBundleData() {
		super.getBundleData();
		Intent intent = getIntent();
		toUid = intent.getStringExtra("toUid");
		toNickname = intent.getStringExtra("to_nickname");
		unreadCount = intent.getIntExtra("unread_count",0);
		startByPush = intent.getBooleanExtra("isStartByPush", false);
		clickToast = intent.getStringExtra("click_toast");
		FriendChatActivity.this.currentChatUid = this.toUid;
	}

	// ====== UI init / handlers ======

	@Override
	public void initView() {
		super.initView();

		findViews();
		AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));

		// user info
		gender = UserPrefs.getInstance().getString("gender", "1");
		userType = UserPrefs.getInstance().getString("userType", "1");

		// for socket
		if (startByPush) {
			RxWebSocketUtils.getInstance().register(this);
		}

		titleText.setText(toNickname);

		myUid = UserPrefs.getInstance().getString("user_uid", "");
		myAvatar = UserPrefs.getInstance().getString("user_avator", "");

		bindClickListeners();
		setupRecyclerView();
		setupRefresh();

		// A non-empty click_toast extra only triggers an extra unread-count update.
		if (!TextUtils.isEmpty(clickToast)) {
			UnReadMsgUpdateEvent unReadUpdateEvent = new UnReadMsgUpdateEvent();
			EventBus.getDefault().post(unReadUpdateEvent);
		}

		AppPreferences.getInstance().putBoolean("is_gift_msg_first",false);
	}

	/**
	 * Routes the four views to onClick, and lets the watcher decide whether send is clickable as
	 * the text changes.
	 */
	private void bindClickListeners() {
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		inputEdit.addTextChangedListener(inputWatcher);
	}

	/**
	 * The adapter is built over chatMessages itself, so list changes followed by
	 * notifyDataSetChanged appear on screen.
	 */
	private void setupRecyclerView() {
		chatRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		chatAdapter = new FriendChatRvNewAdapter(chatMessages, this);
		chatRecyclerView.setAdapter(chatAdapter);
		chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				MyCustomeChatBean myCustomeChatBean = chatMessages.get(position);
				myCustomeChatBean.getFromUser();
				myCustomeChatBean.getData();
			}
		});
	}

	// ====== Listeners ======
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_send:
				if (TextUtils.isEmpty(getTrimmedText(inputEdit))) {
					Toast.makeText(FriendChatActivity.this, "输入不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				pendingMessage = getTrimmedText(inputEdit);
				sendText();
				inputEdit.setText("");
				break;

			case R.id.iv_back:
				exitChat();
				break;

			// The current isFollowing value picks the request, and the button changes only in the
			// response callback.
			case R.id.ll_chat_follow:
				if (isFollowing) {
					unfollowUser();
				} else {
					followUser();
				}
				break;

			case R.id.img_chat_report:
				// The action sheet's single item opens ComplainActivity with the partner's uid.
				final ActionSheetDialog dialog = new ActionSheetDialog(FriendChatActivity.this);
				dialog.addItem("举报", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						Intent intent = new Intent(FriendChatActivity.this, ComplainActivity.class);
						intent.putExtra("toUid",toUid);
						startActivity(intent);
					}
				});
				break;
		}
	}

	/**
	 * POSTs to api/User.Attention/add; code "0" switches the button to the following image, other
	 * codes toast the server message, and a network failure toasts a fixed message.
	 */
	private void followUser() {
		HttpClient.getInstance().request(new HttpCallback() {
			@Override
			public void onFail(Object args) {
				Toast.makeText(FriendChatActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object args) {
				JsonParser mParser = new JsonParser();
				BaseBean result = mParser.fromJson((String) args, BaseBean.class);
				if ("0".equals(result.getCode())) {
					Toast.makeText(FriendChatActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					followLayout.setBackgroundResource(R.mipmap.icon_follow_mj);
					isFollowing = true;
				} else {
					Toast.makeText(FriendChatActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, "post", buildAttentionParams(), "api/User.Attention/add");
	}

	/**
	 * POSTs to api/User.Attention/del; a network failure is ignored, leaving isFollowing and the
	 * button unchanged.
	 */
	private void unfollowUser() {
		HttpClient.getInstance().request(new HttpCallback() {
			@Override
			public void onFail(Object args) {

			}

			@Override
			public void onSuccess(Object args) {
				JsonParser mParser = new JsonParser();
				BaseBean result = mParser.fromJson((String) args, BaseBean.class);
				if ("0".equals(result.getCode())) {
					Toast.makeText(FriendChatActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
					followLayout.setBackgroundResource(R.mipmap.icon_follow_un_mj);
					isFollowing = false;
				} else {
					Toast.makeText(FriendChatActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

		}, "post", buildAttentionParams(), "api/User.Attention/del");
	}

	private HashMap<String, String> buildAttentionParams() {
		HashMap<String, String> params = new HashMap<>();
		params.put("to_uid", toUid);
		return params;
	}

	/**
	 * Goes through the overridden finish, so a push-launched screen also leaves the socket and
	 * opens BaseLoadingActivity.
	 */
	private void exitChat() {
		finish();
	}

	/**
	 * For each selected media item it reads the original path when the result is flagged original,
	 * otherwise the large thumbnail path.
	 */
	PicAndVideoUtils.MultiCallBack mediaCallBack = new PicAndVideoUtils.MultiCallBack() {
		@Override
		public void callBack(MediaResult mediaResult) {
			for (MediaBean mediaBean : mediaResult.getResult()) {
				if (mediaResult.isOriginal()) {
					mediaBean.getOriginalPath();
				} else {
					mediaBean.getThumbnailBigPath();
				}
			}
		}
	};

	// ====== Messaging logic ======
	private void showInput() {
		inputEdit.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies sender, receiver, text, diamond, time and type from the socket bean into a new row
	 * without a request id. Item type comes from isFromMe and userType: an own message with
	 * userType "2" gets 24, a partner message with userType "1" gets 33. The row goes at the end
	 * and the list smooth-scrolls to it.
	 */
	private void appendMessage(MessageSocketBean data, String requestId) {
		jsonParser.toJson(data);

		data.getData().getType();

		MyCustomeChatBean myCustomeChatBean = new MyCustomeChatBean<>();
		myCustomeChatBean.setFromUser(data.getFromUser());
		myCustomeChatBean.setToUser(data.getToUser());
		MyCustomeChatBean.MessageInfo messageBean = new MyCustomeChatBean.MessageInfo<>();
		messageBean.setMsg(data.getData().getMsg());
		messageBean.setDiamond(data.getData().getDiamond());
		messageBean.setCreate_at(data.getData().getCreate_at());
		messageBean.setType(data.getData().getType());

		if (isFromMe) {
			if (userType.equals("2")) {
				myCustomeChatBean.setItemType(24);
			} else {
				myCustomeChatBean.setItemType(23);
			}
		} else {
			if (userType.equals("2")) {
				myCustomeChatBean.setItemType(34);
			} else {
				myCustomeChatBean.setItemType(33);
			}
		}

		myCustomeChatBean.setData(messageBean);

		chatMessages.add(myCustomeChatBean);
		chatRecyclerView.smoothScrollToPosition(chatMessages.size() - 1);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Any non-empty text, spaces included, enables send; onClick still rejects text that trims to
	 * empty.
	 */
	TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() > 0) {
				sendButton.setImageResource(R.mipmap.friend_chat_send_blue);
				sendButton.setClickable(true);
			} else {
				sendButton.setImageResource(R.mipmap.paper_airplane);
				sendButton.setClickable(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	// ====== Helpers ======
	public String getTrimmedText(TextView textView) {
		String inputText = textView.getText().toString().trim();
		return inputText;
	}

	// ====== Networking (HTTP/WS) ======
	private void loadHistory() {
		HashMap<String, String> params = new HashMap<>();
		params.put("to_uid", toUid);
		// On the first load the cursor is empty; afterwards it holds the oldest loaded row's request id.
		// pageSize asks for 20 rows per request.
		params.put("_request_id", lastRequestId);
		params.put("_rows", pageSize);

		HttpClient.getInstance().request(new HttpCallback() {
			@Override
			public void onFail(Object args) {
				hideLoadingDialog();
				finishRefresh();
			}

			@Override
			public void onSuccess(Object args) {
				hideLoadingDialog();
				finishRefresh();

				Type mResultType = new TypeToken<BaseListBean<SocketBaseBean<MyCustomeChatBean>>>() {

				}.getType();

				BaseListBean<SocketBaseBean<MyCustomeChatBean>> parse = jsonParser.fromJson((String) args,
						mResultType);

				if ("0".equals(parse.getCode())) {
					List<SocketBaseBean<MyCustomeChatBean>> lists = parse.getData().getList();
					prependHistory(lists);
				} else if ("1004".equals(parse.getCode())) {
				} else {
					Toast.makeText(FriendChatActivity.this.getApplicationContext(), parse.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

		}, "post", params, "api/Room.message/lists");
	}

	/**
	 * Only a pull-to-refresh (pageNum 1) has a running indicator; it is closed after a 1000 ms
	 * delay, and the first automatic load skips this.
	 */
	private void finishRefresh() {
		if (1 == pageNum)
			refreshLayout.finishRefresh(1000);
	}

	/**
	 * Item types are set only for "text" rows, in the same way as appendMessage; other rows keep
	 * the type they were parsed with. Row 0's request id becomes the next cursor, and every row
	 * keeps its own id. An empty list adds nothing and leaves the cursor unchanged, so the next
	 * pull asks for the same page.
	 */
	private void prependHistory(List<SocketBaseBean<MyCustomeChatBean>> lists) {
		List<MyCustomeChatBean> chatBeans = new ArrayList<>();
		for (int i = 0; i < lists.size(); i++) {
			// Rows are visited in order, so the last row with a positive diamond decides the
			// stored diamond_value.
			if (!TextUtils.isEmpty(lists.get(i).getData().getData().getDiamond())) {
				if (Integer.parseInt(lists.get(i).getData().getData().getDiamond()) > 0) {
					AppPreferences.getInstance().putString("diamond_value", lists.get(i).getData().getData().getDiamond());
				}
			}
			if (!TextUtils.isEmpty(AppPreferences.getInstance().getString("diamond_value", ""))) {
				if (Integer.parseInt(AppPreferences.getInstance().getString("diamond_value", "")) > 0) {
					// Once a positive diamond_value is stored, an own message in history sets
					// is_gift_msg_first, which stops chatMessage from posting the delayed message.
					if (lists.get(i).getData().getFromUser().getUid().equals(UserPrefs.getInstance().getString("user_uid",""))) { // 是否为自己发送的消息
						AppPreferences.getInstance().putBoolean("is_gift_msg_first", true);
					}
				}
			}

			SocketBaseBean<MyCustomeChatBean> socketBaseBean = lists.get(i);
			MyCustomeChatBean myCustomeChatBean = socketBaseBean.getData();
			UserBaseBean userBaseBean = myCustomeChatBean.getFromUser();
			String uid = userBaseBean.getUid();
			userBaseBean.getAvatar();
			MyCustomeChatBean.MessageInfo mMessageBean = myCustomeChatBean.getData();
			mMessageBean.getShow_diamond();
			String type = mMessageBean.getType();
			if (myUid.equals(uid)) {
				if ("text".equals(type)) {
					if (userType.equals("2")) {
						myCustomeChatBean.setItemType(24);
					} else {
						myCustomeChatBean.setItemType(23);
					}
				}
			} else {
				if ("text".equals(type)) {
					if (userType.equals("2")) {
						myCustomeChatBean.setItemType(34);
					} else {
						myCustomeChatBean.setItemType(33);
					}
				}
			}

			if (i == 0) {
				lastRequestId = socketBaseBean.get_request_id();
			}

			if (i == lists.size() - 1) {
				String createAt = lists.get(i).getData().getData().getCreate_at();
				System.currentTimeMillis();
				Long.valueOf(Long.parseLong(createAt));
			}

			myCustomeChatBean.set_request_id(socketBaseBean.get_request_id());

			chatBeans.add(myCustomeChatBean);
		}

		// The batch keeps its order and goes ahead of the rows already shown.
		chatMessages.addAll(0, chatBeans);

		// After a pull, scrolling to chatBeans.size() lands on the first row that was already
		// shown: 20 new rows over 15 old ones scroll to index 20. The first load scrolls to the
		// last item instead.
		if (1 == pageNum) {
			chatRecyclerView.scrollToPosition(chatBeans.size());
		} else {
			chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
		}

		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Each pull sets pageNum to 1 and asks for the page before the stored cursor.
	 */
	private void setupRefresh() {

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				pageNum = 1;
				reloadHistory();
			}

		});
	}

	private void reloadHistory() {
		loadHistory();
	}

	/**
	 * Sends over HTTP with to_uid and message; code "0" calls showInput, "1004" is ignored
	 * silently and other codes toast the server message.
	 */
	private void sendText() {
		HashMap<String, String> params = new HashMap<>();
		params.put("to_uid", toUid);
		params.put("message", pendingMessage);
		final String message = pendingMessage;

		HttpClient.getInstance().request(new HttpCallback() {
			@Override
			public void onSuccess(Object args) {
				// Uses toString instead of the String cast used by the other callbacks.
				BaseBean result = jsonParser.fromJson(args.toString(), BaseBean.class);
				if ("0".equals(result.getCode())) {
					showInput();
				} else if ("1004".equals(result.getCode())) {
				} else {
					Toast.makeText(FriendChatActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFail(Object args) {
				// The input was cleared when the request started: the text goes back into it.
				inputEdit.getText().insert(0, message);
				Toast.makeText(FriendChatActivity.this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		}, "post", params, "api/Room.message/sendText");
	}

	// ====== Lifecycle hooks ======
	@Override
	protected void onDestroy() {
		// Clears the isMessageChatRunning flag set in onCreate and resets the shared
		// currentChatUid.
		super.onDestroy();
		AppPreferences.getInstance().putBoolean("isMessageChatRunning",false);
		FriendChatActivity.this.currentChatUid = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets isMessageChatRunning to true for as long as the screen exists; onDestroy sets it
		// back to false.
		super.onCreate(savedInstanceState);
		permissionUtils = new PermissionUtils(this);
		permissionUtils.fixBugByChangePermissionInSettings(this, savedInstanceState);

		AppPreferences.getInstance().putBoolean("isMessageChatRunning",true);
	}

	@Override
	public void finish() {

		if (startByPush) {
			RxWebSocketUtils.getInstance().unregister();
			Intent intent = new Intent(this, BaseLoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		super.finish();
	}

}
