/*
 * Uploads local files to KS3 object storage. For each file, upload fetches credentials from the
 * classroom API and signs a PUT request with HMAC-SHA1 over the method, content type, date and
 * bucket/key. It sends the file bytes with OkHttp and then registers the stored object with the
 * API, returning the API's result or null on any failure. uploadFileList runs these uploads one
 * after another on a new thread. It then reports on the main thread whether every file got a
 * result.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.edu.pellazo.aicfe.goots.bean.KS3Config;
import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 金山云 KS3 上传：凭证取自 file/ks3/getIdConf，文件 PUT 到 ServerConfig.ks3Url + bucket，结果登记到 file/ks3/upload
 */
public class Ks3Util {
    /**
     * Used in both the signature and the URL. Because it is a mutable static, a change affects
     * every later upload.
     */
    public static String bucket = "goots";

    public static class UploadItem {
        private final String path;
        /**
         * Filled in by uploadFileList, and left null when that file failed.
         */
        private KS3UploadInfoResult result;

        public UploadItem(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public KS3UploadInfoResult getResult() {
            return result;
        }
    }

    public interface UploadListListener {
        void onAllUploaded(List<UploadItem> items);

        void onUploadFailed(List<UploadItem> items);
    }

    /**
     * Items are updated in place, so the listener sees each item's result even on failure. The
     * listener is called without a null check.
     */
    public static void uploadFileList(final List<UploadItem> items, final UploadListListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                for (UploadItem item : items) {
                    item.result = upload(item.path, "upload");
                    // A failure does not stop the loop. For example, with three items and the
                    // second failing, all three are tried, success ends false, and onUploadFailed
                    // gets the list with results on items 1 and 3.
                    success &= item.result != null;
                }
                final boolean allUploaded = success;
                // The result is delivered on the main looper, so listeners may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (allUploaded) {
                            listener.onAllUploaded(items);
                        } else {
                            listener.onUploadFailed(items);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 同步上传一个文件，失败返回 null
     */
    static KS3UploadInfoResult upload(String path, String type) {
        try {
            File file = new File(path);
            // Credentials are requested again for every file with a blocking execute call, so
            // upload must run off the main thread.
            KS3Config config = ServiceCreator.createBaseService(ClassroomApi.class)
                    .getKs3Config(AppPreferences.getInstance().getLoginParams()).execute().body();
            // Missing credentials or a missing file return null before anything is sent.
            if (config == null || !file.exists()) {
                return null;
            }
            // Object key has the form type/userId/millis_fileName, for example
            // upload/<userId>/<millis>_a.jpg. The millisecond prefix keeps repeated uploads of the
            // same name apart.
            String key = type + "/" + AppPreferences.getInstance().getUserId() + "/" + System.currentTimeMillis() + "_" + file.getName();
            // Guessed from the file name's extension, with application/octet-stream as the
            // fallback. The same value is signed and sent as the body type, so the two match.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            // GMT date formatted in the US locale. The same string goes into both the signature
            // and the Date header.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(String.valueOf(config.getSecretAccessKey()).getBytes("UTF-8"), "HmacSHA1"));
            // String to sign, one item per line: the method, an empty line, the content type, the
            // date and /bucket/key. The result is Base64-encoded without line breaks so it fits in
            // a header.
            String sign = Base64.encodeToString(mac.doFinal(("PUT\n\n" + contentType + "\n" + date + "\n/" + bucket + "/" + key).getBytes("UTF-8")), Base64.NO_WRAP);
            // The upload URL is ServerConfig.ks3Url followed directly by bucket/key.
            String url = ServerConfig.ks3Url + bucket + "/" + key;
            Request request = new Request.Builder().url(url)
                    .addHeader("Date", date)
                    .addHeader("Authorization", "KSS " + config.getAccessKeyId() + ":" + sign)
                    .put(RequestBody.create(MediaType.parse(contentType), file))
                    .build();
            // Try-with-resources closes the response. A status outside the success range is logged
            // and returns null, which skips registration.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    LogUtils.errorToFile("Ks3Util upload failed code=" + response.code());
                    return null;
                }
            }
            // Registration starts from the login params and adds the file name, size, type,
            // bucket, key and url.
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("name", file.getName());
            params.put("size", String.valueOf(file.length()));
            params.put("type", type);
            params.put("bucket", bucket);
            params.put("key", key);
            params.put("url", url);
            // The API's reply body is the result. A null body also counts as a failure in
            // uploadFileList.
            return ServiceCreator.createBaseService(ClassroomApi.class).uploadKs3File(params).execute().body();
        } catch (Exception e) {
            // Any exception from the network, the signing or file I/O is logged and becomes null.
            LogUtils.errorToFile("Ks3Util upload error " + e);
            return null;
        }
    }
}
