/*
 * Static helpers that start the question screens and pass their data as intent extras. Asking and
 * editing both open FaqAskModifyQuestion2Activity, told apart by the question_operate_type extra
 * ("post" or "edit"), and are started for a result with request codes 101 and 102, so the calling
 * activity's onActivityResult can tell which screen returned. The recommendation screen is started
 * without a result.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.navigation;

import android.app.Activity;
import android.content.Intent;

import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqAskModifyQuestion2Activity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionActivity;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionsBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;

public class FaqNavigator {
    public static void openAskQuestion(Activity activity) {
        Intent intent=new Intent();
        intent.putExtra("question_operate_type","post");
        intent.setClass(activity, FaqAskModifyQuestion2Activity.class);
        activity.startActivityForResult(intent,101);
    }
    public static void openEditQuestion(Activity activity,AnswerItemModel answerItemModel) {
        Intent intent=new Intent();
        intent.putExtra("question_operate_type","edit");
        intent.putExtra("question_detail_info", answerItemModel);
        intent.setClass(activity, FaqAskModifyQuestion2Activity.class);
        activity.startActivityForResult(intent,102);
    }
    /**
     * Each value is stored under a fixed key, such as recommed_question_list or ability, and the
     * receiving activity must read it back under exactly that name.
     */
    public static void openRecommendQuestions(Activity activity, SlpFaqRecommendQuestionsBean questions, QuestionPostInfo questionPost, ResourceListBean recommend_res, RoleMaterialBean.ClassBookChapter chapter, String slp_abilily, long logid) {
        Intent intent = new Intent();
        intent.putExtra("recommed_question_list", questions);
        intent.putExtra("recommed_res_list", recommend_res);
        intent.putExtra("post_question", questionPost);
        intent.putExtra("chapter", chapter);
        intent.putExtra("ability", slp_abilily);
        intent.putExtra("logid", logid);
        intent.setClass(activity, SlpFaqRecommendQuestionActivity.class);
        activity.startActivity(intent);
    }

}
