// Stand-in for the wutong imagesharelib (not served by any registry): the app's global image settings.
package com.wutong.imagesharelib;

public class ImageShareConfig {
    public static String imageDir;
    public static String appName;
    public static boolean debug;
}
