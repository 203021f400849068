/*
 * A NestedScrollView that forwards each scroll position change to one registered listener and
 * never scrolls by itself to bring a focused or requesting child into view.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class ObservableScrollView extends NestedScrollView {
    private ScrollListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only one listener is kept. Passing null stops the callbacks.
     */
    public void setOnObservableScrollViewListener(ScrollListener l) {
        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y, oldx, oldy);
        }
    }

    public interface ScrollListener {
        void onScrolled(int x, int y, int oldX, int oldY);
    }

    /**
     * Returning 0 for every rectangle means focus changes and child rectangle requests cause no
     * automatic scroll.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }
}
