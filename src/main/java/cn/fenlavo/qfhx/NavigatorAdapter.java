package cn.fenlavo.qfhx;

import android.content.Context;

/** Supplies the titles and the indicator of a tab strip (CommonNavigator). */
public abstract class NavigatorAdapter {

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);
}
