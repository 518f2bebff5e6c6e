/*
 * Declares the Retrofit endpoints for live lessons, school small-class lessons, guidance teachers
 * and subscriptions. Retrofit builds an implementation from these annotations. Each method returns
 * a Call that sends nothing until it is executed or enqueued. Paths are relative, so they resolve
 * against the base URL set on the Retrofit instance. Path placeholders are filled from @Path
 * arguments, query maps are appended to the URL, and bodies go through the configured converter.
 * Raw ResponseBody results are left to the caller to read and close.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.HaveNewEvaluateBean;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.bean.TeacherListBean;
import cn.edu.pellazo.aicfe.goots.bean.VerifyParams;
import cn.edu.pellazo.aicfe.goots.bean.VerifyResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsCourseRecommendResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsNotStartLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface LessonApi {
    /**
     * Cancels a subscription. The master id fills the path and the map is serialized as the
     * request body, unlike most calls here, which use query maps. Its counterpart subscribeMaster
     * posts to the same path without the _cancel suffix.
     */
    @POST("v1/master_infos/{master_info_id}/subscribe_cancel")
    Call<ResponseBody> cancelSubscribe(@Path("master_info_id") String masterId, @Body Map<String , Object> map);

    /**
     * Query map values are Object, so each is turned into a string by the converter's string
     * conversion, toString by default; the response is unwrapped from the shared GootsBaseResult
     * wrapper.
     */
    @GET("v1/master_infos/actions/student_subscribe_range_history")
    Call<GootsBaseResult<AppointmentBean>> getSubscribeRangeHistory(@QueryMap Map<String, Object> map);

    /**
     * Although this is a POST, its parameters travel in the query string and there is no body; it
     * differs from studentEndLesson only by the bnu/live_lessons path versus
     * bnu/school/live_lessons.
     */
    @POST("v1/bnu/live_lessons/actions/end_by_student")
    Call<ResponseBody> endLessonByStudent(@QueryMap Map<String, String> map);

    // 获取小班更多精彩数据
    @GET("v1/master/special")
    Call<SpecialResult> getSpecial(@QueryMap Map<String, String> map);

    // 获取小班直播列表
    @GET("v1/master/school/live_lessons/students")
    Call<GootsNotStartLessonResult> getSchoolLessonStudents(@QueryMap Map<String, String> map);

    /**
     * Sends VerifyParams as the request body and parses the reply into VerifyResult.
     */
    @POST("v1/aft/subscribe/actions/verify")
    Call<VerifyResult> verify(@Body VerifyParams verifyParams);

    /**
     * Returns the same RecommendBean type as getCourseOnlines, so both replies go through the same
     * parsing.
     */
    @GET("v1/aft/master_infos/actions/guidance_of_my")
    Call<RecommendBean> getMyGuidance(@QueryMap Map<String, String> map);

    // 获取单个公开小班课直播信息
    @GET("v1/master/school/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getSchoolLesson(@Path("lesson_id") String lessonId);

    // 报名公开小班课
    @POST("v1/master/school/live_lessons/{live_lesson_id}/actions/apply")
    Call<ResponseBody> applySchoolLesson(@Path("live_lesson_id") String liveLessonId);

    // 获取导师列表
    @GET("v1/aft/teachers")
    Call<List<GuideTeacherInfo>> getTeachers(@QueryMap Map<String, String> map);

    // 获取指导教师列表
    @GET("v1/master_infos")
    Call<TeacherListBean> getMasterInfos(@QueryMap Map<String, Object> map);

    // 获取单个导师的数据
    @GET("v1/master_infos/{master_id}")
    Call<GuideTeacherInfo> getMasterInfo(@Path("master_id") String masterId);

    // 获取推荐课程列表
    @GET("v1/master/live_lessons/recommend")
    Call<List<GootsNotStartLessonBean>> getRecommendLessons();

    // 获取一对一直播课列表
    @GET("v1/master/live_lessons/students")
    Call<GootsNotStartLessonResult> getLessonStudents(@QueryMap Map<String, String> map);

    // 获取在线课
    @GET("v1/aft/master_infos/actions/get_course_onlines?guidance_limit=5&collection_limit=5")
    Call<RecommendBean> getCourseOnlines(@QueryMap Map<String, String> map);

    // 获取课程推荐结果
    @GET("v1/master/live_lessons/recommend/student/conference_history")
    Call<GootsCourseRecommendResult> getRecommendConferenceHistory(@QueryMap Map<String, String> map);

    /**
     * Parses a bare list of GuideTeacherInfo, the same element type as getTeachers.
     */
    @GET("v1/master_infos/hss/recommend")
    Call<List<GuideTeacherInfo>> getHssRecommendMasters(@QueryMap Map<String, String> map);

    // 获取今日小班计划列表
    @GET("v1/master/special/todayList")
    Call<List<SpecialBean>> getTodayList();

    // 学生结束小班课时通知服务端
    @POST("v1/bnu/school/live_lessons/actions/end_by_student")
    Call<ResponseBody> studentEndLesson(@QueryMap Map<String, String> map);

    // 获取推荐课程列表ID
    @GET("v1/master/live_lessons/recommend/ids")
    Call<List<String>> getRecommendedLessonIds(@QueryMap Map<String, String> map);

    /**
     * Subscribes to a master with the map as the body; it is the counterpart of cancelSubscribe.
     */
    @POST("v1/master_infos/{master_info_id}/subscribe")
    Call<ResponseBody> subscribeMaster(@Path("master_info_id") String masterId, @Body Map<String , Object> map);

    // 获取已报名的一对一直播课
    @GET("v1/master/live_lessons/student/applied")
    Call<GootsNotStartLessonResult> getAppliedLessons(@QueryMap Map<String, String> map);

    // 报名一对一直播课
    @POST("v1/master/live_lessons/{live_lesson_id}/actions/apply")
    Call<ResponseBody> applyLesson(@Path("live_lesson_id") String liveLessonId);

    // 取消报名公开小班课
    @POST("v1/master/school/live_lessons/{live_lesson_id}/actions/apply_cancel")
    Call<ResponseBody> cancelSchoolLessonApply(@Path("live_lesson_id") String liveLessonId);

    // 取消报名一对一直播课
    @POST("v1/master/live_lessons/{live_lesson_id}/actions/apply_cancel")
    Call<ResponseBody> cancelLessonApply(@Path("live_lesson_id") String liveLessonId);

    // 获取单个一对一直播课
    @GET("v1/master/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getLiveLesson(@Path("lesson_id") String lessonId);

    // 提交问题反馈
    @FormUrlEncoded
    @POST("v1/master/guide/feedback/create")
    Call<ResponseBody> createFeedback(@FieldMap Map<String, String> map);

    /**
     * A POST with no parameters or body, answered with a HaveNewEvaluateBean.
     */
    @POST("v1/master/guide/have/new/evaluate")
    Call<HaveNewEvaluateBean> hasNewEvaluate();
}
