/*
 * Sends fire-and-forget usage reports (search, watch, play records) through Retrofit services from
 * ServiceCreator, and builds timestamped resource URLs. reportSearch and reportWatch start from
 * the stored login parameters, add user, verb and message fields, and pass the map to
 * reportAction, which posts it through the base service; reportPlayRecord uses the launch service
 * instead. Every callback is empty, and the two action reports catch all exceptions, so their
 * failures never reach callers.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.body.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.TimestampUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceReporter {


    /**
     * Both URLs are fixed once when the class is initialized from the ServerConfig values current
     * at that moment.
     */
    public static String baseResourcesUrl = ServerConfig.mainApiUrl + "v1/bnu/resources";
    public static String searchUrl = ServerConfig.resourceUrl + "v1/resources_rss/actions/search";

    /**
     * Result is the params-appended base URL, then path, then &ly_time= and the current time in
     * seconds; a null argList becomes an empty map. Example: if appendParams returns "B?a=1" and
     * path is "/x", the result is "B?a=1/x&ly_time=" followed by the seconds.
     */
    public static String buildUrl(String baseUrl, Map<String, String> argList, String path) {
        if (argList == null) {
            argList = new HashMap<>();
        }
        String value = NetworkUtils2.appendParams(baseUrl, argList);
        value += path;
        value += "&ly_time=" + TimestampUtils.nowSeconds();
        return value;
    }

    /**
     * Posts params through the base service and ignores the outcome; enqueue sends it off the
     * calling thread.
     */
    private static void reportAction(Map<String, String> params) {
        ServiceCreator
                .createBaseService(ClassroomApi.class)
                .uploadUserLog(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }
        });

    }

    /**
     * Uses the launch service, so the stored bearer token is attached; unlike the action reports,
     * exceptions while building the call are not caught here.
     */
    public static void reportPlayRecord(String resourceId,ResourcePlayRecordBody body){
        ServiceCreator
                .createLaunchService(ResourceApi.class)
                .recordResourcePlay(resourceId,body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }
        });
    }

    public static void reportSearch(String word, String subject) {
        try {
            // Starts from the map returned for the login parameters and adds the action fields on
            // top of it.
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("module ", "");
            params.put("user_id", AppPreferences.getInstance().getUserId());
            params.put("verb", "search");
            params.put("message", "{\"User-Agent\":\"Android\"}");
            // refer is a JSON object holding keyword and subject only when each is non-empty, so
            // with both absent it serializes as {}.
            Map<String, String> paramsRefer = new HashMap<>();
            if (!TextUtils.isEmpty(word)) {
                paramsRefer.put("keyword", word);
            }
            if (!TextUtils.isEmpty(subject)) {
                if (!TextUtils.equals(subject, "")) {
                    paramsRefer.put("subject", subject);
                }
            }
            params.put("refer", GsonUtils.toJson(paramsRefer));

            reportAction(params);
        } catch (Exception e) {
        }
    }

    public static void reportWatch(String refer, String objectId) {
        try {

            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("module ", "");
            params.put("user_id", AppPreferences.getInstance().getUserId());
            params.put("verb", "watch");
            params.put("message", "{\"User-Agent\":\"Android\"}");
            // refer and object_id are sent only when non-empty; otherwise those keys are left out
            // of the report.
            if (!TextUtils.isEmpty(refer)) {
                params.put("refer", refer);
            }
            if (!TextUtils.isEmpty(objectId)) {
                params.put("object_id", objectId);
            }
            reportAction(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
