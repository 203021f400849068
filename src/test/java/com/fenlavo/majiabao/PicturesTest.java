/*
 * Robolectric tests that pick local pictures, upload them and post moments and complaints, plus
 * the photo preview pager. setUp signs in, resets ChargeUtils' static lastClickTime by reflection,
 * and writes nine 40x30 PNG files into the public Pictures directory, so the gallery dialog has
 * rows to pick. pick() ticks the first n rows of the latest AlertDialog and confirms it; tile()
 * lays out the photo grid so holders exist; urls() keeps only type 0 items, leaving out the add
 * tile, which these tests expect as type 1. Results are checked through server.store(): moment and
 * complaint rows and stored files.
 */
package com.fenlavo.majiabao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.ComplainActivity;
import app.social.MomentPublishActivity;
import app.social.PhotoPreviewActivity;
import app.ui.MessageDialog;
import app.ui.PhotoViewPager;

import com.fenlavo.majiabao.moments.adapter.PhotoRvAdapter;
import com.fenlavo.majiabao.moments.bean.PhotoItemBean;
import com.fenlavo.majiabao.utils.ChargeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** Picking, uploading and posting pictures: moments, complaints, the photo viewer. */
public class PicturesTest extends ServerTest {

    public static class Events {
        /**
         * Every String posted on the default EventBus while the object is registered, in arrival
         * order.
         */
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        signIn("13900000001");
        // the double-tap guard's clock is static: a tap of the previous test must not count
        Field lastClick = ChargeUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The null receiver works because the field is static.
        lastClick.setLong(null, 0);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Nine files, matching the nine-picture limit the grid tests reach.
        for (int i = 0; i < 9; i++) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "p" + i + ".png"));
        }
    }

    private void grantStorage() {
        // Without this grant the picker is not shown; deniedStorageShowsTheSettingsDialog relies
        // on that.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Ticks these rows of the gallery dialog and sends them. */
    private void pick(int count) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < count; i++) {
            // Builds each row view from the adapter and clicks it with the row index as both
            // position and id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button, so the picked items are handled before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tile(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // A fixed 900x2000 layout is large enough to bind holders for all nine tiles.
        grid.layout(0, 0, 900, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> urls(List<PhotoItemBean> items) {
        List<String> urls = new ArrayList<>();
        for (PhotoItemBean item : items) {
            if (item.getItemType() == 0) {
                urls.add(item.getImage_url());
            }
        }
        return urls;
    }

    private MomentPublishActivity publishScreen() {
        return Robolectric.buildActivity(MomentPublishActivity.class).setup().get();
    }

    @Test
    public void publishesTextWithUploadedPictures() throws Exception {
        grantStorage();
        Events events = new Events();
        EventBus.getDefault().register(events);
        MomentPublishActivity activity = publishScreen();
        RecyclerView grid = activity.findViewById(R.id.my_photo_rv);
        PhotoRvAdapter adapter = (PhotoRvAdapter) grid.getAdapter();
        ((EditText) activity.findViewById(R.id.circle_edt)).setText("周末去爬山");
        tile(grid, 0).performClick();
        pick(2);
        // Two pictures plus the add tile, which must sit last at index 2.
        waitFor(() -> adapter.getItemCount() == 3);
        assertEquals(1, adapter.getItem(2).getItemType());
        // Captured before publishing; the posted imgs must equal these URLs in the same order.
        List<String> shown = urls(adapter.getData());
        activity.findViewById(R.id.tv_release).performClick();
        waitFor(activity::isFinishing);
        EventBus.getDefault().unregister(events);
        Map<String, Object> row = server.store().rows("moments").get(0);
        assertEquals("周末去爬山", row.get("content"));
        assertEquals(shown, row.get("imgs"));
        assertTrue(shown.get(0).startsWith(server.baseUrl() + "files/images/"));
        // Strips the server's files/ prefix to get the stored path, so the second URL must point
        // at a file that was really uploaded.
        assertNotNull(server.store().file(shown.get(1).substring((server.baseUrl() + "files/").length())));
        // Publishing posts exactly one string event, "event_list_comments".
        assertEquals(Arrays.asList("event_list_comments"), events.got);
    }

    @Test
    public void picturesFirstThenTextEnablesPublishing() throws Exception {
        grantStorage();
        MomentPublishActivity activity = publishScreen();
        RecyclerView grid = activity.findViewById(R.id.my_photo_rv);
        tile(grid, 0).performClick();
        pick(2);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        ((EditText) activity.findViewById(R.id.circle_edt)).setText("先选图片");
        View publish = activity.findViewById(R.id.tv_release);
        // Text typed after the pictures must still enable the publish button.
        assertTrue(publish.isEnabled());
        publish.performClick();
        waitFor(activity::isFinishing);
        Map<String, Object> row = server.store().rows("moments").get(0);
        assertEquals("先选图片", row.get("content"));
        assertEquals(urls(((PhotoRvAdapter) grid.getAdapter()).getData()), row.get("imgs"));
    }

    @Test
    public void nineImagesDropTheAddTileAndDeleteKeepsUrlsAligned() throws Exception {
        grantStorage();
        MomentPublishActivity activity = publishScreen();
        RecyclerView grid = activity.findViewById(R.id.my_photo_rv);
        PhotoRvAdapter adapter = (PhotoRvAdapter) grid.getAdapter();
        tile(grid, 0).performClick();
        pick(9);
        waitFor(() -> urls(adapter.getData()).size() == 9);
        // Nine pictures fill the grid, so there is no add tile.
        assertEquals(9, adapter.getItemCount());
        tile(grid, 3).findViewById(R.id.iv_select).performClick();
        assertEquals(9, adapter.getItemCount());
        // Deleting one picture returns the add tile, now at index 8 after the eight remaining
        // pictures.
        assertEquals(1, adapter.getItem(8).getItemType());
        List<String> left = urls(adapter.getData());
        activity.findViewById(R.id.tv_release).performClick();
        waitFor(activity::isFinishing);
        // The posted imgs must be the eight URLs that remain after the delete, still in grid
        // order.
        assertEquals(left, server.store().rows("moments").get(0).get("imgs"));
    }

    @Test
    public void uploadsStillPendingHoldTheirSlotsInThePicker() throws Exception {
        grantStorage();
        MomentPublishActivity activity = publishScreen();
        RecyclerView grid = activity.findViewById(R.id.my_photo_rv);
        PhotoRvAdapter adapter = (PhotoRvAdapter) grid.getAdapter();
        synchronized (server.store()) { // the server answers no upload until this block ends
            tile(grid, 0).performClick();
            pick(8);
            // While no upload has been answered, position 0 still opens the picker.
            tile(grid, 0).performClick();
            // The eight pending uploads already count toward the nine-picture limit, so only 9 - 8
            // = 1 more may be picked.
            assertEquals("选择图片（最多1张）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
        pick(1);
        // After the lock is released, all nine uploads complete and the grid shows nine pictures
        // with no add tile.
        waitFor(() -> urls(adapter.getData()).size() == 9);
        assertEquals(9, adapter.getItemCount());
    }

    @Test
    public void emptyMomentIsRefused() {
        MomentPublishActivity activity = publishScreen();
        activity.findViewById(R.id.tv_release).performClick();
        assertEquals("内容不允许为空", ShadowToast.getTextOfLatestToast());
        // With neither text nor pictures, the screen shows the toast and stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedStorageShowsTheSettingsDialog() {
        MomentPublishActivity activity = publishScreen();
        tile(activity.findViewById(R.id.my_photo_rv), 0).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The picker must not open when the storage permissions are missing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        dialog.findViewById(R.id.tv_ok).performClick();
        // The dialog's OK button opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void complaintUploadsPicturesThenPosts() throws Exception {
        ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class,
                new Intent().putExtra("toUid", "10001")).setup().get();
        ((CheckBox) activity.findViewById(R.id.kite_cb)).setChecked(true);
        ((EditText) activity.findViewById(R.id.input_edt)).setText("骗我去酒吧");
        GridView grid = activity.findViewById(R.id.picture_rv);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_img).performClick();
        pick(2);
        // Two pictures plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());
        activity.findViewById(R.id.submit_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = server.store().rows("complaints").get(0);
        // The checked kite_cb is posted as the title "酒托饭托", together with the toUid extra and the
        // typed content.
        assertEquals(Arrays.asList("10001", "酒托饭托", "骗我去酒吧"), Arrays.asList(row.get("to_uid"), row.get("title"), row.get("content")));
        // images is a comma-joined list of exactly two uploaded image URLs.
        assertTrue(((String) row.get("images")).matches("http[^,]+/files/images/[^,]+,http[^,]+/files/images/[^,]+"));
    }

    @Test
    public void oneComplaintTypeAtATimeAndServerErrorShownThenChangedPicturesPosted() throws Exception {
        ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class).setup().get();
        CheckBox porn = activity.findViewById(R.id.pornographic_cb), info = activity.findViewById(R.id.info_error_cb);
        porn.setChecked(true);
        info.setChecked(true);
        // Checking a second type clears the first, so only one complaint type is ever selected.
        assertFalse(porn.isChecked());
        assertTrue(info.isChecked());
        info.setChecked(false);
        GridView grid = activity.findViewById(R.id.picture_rv);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_img).performClick();
        pick(2);
        activity.findViewById(R.id.submit_btn).performClick();
        // With no type selected, the submit is refused with a toast and the screen stays open.
        waitFor(() -> "请选择投诉类型".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // the rejected complaint's pictures are changed: the next submit posts the current one
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_img).performClick();
        info.setChecked(true);
        activity.findViewById(R.id.submit_btn).performClick();
        waitFor(activity::isFinishing);
        // After removing one of the two pictures, the next submit posts only the one that remains.
        assertEquals(1, ((String) server.store().rows("complaints").get(0).get("images")).split(",").length);
    }

    @Test
    public void previewOpensAtPositionAndSwipes() {
        ArrayList<String> urls = new ArrayList<>();
        for (int n = 0; n < 3; n++) {
            urls.add(server.baseUrl() + "files/avatar/" + n + ".png");
        }
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent().putExtra("photo_urls", urls).putExtra("position", 1)).setup().get();
        TextView title = activity.findViewById(R.id.title_tv);
        PhotoViewPager pager = activity.findViewById(R.id.photo_view_pager);
        // The title is the 1-based position over the total: index 1 of 3 shows "2/3".
        assertEquals("2/3", title.getText().toString());
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // Swiping to index 2 updates the title to "3/3".
        assertEquals("3/3", title.getText().toString());
    }
}
