/*
 * Declares the Retrofit endpoints of the v1 service: token refresh and exchange, heartbeat and
 * code lookups, comments and replies, lesson and teacher collections, tag and knowledge queries,
 * user info, resources and favorites. Requests use three styles: @Body objects serialized by the
 * converter on the Retrofit instance, query maps turned into URL parameters, and a few
 * form-encoded calls with single @Field values. The comment and reply deletes and the FAQ
 * favorites list take a role-type header from the caller. Several calls return a raw ResponseBody,
 * which is left unparsed and must be closed by the caller.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.bean.AreaInfo;
import cn.edu.pellazo.aicfe.goots.bean.CodeInfo;
import cn.edu.pellazo.aicfe.goots.bean.HDYunGetDtsToken;
import cn.edu.pellazo.aicfe.goots.bean.MasterCollectionStatusResult;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.bean.body.AddMasterCollectionBody;
import cn.edu.pellazo.aicfe.goots.bean.body.EvaluateBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.FaqFavoriteBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsAISearchResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FavoriteResponse;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AbilityKnowBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ActionKnowBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ServiceConfigBean;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * API 接口
 *
 */
public interface GootsApi {

    /*************************************************************************
     * ============================== GOOTS ==============================
     ************************************************************************/

    @POST("v1/ndr2/token/refresh")
    Call<ServiceConfigBean> refreshToken();


    /**
     * ==========================================
     * (一) 基础信息模块 /v1/commonapi/
     * ==========================================
     */
    // /v1/commonapi/heartbeat
    @POST("v1/commonapi/heartbeat")
    Call<ResponseBody> sendHeartbeat(@Body Map<String, String> paras);

    // /v1/commonapi/get_codes
    @GET("v1/commonapi/get_codes")
    Call<List<CodeInfo>> getCodes(@Query("code_type") String maps);

    // /v1/configs/service_configs
    @GET("v1/configs/service_configs")
    Call<List<ServiceConfigBean>> getServiceConfigs(@QueryMap Map<String, String> map);
    /**
     * ==========================================
     * (二) 微评论模块 /v1/comment
     * ==========================================
     */

    // /v1/comment/list
    @GET("v1/comment/list")
    Call<GootsBaseResult<MicroReplyBean>> getComments(@QueryMap Map<String, Object> paras);

    // /v1/comment/reply/list
    @GET("v1/comment/reply/list")
    Call<GootsBaseResult<MicroReplyBean>> getCommentReplies(@QueryMap Map<String, Object> paras);

    // v1/comment/create
    @POST("v1/comment/create")
    Call<MicroReplyBean> createComment(@Body Map<String, Object> paras);

    // /v1/comment/reply/create
    @POST("v1/comment/reply/create")
    Call<MicroReplyBean> createCommentReply(@Body Map<String, Object> paras);

    // v1/evaluates
    @POST("v1/evaluates")
    Call<ResponseBody> submitEvaluation(@Body EvaluateBody body);

    // /v1/comment/reply/delete
    @FormUrlEncoded
    @POST("v1/comment/reply/delete")
    Call<ResponseBody> deleteCommentReply(@Header("role-type") String roleType, @Field("id") int id);


    // /v1/comment/delete
    @FormUrlEncoded
    @POST("v1/comment/delete")
    Call<ResponseBody> deleteComment(@Header("role-type") String roleType, @Field("id") int id);


    /**
     * ==========================================
     * (三) 微收藏模块 /v1/collections
     * ==========================================
     */

    // /v1/collections/find_collect_lesson
    @GET("v1/collections/find_collect_lesson")
    Call<GootsLessonResult> getCollectedLessons(@QueryMap Map<String, String> paras);

    // /v1/collections/is_collect_lesson
    @GET("v1/collections/is_collect_lesson")
    Call<GootsFavoriteResourceResult> isLessonCollected(@QueryMap Map<String, String> paras);

    // /v1/collections/collect_lesson
    @POST("v1/collections/collect_lesson")
    Call<ResponseBody> collectLesson(@QueryMap Map<String, String> paras);

    // /v1/collections/actions/query_master_collection
    @GET("v1/collections/actions/query_master_collection")
    Call<RecommendBean> getMasterCollection(@QueryMap Map<String, String> paras);

    // /v1/collections/actions/add_master_collection
    @POST("v1/collections/actions/add_master_collection")
    Call<AddMasterCollectionBody> addMasterCollection(@Body AddMasterCollectionBody paras);

    // /v1/collections/actions/cancel_master_collection/delete
    @POST("v1/collections/actions/cancel_master_collection/delete")
    Call<ResponseBody> cancelCollection(@Query("teacher_id") String teacherId);

    // /v1/collections/actions/get_master_collection_status
    @GET("v1/collections/actions/get_master_collection_status")
    Call<MasterCollectionStatusResult> getCollectionStatus(@Query("teacher_id") String teacherId);

    // /v1/collections/cancel_collect_lesson/delete
    @POST("v1/collections/cancel_collect_lesson/delete")
    Call<ResponseBody> cancelCollectLesson(@QueryMap Map<String, String> paras);


    /**
     * ==========================================
     * (四) 微测试模块 /v1/easytest
     * ==========================================
     */

    // /v1/easytest/tags/hss/ai/get
    @GET("v1/easytest/tags/hss/ai/get")
    Call<List<AITagEasyTestBean>> getAiTags(@QueryMap Map<String, String> paras);

    // /v1/easytest/tags/hss/ai/get/children
    @GET("v1/easytest/tags/hss/ai/get/children")
    Call<List<AITagEasyTestBean>> getAiTagChildren(@QueryMap Map<String, String> paras);


    @FormUrlEncoded
    @POST("v1/login/access_token")
    Call<HDYunGetDtsToken> exchangeAccessToken(@Field("access_token") String access_token, @Field("client") String client);


    /**
     * 获取知识点
     */
    @GET("v1/tags/find/knowledge/by/chapter")
    Call<AbilityKnowBean> getChapterKnowledge(@QueryMap Map<String, String> param);


    /**
     * 获取行为
     */
    @GET("v1/tags/action/get")
    Call<ActionKnowBean> getKnowledgeTags(@QueryMap Map<String, String> param);


    /**
     * 搜索
     */
    @GET("v1/tags/hss/ai/get")
    Call<List<GootsAISearchResult>> searchAiTags(@QueryMap Map<String, String> param);


    /**
     * The call carries no user id, so which user comes back rests on request-level state such as
     * headers rather than on anything passed here.
     */
    @GET("v1/users/actions/get_user_info")
    Call<PersonInfo> getUserInfo();



    /**
     * Map entries become query parameters on a GET; a null value makes Retrofit throw.
     */
    @GET("v1/bnu/resources")
    Call<GootsResourcesResult> getBnuResources(@QueryMap Map<String, String> param);


    /**
     * The favorite id fills the path and the body map is serialized by the converter; a null id
     * throws before sending.
     */
    @POST("v1/favorites/update/{favorite_id}/experience")
    Call<ResponseBody> updateFavoriteExperience(@Path("favorite_id") String id, @Body Map<String, Object> body);

    /**
     * 资源收藏 (GET /v1/favorites/resources)
     */

    @GET("v1/favorites/resources")
    Call<GootsResourcesResult> getFavoriteResources(@QueryMap Map<String, String> params);


    /**
     * RESOURCE is literal upper-case text in the path, the same type segment the add call below
     * uses.
     */
    @GET("v1/favorites/RESOURCE/actions/query_status")
    Call<GootsFavoriteResourceResult> queryFavoriteStatus(@QueryMap Map<String, String> map);


    /**
     * No body is declared, so Retrofit sends this POST empty; the resource id in the path is the
     * whole input.
     */
    @POST("v1/favorites/RESOURCE/{resource_id}")
    Call<GootsFavoriteResourceResult> addResourceFavorite(@Path("resource_id") String id);

    /**
     * Deletion runs over POST with the action in the path; as no body is declared, Retrofit sends
     * an empty one.
     */
    @POST("v1/favorites/{id}/delete")
    Call<ResponseBody> deleteFavorite(@Path("id") String id);

    /**
     * Retrofit repeats the query name for each list item: ids a and b give
     * ?favorite_id=a&favorite_id=b; null items are skipped, and an empty list sends no parameter.
     */
    @POST("v1/favorites/actions/batch_delete/delete")
    Call<ResponseBody> batchDeleteFavorites(@Query("favorite_id") List<String> favorite_id);

    /**
     * parent_code is fixed in the path, so this call asks for the same district list each time.
     */
    @GET("v1/districts?parent_code=110100")
    Call<List<AreaInfo>> getDistricts();

    /**
     * The role-type header comes from the caller, and Retrofit leaves the header out when the
     * value is null.
     */
    @GET("v1/favorites/faq_answers")
    Call<FaqFavoriteBean> getFaqAnswerFavorites(@Header("role-type") String roleType, @QueryMap Map<String, String> paras);

    /**
     * FAQ_ANSWER is literal type text in the path, parallel to RESOURCE above; the reply parses as
     * FavoriteResponse.
     */
    @POST("v1/favorites/FAQ_ANSWER/{answer_id}")
    Call<FavoriteResponse> addFaqAnswerFavorite(@Path("answer_id") String answer_id);

    @POST("v1/favorites/add/{favorite_id}/type")
    Call<ResponseBody> addFavoriteType(@Path("favorite_id") String answer_id, @QueryMap Map<String, String> paras);

    /**
     * 收藏/标签 置顶
     */
    @POST("v1/favorites/actions/top/put")
    Call<ResponseBody> putFavoriteTop(@Body Map<String, String> paras);

    /**
     * 收藏/标签 取消置顶
     */
    @POST("v1/favorites/actions/cancel_top/put")
    Call<ResponseBody> cancelFavoriteTop(@Body Map<String, String> paras);
}
