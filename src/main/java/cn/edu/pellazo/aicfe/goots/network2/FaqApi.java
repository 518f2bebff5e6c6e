/*
 * Declares the Retrofit endpoints of the FAQ center under v1/faqcenter: listing, creating,
 * updating and deleting questions, reading details, tagging, voting on and accepting answers, and
 * finding similar questions. Most writes send a @Body map that the converter on the Retrofit
 * instance serializes, rather than form fields; the vote call is the only form-encoded one. Reads
 * pass a query map whose entries become URL parameters.
 */
package cn.edu.pellazo.aicfe.goots.network2;

import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionsBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionCreateResult;

import java.util.LinkedHashMap;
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

/**
 * API 接口
 *
 */
public interface FaqApi {

    @GET("v1/faqcenter/students/questions")
    Call<QuestionsBean> getQuestions(@QueryMap Map<String, String> paras);


    @POST("v1/faqcenter/questions")
    Call<QuestionCreateResult> createQuestion(@Body Map<String, Object> body);


    /**
     * A GET whose Map<String, Object> becomes query parameters: Retrofit converts each value to
     * text, and a null value throws.
     */
    @GET("v1/faqcenter/questions/{question_id}")
    Call<AnswerItemModel> getQuestionDetail(@Path("question_id") String question_id, @QueryMap Map<String, Object> body);

    @POST("v1/faqcenter/questions/{question_id}/answer_tag")
    Call<ResponseBody> setAnswerTag(@Path("question_id") String question_id, @Body Map<String, Object> body);

    /**
     * Parsed into a LinkedHashMap, which keeps keys in the order the converter inserts them.
     */
    @POST("v1/faqcenter/question/intention")
    Call<LinkedHashMap<String, String>> getQuestionIntention(@Body Map<String, String> body);

    @POST("v1/faqcenter/same/question")
    Call<SlpFaqRecommendQuestionsBean> getSameQuestions(@Body Map<String, Object> body);

    /**
     * log_id is a long written into the path as decimal text, e.g. 42 gives same/question/log/42.
     */
    @POST("v1/faqcenter/same/question/log/{log_id}")
    Call<ResponseBody> logSameQuestion(@Path("log_id") long log_id, @Body Map<String, String> body);


    /**
     * The only form-encoded call here, so the vote fields travel as form fields, not as a
     * serialized body.
     */
    @FormUrlEncoded
    @POST("v1/faqcenter/answers/{answer_id}/actions/vote")
    Call<ResponseBody> voteAnswer(@Path("answer_id") String answer_id, @FieldMap Map<String, String> body);

    @POST("v1/faqcenter/questions/{question_id}/put")
    Call<ResponseBody> updateQuestion(@Path("question_id") String question_id, @Body Map<String, Object> body);


    /*************************************************************************
     * ============================== GOOTS ==============================
     ************************************************************************/
    // v1/faqcenter/questions/materials
    @GET("v1/faqcenter/questions/materials")
    Call<RoleMaterialBean> getQuestionMaterials(@QueryMap Map<String, Object> paras);

    @POST("v1/faqcenter/answers/{answer_id}/actions/accept")
    Call<ResponseBody> acceptAnswer(@Path("answer_id") String answerId, @Body Map<String, String> map);


    /**
     * 历史提问 (GET /v1/faqcenter/my_questions)
     */
    @GET("v1/faqcenter/my_questions")
    Call<QuestionsBean> getMyQuestions(@QueryMap Map<String, String> paras);


    /**
     * The waiting count is parsed into QuestionsBean, the same type the question lists use.
     */
    @GET("v1/faqcenter/waiting_count")
    Call<QuestionsBean> getQuestionSummary();

    /**
     * No body is declared, so this POST goes out with an empty body and the path id alone selects
     * the question.
     */
    @POST("v1/faqcenter/questions/{question_id}/delete")
    Call<ResponseBody> deleteQuestion(@Path("question_id") String question_id);

}
