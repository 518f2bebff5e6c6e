/*
 * Reads display sizes in pixels for an Activity, derives status and navigation bar heights, and
 * applies the status bar height as top padding on a view. getRealScreenSize calls getRealMetrics
 * by reflection to get the full physical size, and getNavigationBarHeight subtracts the usable
 * height from getMetrics from that real height. Status bar height comes from the public framework
 * dimen resource, then from the internal R class by reflection, then from 25 dp.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 屏幕工具类
 * 获取屏幕宽高等....
 *
 */
public class ScreenUtils {
    public static int[] getRealScreenSize(Activity activity) {
        int[] size = new int[2];
        int screenWidth = 0;
        int screenHeight = 0;
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // If the reflective call fails, both entries stay 0.
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        size[0] = screenWidth;
        size[1] = screenHeight;
        return size;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int[] size = getRealScreenSize(activity);
        int navigationHeight = 0;
        int screenHeight = size[1];
        // 获取不含导航栏的屏幕高度
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenHeightOrigin = dm.heightPixels;
        // E.g. a real height of 2340 and a usable height of 2210 give 130; if the real size lookup
        // failed, the result is the usable height negated.
        navigationHeight = screenHeight - screenHeightOrigin;
        return navigationHeight;
    }

    public static int getScreenHeight(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    private static int getStatusBarHeightInternal(Context context, int willReturnDpValueWhenException) {
        int res = 0;
        int valuePx = 0;
        try {
            // Reads the resource id from a field of the internal dimen class; newInstance only
            // supplies a receiver for Field.get. Any failure yields 25 dp converted to pixels by
            // DensityUtils.
            Class<?> classR = Class.forName("com.android.internal.R$dimen");
            Object objR = classR.newInstance();
            Field filedHight = classR.getField("status_bar_height");
            int hightRes = Integer.parseInt(filedHight.get(objR).toString());
            res = context.getResources().getDimensionPixelSize(hightRes);
        } catch (Exception e) {
            e.printStackTrace();
            valuePx = DensityUtils.dp2px(25.0F);
            res = valuePx;
        }
        return res;
    }

    /*
    获取状态栏高度
    如果有异常出现，返回默认值
     */
    public static int getStatusBarHeight(Context context) {
        try {
            try {
                int hight = 0;
                // getIdentifier returns 0 when no such resource exists, so only a positive id is
                // resolved; otherwise, or when an exception is thrown, the reflective lookup runs.
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    hight = context.getResources().getDimensionPixelSize(resourceId);
                } else {
                    hight = getStatusBarHeightInternal(context, 0);
                }
                return hight;
            } catch (Exception e) {
                return getStatusBarHeightInternal(context, 0);
            }
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // 使子视图的paddingTop = 状态栏高度
    @SuppressLint("NewApi")
    public static void setStatusBarPadding(Activity activity, int viewId) {
        // Below API 19 the padding is left as it was; setPadding replaces all four sides, so left,
        // right and bottom padding become 0.
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = getStatusBarHeight(activity);

            activity.findViewById(viewId).setPadding(0, statusBarHeight, 0, 0);
        }
    }

    // 使子视图的paddingTop = 状态栏高度
    @SuppressLint("NewApi")
    public static void setViewStatusBarPadding(Context context, View view, int viewId) {
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = getStatusBarHeight(context);
            // findViewById searches the view itself and its descendants, so viewId may name the
            // view passed in.
            view.findViewById(viewId).setPadding(0, statusBarHeight, 0, 0);
        }
    }
}
