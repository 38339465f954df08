/*
 * Shows a long toast and schedules its cancel on the main looper after durationMs. Cancelling can
 * only cut the toast short, so a durationMs longer than the long duration has no effect.
 */
package com.melnetia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示指定时长的Toast
 */
public class ToastCustom {

    public static void showToast(Context context, String text, int durationMs) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
