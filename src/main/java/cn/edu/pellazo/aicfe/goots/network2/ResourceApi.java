/*
 * Declares Retrofit endpoints for micro courses and resources: search, detail, play recording, and
 * document or video URL lookup.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.body.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesVideoBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.DocumentBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * searchResources and searchResourceList hit the same search endpoint with the same query map and
 * differ only in the type the response is parsed into, so changing that endpoint affects both.
 */
public interface ResourceApi {
    // 获取微课
    @GET("v1/micro_courses/{resource_id}")
    Call<GootsMicroCourseBean> getMicroCourse(@Path("resource_id") String resourceId);

    // 搜索资源
    @GET("v1/resources_rss/actions/search")
    Call<GootsResourcesResult> searchResources(@QueryMap Map<String, String> map);

    // 获取资源列表
    @GET("v1/resources_rss/actions/search")
    Call<ResourceListBean> searchResourceList(@QueryMap Map<String, String> map);

    // 获取资源详情
    @GET("v1/resources/{resource_id}")
    Call<GootsResourcesDetailBean> getResourceDetail(@Path("resource_id") String resourceId);

    // 记录用户看了某个资源
    @POST("v1/resources/{resource_id}/actions/play_record")
    Call<ResponseBody> recordResourcePlay(@Path("resource_id") String resourceId, @Body ResourcePlayRecordBody resourcePlayRecordBody);

    /**
     * Fetches a document URL from query parameters; the answer is wrapped in DocumentBean rather
     * than returned as a plain string.
     */
    @GET("v1/resources/actions/get_document_url")
    Call<DocumentBean> getDocumentUrl(@QueryMap Map<String, String> map);

    /**
     * Video URL lookup returns a list, so a single lookup may yield several
     * GootsResourcesVideoBean entries or none.
     */
    @GET("v1/resources/actions/get_video_url")
    Call<List<GootsResourcesVideoBean>> getVideoUrl(@QueryMap Map<String, String> map);
}
