/*
 * Robolectric tests for four dialogs. A shared recorder writes "ok " for the tv_ok or tv_btn ids
 * and "cancel " for any other id. The recorded text shows which listeners ran and in what order.
 * isShowing shows whether a click fell through to the dialog's own dismiss.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.fenlavo.qfhx.AppPreferences;

import com.fenlavo.majiabao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * New for each test, since JUnit creates a new instance per test method.
     */
    private final StringBuilder clicks = new StringBuilder();
    private final View.OnClickListener recorder = new View.OnClickListener() {
        @Override public void onClick(View v) { clicks.append(v.getId() == R.id.tv_ok || v.getId() == R.id.tv_btn ? "ok " : "cancel "); }
    };

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs the work the click queued before the next assertion checks
        // the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageDialogShowsItsMessageAndCancelDismisses() {
        MessageDialog dialog = new MessageDialog(activity, "short", true);
        dialog.setOkText("设置");
        dialog.setOkListener(recorder);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short|设置", text(dialog, R.id.tv_message) + "|" + text(dialog, R.id.tv_ok));
        // The one-line message in this dialog with a cancel button is centred; the next test's
        // two-line message is aligned top-left.
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(R.id.tv_message)).getGravity());
        click(dialog, R.id.tv_ok);
        // Setting an ok listener does not make ok dismiss the dialog.
        assertTrue("ok has no default action", dialog.isShowing());
        click(dialog, R.id.tv_cancel);
        assertFalse(dialog.isShowing());
        assertEquals("ok ", clicks.toString());
    }

    @Test
    public void messageDialogWithoutCancelLeftAlignsSeveralLines() {
        MessageDialog dialog = new MessageDialog(activity, "short", false);
        dialog.setMessage("line one\nline two");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing false as the third argument hides the cancel button and the view with id line.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.line).getVisibility());
        assertEquals(Gravity.TOP | Gravity.LEFT, ((TextView) dialog.findViewById(R.id.tv_message)).getGravity());
    }

    @Test
    public void titledDialogCancelListenerReplacesDismiss() {
        TitledMessageDialog dialog = new TitledMessageDialog(activity, "Title", "Message", true);
        dialog.show();
        assertEquals("Title|Message", text(dialog, R.id.tv_title) + "|" + text(dialog, R.id.tv_message));
        // With its own listener set, cancel runs that listener instead of dismissing; setting it
        // to null makes cancel dismiss again.
        dialog.setCancelListener(recorder);
        dialog.setOkListener(recorder);
        click(dialog, R.id.tv_cancel);
        click(dialog, R.id.tv_ok);
        assertTrue(dialog.isShowing());
        assertEquals("cancel ok ", clicks.toString());
        dialog.setCancelListener(null);
        click(dialog, R.id.tv_cancel);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void matchCountDialogShowsStoredCountAndZeroForNone() {
        // The text ends with the count: 3 before any Pipei value is stored here, and 0 for a
        // stored -1. The text is read without showing the dialog, so it is set at construction,
        // and each new value needs a new dialog.
        assertEquals("今日剩余匹配次数：3", text(new MatchCountDialog(activity), R.id.tv_cs));
        AppPreferences.getInstance().putString("Pipei", "-1");
        assertEquals("今日剩余匹配次数：0", text(new MatchCountDialog(activity), R.id.tv_cs));
        AppPreferences.getInstance().putString("Pipei", "7");
        MatchCountDialog dialog = new MatchCountDialog(activity);
        assertEquals("今日剩余匹配次数：7", text(dialog, R.id.tv_cs));
        dialog.setButtonListener(recorder);
        // Back with a listener runs it and the dialog stays open; with the listener set to null,
        // back dismisses.
        dialog.setBackListener(recorder);
        dialog.show();
        click(dialog, R.id.tv_btn);
        click(dialog, R.id.iv_back);
        assertTrue(dialog.isShowing());
        assertEquals("ok cancel ", clicks.toString());
        dialog.setBackListener(null);
        click(dialog, R.id.iv_back);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void personInfoDialogButtonRunsListenerAndBackDismisses() {
        // Back dismisses without any listener being set, while the button runs its listener and
        // leaves the dialog open.
        PersonInfoDialog dialog = new PersonInfoDialog(activity);
        dialog.setButtonListener(recorder);
        dialog.show();
        click(dialog, R.id.tv_btn);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.iv_back);
        assertFalse(dialog.isShowing());
        assertEquals("ok ", clicks.toString());
    }
}
