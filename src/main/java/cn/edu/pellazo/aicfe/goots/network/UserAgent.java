/*
 * Builds a User-Agent string from a fixed release prefix, the installed version name and the
 * device's brand, model and OS version, separated as the header comment shows.
 */
package cn.edu.pellazo.aicfe.goots.network;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;

/**
 * 用户代理
 */

public class UserAgent {
    /**
     * application name-build type/version(system name; device brand: device model: system version)
     */
    public static String buildUserAgent() {
        StringBuilder sb = new StringBuilder();
        // The version lookup goes through MyApplication.appContext, so that context must be set
        // before this runs.
        sb.append("GoodDoubleTeacher-release/")
                .append(DeviceUtils.getVersionName(MyApplication.appContext)).append("(")
                .append("Android;")
                .append(DeviceUtils.getDeviceBrand()).append(":")
                .append(DeviceUtils.getDeviceModel()).append(":")
                .append(DeviceUtils.getSystemVersion()).append(")");
        return sb.toString();
    }
}
