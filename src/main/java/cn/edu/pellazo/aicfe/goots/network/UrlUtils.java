/*
 * Turns relative file paths from the API into full addresses under ServerConfig.filesUrl and
 * leaves absolute URLs and local storage paths alone. The other methods are aliases, or add
 * cleanup, percent-encoding or last-segment extraction on top.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 接口返回的相对图片/文件路径转换为完整地址
 */
public class UrlUtils {

    public static String getFullUrl(String url) {
        // Empty input, anything with a scheme, and local paths under /storage or /data come back
        // unchanged.
        if (TextUtils.isEmpty(url) || url.contains("://") || url.startsWith("/storage") || url.startsWith("/data")) {
            return url;
        }
        // One leading slash is dropped, so "/img/a.png" becomes filesUrl + "img/a.png" without a
        // double slash.
        return ServerConfig.filesUrl + (url.startsWith("/") ? url.substring(1) : url);
    }

    public static String getImageUrl(String url) {
        return getFullUrl(url);
    }

    public static String toFullUrl(String url) {
        return getFullUrl(url);
    }

    public static String resolveUrl(String url) {
        return getFullUrl(url);
    }

    public static String toAbsoluteUrl(String url) {
        return getFullUrl(url);
    }

    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Trims and turns backslashes into slashes first, so " img\a.png " becomes filesUrl +
        // "img/a.png"; empty input gives "" rather than null.
        return getFullUrl(url.trim().replace('\\', '/'));
    }

    public static String encode(String url) {
        // The allowed set keeps separators and existing % escapes, so only other characters, such
        // as spaces, are percent-encoded.
        return TextUtils.isEmpty(url) ? "" : Uri.encode(url, ":/?&=#%@");
    }

    public static String encodeUrl(String url) {
        return encode(normalizeUrl(url));
    }

    public static String getLastSegment(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Drops the query, then keeps the text after the last slash: "a/b/c.png?x=1" gives
        // "c.png", and a path with no slash is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
