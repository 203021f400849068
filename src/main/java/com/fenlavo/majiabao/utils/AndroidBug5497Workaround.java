/*
 * Resizes the first child of the window's content frame so that it ends above the soft keyboard. A
 * global layout listener calls resize on every layout pass. resize compares the visible window
 * height with the root view's height to decide the child's height.
 */
package com.fenlavo.majiabao.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the screen's content above the soft keyboard in a full-screen window, where adjustResize
 * does nothing: the content's height follows the window's visible height.
 */
public class AndroidBug5497Workaround {

    private final View child;
    /**
     * The last visible height that was acted on; it starts at 0, so the first pass with a positive
     * height goes through.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(FrameLayout content) {
        child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    /** content: the window's android.R.id.content frame. */
    public static void assistActivity(View content) {
        new AndroidBug5497Workaround((FrameLayout) content);
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        int fullHeight = child.getRootView().getHeight();
        if (usableHeightNow <= 0 || fullHeight <= 0 || usableHeightNow == usableHeightPrevious) {
            return;
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int keyboardHeight = fullHeight - usableHeightNow;
        // For example, root 2000 and visible 1200 give a keyboard of 800, more than 500, so the
        // height becomes 1200; visible 1900 gives 100, so the height goes back to MATCH_PARENT.
        params.height = keyboardHeight > fullHeight / 4 ? fullHeight - keyboardHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        child.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
