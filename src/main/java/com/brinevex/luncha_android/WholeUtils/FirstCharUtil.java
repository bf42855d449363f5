/*
 * Maps a name to its index letter. An ASCII first letter is upper-cased. Any other first character
 * is looked up through pinyin4j. Blank input, and characters with no reading, give "#".
 */
package com.brinevex.luncha_android.WholeUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取名称首字母（A-Z），用于字母索引；汉字取其拼音的首字母，没有拼音的为"#"
 */
public class FirstCharUtil {

    public static String first(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = name.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0) {
            // For a character with several readings, only the first one is used.
            return pinyin[0].substring(0, 1).toUpperCase();
        }
        return "#";
    }
}
