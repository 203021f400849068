/*
 * Hosts MineFragment in a bare FragmentActivity and checks it against a signed-in user's record on
 * the local server. showMine waits until the shown nickname equals the record's, which marks the
 * end of the profile request. Tests then click rows and read the started intents, or they change
 * the record and pause and resume the host to see a reload.
 */
package com.fenlavo.majiabao.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenlavo.qfhx.UserPrefs;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.ServerTest;
import com.fenlavo.majiabao.mine.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class MineTabTest extends ServerTest {

    /**
     * Kept as a controller rather than just the activity, so a test can drive pause and resume.
     */
    private ActivityController<FragmentActivity> host;

    private FragmentActivity showMine(Map<String, Object> me) throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MineFragment()).commitNow();
        TextView nickname = host.get().findViewById(R.id.nick_name_tv);
        waitFor(() -> me.get("nickname").equals(nickname.getText().toString()));
        return host.get();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call returns the one that this row
     * started.
     */
    private String opened(FragmentActivity a, int row) {
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void showsMyInfoAndOpensEachRowAndReloadsOnReturn() throws Exception {
        Map<String, Object> me = signIn("13900000011");
        FragmentActivity a = showMine(me);
        assertEquals("签名：", ((TextView) a.findViewById(R.id.tv_signed)).getText().toString());
        assertEquals("20", ((TextView) a.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("swb.qg.ab.HE", opened(a, R.id.ll_photo));
        assertEquals("swb.qg.ab.IW", opened(a, R.id.ll_feedback));
        assertEquals("swb.qg.ab.DW", opened(a, R.id.ll_moments));
        assertEquals("profile.SettingsActivity", opened(a, R.id.ll_setting));
        assertEquals("profile.ProfileEditActivity", opened(a, R.id.iv_redact));
        // The follow row is checked by hand because its intent also carries the type extra "0".
        a.findViewById(R.id.ll_follow).performClick();
        Intent follow = shadowOf(a).getNextStartedActivity();
        assertEquals("app.social.FollowListActivity", follow.getComponent().getClassName());
        assertEquals("0", follow.getStringExtra("type"));

        // Changes only the server record; the new name can appear only if the pause and resume
        // send a fresh request.
        me.put("nickname", "改过的名字");
        host.pause().resume();
        TextView nickname = a.findViewById(R.id.nick_name_tv);
        waitFor(() -> "改过的名字".equals(nickname.getText().toString()));
    }

    @Test
    public void logOutFromTheTabClearsTheUserAndOpensLogin() throws Exception {
        FragmentActivity a = showMine(signIn("13900000014"));
        a.findViewById(R.id.iv_setting).performClick();
        // tv_action in the dialog opened from the settings icon logs the user out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_action).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals("app.login.LoginActivity", login.getComponent().getClassName());
        // Both flags together make the login screen replace the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", UserPrefs.getInstance().getString("user_token", ""));
    }

    @Test
    public void sexIconFollowsTheValue() throws Exception {
        Map<String, Object> me = signIn("13900000012");
        // Set before the fragment loads, so the first response already carries it.
        me.put("sex", "2");
        View sex = showMine(me).findViewById(R.id.iv_sex);
        assertEquals(R.mipmap.icon_woman_mj, shadowOf(sex.getBackground()).getCreatedFromResId());
    }

    @Test
    public void albumShowsMyPhotos() throws Exception {
        Map<String, Object> me = signIn("13900000013");
        // Adds two album rows for this user that point at files the server serves.
        for (int n = 1; n <= 2; n++) {
            Map<String, Object> photo = new LinkedHashMap<>();
            photo.put("uid", me.get("uid"));
            photo.put("image_url", server.store().fileUrl("avatar/" + n + ".png"));
            server.store().add("album", photo);
        }
        Activity a = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.rv_album);
        // Both the adapter count and the laid-out children must reach two, so rows are bound and
        // not just counted.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
    }
}
