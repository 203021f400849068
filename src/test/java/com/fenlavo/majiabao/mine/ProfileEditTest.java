/*
 * Drives the profile editors against a signed-in user's server record and checks what each save
 * writes to it. ProfileEditActivity is opened through openEditor, which waits until the nickname
 * from the server is shown before any field is touched. The date dialog, the nickname popup and
 * the save button are then worked through in order. The avatar picker and EditProfileActivity are
 * built directly. EditProfileActivity reads a real PNG from the pictures directory and uploads it,
 * and it is finally run with the server stopped to reach the upload-failure toast.
 */
package com.fenlavo.majiabao.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlavo.majiabao.R;
import com.fenlavo.majiabao.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import javax.imageio.ImageIO;
import java.util.Map;

import app.ui2.EditProfileActivity;
import cn.fenlavo.qfhx.DateSelectDialog;
import cn.fenlavo.qfhx.UserPrefs;
import profile.AvatarSelectActivity;
import profile.ProfileEditActivity;

public class ProfileEditTest extends ServerTest {

    /**
     * Returns only after the profile request has filled the nickname, so edits start from loaded
     * data.
     */
    private Activity openEditor(Map<String, Object> me) throws Exception {
        Activity a = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        TextView nickname = a.findViewById(R.id.tv_update_nickname);
        waitFor(() -> me.get("nickname").equals(nickname.getText().toString()));
        return a;
    }

    @Test
    public void editsBirthdayCityAndNicknameThenSaves() throws Exception {
        Map<String, Object> me = signIn("13900000001");
        Activity a = openEditor(me);

        a.findViewById(R.id.ll_update_age).performClick();
        DateSelectDialog picker = (DateSelectDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(1995);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(25);
        picker.findViewById(R.id.tv_submit).performClick();
        // The expected age is the current year minus the picked year, with no regard to month and
        // day.
        String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1995);
        assertEquals(age, ((TextView) a.findViewById(R.id.tv_update_age)).getText().toString());
        ((EditText) a.findViewById(R.id.et_city)).setText("南京");

        // the nickname is saved at once; the unsaved age and city stay as typed
        a.findViewById(R.id.ll_update_nickname).performClick();
        // The nickname row opens a PopupWindow, which is found through the application shadow
        // rather than as a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_save).performClick();
        // Saving an empty nickname is refused with a toast before any request is sent.
        assertEquals("请输入你的昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.getContentView().findViewById(R.id.et_nick_name)).setText("小明");
        popup.getContentView().findViewById(R.id.tv_save).performClick();
        TextView nickname = a.findViewById(R.id.tv_update_nickname);
        waitFor(() -> "小明".equals(nickname.getText().toString()));
        // The record already has the new nickname before the main save.
        assertEquals("小明", me.get("nickname"));
        a.findViewById(R.id.tv_save).performClick();
        waitFor(a::isFinishing);
        // The main save sends the date as year-month-day together with the age, the zodiac sign
        // and the typed city.
        assertEquals("1995-03-25", me.get("birthday"));
        assertEquals(age, me.get("age"));
        assertEquals("白羊座", me.get("constellation"));
        assertEquals("南京", me.get("city"));
    }

    @Test
    public void blankFieldsAreNotSent() throws Exception {
        Map<String, Object> me = signIn("13900000002");
        me.put("hobby", "钓鱼");
        Activity a = openEditor(me);
        ((EditText) a.findViewById(R.id.et_xq)).setText("  ");
        a.findViewById(R.id.tv_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("钓鱼", me.get("hobby"));
        // The untouched birthday is not sent either.
        assertFalse(me.containsKey("birthday"));
    }

    @Test
    public void avatarRowOpensPickerThatSavesTheChosenAvatar() throws Exception {
        Map<String, Object> me = signIn("13900000003");
        Activity editor = openEditor(me);
        editor.findViewById(R.id.img_update_photo).performClick();
        // The avatar row only starts the picker; the picker is then built on its own.
        assertEquals(AvatarSelectActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        Activity a = Robolectric.buildActivity(AvatarSelectActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.rv_photo);
        // Seven choices; at least three rows must be laid out before the third one can be clicked.
        waitFor(() -> grid.getAdapter().getItemCount() == 7 && grid.getChildCount() > 2);
        grid.getChildAt(2).performClick();
        waitFor(a::isFinishing);
        String chosen = server.store().fileUrl("avatar/2.png");
        // The chosen avatar URL lands both in the server record and in the local prefs.
        assertEquals(chosen, me.get("avatar"));
        assertEquals(chosen, UserPrefs.getInstance().getString("user_avator", ""));
        assertTrue(chosen.startsWith(server.baseUrl()));
    }

    @Test
    public void editProfileUploadsACroppedAvatarAndRefusesAnEmptyNickname() throws Exception {
        Map<String, Object> me = signIn("13900000004");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A real 60 by 40 PNG, so the gallery has a file to list and the upload has image data.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "me.png"));
        // Storage permissions are granted so that the app may read the pictures directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra("exmine_nick_name", "旧名");
        Activity a = Robolectric.buildActivity(EditProfileActivity.class, start).setup().get();
        EditText nickname = a.findViewById(R.id.et_nick_name);
        assertEquals("旧名", nickname.getText().toString());

        a.findViewById(R.id.rl_head_contain).performClick();
        AlertDialog gallery = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView files = gallery.getListView();
        // Selecting the first listed file and then confirming starts the upload.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        gallery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((String) me.get("avatar")).startsWith(server.baseUrl() + "files/images/"));
        // The stored file's key is the URL minus the base and the 6-character "files/" prefix; for
        // example, base + "files/images/x.png" gives "images/x.png".
        assertTrue(server.store().file(((String) me.get("avatar")).substring(server.baseUrl().length() + 6)).data.length > 0);

        nickname.setText(" ");
        a.findViewById(R.id.btn_save).performClick();
        // A nickname that is only a space is refused before any request.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        nickname.setText("新名");
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("新名", me.get("nickname"));

        // With the server stopped, the same upload fails and shows the retry toast.
        server.stop();
        a = Robolectric.buildActivity(EditProfileActivity.class, start).setup().get();
        a.findViewById(R.id.rl_head_contain).performClick();
        gallery = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        gallery.getListView().performItemClick(gallery.getListView().getAdapter().getView(0, null, gallery.getListView()), 0, 0);
        gallery.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "头像上传失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
