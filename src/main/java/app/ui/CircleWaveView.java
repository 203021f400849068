/*
 * Draws concentric rings that grow outward from the view's center and restart at radius zero once
 * they pass half the width, so the pulse repeats. The constructor reads the XML attributes,
 * initPaint builds the paint and seeds one ring, and onMeasure records the size that the drawing
 * math uses. start and stop toggle a flag that drawCircles checks. While running, each frame
 * advances every ring, may append a new one, and calls invalidate to schedule the next frame, so a
 * redraw happens every frame until stop is called.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlavo.majiabao.R;
import cn.fenlavo.qfhx.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：炫丽的圆环闪烁效果
 *
 * @see CircleEntry
 */
public class CircleWaveView extends View {
    private Context context;
    /**
     * 保存所有圆环的动画数据的数据集
     */
    private List<CircleEntry> circles;

    /**
     * 组件的宽高
     */
    private float viewWidth;
    private float viewHeight;

    /**
     * 圆环画笔
     */
    private Paint paint;

    /**
     * 控制动画开始、停止
     */
    private boolean animating = false;

    private int color; // 圆环颜色
    private int speed; // 圆环扩散速度 (每帧增加的像素)
    /**
     * After initPaint this holds DensityUtil.dip2px's result. drawCircles uses it as the gap a
     * ring must pass before the next ring starts, and twice its value as the divisor of the ring
     * count limit.
     */
    private int density; // 圆环密度（半径，dp）
    private boolean filled; // 圆环是否填充
    private boolean fadeAlpha; // 圆环渐变消失设置

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults when an attribute is absent are blue, 1 per frame, density 10, stroke style and
        // no fading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ktCircleView);
        color = typedArray.getColor(R.styleable.ktCircleView_cColor, Color.BLUE);
        speed = typedArray.getInt(R.styleable.ktCircleView_cSpeed, 1);
        density = typedArray.getInt(R.styleable.ktCircleView_cDensity, 10);
        filled = typedArray.getBoolean(R.styleable.ktCircleView_cIsFill, false);
        fadeAlpha = typedArray.getBoolean(R.styleable.ktCircleView_cIsAlpha, false);
        typedArray.recycle();
        initPaint();
    }

    private void initPaint() {
        context = getContext();

        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1));
        if (filled) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置线段结束形状为圆形
        paint.setAntiAlias(true);


        /*
         *设置动画数据
         */
        circles = new ArrayList<>();
        // Seeds a single ring so drawCircles always has a last entry to measure new-ring spacing
        // against, because the add branch there requires a non-empty list.
        CircleEntry entry = new CircleEntry(0, 255);
        circles.add(entry);

        // Replaces the raw attribute value with DensityUtil.dip2px's result, which drawCircles
        // compares directly against ring radii and the view width.
        density = DensityUtil.dip2px(context, density);
        setBackgroundColor(Color.TRANSPARENT);
    }


    /** Starts the rings; nothing is drawn until this is called. */
    public void start() {
        animating = true;
        invalidate();
    }

    public void stop() {
        animating = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircles(canvas);
    }

    /**
     * 画圆环
     *
     * @param canvas
     */
    private void drawCircles(Canvas canvas) {
        // When not animating, nothing is drawn and no invalidate is requested, so frames stop
        // until start calls invalidate again.
        if (animating) {
            canvas.save();

            for (int i = 0; i < circles.size(); i++) {
                CircleEntry entry = circles.get(i);

                paint.setAlpha(entry.alpha);
                // 半径减去画笔宽度，防止圆环超出画布
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, entry.radius - paint.getStrokeWidth(), paint);

                /*
                 * 半径超过宽度一半时恢复为初始大小（最小），达到循环效果
                 */
                if (entry.radius > viewWidth / 2) {
                    // A ring past half the width restarts at radius 0 and skips fading and growth
                    // for this frame. When fading is on, its alpha is recomputed on the next
                    // frame.
                    entry.radius = 0;
                    continue;
                }

                // 设置alpha
                if (fadeAlpha) {
                    // Linear fade from 255 at the center to 0 at half the width. With a 200 px
                    // wide view, a ring of radius 50 gets 255 - 50 * 2.55 = 127.
                    entry.alpha = (int) (255.0 - entry.radius * (255.0 / (viewWidth / 2.0)));
                }

                // 设置半径
                entry.radius += speed;
            }

            // 填加新圆，圆环宽度>density
            if (circles.size() > 0
                    && circles.size() < viewWidth
                    / (density * 2)) {
                // Adds a ring only while the count is below width / (2 * density) and the newest
                // ring has grown past density. For width 300 and density 30, at most 5 rings
                // exist, each started once the one before it passes 30 px.
                CircleEntry lastEntry = circles.get(circles.size() - 1);
                if (lastEntry.radius > density) {
                    CircleEntry entry = new CircleEntry(0, 255);
                    circles.add(entry);
                }
            }
            // Requesting another draw from inside onDraw drives the animation loop. Each pass
            // advances radii by speed, so the visible speed follows the frame rate.
            invalidate();
            canvas.restore();
        }
    }


    /**
     * Only EXACTLY specs (a fixed size or match_parent) use the given size. Any other mode falls
     * back to DensityUtil.dip2px of 120 for that dimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // 设置组件大小
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            // match_parent , accurate
            viewWidth = widthSpecSize;
        } else {
            viewWidth = DensityUtil.dip2px(context, 120);
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            // match_parent , accurate
            viewHeight = heightSpecSize;
        } else {
            viewHeight = DensityUtil.dip2px(context, 120);
        }

        setMeasuredDimension((int) viewWidth, (int) viewHeight);
    }

    /**
     * 圆环的半径与透明度数据
     */
    class CircleEntry {
        /**
         * 圆环半径、透明度
         */
        int radius;
        /**
         * Alpha in 0..255 is applied to the paint before the ring is drawn. Without fading it
         * stays at 255.
         */
        int alpha;

        CircleEntry(int radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }
    }
}
