/*
 * Declares the Retrofit endpoints for the classroom side: version and config checks, lesson lists
 * and replays, scoring, live chat, conference messaging and keep-alive, registration and upload
 * settings. Retrofit generates the implementation and resolves each relative path against the base
 * URL of the Retrofit instance that creates it. Most methods are form-encoded POSTs fed by a
 * String map, and Retrofit writes each map entry as one form field. Each returned Call is
 * single-use: execute or enqueue it once, and clone it to retry.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.BulletinResponse;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryResult;
import cn.edu.pellazo.aicfe.goots.bean.ConferenceCheckFreeTeacherResult;
import cn.edu.pellazo.aicfe.goots.bean.ConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.KS3Config;
import cn.edu.pellazo.aicfe.goots.bean.KS3UploadInfoResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMapBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonScoreBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatResult;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageResult;
import cn.edu.pellazo.aicfe.goots.bean.NewConferenceBean;
import cn.edu.pellazo.aicfe.goots.bean.NoLoginResult;
import cn.edu.pellazo.aicfe.goots.bean.PageBean;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.bean.TeacherClosedCount;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.UserInfoBean;
import cn.edu.pellazo.aicfe.goots.bean.YXTokenBean;
import cn.edu.pellazo.aicfe.goots.update.Update;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * API 接口
 *
 */
public interface ClassroomApi {

    /**
     * 通用部分
     */
    @POST("common/checkversion")
    Call<Update> checkAppVersion();

    /**
     * No parameters and no body are declared, so Retrofit sends this POST with an empty body.
     */
    @POST("common/nologin")
    Call<NoLoginResult> noLogin();

    @POST("common/conf")
    Call<ConfigResult> getConfig();

    /**
     * Each entry in paras becomes one form field; a null key or value makes Retrofit throw while
     * building the request, so leave absent values out of the map instead of storing null.
     */
    @FormUrlEncoded
    @POST("common/feedback")
    Call<BaseResult> sendFeedback(@FieldMap Map<String, String> paras);

    /**
     * Takes the same kind of form map as the closed-list call below, but the reply is parsed as
     * LessonMapBean rather than LessonListBean, so callers read a different shape.
     */
    @FormUrlEncoded
    @POST("lesson/closed_lesson_list_sort")
    Call<LessonMapBean> getClosedLessonListSorted(@FieldMap Map<String, String> paras);

    /**
     * The platform=android query is literal text in the path, so Retrofit always sends it and
     * callers cannot change it; being a GET, there is no body.
     */
    @GET("common/bulletins?platform=android")
    Call<BulletinResponse> getBulletins();


    /**
     * 视频播放
     */
    @FormUrlEncoded
    @POST("lesson/get_replay")
    Call<ReplayBean> getLessonReplay(@FieldMap Map<String, String> paras);

    /**
     * Returns ReplayBean like the lesson replay call, so one handler can process both; only the
     * route and the caller's fields differ.
     */
    @FormUrlEncoded
    @POST("conference/get_replay")
    Call<ReplayBean> getConferenceReplay(@FieldMap Map<String, String> paras);


    /**
     * The user, ongoing and closed lesson lists all parse into LessonListBean; switching lists
     * means switching the method, not the response handling.
     */
    @FormUrlEncoded
    @POST("lesson/user_lesson_list")
    Call<LessonListBean> getUserLessonList(@FieldMap Map<String, String> paras);

    @FormUrlEncoded
    @POST("lesson/ongoing_lesson_list")
    Call<LessonListBean> getOngoingLessonList(@FieldMap Map<String, String> paras);

    @FormUrlEncoded
    @POST("lesson/closed_lesson_list")
    Call<LessonListBean> getClosedLessonList(@FieldMap Map<String, String> paras);


    @FormUrlEncoded
    @POST("lesson/slplesson")
    Call<LessonBaseInfo> getSlpLesson(@FieldMap Map<String, String> paras);


    /**
     * 课程评价
     */
    @FormUrlEncoded
    @POST("lesson/score_lesson")
    Call<BaseResult> scoreLesson(@FieldMap Map<String, String> paras);

    @FormUrlEncoded
    @POST("conference/finish_conference")
    Call<BaseResult> finishConference(@FieldMap Map<String, String> paras);

    /**
     * Unscored conferences parse into CoachHistoryBean, the same type conference_history returns,
     * so both lists share one response shape.
     */
    @FormUrlEncoded
    @POST("conference/unscored_conference")
    Call<CoachHistoryBean> getUnscoredConferences(@FieldMap Map<String, String> paras);

    @FormUrlEncoded
    @POST("lesson/unscored_lesson")
    Call<UnScoredLessonBean> getUnscoredLessons(@FieldMap Map<String, String> paras);


    /**
     * ks3
     */
    @FormUrlEncoded
    @POST("file/ks3/getIdConf")
    Call<KS3Config> getKs3Config(@FieldMap Map<String, String> paras);


    @FormUrlEncoded
    @POST("lesson/chat_list")
    Call<LiveChatBean> getLessonChatList(@FieldMap Map<String, String> paras);

    @FormUrlEncoded
    @POST("lesson/new_chat")
    Call<LiveChatResult> sendNewChat(@FieldMap Map<String, String> paras);

    /**
     * The int id is written into the {chat_id} segment as decimal text, e.g. 57 gives
     * lesson/delete/57; the form map must still be non-null.
     */
    @FormUrlEncoded
    @POST("lesson/delete/{chat_id}")
    Call<BaseResult> deleteChat(@Path("chat_id") int id, @FieldMap Map<String, String> paras);


    /**
     * 用户
     */
    @FormUrlEncoded
    @POST("user/update_single_yxtoken")
    Call<YXTokenBean> updateYxToken(@Field("user_id") String user_id);


    /**
     * Returned as a raw ResponseBody with no converter applied; the caller has to close it to
     * release the OkHttp connection.
     */
    @FormUrlEncoded
    @POST("user/userlog")
    Call<ResponseBody> uploadUserLog(@FieldMap Map<String, String> paras);


    @FormUrlEncoded
    @POST("conference/clean_message_flag")
    Call<ResponseBody> clearMessageFlag(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("conference/get_message_flag")
    Call<MessageFlagBean> getMessageFlag(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("conference/leave_message")
    Call<CoachHistoryResult> leaveMessage(@FieldMap Map<String, String> param);

    /**
     * Retrofit URL-encodes drawing_id into its path segment, so a value containing '/' stays one
     * segment, and a null id throws before anything is sent.
     */
    @FormUrlEncoded
    @POST("conference/read_conference_teacher_comment/{drawing_id}")
    Call<ResponseBody> readTeacherComment(@Path("drawing_id") String drawing_id, @FieldMap Map<String, String> param);

    /**
     * The doubled conference segment is literal route text; the reply parses as
     * CoachHistoryResult, the same type leave_message returns.
     */
    @FormUrlEncoded
    @POST("conference/conference/{drawing_id}")
    Call<CoachHistoryResult> updateConference(@Path("drawing_id") String drawing_id, @FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("conference/conference_history")
    Call<CoachHistoryBean> getConferenceHistory(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("conference/delete_message")
    Call<BaseResult> deleteMessage(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("conference/not_answer_record")
    Call<ResponseBody> recordNotAnswer(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("lesson/lesson_watch_log_record")
    Call<ResponseBody> recordLessonWatchLog(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("lesson/wl_student_end_lesson")
    Call<ResponseBody> endStudentLesson(@FieldMap Map<String, String> param);

    /**
     * No file part is declared: only String form fields are sent, and the reply comes back as
     * KS3UploadInfoResult.
     */
    @FormUrlEncoded
    @POST("file/ks3/upload")
    Call<KS3UploadInfoResult> uploadKs3File(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("lesson/is_scored")
    Call<LessonScoreBean> isLessonScored(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("lesson/join_lesson")
    Call<BaseResult> joinLesson(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("lesson/if_kickout")
    Call<LessonKickOutBean> checkKickOut(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("user/goots_register")
    Call<UserInfoBean> registerUser(@FieldMap Map<String, String> param);

    /**
     * Like the other ResponseBody calls here, the reply is unparsed and must be closed by the
     * caller.
     */
    @FormUrlEncoded
    @POST("conference/end_conference")
    Call<ResponseBody> endConference(@FieldMap Map<String, String> param);

    /**
     * 会话保持
     */

    @FormUrlEncoded
    @POST("conference/keep_alive")
    Call<ResponseBody> reportConferenceStatus(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("conference/new_conference")
    Call<NewConferenceBean> createConference(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("lesson/get_member_count")
    Call<LessonMemberCountBean> getLessonMemberCount(@FieldMap Map<String, String> param);


    /**
     * A GET, so the map entries go into the query string instead of a form body; a null value is
     * still rejected when the request is built.
     */
    @GET("conference/messages")
    Call<MessageBean> getMessages(@QueryMap Map<String, String> param);

    /* 获取当前课程老师翻页信息 */
    @FormUrlEncoded
    @POST("conference/current_page")
    Call<PageBean> getCurrentPage(@FieldMap Map<String, String> param);


    @FormUrlEncoded
    @POST("conference/get_unread_message")
    Call<MessageResult> getUnreadMessage(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("conference/proof_teacher_status")
    Call<ResponseBody> proofTeacherStatus(@FieldMap Map<String, String> param);

    /**
     * Also a GET with a query map rather than a form-encoded POST.
     */
    @GET("conference/check/free_teacher")
    Call<ConferenceCheckFreeTeacherResult> checkFreeTeacher(@QueryMap Map<String, String> param);

    @FormUrlEncoded
    @POST("lesson/teacher_lesson_count")
    Call<TeacherClosedCount> getTeacherClosedCount(@FieldMap Map<String, String> param);
}
