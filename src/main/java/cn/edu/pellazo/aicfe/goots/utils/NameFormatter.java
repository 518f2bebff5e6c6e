/*
 * Trims a display name, mapping null to an empty string; formatName delegates to format.
 */
package cn.edu.pellazo.aicfe.goots.utils;

/**
 * 显示用姓名：空值显示为空串，去掉首尾空白
 */
public class NameFormatter {

    public static String format(String name) {
        return name == null ? "" : name.trim();
    }

    public static String formatName(String name) {
        return format(name);
    }
}
