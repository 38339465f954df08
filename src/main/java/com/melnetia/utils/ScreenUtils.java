/*
 * Returns the width and height in pixels from the display metrics of the context's resources.
 */
package com.melnetia.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeigth(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
