/*
 * Computes HMAC-SHA1 over the UTF-8 bytes of data keyed by the UTF-8 bytes of key, and returns the
 * 20-byte digest as an ISO-8859-1 string so each byte maps to one char and can be recovered;
 * failures are logged and yield an empty string.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1签名，结果按ISO-8859-1转成字符串(调用方取字节后Base64)
 */
public class Encryptor {

    public static String encrypt(String data, String key) {
        Charset latin = Charset.forName("ISO-8859-1");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return new String(mac.doFinal(data.getBytes("UTF-8")), latin);
        } catch (Exception e) {
            LogUtils.exception("Encryptor encrypt", e);
            return "";
        }
    }
}
