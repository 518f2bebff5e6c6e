/*
 * Holds one process-wide pair of OkHttp clients, a main-thread Handler and a map of named calls,
 * and adds an image upload and a download-cache cleanup. The constructor builds the base client
 * first and derives the retrying client from it, so the retry client inherits the base timeouts
 * and logging interceptor. uploadImage builds a multipart form, sends it on a client of its own,
 * and delivers results through mainHandler so ActionCallback methods run on the UI thread.
 * cancelAll and cancel act only on calls already stored in the calls map.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.os.Handler;
import android.text.TextUtils;
import android.os.Looper;
import android.util.Base64;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.callback.ActionCallback;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.Encryptor;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class NetworkClient {
    /**
     * Created eagerly at class load; the Handler below is bound to the main Looper explicitly, so
     * it does not matter which thread first touches this class.
     */
    private static NetworkClient instance = new NetworkClient();
    private OkHttpClient client;
    /**
     * Same settings as client plus RetryInterceptor; see the constructor.
     */
    private OkHttpClient retryClient;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Calls keyed by a caller-chosen string so they can be cancelled by name.
     */
    private Map<String, Call> calls = new HashMap<>();

    private NetworkClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // All three timeouts are 10 seconds (10000 ms).
            builder.readTimeout(10000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
            // The interceptor is added only when logging is enabled, so the request and response
            // body buffering it does happens only then.
            if (LogUtils.enabled) {
                LogInterceptor logInterceptor = new LogInterceptor();
                builder.addInterceptor(logInterceptor);
            }
            client = builder.build();
        }
        if (retryClient == null) {
            // newBuilder carries over the base client's timeouts, interceptors and connection
            // pool, and RetryInterceptor is appended after any LogInterceptor, so logging runs
            // outside the retry loop.
            OkHttpClient.Builder builder = client.newBuilder();
            RetryInterceptor retryInterceptor = new RetryInterceptor();
            builder.addInterceptor(retryInterceptor);
            retryClient = builder.build();
        }

    }

    public static NetworkClient getInstance() {
        return instance;
    }

    /**
     * Format is a fixed app tag and '/', the version name, then '(Android;brand:model:osVersion)';
     * ServiceCreator.buildUserAgent builds the identical string.
     */
    public static String buildUserAgent() {
        return "GoodDoubleTeacher-release/" + DeviceUtils.getVersionName(MyApplication.appContext) + "(Android;" + DeviceUtils.getBrand() + ":" + DeviceUtils.getModel() + ":" + DeviceUtils.getOsVersion() + ")";
    }

    public void uploadImage(String file, final ActionCallback callback) {
        final File file_image = new File(file);
        RequestBody fileBody =
                RequestBody.create(MediaType.parse("image/*"), file_image);

        // ISO-8859-1 turns each char up to U+00FF into exactly one byte, so the encrypted string's
        // chars become raw bytes before Base64; NO_WRAP keeps the encoded key on a single line for
        // the form field.
        byte[] bytes = Encryptor.encrypt("", "").getBytes(Charset.forName("ISO-8859-1"));
        String encodedKey = Base64.encodeToString(bytes, Base64.NO_WRAP);

        MultipartBody.Builder mbuilder = new MultipartBody.Builder();
        mbuilder.setType(MultipartBody.FORM);
        mbuilder.addFormDataPart("", file_image.getName(), fileBody);

        HashMap<String, String> params = new HashMap<>();
        params.put("", "");
        params.put("", "");
        params.put("submit_key", encodedKey);

        // Each map entry becomes its own form-data part whose Content-Disposition names the field
        // after the key and whose body is the value with no content type.
        for (String key : params.keySet()) {
            Headers headers = Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"");
            RequestBody body = RequestBody.create(null, params.get(key));
            mbuilder.addPart(headers, body);
        }
        final MultipartBody mrequestBody = mbuilder.build();

        String url = ServerConfig.imageSearchUrl + "image_search/submit_image_and_get_result_co/";


        // 创建OkHttpClient
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // 创建Request
        Request.Builder request = new Request.Builder();
        // A fresh default client is used here, so the interceptors of client and retryClient do
        // not run, which is why the User-Agent is set by hand on this request.
        request.url(url).removeHeader("User-Agent").addHeader("User-Agent", NetworkClient.buildUserAgent()).post(mrequestBody);//上传地址
        // 开始请求
        mOkHttpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread; the exception is reposted to the main thread
                // and reported with code 0.
                if (LogUtils.enabled) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(0, e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (callback != null) {
                    String json = null;
                    try {
                        // The body is read here on the worker thread because string() does
                        // blocking I/O; json stays null if reading fails, and the HTTP status is
                        // never checked, so error responses also reach onMessage.
                        json = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A final copy is needed for the anonymous Runnable to capture the value.
                    final String jsonCopy = json;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessage(0, jsonCopy);
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels every stored call by key and then empties the map; a null map is replaced with an
     * empty one instead.
     */
    public void cancelAll() {
        if (calls != null) {

            Set<String> keys = calls.keySet();
            for (String key : keys) {
                cancel(key);
            }
            calls.clear();
        } else {
            calls = new HashMap<>();
        }
    }

    /**
     * Unknown keys are ignored, and a key mapped to null is tolerated without a cancel.
     */
    public void cancel(String key) {
        if (calls.containsKey(key)) {

            Call call = calls.get(key);
            if (call != null) {

                call.cancel();
            }
            calls.remove(call);
        }

    }

    /**
     * Exposes the main-thread Handler so other code can post UI work through the same instance.
     */
    public Handler getHandler() {
        return mainHandler;
    }

    // 删除上次未完成的通知栏下载留下的临时文件
    public void clearDownloadCache() {
        // Each URL recorded in the notification_download preference set is looked up in the course
        // cache, and the downloader's temporary file for that lesson's save path is deleted;
        // entries with an empty save path are skipped.
        for (String url : AppPreferences.getInstance().getStringSet("notification_download")) {
            String path = CourseCacheDBManager.getManager().getCacheLesson(url).getSavePath();
            if (!TextUtils.isEmpty(path)) {
                new File(FileDownloadUtils.getTempPath(path)).delete();
            }
        }
    }

    /**
     * Application interceptor on client that puts the app User-Agent on a rebuilt request, copies
     * the request body into a buffer and sniffs it, then proceeds and returns a response whose
     * body has been read fully into memory and rebuilt.
     */
    private static class LogInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", buildUserAgent());
            Request request = requestBuilder.build();
            RequestBody requestBody = request.body();
            Headers headerKeys = request.headers();
            for (int i = 0, count = headerKeys.size(); i < count; i++) {
                String name = headerKeys.name(i);
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                }
            }
            // For a file-backed body such as the upload part, writeTo reads the whole file into
            // this in-memory buffer.
            Buffer sink = new Buffer();
            if (requestBody != null) {
                requestBody.writeTo(sink);
            }
            Charset UTF8 = Charset.forName("UTF-8");
            if (requestBody != null) {
                try {
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        contentType.charset(UTF8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isPlainTextBody(sink);
      /*发送请求，获取服务器返回的数据*/
            Response response = chain.proceed(chain.request());// 一定要调用chain.proceed方法发起请求，这样后面才能拿到response
            //因为response.body()这个东西只能解析一次，如果你解析了两次就会抛异常
            MediaType reseponseBodyContentType = response.body().contentType();
            // string() reads the whole body and closes the original, so a new body holding the
            // same text and content type is placed on the returned response for downstream
            // readers.
            String result = response.body().string();
            //把获取的结果，生成一个新的response，返回出去
            Response.Builder responseBuilder = response.newBuilder();
            responseBuilder.body(ResponseBody.create(reseponseBodyContentType, result));
            return responseBuilder.build();
        }

        /**
         * Sniffs at most the first 64 bytes and checks at most 16 code points. Example: {"a":1} is
         * 7 bytes, all printable, and is exhausted after 7 reads, so true; a leading 0x00 byte
         * decodes to code point 0, an ISO control that is not whitespace, so false; tab and
         * newline pass because they count as whitespace.
         */
        boolean isPlainTextBody(Buffer source) {
            try {
                Buffer prefix = new Buffer();
                // Caps the copy at 64 bytes; a shorter body is copied whole, and an empty one
                // makes the loop return true on its first check.
                long byteCount = source.size() < 64 ? source.size() : 64;
                source.copyTo(prefix, 0, byteCount);
                for (int i = 0; i < 16; i++) {
                    if (prefix.exhausted()) {
                        return true;
                    }
                    int codePoint = prefix.readUtf8CodePoint();
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false;
                    }
                }
                return true;
            } catch (EOFException e) {
                return false; // Truncated UTF-8 sequence.
            }
        }
    }


}
