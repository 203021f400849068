// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): the device gallery. It lists the image
// files of the public Pictures folder, newest first, in a dialog where the user ticks up to the
// allowed number and sends them as they are ("原图") or as scaled copies ("确定").
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RxGalleryFinalApi {

    /** The file of the last camera shot (request code 19001); this stand-in takes none, so it stays null. */
    public static File fileImagePath;

    public interface Callback {
        void onPicked(List<MediaBean> media, boolean original);
    }

    public static void pickImages(final Activity activity, final int max, final Callback callback) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] found = dir.listFiles(f -> f.isFile() && f.getName().toLowerCase().matches(".+\\.(jpe?g|png|gif|webp|bmp)"));
        final List<File> files = found == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(found));
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        final boolean[] checked = new boolean[names.length];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("选择图片（最多" + max + "张）");
        if (names.length == 0) {
            builder.setMessage("图片文件夹里没有图片");
        }
        builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
            int count = 0;
            for (boolean c : checked) {
                count += c ? 1 : 0;
            }
            if (isChecked && count > max) {
                checked[which] = false;
                ((AlertDialog) dialog).getListView().setItemChecked(which, false);
            }
        });
        DialogInterface.OnClickListener send = (dialog, which) -> {
            List<MediaBean> media = new ArrayList<>();
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    File f = files.get(i);
                    media.add(new MediaBean(f.getPath(), scaled(activity, f, 1280, "big"), scaled(activity, f, 320, "small")));
                }
            }
            if (!media.isEmpty()) {
                callback.onPicked(media, which == DialogInterface.BUTTON_NEUTRAL);
            }
        };
        builder.setPositiveButton("确定", send).setNeutralButton("原图", send).setNegativeButton("取消", null).show();
    }

    /** A JPEG copy in the cache, sampled down until its longer side is under twice maxSide. */
    private static String scaled(Context context, File src, int maxSide, String tag) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), o);
        o.inJustDecodeBounds = false;
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize >= 2 * maxSide) {
            o.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), o);
        File out = new File(context.getCacheDir(), "gallery_" + tag + "_" + src.getName() + ".jpg");
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os)) {
                return src.getPath();
            }
        } catch (IOException e) {
            return src.getPath();
        }
        return out.getPath();
    }
}
