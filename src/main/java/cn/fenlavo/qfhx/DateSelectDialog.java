/*
 * Three NumberPickers share one bound-keeping routine, limit(). It runs again whenever the year or
 * month wheel changes, and whenever a bound or the selection is set from outside. The end bound
 * starts as today's date and the start bound as 1 January 1900. setSelectedDate sets the wheels
 * from the top down and re-limits between steps, so each lower wheel's range fits the value above
 * it. The styling setters only touch views and do not affect the range logic.
 */
package cn.fenlavo.qfhx;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenlavo.majiabao.R;

import java.util.Calendar;

/**
 * A bottom dialog with year, month and day wheels between a start date and the current date;
 * the submit button hands the chosen date to the listener as strings (month and day two digits).
 */
public class DateSelectDialog extends AppCompatDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String year, String month, String day);
    }

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final TextView submitView;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    /**
     * Months here run 1 to 12, unlike Calendar's 0 to 11, and are converted only where Calendar is
     * used.
     */
    private int endYear, endMonth, endDay;
    private OnDateSelectedListener listener;

    public DateSelectDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_select);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        yearPicker = (NumberPicker) findViewById(R.id.np_year);
        monthPicker = (NumberPicker) findViewById(R.id.np_month);
        dayPicker = (NumberPicker) findViewById(R.id.np_day);
        submitView = (TextView) findViewById(R.id.tv_submit);
        Calendar now = Calendar.getInstance();
        endYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added: March reads as 2 and is stored as 3.
        endMonth = now.get(Calendar.MONTH) + 1;
        endDay = now.get(Calendar.DAY_OF_MONTH);
        NumberPicker.OnValueChangeListener relimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                limit();
            }
        };
        // The day wheel has no listener, because changing the day never changes another wheel's
        // range.
        yearPicker.setOnValueChangedListener(relimit);
        monthPicker.setOnValueChangedListener(relimit);
        findViewById(R.id.tv_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Month and day are zero-padded, so 3 and 7 become "03" and "07"; the year is
                    // passed as it is.
                    listener.onDateSelected(String.valueOf(yearPicker.getValue()),
                            String.format("%02d", monthPicker.getValue()), String.format("%02d", dayPicker.getValue()));
                }
                dismiss();
            }
        });
        // The dialog opens on the end date, which is today unless setCurrentDate moves it later.
        setSelectedDate(endYear, endMonth, endDay);
    }

    public void setTopLineColor(int color) {
        findViewById(R.id.v_top_line).setBackgroundColor(color);
    }

    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    /** The wheels' text in the selected colour, the unit labels in the other one. */
    public void setTextColors(int selectedColor, int normalColor) {
        // NumberPicker.setTextColor exists only from API 29, so on older devices the wheels keep
        // their theme colour while the unit labels still change.
        if (Build.VERSION.SDK_INT >= 29) {
            yearPicker.setTextColor(selectedColor);
            monthPicker.setTextColor(selectedColor);
            dayPicker.setTextColor(selectedColor);
        }
        ((TextView) findViewById(R.id.tv_year_unit)).setTextColor(normalColor);
        ((TextView) findViewById(R.id.tv_month_unit)).setTextColor(normalColor);
        ((TextView) findViewById(R.id.tv_day_unit)).setTextColor(normalColor);
    }

    public void setTopPadding(int px) {
        View root = findViewById(R.id.ll_date_root);
        root.setPadding(root.getPaddingLeft(), px, root.getPaddingRight(), root.getPaddingBottom());
    }

    /** The latest date that can be chosen. */
    public void setCurrentDate(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
        // limit() re-clamps the wheels, and NumberPicker pulls a value beyond a new maximum down
        // to it.
        limit();
    }

    /** The earliest date that can be chosen. */
    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
        limit();
    }

    public void setSelectedDate(int year, int month, int day) {
        // The year bounds are set before setValue, because NumberPicker clamps a value to its
        // current minimum and maximum.
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        yearPicker.setValue(year);
        // Each limit() here narrows the next wheel to fit the value above it. Choosing 2000-02-30
        // leaves the day at 29, since February 2000 has 29 days.
        limit();
        monthPicker.setValue(month);
        limit();
        dayPicker.setValue(day);
    }

    public void setScrollCyclic(boolean cyclic) {
        yearPicker.setWrapSelectorWheel(cyclic);
        monthPicker.setWrapSelectorWheel(cyclic);
        dayPicker.setWrapSelectorWheel(cyclic);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Keeps each wheel inside the range and the day inside its month. */
    private void limit() {
        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        int year = yearPicker.getValue();
        // Only the start year raises the lowest month and only the end year lowers the highest;
        // with a start of 1990-06-15, the year 1990 allows months 6 to 12.
        monthPicker.setMinValue(year == startYear ? startMonth : 1);
        monthPicker.setMaxValue(year == endYear ? endMonth : 12);
        int month = monthPicker.getValue();
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so the date is exactly the first of that month,
        // and getActualMaximum then gives that month's length, such as 28 or 29 for February.
        c.clear();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Math.min keeps both bounds inside the month: an end day of 31 in a 30-day month is
        // capped at 30.
        dayPicker.setMinValue(year == startYear && month == startMonth ? Math.min(startDay, days) : 1);
        dayPicker.setMaxValue(year == endYear && month == endMonth ? Math.min(endDay, days) : days);
    }
}
