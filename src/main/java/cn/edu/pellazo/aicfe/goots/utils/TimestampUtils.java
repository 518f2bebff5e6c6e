/*
 * Returns the current Unix time in whole seconds as a decimal string.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/**
 * 时间戳
 */
public class TimestampUtils {

    /**
     * 当前时间戳（秒）
     */
    public static String nowSeconds() {
        long ts = System.currentTimeMillis() / 1000;
        return String.valueOf(ts);
    }

}
