/*
 * Draws an ImageView's content clipped to a rectangle with 12-pixel rounded corners. onLayout
 * stores the current size, and onDraw builds the clip path from it before the normal image drawing
 * runs.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    float viewWidth;
    float viewHeight;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null); //硬件加速不支持clipPath  关闭.
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Cached so onDraw uses the size from the latest layout. Before the first layout both are
        // 0, so no clipping happens.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Corners are a fixed 12 px at any screen density. Each edge is a straight line and each
        // corner a quadratic curve using the corner point as control. For a 100x100 view, the top
        // edge runs from (12,0) to (88,0) and then bends to (100,12).
        if (viewWidth > 12 && viewHeight > 12) { //设置图片圆角角度
            Path path = new Path();
            path.moveTo(12, 0);
            path.lineTo(viewWidth - 12, 0);
            path.quadTo(viewWidth, 0, viewWidth, 12);
            path.lineTo(viewWidth, viewHeight - 12);
            path.quadTo(viewWidth, viewHeight, viewWidth - 12, viewHeight);
            path.lineTo(12, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - 12);
            path.lineTo(0, 12);
            path.quadTo(0, 0, 12, 0);
            // The clip is set before super.onDraw so the image itself is cut.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
