package com.fenlavo.majiabao.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.fenlavo.qfhx.MediaResult;
import cn.fenlavo.qfhx.PicCropResult;
import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Picks pictures from the gallery (several, or one to crop) and scales image files down. */
public class PicAndVideoUtils {

    private static PicAndVideoUtils instance;

    public interface MultiCallBack {
        void callBack(MediaResult result);
    }

    public interface SingleCallBack {
        void callBack(PicCropResult result);

        /** Gets the path of the cropped image file. */
        void crop(Object object);
    }

    public static synchronized PicAndVideoUtils getInstatce() {
        if (instance == null) {
            instance = new PicAndVideoUtils();
        }
        return instance;
    }

    /** Lets the user pick at most max images. */
    public void customMultiSelectPic(Activity activity, int max, final MultiCallBack callBack) {
        RxGalleryFinalApi.pickImages(activity, max, (media, original) -> callBack.callBack(new MediaResult(media, original)));
    }

    /** Lets the user pick one image and cuts its middle to the shape x:y, at most x by y pixels. */
    public void openAndCropByCustomXY(final Activity activity, final SingleCallBack callBack, final float x, final float y) {
        RxGalleryFinalApi.pickImages(activity, 1, (media, original) -> {
            MediaBean picked = media.get(0);
            callBack.callBack(new PicCropResult(picked));
            try {
                Bitmap bitmap = decode(picked.getOriginalPath());
                int w = bitmap.getWidth(), h = bitmap.getHeight();
                int cw = Math.min(w, Math.round(h * x / y)), ch = Math.min(h, Math.round(cw * y / x));
                Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
                String out = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".png").getPath();
                write(cw > x ? Bitmap.createScaledBitmap(cut, Math.round(x), Math.round(y), true) : cut, out);
                callBack.crop(out);
            } catch (IOException e) {
                // not an image: nothing to crop
            }
        });
    }

    /** Writes the image scaled down to fit maxWidth x maxHeight (never up) to outputPath. */
    public static void sizeCompress(String path, String outputPath, int maxWidth, int maxHeight) throws IOException {
        Bitmap bitmap = decode(path);
        float scale = Math.min(1f, Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight()));
        write(Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true), outputPath);
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        return bitmap;
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
