/*
 * Turns URL-safe Base64 AES ciphertext back into UTF-8 text, and builds a
 * "timestamp;type;signature" parameter whose signature is an HmacSHA1 over the timestamp, both
 * codes and the group. decryptFromBase64 decodes the text, passes the bytes through decrypt to
 * aesCipher, then makes the string. buildSignedParam relies on hmacSha1Sign. Cipher and MAC
 * failures are logged, not thrown: decryption then gives empty text, and the signature part
 * becomes the text "null".
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FaqCryptoUtil {

    public FaqCryptoUtil(byte[] bsssid) {
    }
    /**
     * 以 key 对 timestamp + app_code + group + sender_code 做 HmacSHA1 签名，结果按 URL 安全的 Base64 编码
     *
     * @param key 秘钥
     * @return 签名，出错时为 null
     */
    private String hmacSha1Sign(String app_code, String sender_code, String timestamp, String group, String key) {
        byte[] res;
        String ssign = null;
        // The field order is fixed as timestamp, app_code, group, sender_code; with "T", "A", "G",
        // "S" the MAC input is "TAGS", and any reordering changes every signature.
        String hamc_string = timestamp + app_code + group + sender_code;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            mac.init(secretKeySpec);
            res = mac.doFinal(hamc_string.getBytes("UTF-8"));
            // URL_SAFE swaps '+' and '/' for '-' and '_'; without NO_WRAP, Android's encoder also
            // ends the output with a line break, which stays in the returned signature.
            ssign = Base64.encodeToString(res, Base64.URL_SAFE);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage()+"");
        }
        return ssign;
    }

    @SuppressLint("DeletedProvider")
    private byte[] aesCipher(byte[] encryptStrBytes, int opmode) throws Exception {
        try {
            // 秘钥
            byte[] rawKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
            @SuppressLint("DeletedProvider") Cipher mCipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
            mCipher.init(opmode, key);
            return mCipher.doFinal(encryptStrBytes);

        } catch (Exception e) {
            Log.e("TAG", "" + e.getMessage());
        }
        // Reached only when the cipher throws; the empty array makes decryptFromBase64 return an
        // empty string instead of an error.
        return new byte[]{};

    }

    private String bytesToString(byte[] decryptBytes, Charset UTF_8) {
        return new String(decryptBytes, UTF_8);
    }

    /**
     * 解密base64字符串
     *
     * @param base64Str base64字符串
     * @return 解密后明文
     */
    public String decryptFromBase64(String base64Str) throws Exception {
        byte[] input = Base64.decode(base64Str, Base64.URL_SAFE);
        byte[] decryptResultBytes = decrypt(input);
        return bytesToString(decryptResultBytes, StandardCharsets.UTF_8);
    }

    /**
     * 解密AES密文
     *
     * @param decryptBytes 待解密的字节
     * @return 解密后的字节
     * @throws Exception 抛出异常
     */
    public byte[] decrypt(byte[] decryptBytes) throws Exception {
        return aesCipher(decryptBytes, Cipher.DECRYPT_MODE);
    }

    /**
     * codeSendBy fills the app_code slot and codeSendTo the sender_code slot, so the MAC covers
     * timestamp + codeSendBy + group + codeSendTo.
     */
    public String buildSignedParam(String codeSendBy, String codeSendTo, String timestamp, String group, String type, String key) {
        String hmac_sha1 = hmacSha1Sign(codeSendBy, codeSendTo, timestamp, group, key);
        return timestamp + ";" + type + ";" + hmac_sha1;
    }
}
