/*
 * Reports whether this call comes less than 800 ms after the previous one; every call, fast or
 * not, records its time as the new reference, and the one timestamp is shared by all callers.
 */
package com.melnetia.utils;

/**
 * 防止重复点击
 */
public class BtnClickUtils {
    private static final long INTERVAL = 800;
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = android.os.SystemClock.uptimeMillis();
        boolean fast = lastClickTime != 0 && time >= lastClickTime && time - lastClickTime < INTERVAL;
        lastClickTime = time;
        return fast;
    }
}
