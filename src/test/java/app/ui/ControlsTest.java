/*
 * Robolectric tests for two custom views. For VerifyCodeView they pin down how typed digits fill
 * the six boxes and when the listener is called. For CircleWaveView they pin down its default and
 * exact measuring, the paint it takes from XML attributes, and how many circles it draws per
 * frame.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AppCompatActivity;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly set-up
     * activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void typingFillsTheBoxesAndReportsCompletion() {
        VerifyCodeView view = new VerifyCodeView(activity);
        activity.setContentView(view);
        final StringBuilder calls = new StringBuilder();
        view.setInputCompleteListener(new VerifyCodeView.InputListener() {
            @Override public void onInputComplete() { calls.append('C'); }
            @Override public void onInputIncomplete() { calls.append('i'); }
        });
        EditText edit = (EditText) view.findViewById(R.id.edit_text_view);
        // Five digits fill five boxes; the empty sixth box shows as nothing after the last comma.
        edit.append("12345");
        assertEquals("1,2,3,4,5,", boxes(view));
        edit.append("6");
        assertEquals("1,2,3,4,5,6", boxes(view));
        assertEquals("123456", view.getEditContent());
        // Deleting characters 4 to 6 removes the last two digits, which empties the last two boxes
        // again.
        edit.getText().delete(4, 6);
        assertEquals("1,2,3,4,,", boxes(view));
        // One call per edit here: incomplete after five digits, complete after six, incomplete
        // after the deletion.
        assertEquals("iCi", calls.toString());
    }

    /**
     * Joins the six box texts with commas, so an empty box shows as nothing between two commas.
     */
    private static String boxes(VerifyCodeView view) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5}) {
            s.append(id != R.id.tv_0 ? "," : "").append(((TextView) view.findViewById(id)).getText());
        }
        return s.toString();
    }

    @Test
    public void circleWaveViewDrawsWithItsXmlAttributesAndDefaultsTo120dp() {
        // The attributes set red, a speed of 5 and fill mode.
        CircleWaveView view = new CircleWaveView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cColor, "#ff0000").addAttribute(R.attr.cSpeed, "5")
                .addAttribute(R.attr.cIsFill, "true").build());
        activity.setContentView(view);
        int dp120 = Math.round(120 * activity.getResources().getDisplayMetrics().density);
        // With no exact size given, the view measures 120 dp each way, even though the height is
        // limited AT_MOST 50.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(50, MeasureSpec.AT_MOST));
        assertEquals(dp120, view.getMeasuredWidth());
        assertEquals(dp120, view.getMeasuredHeight());
        // Exact specs are taken as given.
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(300, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // Before start, drawing produces no circles.
        assertEquals(0, shadow.getCirclePaintHistoryCount());
        view.start();
        view.draw(canvas);
        view.draw(canvas);
        // Index 1 is the second circle recorded, after two draws since start.
        ShadowCanvas.CirclePaintHistoryEvent second = shadow.getDrawnCircle(1);
        assertEquals(Color.RED, second.paint.getColor());
        assertEquals(Paint.Style.FILL, second.paint.getStyle());
        // 150 is half of the 300 px width.
        assertEquals(150f, second.centerX, 0f);
        // The second circle's radius is the cSpeed value 5 less the paint's stroke width.
        assertEquals(5f - second.paint.getStrokeWidth(), second.radius, 0f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void circleWaveViewSpacesItsRingsByTheDensityInDp() {
        CircleWaveView view = new CircleWaveView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.cSpeed, "5").build());
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        view.start();
        // Six draws after start; the assertion counts the circles across all of them.
        for (int frame = 0; frame < 6; frame++) {
            view.draw(canvas);
        }
        // 10 dp is 20 px here: the first ring passes it on frame 5, so frame 6 draws two rings
        assertEquals(7, shadowOf(canvas).getCirclePaintHistoryCount());
    }
}
