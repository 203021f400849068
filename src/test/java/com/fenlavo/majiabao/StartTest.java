/*
 * Drives the app from its launcher through phone login to the home screen as a user would,
 * building each next activity from the Intent the previous one started. The login code is not
 * known beforehand: code() scans the server's printed output for it, reading captured stdout when
 * no external server is given and the named log file otherwise. After login the test walks every
 * home tab and waits until the lists and the nickname hold data. It then prints the reached screen
 * and tab titles to the real stdout. A second test checks that each component name used in intents
 * resolves to the expected screen class.
 */
package com.fenlavo.majiabao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.base.BaseLoadingActivity;
import app.login.LoginActivity;
import app.login.PhoneLoginActivity;

import com.fenlavo.majiabao.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The whole start, as a user goes through it: launcher, phone login with the code the server
 * prints, the home screen with its tabs. Run against a server started apart with
 * -Dexample.baseUrl=... and -Dexample.serverLog=<its output file> (README), it prints what it sees.
 */
public class StartTest extends ServerTest {

    /**
     * Null unless the run points at an external server; it then decides both where requests go and
     * where code() reads the printed code.
     */
    private static final String BASE_URL = System.getProperty("example.baseUrl");
    private static final String PHONE = "13711112222";
    /**
     * Receives System.out while no external server is set, so code() can find the in-process
     * server's printed code here.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Test
    public void launcherPhoneLoginHomeTabsFilledFromServer() throws Exception {
        // Kept so the finally block can restore it, and so the result line still reaches the
        // console while output is redirected.
        PrintStream stdout = System.out;
        if (BASE_URL == null) {
            System.setOut(new PrintStream(log, true));
        } else {
            // Overrides the base_url that ServerTest's startup stored, so requests go to the
            // external server instead.
            cn.fenlavo.qfhx.AppPreferences.getInstance().putString("base_url", BASE_URL);
        }
        try {
            Activity launcher = Robolectric.buildActivity(BaseLoadingActivity.class).setup().get();
            // Each screen is built from the Intent its predecessor started, so the test follows
            // the app's real hand-off rather than opening screens directly.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(launcher)).setup().get();
            login.findViewById(R.id.iv_login_phone).performClick();
            PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, next(login)).setup().get();
            ((EditText) phone.findViewById(R.id.edt_phone_number)).setText(PHONE);
            // Triggers the code request; code() below then blocks until a code for PHONE appears
            // in the output.
            phone.findViewById(R.id.tv_get_code).performClick();
            ((EditText) phone.findViewById(R.id.edt_phone_code)).setText(code());
            ((CheckBox) phone.findViewById(R.id.check_login)).setChecked(true);
            // The login answer arrives on another thread, so the next screen is polled for rather
            // than read at once.
            phone.findViewById(R.id.tv_login).performClick();
            waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
            Intent home = next(phone);
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
            List<String> titles = new ArrayList<>();
            // Selecting each page makes the pager create it, so every tab's list starts loading
            // before the wait below.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
            }
            // filled() searches the whole window, so a list on any created page counts; the wait
            // fails after ServerTest's ten-second limit if any list or the nickname stays empty.
            waitFor(() -> filled(activity, R.id.recyclerView) && filled(activity, R.id.moments_rv)
                    && filled(activity, R.id.joke_rv)
                    && ((TextView) activity.findViewById(R.id.nick_name_tv)).getText().length() > 0);
            // Printed through the saved stream so it shows even while System.out is redirected;
            // targetActivity is the class that the component alias points to.
            stdout.println("reached " + RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(home, 0).activityInfo.targetActivity + ", tabs " + titles);
            assertEquals("swb.qg.ab.FS", home.getComponent().getClassName());
            assertEquals(8, titles.size());
        } finally {
            System.setOut(stdout);
        }
    }

    @Test
    public void componentNamesResolveToTheirScreens() {
        // Pairs of an intent component name and the class it must resolve to; name[0] doubles as
        // the assertion message, so a failing pair is named.
        String[][] names = {{"a.ME", "com.fenlavo.majiabao.home.HomeActivity"},
                {"swb.qg.ab.FS", "com.fenlavo.majiabao.home.HomeActivity"},
                {"swb.qg.ab.FV", "com.fenlavo.majiabao.home.HomeActivity"},
                {"swb.qg.ab.KM", "app.login.LoginActivity"}, {"swb.qg.ab.GZ", "chat.FriendChatActivity"},
                {"swb.qg.ab.DW", "app.activity.MyMomentsActivity"}, {"swb.qg.ab.IW", "app.activity.ComplainActivity"},
                {"swb.qg.ab.JP", "app.social.PhotoPreviewActivity"}, {"swb.qg.ab.HE", "com.fenlavo.majiabao.mine.AlbumActivity"},
                {"swb.qg.ab.GF", "profile.TeensModeActivity"}};
        for (String[] name : names) {
            Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name[0]));
            assertEquals(name[0], name[1], RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.targetActivity);
        }
    }

    private static Intent next(Activity activity) {
        // Consumes the intent, so a second call returns the next one started after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Some list with this id on the screen has rows. */
    private static boolean filled(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(new ArrayList<View>(), "", 0);
        // Walking from the decor view reaches every view in the window, including pager pages that
        // are not currently shown.
        collect(activity.getWindow().getDecorView(), id, found);
        for (View view : found) {
            // The cast expects every view with this id to be a RecyclerView; a list with no
            // adapter yet counts as empty.
            if (((RecyclerView) view).getAdapter() != null && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk that adds every view with a matching id; the same id can occur on several
     * pages, so all matches are kept.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The code the server printed for the phone, from its output. */
    private String code() throws Exception {
        // Captures the digits after the fixed text; for example, "code for 13711112222: 4821"
        // yields 4821.
        Pattern pattern = Pattern.compile("code for " + PHONE + ": (\\d+)");
        final Matcher[] match = new Matcher[1];
        waitFor(() -> {
            String text = BASE_URL == null ? log.toString("UTF-8")
                    : new String(Files.readAllBytes(Paths.get(System.getProperty("example.serverLog"))), StandardCharsets.UTF_8);
            Matcher m = pattern.matcher(text);
            String last = null;
            // Keeps the last match, so if a code was requested more than once, the newest one is
            // used.
            while (m.find()) {
                last = m.group(1);
            }
            // A matcher over a string that holds only the last code, so the find() after the wait
            // returns that code.
            match[0] = last == null ? null : pattern.matcher("code for " + PHONE + ": " + last);
            return last != null;
        });
        // The wait ends only once a code was found, so match[0] is set here.
        match[0].find();
        return match[0].group(1);
    }
}
