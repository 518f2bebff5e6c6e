/*
 * Reports general or Wi-Fi connectivity from ConnectivityManager's active network, and appends
 * URL-encoded query parameters to a URL; the shorter-named is* methods are aliases.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络状态和url参数拼接
 */
public class NetworkUtils2 {

    private static NetworkInfo activeNetwork(Context context) {
        // The service is obtained from the application context, and a null manager is treated as
        // no network.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only an active Wi-Fi network counts; connected mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    public static String appendParams(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator is chosen by searching what has been built so far: '?' unless one is
            // already present, then '&', so "a?x=1" with {k: "v w"} gives "a?x=1&k=v+w". Keys are
            // appended as given; only values are encoded, and a null value becomes empty.
            builder.append(builder.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=');
            try {
                builder.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this fallback does not
                // run in practice.
                builder.append(entry.getValue());
            }
        }
        return builder.toString();
    }
}
