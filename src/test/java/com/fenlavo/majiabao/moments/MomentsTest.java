/*
 * Exercises the moments feed, the my-moments list, the moment detail, the follow tabs, the home
 * moments tab and the jokes screens against ServerTest's server, checking both the views and the
 * rows in server.store(). Every activity is built through an ActivityController and recorded in
 * started so that the @After hook tears it down; fragments are hosted in a bare AppCompatActivity
 * or a BaseLoadingActivity. until wraps waitFor and advances the main looper 50 ms before each
 * check, so posted work and refresh animations move on between polls. The helpers lovers and
 * addMine edit the store's moments rows directly, seeding likes and the user's own posts before a
 * screen loads.
 */
package com.fenlavo.majiabao.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.ServerTest;
import com.fenlavo.majiabao.home.HomeActivity;
import com.fenlavo.majiabao.moments.adapter.MomentsAdapter;
import com.fenlavo.majiabao.moments.bean.MomentsListBean;
import com.fenlavo.majiabao.moments.fragment.MFollowFragment;
import com.fenlavo.majiabao.moments.fragment.XJokeFragment;
import com.fenlavo.majiabao.moments.fragment.XlFollowFragment;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.activity.ComplainActivity;
import app.activity.MyMomentsActivity;
import app.activity.UserProfileActivity;
import app.base.BaseLoadingActivity;
import app.social.MomentDetailActivity;
import app.social.MomentPublishActivity;
import app.social.PhotoPreviewActivity;
import cn.fenlavo.qfhx.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class MomentsTest extends ServerTest {
    /**
     * Holds the controllers built by the tests; a controller left out of this list is never
     * destroyed.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) {
            // Steps through the lifecycle in its required order, pause before stop before destroy.
            c.pause().stop().destroy();
        }
    }

    /**
     * Before each check the main looper is idled for 50 ms, so handler messages delayed up to that
     * long run between polls, and conditions that depend on posted UI updates can become true.
     */
    private void until(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    private XlFollowFragment feed() {
        // A fresh host activity is built on each call, and it is recorded so that destroyScreens
        // closes it.
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        started.add(c);
        XlFollowFragment f = new XlFollowFragment();
        Bundle args = new Bundle();
        args.putString("is_love", "0");
        f.setArguments(args);
        // commitNow attaches the fragment and creates its view before feed returns, so callers can
        // look up moments_rv right away.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
     * wait for the holder before calling this.
     */
    private static TextView text(RecyclerView rv, int row, int id) {
        return (TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void feedShowsMomentsAndAddsACommentFromThePopup() throws Exception {
        signIn("13900000001");
        XlFollowFragment f = feed();
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.moments_rv);
        // The seeded store holds four moments. The wait needs both the data and a laid-out first
        // row before reading it.
        until(() -> rv.getAdapter().getItemCount() == 4 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("家里的猫又把我的耳机线咬断了", text(rv, 0, R.id.tv_content).getText().toString());
        // With no comments, the count label shows the word "评论"; after one comment it shows "1".
        assertEquals("评论", text(rv, 0, R.id.tv_comments).getText().toString());

        text(rv, 0, R.id.tv_comments).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.et_comment)).setText("好可爱");
        popup.findViewById(R.id.tv_send).performClick();
        // A successful send updates the row's label and must also close the popup.
        until(() -> "1".equals(text(rv, 0, R.id.tv_comments).getText().toString()));
        assertFalse(popup.isShowing());
        RecyclerView comments = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comments_rv);
        assertEquals(1, comments.getAdapter().getItemCount());
        // The comment has to reach the server store: it is the first entry in the comment list of
        // the first moments row.
        List<?> stored = (List<?>) server.store().rows("moments").get(0).get("comment");
        assertEquals("好可爱", ((Map<?, ?>) stored.get(0)).get("content"));
        // Passing null leaves the row as it was, so the count stays at "1".
        f.setUpdateItem(null);
        assertEquals("1", text(rv, 0, R.id.tv_comments).getText().toString());

        RecyclerView images = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_rv);
        // Tapping the third image, at position 2, sends the viewer all three URLs together with
        // the tapped position.
        images.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent viewer = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, ((List<?>) viewer.getSerializableExtra("photo_urls")).size());
        assertEquals(2, viewer.getIntExtra("position", 0));
    }

    @Test
    public void likeAndUnlikeShowTheServersCount() throws Exception {
        signIn("13900000001");
        // Another user's like is seeded first, so liking shows the server's total of 2. Each tap
        // flips getIs_love between "1" and "0".
        lovers(0).add("10003");
        XlFollowFragment f = feed();
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.moments_rv);
        until(() -> rv.findViewHolderForAdapterPosition(0) != null);
        text(rv, 0, R.id.tv_follow).performClick();
        until(() -> "2".equals(text(rv, 0, R.id.tv_follow).getText().toString()));
        assertEquals("1", ((MomentsAdapter) rv.getAdapter()).getData().get(0).getIs_love());
        text(rv, 0, R.id.tv_follow).performClick();
        until(() -> "赞".equals(text(rv, 0, R.id.tv_follow).getText().toString()));
        assertEquals("0", ((MomentsAdapter) rv.getAdapter()).getData().get(0).getIs_love());
        // After the unlike, only the seeded id remains in the store's likers.
        assertEquals(1, lovers(0).size());
    }

    @Test
    public void onlyMyMomentsOfferDeleteOthersOfferReport() throws Exception {
        // One moment by the signed-in user is added, and it appears at row 0 of the five, where
        // the sheet offers "删除" (delete).
        addMine(signIn("13900000001"), 1);
        XlFollowFragment f = feed();
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.moments_rv);
        until(() -> rv.getAdapter().getItemCount() == 5 && rv.findViewHolderForAdapterPosition(0) != null);
        text(rv, 0, R.id.tv_report).performClick();
        TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_action);
        assertEquals("删除", action.getText().toString());
        action.performClick();
        // Deleting removes the row from both the adapter and the store, leaving four.
        until(() -> rv.getAdapter().getItemCount() == 4 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals(4, server.store().rows("moments").size());

        text(rv, 0, R.id.tv_report).performClick();
        // The same action view, taken from the first sheet, now reads "举报" (report), so the sheet
        // dialog is reused and relabelled for each row.
        assertEquals("举报", action.getText().toString());
        action.performClick();
        Intent report = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ComplainActivity.class.getName(), report.getComponent().getClassName());
        // A report carries the moment author's uid as toUid.
        assertEquals(server.store().rows("moments").get(0).get("uid"), report.getStringExtra("toUid"));
    }

    @Test
    public void loadMoreKeepsTheLastRowsCursorAndRefreshAndDeleteStartOver() throws Exception {
        // 21 own moments plus the 4 seeded ones make 25 rows: the first page holds 20, and loading
        // more brings the remaining 5.
        addMine(signIn("13900000001"), 21);
        XlFollowFragment f = feed();
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.moments_rv);
        MomentsAdapter adapter = (MomentsAdapter) rv.getAdapter();
        SmartRefreshLayout refresh = (SmartRefreshLayout) f.getView().findViewById(R.id.refreshLayout);
        until(() -> adapter.getData().size() == 20);
        refresh.autoLoadMore();
        until(() -> adapter.getData().size() == 25);
        // 25 distinct ids show that the second page continued after the last row instead of
        // repeating rows.
        Set<String> ids = new HashSet<>();
        for (MomentsListBean.ListBean m : adapter.getData()) {
            ids.add(m.getId());
        }
        assertEquals(25, ids.size());
        // Pausing and resuming the host reloads the list from the first page, dropping it back to
        // 20.
        started.get(0).pause().resume();
        until(() -> adapter.getData().size() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the refresh header closes
        // autoLoadMore returns whether a load started, so asserting the result catches a load that
        // was refused.
        assertTrue(refresh.autoLoadMore());
        until(() -> adapter.getData().size() == 25 && rv.findViewHolderForAdapterPosition(0) != null);
        String deleted = adapter.getData().get(0).getId();
        text(rv, 0, R.id.tv_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action).performClick();
        // Deleting after a load-more also starts over: the list returns to 20 with a different
        // first row.
        until(() -> adapter.getData().size() == 20 && !deleted.equals(adapter.getData().get(0).getId()));
    }

    @Test
    public void myMomentsListsOnlyMineDeletesThemAfterLoadMoreAndPublishes() throws Exception {
        // MyMomentsActivity shows only the user's 21 moments: 20 on the first page and 1 more
        // after loading more.
        addMine(signIn("13900000001"), 21);
        ActivityController<MyMomentsActivity> c = Robolectric.buildActivity(MyMomentsActivity.class).setup();
        started.add(c);
        RecyclerView rv = (RecyclerView) c.get().findViewById(R.id.moments_rv);
        until(() -> rv.getAdapter().getItemCount() == 20);
        ((SmartRefreshLayout) c.get().findViewById(R.id.refreshLayout)).autoLoadMore();
        until(() -> rv.getAdapter().getItemCount() == 21 && rv.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is "我的动态20", the last one addMine created, so the list runs newest first.
        assertEquals("我的动态20", text(rv, 0, R.id.tv_content).getText().toString());
        text(rv, 0, R.id.tv_report).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_action)).performClick();
        until(() -> rv.getAdapter().getItemCount() == 20 && "我的动态19".equals(text(rv, 0, R.id.tv_content).getText().toString()));
        // 25 rows minus the deleted one leaves 24, which includes the other users' four.
        assertEquals(24, server.store().rows("moments").size());

        c.get().findViewById(R.id.right_img).performClick();
        Intent publish = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MomentPublishActivity.class.getName(), publish.getComponent().getClassName());
        // Publishing from this screen passes type "1", while the follow tab passes "2".
        assertEquals("1", publish.getStringExtra("type"));
    }

    @Test
    public void detailShowsTheMomentLikesCommentsAndReports() throws Exception {
        signIn("13900000001");
        // The first row is copied so that the edits do not touch the store. is_love and love_count
        // are set to "0" so the like starts from a known state.
        Map<String, Object> row = new HashMap<>(server.store().rows("moments").get(0));
        row.put("is_love", "0");
        row.put("love_count", "0");
        // A Gson round trip turns the map into the same bean type the client parses from
        // responses.
        MomentsListBean.ListBean moment = new Gson().fromJson(new Gson().toJson(row), MomentsListBean.ListBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class).putExtra("Moments", moment);
        ActivityController<MomentDetailActivity> c = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup();
        started.add(c);
        MomentDetailActivity a = c.get();
        assertEquals("家里的猫又把我的耳机线咬断了", ((TextView) a.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.image_rv)).getAdapter().getItemCount());
        TextView like = (TextView) a.findViewById(R.id.tv_follow);
        like.performClick();
        until(() -> "1".equals(like.getText().toString()));
        like.performClick();
        until(() -> "赞".equals(like.getText().toString()));
        // An empty likers list shows that the unlike removed the user's own id from the store.
        assertEquals(0, lovers(0).size());

        EditText input = (EditText) a.findViewById(R.id.et_input_content);
        // The surrounding spaces are gone in the stored comment ("真好"), and the input clears once
        // the send succeeds.
        input.setText(" 真好 ");
        a.findViewById(R.id.iv_send).performClick();
        until(() -> input.getText().length() == 0);
        assertEquals("真好", ((Map<?, ?>) ((List<?>) server.store().rows("moments").get(0).get("comment")).get(0)).get("content"));

        a.findViewById(R.id.tv_report).performClick();
        TextView action = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_action);
        // This moment belongs to another user, so the sheet offers report.
        assertEquals("举报", action.getText().toString());
        action.performClick();
        assertEquals(ComplainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followTabsShowLovedAndAllMomentsUnderTheStrip() throws Exception {
        // The user likes the moment in row 2, so the loved tab should list only that moment.
        lovers(2).add((String) signIn("13900000001").get("uid"));
        ActivityController<BaseLoadingActivity> c = Robolectric.buildActivity(BaseLoadingActivity.class).setup();
        started.add(c);
        MFollowFragment f = new MFollowFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.view_pager);
        // The test reads these fragments' views, so getItem must return the instances the pager
        // attached rather than new ones.
        Fragment loved = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        Fragment all = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        until(() -> all.getView() != null && list(all).getAdapter().getItemCount() == 4
                && loved.getView() != null && list(loved).findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list(loved).getAdapter().getItemCount());
        // The pager opens on the all page, whose tab label "跳动" is highlighted as #E6E5FF.
        // Switching pages dims it to #A2A0C2.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#E6E5FF"), find(f.getView(), "跳动").getCurrentTextColor());

        // Tabs in the strip are found by their text through find, since the test looks them up by
        // label.
        find(f.getView(), "有感觉").performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(Color.parseColor("#A2A0C2"), find(f.getView(), "跳动").getCurrentTextColor());
        f.getView().findViewById(R.id.img_release).performClick();
        assertEquals("2", shadowOf(c.get()).getNextStartedActivity().getStringExtra("type"));
        list(loved).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_head).performClick();
        Intent profile = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Tapping the avatar opens the author's profile, passing the uid from row 2 as user_uid.
        assertEquals(server.store().rows("moments").get(2).get("uid"), profile.getStringExtra("user_uid"));
    }

    @Test
    public void tappingARowOnEitherPageOfTheHomeMomentsTabOpensItsDetail() throws Exception {
        lovers(2).add((String) signIn("13900000001").get("uid"));
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(c);
        ViewPager home = (ViewPager) c.get().findViewById(R.id.home_pager);
        // Selecting page 5 of the home pager makes its fragment, the one holding the moments
        // pager, create a view.
        home.setCurrentItem(5);
        ViewPager pages = (ViewPager) ((FragmentPagerAdapter) home.getAdapter()).getItem(5).getView().findViewById(R.id.view_pager);
        Fragment loved = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0);
        Fragment all = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1);
        until(() -> all.getView() != null && list(all).findViewHolderForAdapterPosition(1) != null
                && loved.getView() != null && list(loved).findViewHolderForAdapterPosition(0) != null);
        // Each entry lists a fragment, the row to tap and the store row it should show: row 0 of
        // loved is store row 2, the only liked one, and row 1 of all is store row 1.
        Object[][] taps = {{loved, 0, 2}, {all, 1, 1}};
        for (Object[] tap : taps) {
            list((Fragment) tap[0]).findViewHolderForAdapterPosition((Integer) tap[1]).itemView.performClick();
            // The started intent is built into a real detail screen to check that it carries the
            // tapped moment.
            ActivityController<MomentDetailActivity> detail = Robolectric.buildActivity(MomentDetailActivity.class,
                    shadowOf(c.get()).getNextStartedActivity()).setup();
            started.add(detail);
            assertEquals(server.store().rows("moments").get((Integer) tap[2]).get("content"),
                    ((TextView) detail.get().findViewById(R.id.tv_content)).getText().toString());
        }
    }

    @Test
    public void jokesShowBothCategoriesAndOpenPictures() throws Exception {
        signIn("13900000001");
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class).setup();
        started.add(c);
        // The flag is set to true before the fragment is added, and getBoolean's default of true
        // means a missing key would also fail the check that follows.
        AppPreferences.getInstance().putBoolean("is_time_grab_chat", true);
        XJokeFragment f = new XJokeFragment();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertFalse(AppPreferences.getInstance().getBoolean("is_time_grab_chat", true));
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.view_pager);
        Fragment texts = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        Fragment pictures = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The text page holds three jokes and the picture page holds two.
        until(() -> texts.getView() != null && pictures.getView() != null
                && list(texts).getAdapter().getItemCount() == 3 && list(pictures).getAdapter().getItemCount() == 2);
        // tv_grab_chat switches the pager to the picture page.
        f.getView().findViewById(R.id.tv_grab_chat).performClick();
        assertEquals(1, pager.getCurrentItem());
        until(() -> list(pictures).findViewHolderForAdapterPosition(0) != null);
        RecyclerView images = (RecyclerView) list(pictures).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_rv);
        until(() -> images.findViewHolderForAdapterPosition(0) != null);
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The first picture joke has a single image, so the viewer gets one URL.
        assertEquals(1, ((List<?>) viewer.getSerializableExtra("photo_urls")).size());
    }

    /**
     * Feed pages use moments_rv and joke pages use joke_rv; the second is tried when the first is
     * absent.
     */
    private static RecyclerView list(Fragment f) {
        View rv = f.getView().findViewById(R.id.moments_rv);
        return (RecyclerView) (rv != null ? rv : f.getView().findViewById(R.id.joke_rv));
    }

    /**
     * Does a depth-first walk and returns the first TextView whose text equals text exactly, or
     * null. The loop condition ends at leaves, which are not ViewGroups.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<String> lovers(int row) {
        return (List<String>) server.store().rows("moments").get(row).get("_lovers");
    }

    /** Adds n moments by this user, as a publish would. */
    private void addMine(Map<String, Object> me, int n) {
        for (int i = 0; i < n; i++) {
            // Each copy of row 0 keeps every field the client parses. The copy is shallow, so the
            // fresh lists below stop new rows from sharing row 0's likers and comments.
            Map<String, Object> row = new HashMap<>(server.store().rows("moments").get(0));
            row.put("uid", me.get("uid"));
            row.put("content", "我的动态" + i);
            row.put("_lovers", new ArrayList<String>());
            row.put("comment", new ArrayList<Object>());
            // row.get runs after add, so it reads the row as add left it. The store's returned map
            // gets that value as its id.
            server.store().add("moments", row).put("id", row.get("_request_id"));
        }
    }
}
