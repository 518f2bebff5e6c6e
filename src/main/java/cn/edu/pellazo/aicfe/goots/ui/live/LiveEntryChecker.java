/*
 * Prepares a lesson for live entry through a chain of asynchronous Retrofit calls, each started
 * from the previous call's response. loadLesson fetches the lesson and fetchTeacherInfo attaches
 * the teacher. In entryMode 2 the lesson then goes to entryCallback.onLessonReady. In entryMode 1
 * it goes on through the kick-out, unscored-lesson and member-count checks, which end in a
 * lessonActionListener success call. Every failure goes through showError, which picks the
 * listener by entryMode, and the constructor fixes entryMode at 2.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 进入直播课程的校验逻辑
 * 主要职责：
 * 1. 调用后端接口校验用户是否被踢出课程 (checkKickOut)
 * 2. 校验是否有未评分课程 (checkUnscoredLessons)
 * 3. 校验课程成员人数上限 (checkMemberCount)
 * 4. 获取老师信息并组装最终的 LessonInfo bean (fetchTeacherInfo)
 * 5. 结果分发：entryMode 为 1 时通过 LessonEntryListener 回调，为 2 时通过 LiveEntryCallback 回调。
 */
public class LiveEntryChecker {
    /**
     * Receives the entryMode 1 outcomes; every call on it is behind a null check, so while it is
     * null those outcomes are dropped.
     */
    private LiveEntryCallback lessonActionListener;
    private LiveEntryCallback entryCallback;
    // 1：获取老师信息后继续完整校验；2：获取老师信息后直接回调
    private int entryMode;

    public LiveEntryChecker(LiveEntryCallback callback) {
        this.entryCallback = callback;
        this.entryMode = 2;
    }

    /**
     * Sends the login parameters plus lesson_id. Only a successful response whose if_kickout
     * equals 1 stops entry with join_live_kickoff. A network failure, an unsuccessful response, an
     * empty body or any other flag value all continue to checkUnscoredLessons.
     */
    private void checkKickOut(LessonInfo lessonInfo) {
        Map<String, String> baseParams = AppPreferences.getInstance().getLoginParams();
        baseParams.put("lesson_id", lessonInfo.getId() + "");
        ServiceCreator.createBaseService(ClassroomApi.class).checkKickOut(baseParams).enqueue(new Callback<LessonKickOutBean>() {
            @Override
            public void onFailure(Call<LessonKickOutBean> call, Throwable t) {
                checkUnscoredLessons(lessonInfo);
            }

            @Override
            public void onResponse(Call<LessonKickOutBean> call, Response<LessonKickOutBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getIf_kickout() == 1) {
                    showError(R.string.join_live_kickoff);
                    return;
                }
                checkUnscoredLessons(lessonInfo);
            }
        });
    }

    /**
     * Final step of the mode-1 chain. After a valid response, course type 1 skips the capacity
     * test. Otherwise the limit is max_lesson_supported, or max_supported when that is 0, and the
     * lesson is joinable only while member_count is strictly below it. With limits 0 and 50, 49
     * members pass and 50 members give course_member_max.
     */
    private void checkMemberCount(LessonInfo lessonInfo) {
        Map<String, String> baseParams = AppPreferences.getInstance().getLoginParams();
        baseParams.put("lesson_id", lessonInfo.getId() + "");
        ServiceCreator.createBaseService(ClassroomApi.class).getLessonMemberCount(baseParams).enqueue(new Callback<LessonMemberCountBean>() {
            @Override
            public void onFailure(Call<LessonMemberCountBean> call, Throwable t) {
                // Unlike the kick-out check, a failed request here blocks entry.
                showError(R.string.connect_error);
            }

            @Override
            public void onResponse(Call<LessonMemberCountBean> call, Response<LessonMemberCountBean> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    showError(R.string.connect_error);
                } else if (lessonInfo.getCourse_type() == 1) {
                    if (lessonActionListener != null) lessonActionListener.onTypeOneCourseReady(lessonInfo);
                } else {
                    LessonMemberCountBean bean = response.body();
                    int max = bean.getMax_lesson_supported();
                    if (max == 0) max = bean.getMax_supported();
                    if (bean.getMember_count() < max) {
                        if (lessonActionListener != null) lessonActionListener.onLessonJoinable(lessonInfo);
                    } else showError(R.string.course_member_max);
                }
            }
        });
    }

    /**
     * Sends no lesson_id, only the login parameters and suitable_area. A non-empty lessons list
     * stops the chain with onUnscoredLessonsFound, and an empty list moves on to checkMemberCount.
     */
    private void checkUnscoredLessons(LessonInfo lessonInfo) {
        Map<String, String> baseParams = AppPreferences.getInstance().getLoginParams();
        // The preference defaults to true, so when it is unset the fixed area value is sent; only
        // an explicit false sends the stored school id.
        if (!AppPreferences.getInstance().getBooleanOrDefault("current_mode_is_double", true)) {
            baseParams.put("suitable_area", AppPreferences.getInstance().getSchoolId());
        } else {
            baseParams.put("suitable_area", "bjdts");
        }
        ServiceCreator.createBaseService(ClassroomApi.class).getUnscoredLessons(baseParams).enqueue(new Callback<UnScoredLessonBean>() {
            @Override
            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                showError(R.string.get_data_fail);
            }

            @Override
            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {
                // A nonzero code or a missing lessons list counts as get_data_fail rather than as
                // having no unscored lessons.
                if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 0 || response.body().getLessons() == null) {
                    showError(R.string.get_data_fail);
                    return;
                }
                List<LessonInfo> lessons = response.body().getLessons();
                if (lessons == null || lessons.isEmpty()) {
                    checkMemberCount(lessonInfo);
                } else if (lessonActionListener != null) {
                    lessonActionListener.onUnscoredLessonsFound(lessonInfo);
                }
            }
        });
    }

    /**
     * Uses the bearer-token service and passes the teacher id directly, not the login parameter
     * map. A failed request, an unsuccessful response or an empty body all give live_lesson_error.
     */
    private void fetchTeacherInfo(LessonInfo lessonInfo, String teacherId) {
        ServiceCreator.createBearerService(LessonApi.class).getMasterInfo(teacherId).enqueue(new Callback<GuideTeacherInfo>() {
            @Override
            public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                showError(R.string.live_lesson_error);
            }

            @Override
            public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (!response.isSuccessful()) {
                    showError(R.string.live_lesson_error);
                    return;
                }
                GuideTeacherInfo teacherInfo = response.body();
                if (teacherInfo == null) {
                    showError(R.string.live_lesson_error);
                    return;
                }
                // An empty user_id is filled from the record's id, so code reading user_id on the
                // attached teacher gets that id.
                if (TextUtils.isEmpty(teacherInfo.getUser_id())) {
                    teacherInfo.setUser_id(teacherInfo.getId());
                }
                lessonInfo.setTeacherbrief(teacherInfo);
                // Mode 1 continues to the entry checks and mode 2 reports the ready lesson; any
                // other mode ends the chain with no call.
                if (entryMode == 1) {
                    checkKickOut(lessonInfo);
                } else if (entryCallback != null) {
                    entryCallback.onLessonReady(lessonInfo);
                }
            }
        });
    }

    /**
     * Errors reach only the listener that matches entryMode; if that listener is null, or
     * entryMode is neither 1 nor 2, the error is dropped.
     */
    private void showError(int messageRes) {
        if (entryMode == 1 && lessonActionListener != null) {
            lessonActionListener.onError(messageRes);
        }
        if (entryMode == 2 && entryCallback != null) {
            entryCallback.onError(messageRes);
        }
    }

    /**
     * Public start of the chain; it returns at once, and results arrive later through the
     * callbacks. The LessonInfo from getLessons is the object every later step fills in and passes
     * on.
     */
    public void loadLesson(String lessonId, String teacherId) {
        Map<String, String> baseParams = AppPreferences.getInstance().getLoginParams();
        baseParams.put("lesson_id", lessonId);
        ServiceCreator.createBaseService(ClassroomApi.class).getSlpLesson(baseParams).enqueue(new Callback<LessonBaseInfo>() {
            @Override
            public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                showError(R.string.live_lesson_error);
            }

            @Override
            public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                if (!response.isSuccessful() || response.body() == null || response.body().getLessons() == null) {
                    showError(R.string.live_lesson_error);
                    return;
                }
                fetchTeacherInfo(response.body().getLessons(), teacherId);
            }
        });
    }
}
