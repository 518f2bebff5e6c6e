/*
 * Fetches a decryption key over HTTP for a KeyRequest and hands it back through a KeyCallback on
 * the main thread. requestKeyAsync starts a new thread that runs requestKey. requestKey validates
 * the request, parses the transfer token into TokenParams, POSTs the token as JSON to the URL in
 * the static shared config and maps the response code to a status. On success it decrypts the
 * returned key with KeyCipher, using the token's nonce and time. postResult then posts the result
 * to a main-looper Handler, which delivers it unless stop has been called.
 */
package com.netease.neliveplayer.decryption;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.neliveplayer.internal.logupload.core.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyFetcher {

    public Handler handler;

    /**
     * Shared by every instance; the first constructor call creates a default one if it is still
     * null, and setConfig replaces it.
     */
    public static KeyConfig config;

    /**
     * Never reset once set, so a stopped instance drops every later result, including those of
     * requests already running; the HTTP requests themselves still complete.
     */
    public volatile boolean stopped = false;
    
    /**
     * status is 1 on success, 4 for rejected input, an empty ret or server code 727, 5 on a socket
     * timeout, and 6 for other failures; key is set only with status 1.
     */
    public class KeyResult {
        public int status;
        public byte[] key;
    }

    public class TokenParams {
        public String time;
        public String nonce;
        public String checksum;
        public String algo;
        public String tag;
        public String expire;
        public String token;

        public TokenParams(String transferToken) {
            this.token = transferToken;
        }

        /**
         * Returns -1 at the first of the six keys missing from the token and 0 when all are
         * present; requestKey later uses only time and nonce. A key present with an empty value
         * yields an empty string and still counts as found.
         */
        public int parse() {
            if ((this.time = extractParam("time=")) == null) {
                return -1;
            }
            if ((this.nonce = extractParam("nonce=")) == null) {
                return -1;
            }
            if ((this.algo = extractParam("algo=")) == null) {
                return -1;
            }
            if ((this.checksum = extractParam("checksum=")) == null) {
                return -1;
            }
            if ((this.tag = extractParam("tag=")) == null) {
                return -1;
            }
            if ((this.expire = extractParam("expire=")) == null) {
                return -1;
            }
            return 0;
        }

        // Returns the value following subStr up to the next '&' (or the end), or null if subStr is absent.
        public final String extractParam(String subStr) {
            // Uses the first occurrence of subStr. For token "time=12&nonce=ab",
            // extractParam("time=") finds an '&', and the loop stops with i one past it: '&' is at
            // 7, so i is 8 and substring(5, 7) gives "12". extractParam("nonce=") finds no '&'
            // after the prefix and returns "ab".
            int index = this.token.indexOf(subStr);
            String param = null;
            if (index != -1) {
                String subToken = this.token.substring(index);
                char tf = subToken.charAt(0);
                int i = 0;
                if (subToken.indexOf('&') == -1) {
                    param = subToken.substring(subStr.length());
                    return param;
                }
                // Terminates because an '&' is known to exist, and the prefixes passed by parse
                // contain none, so the first '&' found lies after the prefix.
                while (tf != '&') {
                    tf = subToken.charAt(i);
                    i++;
                }
                param = subToken.substring(subStr.length(), i - 1);
                return param;
            }
            return param;
        }
    }

    public KeyFetcher() {
        if (config == null) {
            config = new KeyConfig();
        }
        // Callbacks posted to this handler run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public static void setConfig(KeyConfig config) {
        // Stores a newly built KeyConfig made from the argument's url and extra rather than the
        // argument object itself.
        KeyFetcher.config = new KeyConfig(config.url, config.extra);
    }

    public synchronized void requestKeyAsync(final KeyRequest keyRequest, final KeyCallback keyCallback) {

        Runnable taskRequest = new Runnable() {
            @Override
            public void run() {
                KeyResult result = requestKey(keyRequest);
                postResult(result, keyCallback);
            }
        };

        // Each call starts its own thread, and the synchronized modifier covers only starting it,
        // so several requests can run at once.
        Thread threadRequest = new Thread(taskRequest, "getKeyRequest");
        threadRequest.start();
    }

    public synchronized void stop() {
        stopped = true;
    }

    public final void postResult(final KeyResult result, final KeyCallback keyCallback) {

        Runnable invokeNotify = new Runnable() {
            @Override
            public void run() {
                // stopped is checked under the same lock that stop takes, so once stop returns, no
                // pending or later callback is invoked.
                synchronized (KeyFetcher.this) {
                    if (keyCallback != null && !stopped) {
                        keyCallback.onResult(result.status, result.key);
                    }
                }
            }
        };
        handler.post(invokeNotify);
    }

    public final KeyResult requestKey(KeyRequest keyRequest) {

        KeyResult keyResult = new KeyResult();

        // All four strings must be non-empty; otherwise the request ends with status 4 before any
        // network work.
        if (keyRequest == null || TextUtils.isEmpty(keyRequest.transferToken) || TextUtils.isEmpty(keyRequest.accid) || TextUtils.isEmpty(keyRequest.appKey) || TextUtils.isEmpty(keyRequest.token)) {
            Logger2.error("NEMediaDecryption", "invalid NEMediaDecryptionParams!");
            keyResult.status = 4;
            return keyResult;
        }

        TokenParams tokenParams = new TokenParams(keyRequest.transferToken);
        if (tokenParams.parse() < 0) {
            Logger2.error("NEMediaDecryption", "the input transferToken is invalid, please check and try again!");
            keyResult.status = 4;
            return keyResult;
        }

        URL keyUrl;
        try {
            // Read from the static config at request time, so a setConfig between calls changes
            // the target of later requests.
            keyUrl = new URL(config.url);
        } catch (MalformedURLException e) {
            Logger2.error("NEMediaDecryption", "getKeyUrl malformed!");
            keyResult.status = 4;
            return keyResult;
        }

        JSONObject msgObject = new JSONObject();
        try {
            msgObject.put("transferToken", keyRequest.transferToken);
        } catch (JSONException e) {
            Logger2.error("NEMediaDecryption", "json put transferToken error!");
            e.printStackTrace();
            keyResult.status = 4;
            return keyResult;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) keyUrl.openConnection();
            // A connect taking longer than 2000 ms raises SocketTimeoutException, reported as
            // status 5.
            connection.setConnectTimeout(2000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("accid", keyRequest.accid);
            connection.setRequestProperty("Token", keyRequest.token);
            connection.setRequestProperty("AppKey", keyRequest.appKey);

            // Android's org.json writes '/' as '\/'; this replacement sends slashes in the token
            // unescaped.
            String postStr = msgObject.toString().replace("\\/", "/");
            connection.getOutputStream().write(postStr.getBytes());

            InputStream is = connection.getInputStream();
            String response = readStream(is);
            // readStream returns an empty string rather than null for an empty body. That string
            // then fails JSON parsing below and gives status 6.
            if (response == null) {
                Logger2.error("NEMediaDecryption", "get key response is null");
                keyResult.status = 6;
                return keyResult;
            }

            JSONObject jResponse = null;
            try {
                jResponse = new JSONObject(response);
            } catch (JSONException e) {
                Logger2.error("NEMediaDecryption", "NSJSONSerialization response is null");
                keyResult.status = 6;
                return keyResult;
            }

            // optInt gives 0 when code is missing or not numeric, which falls to the default
            // branch with status 6.
            int code = jResponse.optInt(new String("code"));

            Logger2.info("NEMediaDecryption", "code = " + code + " requestId=" + jResponse.optString(new String("requestId")));

            if (code != 200) {
                Logger2.info("NEMediaDecryption", "msg: " + jResponse.optString(new String("msg")));
            }
            switch (code) {
                case 200:
                    // ret holds a JSON object encoded as a string, so it is parsed a second time
                    // to reach transferKey.
                    String ret = jResponse.optString(new String("ret"));
                    if (TextUtils.isEmpty(ret)) {
                        keyResult.status = 4;
                        return keyResult;
                    }

                    JSONObject jRet = new JSONObject(ret);
                    String transferKey = jRet.optString(new String("transferKey"));

                    KeyCipher keyCipher = new KeyCipher();
                    byte[] nonce = tokenParams.nonce.getBytes();
                    // A non-numeric time throws NumberFormatException, which the general catch
                    // turns into status 6.
                    long time = Long.parseLong(tokenParams.time);
                    // transferKey is converted by KeyCodec.toBytes and decrypted with the nonce
                    // bytes and time taken from the same transfer token that was sent.
                    byte[] key = keyCipher.decrypt(KeyCodec.toBytes(transferKey), nonce, time);

                    keyResult.status = 1;
                    keyResult.key = key;
                    break;
                case 400:
                    Logger2.error("NEMediaDecryption", "请求报文格式错误，报文构造不正确或者没有完整发送");
                    keyResult.status = 6;
                    break;
                case 700:
                    Logger2.error("NEMediaDecryption", "服务器内部出现错误，请稍后重试或者将完整错误信息发送给客服人员帮忙解决");
                    keyResult.status = 6;
                    break;
                case 710:
                    Logger2.error("NEMediaDecryption", "权限认证失败，请参考文档中的接口鉴权部分");
                    keyResult.status = 6;
                    break;
                case 727:
                    Logger2.error("NEMediaDecryption", "accid参数或token参数错误");
                    // 727 is the only server code mapped to status 4; every other non-200 code
                    // gives 6.
                    keyResult.status = 4;
                    break;
                case 711:
                    Logger2.error("NEMediaDecryption", "请求参数非法");
                    keyResult.status = 6;
                    break;
                case 720:
                    Logger2.error("NEMediaDecryption", "访问失败，余额不足");
                    keyResult.status = 6;
                    break;
                case 721:
                    Logger2.error("NEMediaDecryption", "服务未开通，请前往开通页面申请服务开通");
                    keyResult.status = 6;
                    break;
                case 722:
                    Logger2.error("NEMediaDecryption", "服务开通审核中，请联系客服人员开通服务");
                    keyResult.status = 6;
                    break;
                case 723:
                    Logger2.error("NEMediaDecryption", "请求的次数超过了配额限制");
                    keyResult.status = 6;
                    break;
                case 724:
                    Logger2.error("NEMediaDecryption", "transferToken无效");
                    keyResult.status = 6;
                    break;
                default:
                    keyResult.status = 6;
                    break;
            }

            is.close();
        } catch (SocketTimeoutException e) {
            Logger2.error("NEMediaDecryption", "get key timeout");
            keyResult.status = 5;
        } catch (IOException e) {
            Logger2.error("NEMediaDecryption", "get key connect failed!");
            keyResult.status = 6;
        } catch (Exception e) {
            Logger2.error("NEMediaDecryption", "cal key failed!");
            keyResult.status = 6;
        } finally {
            // Runs on every path, including the early returns inside the try.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return keyResult;
    }

    public final String readStream(InputStream is) {
        // The \A delimiter matches only the start of input, so next returns the whole stream as
        // one token; an empty stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
