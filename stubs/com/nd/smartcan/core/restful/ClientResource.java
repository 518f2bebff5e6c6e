// Stand-in for the ND SmartCan sign-in SDK (not served by any registry): JSON REST calls over OkHttp; ${name} in the uri is filled
// from the arguments bound here, then from GlobalHttpConfig; before-send handlers of SecurityDelegate set headers.
package com.nd.smartcan.core.restful;

import android.os.SystemClock;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ClientResource {
    public interface Converter {
        Object convert(String json);
    }

    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final Pattern ARGUMENT = Pattern.compile("\\$\\{(\\w+)\\}");
    private final String uri;
    private final Map<String, Object> arguments = new HashMap<>();
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String content;
    private int connectionTimeout = 15000, readTimeout = 15000, retryAttempts, retryDelay;

    public ClientResource(String uri) { this.uri = uri; }

    public void addField(String content) { this.content = content; }

    public void addField(String name, String value) { fields.put(name, value); }

    public void bindArgument(String name, Object value) { arguments.put(name, value); }

    public void setConnectionTimeout(int ms) { connectionTimeout = ms; }

    public void setReadTimeout(int ms) { readTimeout = ms; }

    public void setRetryAttempts(int attempts) { retryAttempts = attempts; }

    public void setRetryDelay(int ms) { retryDelay = ms; }

    public String getURI() {
        Matcher m = ARGUMENT.matcher(uri);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = arguments.containsKey(m.group(1)) ? arguments.get(m.group(1)) : GlobalHttpConfig.getArgument(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        return m.appendTail(sb).toString();
    }

    public String get() { return send("GET"); }

    public String post() { return send("POST"); }

    public String post(String content) {
        this.content = content;
        return send("POST");
    }

    public <T> T post(Class<T> type) { return GSON.fromJson(send("POST"), type); }

    public Object post(Converter converter) { return converter.convert(send("POST")); }

    public <T> T patch(Class<T> type) { return GSON.fromJson(send("PATCH"), type); }

    public String put() { return send("PUT"); }

    private String send(String method) {
        String body = content != null ? content : fields.isEmpty() && method.equals("GET") ? null : GSON.toJson(fields);
        Request.Builder request = new Request.Builder().url(getURI())
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
        SecurityDelegate.getInstance().beforeSend(request::header);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
        for (int attempt = 0; ; attempt++) {
            try (Response response = client.newCall(request.build()).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) return text;
                ResourceException e = new ResourceException(response.code());
                e.setExtraErrorInfo(text);
                throw e;
            } catch (IOException e) {
                if (attempt >= retryAttempts) {
                    ResourceException re = new ResourceException(0);
                    re.setExtraErrorInfo(e.toString());
                    throw re;
                }
                SystemClock.sleep(retryDelay);
            }
        }
    }
}
