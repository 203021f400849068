package com.fenlavo.majiabao.utils;

/** Guards against double taps. */
public class ChargeUtils {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long lastClickTime;

    /** True when the last accepted click was at least a second ago. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean accepted = now - lastClickTime >= MIN_CLICK_INTERVAL;
        if (accepted) {
            lastClickTime = now;
        }
        return accepted;
    }
}
