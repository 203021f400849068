/*
 * Supplies per-child layout animation parameters for a RecyclerView that uses a
 * LinearLayoutManager, so a layout animation set on the view can stagger its children by index.
 * When no adapter is set or the layout manager is not linear, the ViewGroup default handling is
 * used instead.
 */
package app.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;

public class AnimatedRecyclerView extends RecyclerView {
    public AnimatedRecyclerView(Context context) {
        super(context);
    }

    public AnimatedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    /**
     * Reuses the child's existing AnimationParameters or creates and attaches new ones, then
     * writes the index and count that the layout animation controller reads to work out each
     * child's start offset. For example, the third of five children gets index 2 and count 5.
     */
    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params,
                                                   int index, int count) {
        // Only handle it here if we have an adapter and a LinearLayoutManager.
        if (getAdapter() != null && getLayoutManager() instanceof LinearLayoutManager) {
            LayoutAnimationController.AnimationParameters animationParams =
                    params.layoutAnimationParameters;

            if (animationParams == null) {
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setDuration(1000);
                animationParams = new LayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;

            }
            // Set the index and count.
            animationParams.count = count;
            animationParams.index = index;
        } else {
            // Selectively fall back to superclass.
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
