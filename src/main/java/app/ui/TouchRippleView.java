/*
 * Draws a red filled circle at each touch-down point that grows and fades. onTouchEvent resets the
 * circle and starts a Handler loop that, every 40 ms, widens the radius, lowers the alpha and
 * redraws, until the alpha reaches its cutoff.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchRippleView extends View {
    private float touchX = 0;
    private float touchY = 0;
    private float radius = 30;
    private float minRadius = 20;
    private int alpha = 255;
    private Paint paint;

    public TouchRippleView(Context context) {
        super(context);
        initPaint();
    }

    public TouchRippleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(radius / 3);
        paint.setAlpha(alpha);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // (0,0) doubles as "no touch yet", so nothing is drawn before the first touch, and a touch
        // exactly at the origin is not drawn either.
        if (touchX == 0 && touchY == 0) {
            return;
        }
        canvas.drawCircle(touchX, touchY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                radius = 30;
                minRadius = 20;
                alpha = 255;
                touchX = event.getX();
                touchY = event.getY();
                animHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of each gesture, though
        // only ACTION_DOWN acts.
        return true;
    }

    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // initPaint rebuilds the paint with the alpha from before this step's decrement, so
            // the drawn circle's alpha lags one step behind.
            initPaint();
            alpha -= 20;
            radius += 10;
            // Starting at 255 and dropping 20 per step, the alpha reaches 15 on the 12th message.
            // That ends the loop with radius 30 + 12 * 10 = 150 and paint alpha 0, which makes the
            // last frame invisible.
            if (alpha <= 20) {
                alpha = 0;
                paint.setAlpha(alpha);
            } else {
                sendEmptyMessageDelayed(0, 40);
            }
            invalidate();
        }
    };

}
