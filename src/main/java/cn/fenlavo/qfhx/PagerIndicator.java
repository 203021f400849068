package cn.fenlavo.qfhx;

import android.view.View;

import java.util.List;

/** The mark under the selected title of a tab strip; a View laid over the titles. */
public interface PagerIndicator {

    /** The title views, in page order, that the indicator marks. */
    void setTitleViews(List<View> titleViews);

    void onPageSelected(int position);
}
