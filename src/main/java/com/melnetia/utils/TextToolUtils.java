/*
 * Converts city names to pinyin through CharacterParser, with null giving an empty string, and
 * converts sp or dp values to whole pixels.
 */
package com.melnetia.utils;

import android.content.Context;

public class TextToolUtils {

    /** 城市名的拼音，如 "北京" → "beijing" */
    public static String getCitySpell(String cityName) {
        if (cityName == null) {
            return "";
        }
        return CharacterParser.getSelling(cityName);
    }

    public static int sp2px(Context context, float spValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 15 sp at
        // scaledDensity 1.5 gives 22.5, then 23.0, then 23.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
