/*
 * Robolectric tests of the people tabs (meet, game, follow, near and heartbeat fragments) and of
 * the profile, follow list, like list, game web and random match screens, all signed in by
 * @Before. host() attaches a tab fragment to the minimal Host activity and start() builds a full
 * screen; both store the screen in activity, which started() reads to wait for and check the next
 * launched Intent. Server state is arranged and checked directly through server.store(): follow
 * rows via follow(), bobo rows counted by bobo(), and seeded users addressed by list position
 * through uid(). row() forces a fixed-size layout so that view holders exist before a click. One
 * test also posts to two list endpoints over HTTP and checks that the raw bodies contain no
 * "token" or "phone" text.
 */
package com.fenlavo.majiabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.UserProfileActivity;
import app.base.BaseLoadingActivity;
import app.social.FollowListActivity;
import app.ui2.GameWebActivity;
import app.ui2.LikeListActivity;
import app.ui2.RandomMatchActivity;
import cn.fenlavo.qfhx.AppPreferences;
import cn.fenlavo.qfhx.BaseQuickAdapter;
import com.fenlavo.majiabao.home.bean.NearbyBean;
import com.fenlavo.majiabao.home.fragment.GameFragment;
import com.fenlavo.majiabao.home.fragment.MeetFragment;
import com.fenlavo.majiabao.home.fragment.MjFollowFragment;
import com.fenlavo.majiabao.home.fragment.MjNearFragment;
import com.fenlavo.majiabao.home.fragment.MjNearsFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The people tabs and screens against the server stand-in (6 seeded users; seed 5 is the newest). */
public class PeopleTest extends ServerTest {

    /** Stands in for the home screen: a BaseLoadingActivity holding one tab fragment. */
    public static class Host extends BaseLoadingActivity {
        @Override
        public int initContentView() {
            // Any layout will do, because the fragment is added to android.R.id.content rather
            // than into this view.
            return android.R.layout.simple_list_item_1;
        }

        /**
         * Empty, so the host itself makes no requests that would interleave with the fragment's.
         */
        @Override
        public void initData() {
        }
    }

    private Map<String, Object> me;
    /**
     * The screen last built by host() or start(); started() reads launches only from it, so a test
     * must not build a new screen before checking a launch made by the old one.
     */
    private Activity activity;

    @Before
    public void signedIn() {
        me = signIn("13900000000");
    }

    private View host(Fragment f) {
        Host a = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow() attaches the fragment synchronously, so f.getView() is not null when it is
        // returned.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        activity = a;
        return f.getView();
    }

    private <T extends Activity> T start(Class<T> c, String... extras) {
        Intent i = new Intent();
        // Extras come as key/value pairs; an odd count throws at extras[n + 1].
        for (int n = 0; n < extras.length; n += 2) {
            i.putExtra(extras[n], extras[n + 1]);
        }
        T a = Robolectric.buildActivity(c, i).setup().get();
        activity = a;
        return a;
    }

    private static View row(RecyclerView rv, int position) {
        // Measures the list exactly at 1080x5000 and lays it out, so that holders are bound; a
        // position outside the laid-out rows returns no holder, and .itemView then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(RecyclerView rv) {
        // Counts the adapter's data, so an empty-view row is not counted; the empty-state tests
        // use getItemCount() for that reason.
        return ((BaseQuickAdapter) rv.getAdapter()).getData().size();
    }

    private String uid(int seed) {
        // Seeds are positions in the store's user list; users created by a test are added after
        // the seeded ones.
        return (String) server.store().users().get(seed).get("uid");
    }

    private void follow(String uid, String toUid) {
        Map<String, Object> r = new HashMap<>();
        r.put("uid", uid);
        r.put("to_uid", toUid);
        server.store().add("attention", r);
    }

    private int bobo(String type) {
        int n = 0;
        for (Map<String, Object> r : server.store().rows("bobo")) {
            // Counts bobo rows by their type value, such as "look", "score" or "dislike".
            n += type.equals(r.get("type")) ? 1 : 0;
        }
        return n;
    }

    /** The next started activity, after waiting for it; asserts its component and extras. */
    private Intent started(String component, String... extras) throws Exception {
        // peek waits without consuming the launch; getNextStartedActivity() then consumes it, so
        // the next call to started() sees the following launch.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(component, i.getComponent().getClassName());
        for (int n = 0; n < extras.length; n += 2) {
            // Extras are compared as strings, so a missing extra reads as null and fails.
            assertEquals(extras[n + 1], i.getStringExtra(extras[n]));
        }
        return i;
    }

    @Test
    public void meetLookSpendsHeartbeatsThenSeenUserOpensProfile() throws Exception {
        RecyclerView rv = host(new MeetFragment()).findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) == 3);
        AppPreferences.getInstance().put("xintiaonumber", "9");
        row(rv, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_look).performClick();
        // Looking spends heartbeats: xintiaonumber goes from 9 to 6, and xintiao is stored as "2".
        assertEquals("6", AppPreferences.getInstance().getString("xintiaonumber", ""));
        assertEquals("2", AppPreferences.getInstance().getString("xintiao", ""));
        // The first meet row is seed 4, and the profile opens with isLook "0".
        started(UserProfileActivity.class.getName(), "user_uid", uid(4), "isLook", "0");
        waitFor(() -> bobo("look") == 1);
        Dialog avatarDialog = ShadowDialog.getLatestDialog();
        // The string event makes the tab reload its list; the test waits until the first row's
        // bobo_is_look flag reads "1".
        EventBus.getDefault().post("show_follow_page");
        waitFor(() -> "1".equals(((NearbyBean) ((BaseQuickAdapter) rv.getAdapter()).getData().get(0)).getBobo_is_look()));
        row(rv, 0).performClick();
        // The latest dialog is the same object as before, so a second tap on an already looked-at
        // user shows no new dialog and goes straight to the profile.
        assertEquals(avatarDialog, ShadowDialog.getLatestDialog());
        started(UserProfileActivity.class.getName(), "user_uid", uid(4));
        // activity is still the Host, so iv_sp is found in the meet fragment's view.
        activity.findViewById(R.id.iv_sp).performClick();
        started(RandomMatchActivity.class.getName());
    }

    @Test
    public void gameFollowFlipsTheCellAndChatOpens() throws Exception {
        RecyclerView rv = host(new GameFragment()).findViewById(R.id.moments_rv);
        // The first game cell is seed 5, the newest user, as the chat extras below confirm.
        waitFor(() -> count(rv) == 6);
        for (int follows = 1; follows >= 0; follows--) {
            row(rv, 0).findViewById(R.id.iv_follow).performClick();
            // Copied into a local variable because the lambda needs an effectively final value.
            // The first pass follows, giving one attention row and icon_xd_follow; the second pass
            // unfollows, giving none and icon_xd_un_follow.
            int want = follows;
            waitFor(() -> server.store().rows("attention").size() == want
                    && shadowOf(((ImageView) row(rv, 0).findViewById(R.id.iv_follow)).getDrawable()).getCreatedFromResId()
                    == (want == 1 ? R.mipmap.icon_xd_follow : R.mipmap.icon_xd_un_follow));
        }
        row(rv, 0).findViewById(R.id.iv_chat).performClick();
        // The chat screen is checked only by its component name "swb.qg.ab.GZ" and by the extras
        // toUid and to_nickname.
        started("swb.qg.ab.GZ", "toUid", uid(5), "to_nickname", "刘洋");
        row(rv, 0).findViewById(R.id.img_photo).performClick();
        started(UserProfileActivity.class.getName(), "user_uid", uid(5));
    }

    @Test
    public void followTabShowsEmptyViewThenRefreshesAndOpensProfile() throws Exception {
        View view = host(new MjFollowFragment());
        RecyclerView rv = view.findViewById(R.id.moments_rv);
        // An empty list shows a single empty-view item, with tv_tips holding "暂无数据".
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("暂无数据", ((TextView) row(rv, 0).findViewById(R.id.tv_tips)).getText().toString());
        follow((String) me.get("uid"), uid(0));
        follow((String) me.get("uid"), uid(2));
        ((SmartRefreshLayout) view.findViewById(R.id.refreshLayout)).autoRefresh(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> count(rv) == 2);
        row(rv, 0).findViewById(R.id.head_img).performClick();
        // The follow added last (seed 2) is expected in the first row.
        started(UserProfileActivity.class.getName(), "user_uid", uid(2));
    }

    @Test
    public void nearButtonOpensChatWithRandomUser() throws Exception {
        host(new MjNearFragment()).findViewById(R.id.iv_sp).performClick();
        // The partner is chosen at random, so the test checks only that the toUid belongs to a
        // stored user.
        String to = started("swb.qg.ab.GZ").getStringExtra("toUid");
        assertNotNull(server.store().userByUid(to));
    }

    @Test
    public void heartbeatScoresAndRunsOutOfUsers() throws Exception {
        View view;
        synchronized (server.store()) { // the list has not loaded: a tap finds no user to score
            view = host(new MjNearsFragment());
            // The cells exist before any data arrives, so a tap here reaches the click handler
            // with no user to score and must show no dialog.
            row(view.findViewById(R.id.recyclerView), 4).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        }
        waitFor(() -> view.findViewById(R.id.rr_yes_more).getVisibility() == View.VISIBLE);
        row(view.findViewById(R.id.recyclerView), 4).performClick();
        Dialog heart = ShadowDialog.getLatestDialog();
        // The cell at position 4 offers a score of 5.
        assertEquals("给TA打 5 分", ((TextView) heart.findViewById(R.id.tv_score)).getText().toString());
        heart.findViewById(R.id.tv_confirm).performClick();
        // Confirming the score stores xintiaonumber as "1".
        assertEquals("1", AppPreferences.getInstance().getString("xintiaonumber", ""));
        waitFor(() -> bobo("score") == 1);
        // Adds a score row for all six seeded users, so the next confirmed score finds no unscored
        // user left and rr_no_more appears.
        for (int i = 0; i < 6; i++) {
            Map<String, Object> r = new HashMap<>();
            r.put("uid", me.get("uid"));
            r.put("to_uid", uid(i));
            r.put("type", "score");
            server.store().add("bobo", r);
        }
        row(view.findViewById(R.id.recyclerView), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> view.findViewById(R.id.rr_no_more).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.iv_xintiao).performClick();
        // Once no users remain, iv_xintiao leads to the moment publish screen.
        started("app.social.MomentPublishActivity");
    }

    @Test
    public void profileShowsPhotosSaysYesAndNoChatsAndReports() throws Exception {
        UserProfileActivity a = start(UserProfileActivity.class, "user_uid", uid(0));
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString().equals("林小雨"));
        // rr_yes_no is visible for a user that has not been followed yet.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rr_yes_no).getVisibility());
        a.findViewById(R.id.ll_photo).performClick();
        RecyclerView photos = a.findViewById(R.id.my_photo_rv);
        waitFor(() -> count(photos) == 3);
        row(photos, 1).performClick();
        Intent viewer = started("swb.qg.ab.JP");
        assertEquals(3, ((List<?>) viewer.getSerializableExtra("photo_urls")).size());
        // The viewer receives all three photo URLs and the tapped index 1.
        assertEquals(1, viewer.getIntExtra("position", 0));
        a.findViewById(R.id.iv_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
        waitFor(() -> server.store().rows("attention").size() == 1);
        // Saying yes stores the follow and then shows the bottom bar with the chat and report
        // icons.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rr_bottom).getVisibility());
        a.findViewById(R.id.img_chat).performClick();
        started("swb.qg.ab.GZ", "toUid", uid(0), "to_nickname", "林小雨");
        a.findViewById(R.id.img_jubao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action).performClick();
        started("app.activity.ComplainActivity", "toUid", uid(0));
        // start() replaces activity, so any later started() call would read launches from this
        // second profile.
        start(UserProfileActivity.class, "user_uid", uid(2)).findViewById(R.id.iv_no).performClick();
        // Saying no stores one bobo row of type "dislike".
        waitFor(() -> bobo("dislike") == 1);
    }

    @Test
    public void followListOpensProfileInLookMode() throws Exception {
        follow((String) me.get("uid"), uid(1));
        RecyclerView rv = start(FollowListActivity.class).findViewById(R.id.rv_fans_list);
        waitFor(() -> count(rv) == 1);
        row(rv, 0).performClick();
        // From the follow list the profile opens with isLook "1", whereas the meet tab passes "0".
        started(UserProfileActivity.class.getName(), "user_uid", uid(1), "isLook", "1");
    }

    @Test
    public void likeListPagesByCursorAndOpensChat() throws Exception {
        List<String> fans = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            // Users are created with empty phone and nickname arguments, and each one follows me.
            fans.add((String) server.store().newUser("", "").get("uid"));
            follow(fans.get(i), (String) me.get("uid"));
        }
        LikeListActivity a = start(LikeListActivity.class);
        RecyclerView rv = a.findViewById(R.id.list_rv);
        waitFor(() -> count(rv) == 20);
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Loading more fetches the 21st fan after the first page of 20.
        waitFor(() -> count(rv) == 21);
        row(rv, 20).performClick();
        // The last row is the first fan created, so the list runs from newest fan to oldest.
        started("swb.qg.ab.GZ", "toUid", fans.get(0));
    }

    @Test
    public void likeListWithoutFansShowsEmptyView() throws Exception {
        RecyclerView rv = start(LikeListActivity.class).findViewById(R.id.list_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("暂无数据", ((TextView) row(rv, 0).findViewById(R.id.empty_tips_tv)).getText().toString());
    }

    @Test
    public void gameWinReportsAndOffersMessage() throws Exception {
        String url = server.baseUrl() + "game/chess.html";
        GameWebActivity a = start(GameWebActivity.class, "urls", url, "toUid", uid(3), "to_nickname", "王磊");
        WebView web = a.findViewById(R.id.wv_game_vest);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Feeds the win URL straight to the screen's WebViewClient; it should store one chess_wins
        // row and then show a dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "meiliao://game/chess/win");
        waitFor(() -> server.store().rows("chess_wins").size() == 1 && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).performClick();
        started("swb.qg.ab.GZ", "toUid", uid(3), "to_nickname", "王磊");
    }

    @Test
    public void randomMatchSpendsOneMatchAndOpensChat() throws Exception {
        start(RandomMatchActivity.class);
        Dialog count = ShadowDialog.getLatestDialog();
        // With no stored Pipei value, the dialog reports 3 matches left.
        assertEquals("今日剩余匹配次数：3", ((TextView) count.findViewById(R.id.tv_cs)).getText().toString());
        count.findViewById(R.id.tv_btn).performClick();
        assertNotNull(server.store().userByUid(started("swb.qg.ab.GZ").getStringExtra("toUid")));
        // A successful match lowers Pipei from 3 to 2.
        assertEquals("2", AppPreferences.getInstance().getString("Pipei", ""));
    }

    @Test
    public void randomMatchWithNoMatchesLeftDoesNotMatch() throws Exception {
        AppPreferences.getInstance().put("Pipei", "0");
        start(RandomMatchActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn).performClick();
        // Gives any delayed launch a second to happen, so that the null check below is meaningful.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("今日匹配次数已用完", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listRowsCarryNoTokenOrPhone() throws Exception {
        // Makes seed 0 follow me, so that the like list also returns that user and the nickname
        // check holds for both paths.
        follow(uid(0), (String) me.get("uid"));
        for (String path : new String[]{"api/Home.Citywide/lists", "api/home.Meet/lovelist"}) {
            String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path)
                    .post(new FormBody.Builder().add("token", (String) me.get("token")).build()).build())
                    .execute().body().string();
            // The body is passed as the assertion message, so a failure shows what the server
            // returned.
            assertTrue(body, body.contains("林小雨") && !body.contains("token") && !body.contains("phone"));
        }
    }
}
