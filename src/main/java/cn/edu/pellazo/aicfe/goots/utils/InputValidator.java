/*
 * Regex checks for user input: an 11-digit number starting with 1, a simple email shape, and text
 * limited to CJK ideographs, word characters, whitespace and the listed punctuation.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public class InputValidator {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // 中文、字母、数字和常用标点
    private static final Pattern TEXT = Pattern.compile("^[\\u4e00-\\u9fa5\\w\\s,.?!:;'\"()，。？！：；、“”‘’（）《》…—-]*$");

    public static boolean isPhoneNumber(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text).matches();
    }

    public static boolean isValid(String text) {
        // Null counts as valid, and so does an empty string since the pattern allows zero
        // characters; the phone and email checks reject both.
        return text == null || TEXT.matcher(text).matches();
    }
}
