package cn.fenlavo.qfhx;

import android.content.Context;
import android.util.DisplayMetrics;

/** App and device facts. */
public class AppUtils {

    /** Width and height of the screen in px. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
