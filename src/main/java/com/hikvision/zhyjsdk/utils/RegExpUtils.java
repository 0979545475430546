/*
 * Whole-string checks of character class: each method tells whether a string consists only of
 * digits, uppercase ASCII letters, lowercase ASCII letters or the listed special characters.
 */
package com.hikvision.zhyjsdk.utils;

import java.util.regex.Pattern;

/**
 * 功能描述：正则判断工具类，每个方法判断整串是否只由一类字符组成
 **/
public class RegExpUtils {

    /** The special characters of StringUtils' password rules. */
    private static final String SPECIAL_CHAR = "[~`@#$%^&\\*\\(\\)\\-_\\+=\\{\\}\\[\\]\\|:;\u201c'\u2018<,\\.>?/\u3001]+";

    public static boolean isNum(String str) {
        // Pattern.matches needs the whole string to match, and + needs at least one character, so
        // "" gives false.
        return Pattern.matches("[0-9]+", str);
    }

    public static boolean isHigherEngCharater(String str) {
        return Pattern.matches("[A-Z]+", str);
    }

    public static boolean isLowwerEngCharater(String str) {
        return Pattern.matches("[a-z]+", str);
    }

    public static boolean isSpecialChar(String str) {
        return Pattern.matches(SPECIAL_CHAR, str);
    }
}
