/*
 * Turns an OkHttp response body into a string while leaving the body's buffered bytes in place for
 * later reads.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class HttpBodyUtils {
    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    public static String responseBodyToString(ResponseBody body) {
        BufferedSource source;
        long contentLength;
        contentLength = body.contentLength();
        source = body.source();
        try {
            // Buffers the whole body; if this fails, only the bytes already received get decoded.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        Charset charset = DEFAULT_CHARSET;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // The charset from the content type wins, with UTF-8 as the fallback.
                charset = contentType.charset(charset);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading a clone keeps the buffer intact; an unknown length (-1) still decodes, and only
        // an exact 0 gives an empty string.
        return contentLength != 0 ? buffer.clone().readString(charset) : "";
    }
}
