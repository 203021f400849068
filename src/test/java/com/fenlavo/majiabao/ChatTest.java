/*
 * Robolectric tests that drive the friend and service chat screens against the server that
 * ServerTest provides, with two signed-in users. users() fills me and other, say() posts a text
 * over HTTP as either user, and connect() registers the push socket and waits until the server
 * lists a connection for me. open() builds a screen aimed at other and records its controller, so
 * that closeScreens() can tear it down and unregister the socket after every test. Assertions read
 * the chat list through rows() and texts(), which flatten it to "itemType:message" words, and poll
 * with waitFor because history, sends and pushes all arrive asynchronously. users() must run
 * before open(), say() or waitForSocket(), because all of them read the maps it fills.
 */
package com.fenlavo.majiabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.chat.adapter.FriendChatRvNewAdapter;
import com.fenlavo.majiabao.chat.bean.MyCustomeChatBean;
import com.fenlavo.majiabao.socket.RxWebSocketUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activity.ComplainActivity;
import app.base.BaseLoadingActivity;
import chat.FriendChatActivity;
import chat.ServiceChatActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Two signed-in users chat: the app is user "me", the other user posts with his own token. */
public class ChatTest extends ServerTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Filled by users(); the tests read its "uid", "token" and "nickname" keys, and it is the
     * account the app is signed in as.
     */
    private Map<String, Object> me;
    /**
     * Created only in the server store, so its token is used only by say() to post messages as
     * this user.
     */
    private Map<String, Object> other;

    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        // Runs after the screens are destroyed, so neither a socket opened by connect() nor one
        // opened by a push-started screen carries over into the next test.
        RxWebSocketUtils.getInstance().unregister();
    }

    private void users() {
        // The app is signed in as the first number; the second user exists only on the server.
        me = signIn("13900000001");
        other = server.store().newUser("13900000002", "");
    }

    /** Opens the socket as the home screen does. */
    private void connect() throws Exception {
        RxWebSocketUtils.getInstance().register(RuntimeEnvironment.getApplication());
        // register() can return before the server has accepted the handshake, so the test waits
        // here; a push sent earlier could be missed.
        waitForSocket();
    }

    private void waitForSocket() throws Exception {
        waitFor(() -> {
            for (WebSocket c : server.push().getConnections()) {
                // The server keeps a uid as each connection's attachment, and only a connection
                // tagged with me's uid counts.
                if (me.get("uid").equals(c.getAttachment())) {
                    return true;
                }
            }
            return false;
        });
    }

    private void say(Map<String, Object> from, Map<String, Object> to, String text) throws Exception {
        // Posts token, to_uid and message synchronously with a fresh client and closes the
        // response without reading its status, so a refused send shows up only as a later waitFor
        // timeout.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "api/Room.message/sendText")
                .post(new FormBody.Builder().add("token", (String) from.get("token"))
                        .add("to_uid", (String) to.get("uid")).add("message", text).build())
                .build()).execute().close();
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Adds other's uid and nickname to the caller's intent, so a caller can pass flags such as
        // isStartByPush; setup() runs the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.putExtra("toUid", (String) other.get("uid"))
                .putExtra("to_nickname", (String) other.get("nickname"))).setup();
        controllers.add(c);
        return c.get();
    }

    private static List<MyCustomeChatBean> rows(Activity a) {
        // Both chat screens are read through the same friend_chat_rv id and FriendChatRvNewAdapter
        // cast.
        return ((FriendChatRvNewAdapter) ((RecyclerView) a.findViewById(R.id.friend_chat_rv)).getAdapter()).getData();
    }

    private static String texts(Activity a) {
        StringBuilder s = new StringBuilder();
        for (MyCustomeChatBean row : rows(a)) {
            // For example, a received "早上好" followed by a sent "你好" gives "33:早上好 23:你好"; trim()
            // drops the last space, and an empty list gives "".
            s.append(row.getItemType()).append(':').append(row.getData().getMsg()).append(' ');
        }
        return s.toString().trim();
    }

    private void waitForTexts(Activity a, String expected) throws Exception {
        // Compares the whole string, so an extra, doubled or reordered row fails as well as a
        // missing one.
        waitFor(() -> expected.equals(texts(a)));
    }

    @Test
    public void friendChatShowsHistorySendsAndReceivesPushes() throws Exception {
        users();
        // Sent before the socket and the screen exist, so this row can only come from the screen's
        // history load.
        say(other, me, "早上好");
        connect();
        FriendChatActivity chat = open(FriendChatActivity.class, new Intent());
        assertEquals(other.get("nickname"), ((TextView) chat.findViewById(R.id.tv_title_name)).getText().toString());
        waitForTexts(chat, "33:早上好");

        ((EditText) chat.findViewById(R.id.et_input_content)).setText("你好");
        chat.findViewById(R.id.iv_send).performClick();
        // The text sent from the screen is expected as type 23, after the other user's type 33
        // row.
        waitForTexts(chat, "33:早上好 23:你好");
        say(other, me, "在吗");
        waitForTexts(chat, "33:早上好 23:你好 33:在吗");
        RecyclerView list = chat.findViewById(R.id.friend_chat_rv);
        // Lets the RecyclerView finish its layout, so that a holder exists at position 2, the
        // third row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在吗", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.content)).getText().toString());
        // the screen's read receipt reaches the server over the socket
        waitFor(() -> "1".equals(server.store().rows("messages").get(0).get("is_read")));
    }

    @Test
    public void serviceChatShowsHistoryAndPushes() throws Exception {
        users();
        // In the service screen a message sent by me is expected as type 23.
        say(me, other, "客服你好");
        connect();
        ServiceChatActivity chat = open(ServiceChatActivity.class, new Intent());
        assertEquals("客服中心", ((TextView) chat.findViewById(R.id.tv_title_name)).getText().toString());
        waitForTexts(chat, "23:客服你好");
        say(other, me, "请问有什么可以帮您");
        waitForTexts(chat, "23:客服你好 33:请问有什么可以帮您");
    }

    @Test
    public void pushStartedChatsOpenTheSocketAndRelaunchOnClose() throws Exception {
        users();
        // connect() is never called here, so waitForSocket() proves that a push-started screen
        // opens the socket itself.
        for (Class<? extends Activity> screen : Arrays.asList(FriendChatActivity.class, ServiceChatActivity.class)) {
            Activity chat = open(screen, new Intent().putExtra("isStartByPush", true));
            waitForSocket();
            say(other, me, "收到推送" + screen.getSimpleName());
            // endsWith, because the second screen also loads the first iteration's message as
            // history.
            waitFor(() -> texts(chat).endsWith("33:收到推送" + screen.getSimpleName()));
            // With isStartByPush, going back launches BaseLoadingActivity; the loop then waits for
            // the socket to close, so the next screen's waitForSocket sees a fresh connection.
            chat.findViewById(R.id.iv_back).performClick();
            assertEquals(BaseLoadingActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            waitFor(() -> server.push().getConnections().isEmpty());
        }
    }

    @Test
    public void aFailedSendPutsTheTextBackInBothScreens() throws Exception {
        users();
        List<Activity> chats = Arrays.asList(open(FriendChatActivity.class, new Intent()), open(ServiceChatActivity.class, new Intent()));
        // Advances the main looper by one second while the server is still up, so that the
        // screens' startup calls are not the ones that fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.stop();
        for (Activity chat : chats) {
            EditText input = chat.findViewById(R.id.et_input_content);
            input.setText("断网了");
            chat.findViewById(R.id.iv_send).performClick();
            // After the failed send, the input is expected to hold the text again, and the toast
            // reports the failure.
            waitFor(() -> "断网了".equals(input.getText().toString()));
            assertEquals("发送失败，请重试！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void messagesOfAThirdUserAreIgnored() throws Exception {
        users();
        connect();
        Map<String, Object> third = server.store().newUser("13900000003", "");
        FriendChatActivity chat = open(FriendChatActivity.class, new Intent());
        // The third user's message goes first, so if it were shown it would lead the list; only
        // "33:熟人" must appear.
        say(third, me, "陌生人");
        say(other, me, "熟人");
        waitForTexts(chat, "33:熟人");
    }

    @Test
    public void userTypeTwoShowsRowsOfTheSecondKind() throws Exception {
        users();
        // Set before the screen opens; the expected row types become 24 and 34 instead of 23 and
        // 33.
        UserPrefs.getInstance().putString("userType", "2");
        say(me, other, "一");
        say(other, me, "二");
        waitForTexts(open(FriendChatActivity.class, new Intent()), "24:一 34:二");
    }

    @Test
    public void pullAfterAPushLoadsTheOlderPageOnceInBothScreens() throws Exception {
        users();
        // Twenty-two messages are more than the first page of 20 rows the screens show.
        for (int i = 1; i <= 22; i++) {
            say(other, me, "m" + i);
        }
        connect();
        // Counts the other user's messages. The first screen reaches m23, and the second screen,
        // loading 23 messages of history, reaches m24.
        int sent = 22;
        for (Class<? extends Activity> screen : Arrays.asList(FriendChatActivity.class, ServiceChatActivity.class)) {
            Activity chat = open(screen, new Intent());
            waitFor(() -> rows(chat).size() == 20);
            say(other, me, "m" + ++sent);
            // The pushed message adds one row to the first page, going from 20 rows to 21.
            waitFor(() -> rows(chat).size() == 21);
            // autoRefresh() returns true only when a refresh actually starts; it should load the
            // older page.
            assertTrue(((SmartRefreshLayout) chat.findViewById(R.id.refreshLayout)).autoRefresh());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder all = new StringBuilder();
            for (int i = 1; i <= sent; i++) {
                all.append(" 33:m").append(i);
            }
            // The full list m1..m23 in the first screen, and m1..m24 in the second, must appear
            // exactly once each; a duplicated page would break the string match.
            waitForTexts(chat, all.toString().trim());
        }
    }

    @Test
    public void blankInputIsRefused() throws Exception {
        users();
        FriendChatActivity chat = open(FriendChatActivity.class, new Intent());
        ((EditText) chat.findViewById(R.id.et_input_content)).setText("   ");
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        // No message row may reach the server for input that is only spaces.
        assertEquals(0, server.store().rows("messages").size());
    }

    @Test
    public void followStateComesFromTheProfileAndTheTitleButtonToggles() throws Exception {
        users();
        Map<String, Object> follow = new HashMap<>();
        follow.put("uid", me.get("uid"));
        follow.put("to_uid", other.get("uid"));
        // A follow row from me to other is stored before the screen opens, so the follow state can
        // only come from the profile load.
        server.store().add("attention", follow);
        FriendChatActivity chat = open(FriendChatActivity.class, new Intent());
        View button = chat.findViewById(R.id.ll_chat_follow);
        // The icon_follow_mj background marks the followed state.
        waitFor(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.mipmap.icon_follow_mj);
        // The first tap unfollows and empties the attention table; the second tap follows again
        // and stores one row.
        button.performClick();
        waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store().rows("attention").size());
        button.performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().rows("attention").size());
    }

    @Test
    public void reportOpensTheComplaintScreen() throws Exception {
        users();
        FriendChatActivity chat = open(FriendChatActivity.class, new Intent());
        chat.findViewById(R.id.img_chat_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The report icon opens a dialog, and its tv_action launches ComplainActivity with other's
        // uid as toUid.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other.get("uid"), started.getStringExtra("toUid"));
    }
}
