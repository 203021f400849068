package cn.fenlavo.qfhx;

import android.content.Context;

/** dp to px with the display density of the given Context. */
public class DensityUtil {

    public static int dip2px(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
