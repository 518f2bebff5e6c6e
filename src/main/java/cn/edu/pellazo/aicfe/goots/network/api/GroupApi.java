/*
 * Retrofit interface for the FAQ center calls: creating and updating questions, finding similar
 * questions, predicting knowledge points, logging what was done with a suggestion, and fetching
 * role materials. Each method only builds a Call, which the caller must run. Paths resolve against
 * the base URL of the Retrofit instance that creates this interface.
 */
package cn.edu.pellazo.aicfe.goots.network.api;

import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionsBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionCreateResult;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface GroupApi {

    @POST("v1/faqcenter/questions")
    Call<QuestionCreateResult> createQuestion(@Body Map<String, Object> body);

    /**
     * question_id is substituted into the path; the update is sent as a POST to the ".../put"
     * route.
     */
    @POST("v1/faqcenter/questions/{question_id}/put")
    Call<ResponseBody> updateQuestion(@Path("question_id") String question_id, @Body Map<String, Object> body);

    @POST("v1/faqcenter/same/question")
    Call<SlpFaqRecommendQuestionsBean> getRecommendQuestions(@Body Map<String, Object> body);

    /**
     * The LinkedHashMap keeps the key order of the response.
     */
    @POST("v1/faqcenter/question/intention")
    Call<LinkedHashMap<String, String>> predictKnowledge(@Body Map<String, Object> body);

    @POST("v1/faqcenter/same/question/log/{log_id}")
    Call<ResponseBody> reportOperationResult(@Path("log_id") long log_id, @Body Map<String, String> body);

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("v1/faqcenter/questions/materials")
    Call<RoleMaterialBean> getRoleMaterial(@QueryMap Map<String, Object> paras);
}
