package cn.fenlavo.qfhx;

import android.content.Context;
import android.util.DisplayMetrics;

/** Facts about the installed app and the device. */
public class AppUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
