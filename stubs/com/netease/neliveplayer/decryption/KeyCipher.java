// Stand-in for the NetEase NELivePlayer SDK internals (not served by any registry): decrypts a transfer key (AES, key = MD5 of nonce and time).
package com.netease.neliveplayer.decryption;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyCipher {
    public byte[] decrypt(byte[] data, byte[] nonce, long time) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(nonce);
        md5.update(Long.toString(time).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(), "AES"));
        return cipher.doFinal(data);
    }
}
