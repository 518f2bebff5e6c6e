/*
 * Computes MD5 digests as hex strings. md5 hashes a string's bytes in the platform default charset
 * and returns 32 lowercase characters, or null on any exception. fileMd5 streams a file through
 * the digest in 10 MB reads and returns 32 uppercase characters, or an empty string when the file
 * is null, absent or unreadable.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串及文件内容的MD5信息摘要，输出结果为16进制码
 */
public class FileHashUtils {

    // 获取字符串的MD5摘要，输出小写16进制码
    public static final  String md5(String str)
    {
        final char[] hexDigits = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] strs = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // Each byte gives two characters, high nibble first; the shift binds before the
                // mask, so the index stays in 0..15 even for negative bytes, e.g. byte 0xA3 yields
                // 'a' then '3'.
                strs[k++] = hexDigits[byte0 >>> 4 & 0xf];
                strs[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(strs);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 获取文件的信息摘要算法16进制码，MD5算法生成的摘要，长度为32
     * @param f 需要计算信息摘要的文件
     * @return 大写的32位16进制码，失败时返回空串
     */
    public static String fileMd5(File f) {
        RandomAccessFile inputFile = null;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            if (f == null) {
                return "";
            }
            if (!f.exists()) {
                return "";
            }
            inputFile = new RandomAccessFile(f, "r");
            byte[] buffer = new byte[1024 * 1024 * 10];   // 每次读取10M文件
            int len;
            while ((len = inputFile.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }

            // Signum 1 reads the digest as a positive number, so the hex form never has a minus
            // sign; toString drops leading zeros, e.g. a digest starting with byte 0x0F gives 31
            // characters, which the loop below pads back to 32.
            BigInteger bi = new BigInteger(1, messageDigest.digest());
            String md5 = bi.toString(16);// 16进制数字

            // 如果生成数字未满32位，需要前面补0
            while (md5.length() < 32) {
                md5 = "0" + md5;
            }
            return md5.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return "";
    }
}
