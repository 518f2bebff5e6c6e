/*
 * Wraps a single shared Gson instance with default settings; fromJson prints the stack trace and
 * returns null when parsing throws, and toJson falls back to the object's toString when
 * serialization throws.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static GsonBuilder gsonBuilder = new GsonBuilder();
    private static Gson gson = gsonBuilder.create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            return object.toString();
        }
    }
}
