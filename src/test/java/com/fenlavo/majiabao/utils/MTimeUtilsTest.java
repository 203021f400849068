/*
 * Pins MTimeUtils' formats. getFriendChatTime takes epoch seconds and moves from "刚刚" to minutes
 * ago, the time, yesterday, a weekday, a date, and finally a full date with the year as the gap
 * from a fixed "now" grows. secondsToHMS pads durations to mm:ss, or to hh:mm:ss from one hour up.
 */
package com.fenlavo.majiabao.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The package is instrumented so that MTimeUtils reads "now" from Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenlavo.majiabao.utils")
public class MTimeUtilsTest {
    /**
     * getFriendChatTime reads the clock on each call, so the time must be set before the calls.
     */
    private final MTimeUtils utils = MTimeUtils.getInstance();

    private static long seconds(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so each result is a whole minute. month is
        // 1-based here and is shifted for Calendar's 0-based months.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void chatTimeGetsCoarserWithAge() {
        // Now is Thursday 2024-05-16 14:35.
        SystemClock.setCurrentTimeMillis(seconds(2024, 5, 16, 14, 35) * 1000);
        assertEquals("刚刚", utils.getFriendChatTime(seconds(2024, 5, 16, 14, 35)));
        assertEquals("15分钟前", utils.getFriendChatTime(seconds(2024, 5, 16, 14, 20)));
        // Earlier the same day but beyond the minutes range, only the time is shown.
        assertEquals("09:05", utils.getFriendChatTime(seconds(2024, 5, 16, 9, 5)));
        assertEquals("昨天 23:10", utils.getFriendChatTime(seconds(2024, 5, 15, 23, 10)));
        // Tuesday earlier in the same week shows the weekday and the time.
        assertEquals("周二08:00", utils.getFriendChatTime(seconds(2024, 5, 14, 8, 0)));
        // A Sunday, a day of the week before and another month show the date.
        assertEquals("05-12 10:00", utils.getFriendChatTime(seconds(2024, 5, 12, 10, 0)));
        assertEquals("05-11 10:00", utils.getFriendChatTime(seconds(2024, 5, 11, 10, 0)));
        assertEquals("05-02 10:00", utils.getFriendChatTime(seconds(2024, 5, 2, 10, 0)));
        assertEquals("04-30 10:00", utils.getFriendChatTime(seconds(2024, 4, 30, 10, 0)));
        // A previous year adds the year to the date.
        assertEquals("2023-12-31 23:59", utils.getFriendChatTime(seconds(2023, 12, 31, 23, 59)));
    }

    @Test
    public void secondsArePaddedToMinutesOrHours() {
        assertEquals("00:05", utils.secondsToHMS(5));
        assertEquals("00:42", utils.secondsToHMS(42));
        // 65 seconds is 1 minute and 5 seconds, so it shows "01:05".
        assertEquals("01:05", utils.secondsToHMS(65));
        assertEquals("12:34", utils.secondsToHMS(754));
        // 3725 seconds is 1 h 2 min 5 s. From one hour up, an hours field is added.
        assertEquals("01:02:05", utils.secondsToHMS(3725));
        assertEquals("12:34:56", utils.secondsToHMS(45296));
    }
}
