/*
 * Converts each character of a string to lowercase, toneless pinyin through pinyin4j and joins the
 * results with no separator. Characters that have no reading are copied into the output unchanged.
 */
package com.melnetia.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（小写、不带声调、不带分隔符）
 */
public class CharacterParser {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so a character read lü comes out as lv.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getSelling(String chinese) {
        StringBuilder sb = new StringBuilder();
        // A null argument throws here, which is why getCitySpell checks for null before calling.
        for (char c : chinese.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A character with several readings contributes only its first one. Letters, digits
            // and other non-Han characters, for which no array comes back, are appended as they
            // are.
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
