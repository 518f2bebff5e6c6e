/*
 * Runs the checks a student must pass before starting a coaching session with a teacher, as a
 * chain of asynchronous Retrofit calls in which each callback starts the next step. startGuide
 * first makes sure microphone permission is held and ignores repeat taps, then fetches the service
 * config. If the config allows a session, it looks for an unscored past conference, then fetches
 * the teacher's current status, and finally verifies the subscription. Each stop along the way is
 * reported through GuideCallback.showMessage or onUnscoredConference, and only a passed
 * verification reaches onGuideAllowed. The only state kept between calls is the context, the
 * callback and the time of the last accepted start.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.base.TestUserIds;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.ConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.VerifyParams;
import cn.edu.pellazo.aicfe.goots.bean.VerifyResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoachGuideHelper {

    /**
     * Used both to look up string resources and, cast to FragmentActivity, as the host for the
     * permission request.
     */
    private Context context;

    /**
     * Receives every outcome of the chain; the constructor does not check it for null, and each
     * step calls it from a network callback.
     */
    private GuideCallback callback;

    /**
     * Time in milliseconds of the last start that got past the debounce; its starting value of 0
     * lets the first call through.
     */
    private long lastStartTime = 0;

    public CoachGuideHelper(Context context, GuideCallback callback) {
        this.callback = callback;
        this.context = context;
    }


    /**
     * 判断未写评分的会议
     */
    private void checkUnscoredConference(final GuideTeacherInfo mCoachInfo) {
        // A code-0 response with a non-empty list ends the chain and hands only the first
        // conference to the callback. A network failure, a non-zero code, or an empty or null list
        // all fall through to the teacher status check, so this step alone never blocks a session.
        ServiceCreator.createBaseService(ClassroomApi.class)
                .getUnscoredConferences(AppPreferences.getInstance().getLoginParams())
                .enqueue(new Callback<CoachHistoryBean>() {
                    @Override
                    public void onFailure(Call<CoachHistoryBean> call, Throwable t) {
                        checkTeacherStatus(mCoachInfo);
                    }

                    @Override
                    public void onResponse(Call<CoachHistoryBean> call, Response<CoachHistoryBean> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                            List<CoachHistoryInfo> models = response.body().getConference();
                            if (models != null && !models.isEmpty()) {
                                callback.onUnscoredConference(getString(R.string.unscored_coach), models.get(0));
                            } else {
                                checkTeacherStatus(mCoachInfo);
                            }
                        } else {
                            checkTeacherStatus(mCoachInfo);
                        }

                    }
                });
    }

    /**
     * Resolves a resource id against the stored context's resources.
     */
    private String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 录音权限申请结果
     */
    private void onStoragePermissionResult(GuideTeacherInfo mCoachInfo, boolean allGranted, List grantedList, List deniedList) {
        // When every requested permission was granted, the whole startGuide flow runs again. The
        // earlier call returned before setting lastStartTime, so the debounce only drops this call
        // if another start was accepted within the last second. Otherwise the user is told to
        // enable the microphone in the system settings.
        if (allGranted) {
            startGuide(mCoachInfo);
        } else {
            callback.showMessage("为更好的进行辅导，星课通需要您在设置-应用管理-星课通-权限中开启麦克风权限。");
        }
    }


    /**
     * 验证订阅
     */
    private void verifySubscription(final GuideTeacherInfo mCoachInfo) {
        // The request carries the teacher id, the current user id as the student id, and the
        // device clock in milliseconds.
        VerifyParams params = new VerifyParams();
        params.setTeacher_id(mCoachInfo.getId());
        params.setStudent_id(AppPreferences.getInstance().getUserId());
        params.setCurrent_time(System.currentTimeMillis());

        ServiceCreator.createBearerService(LessonApi.class)
                .verify(params)
                .enqueue(new Callback<VerifyResult>() {
                    @Override
                    public void onFailure(Call<VerifyResult> call, Throwable t) {
                        callback.showMessage(getString(R.string.connect_error));
                    }

                    @Override
                    public void onResponse(Call<VerifyResult> call, Response<VerifyResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            VerifyResult resultModel = response.body();
                            // Code 4 is reported as the teacher being subscribed by someone else
                            // and ends the chain.
                            if (resultModel.getCode() == 4) {
                                callback.showMessage(getString(R.string.teacher_other_subscribe));
                                return;
                            }
                            // Code 0 with a duration above 0 and up to 300000 gets the same
                            // message. For example, a duration of 120000 stops here, while 0 or
                            // 400000 falls through.
                            if (resultModel.getCode() == 0 && resultModel.getDuration() <= 300000 && resultModel.getDuration() > 0) {
                                callback.showMessage(getString(R.string.teacher_other_subscribe));
                                return;
                            }
                            // Every other result reaches the caller, with userSub true only for
                            // code 1 and the server's duration passed along unchanged.
                            callback.onGuideAllowed(mCoachInfo, resultModel.getCode() == 1, resultModel.getDuration());
                        } else {
                            callback.showMessage(getString(R.string.get_data_fail));
                        }

                    }
                });
    }

    private void checkTeacherStatus(final GuideTeacherInfo mCoachInfo) {
        ServiceCreator.createBearerService(LessonApi.class)
                .getMasterInfo(mCoachInfo.getId())
                .enqueue(new Callback<GuideTeacherInfo>() {
                    @Override
                    public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                        callback.showMessage(getString(R.string.connect_error));
                    }

                    @Override
                    public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                        // On a successful response the fresh teacher info goes to onTeacherInfo
                        // before the status is judged, so the caller sees it even when the chain
                        // stops here.
                        if (response.isSuccessful()) {
                            GuideTeacherInfo info = response.body();
                            if (info == null) {
                                callback.showMessage(getString(R.string.get_data_fail));
                                return;
                            }
                            callback.onTeacherInfo(info);

                            // Status 20 gives the busy message, 10 continues to subscription
                            // verification, and any other value is shown as offline.
                            if (info.getGuide_status() == 20) {
                                callback.showMessage(getString(R.string.teacher_busy));
                            } else if (info.getGuide_status() == 10) {
                                verifySubscription(mCoachInfo);
                            } else {
                                callback.showMessage(getString(R.string.teacher_offline));
                            }
                        } else {
                            callback.showMessage(getString(R.string.get_data_fail));
                        }

                    }
                });
    }


    public void startGuide(final GuideTeacherInfo mCoachInfo) {
        // The try covers both the permission check and the cast of context. If either throws, for
        // instance because context is not a FragmentActivity, the exception is dropped and the
        // flow carries on to the debounce as if permission were held.
        try {
            if (!PermissionX.isGranted(context, Manifest.permission.RECORD_AUDIO)) {
                PermissionBuilder permissionBuilder = PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.RECORD_AUDIO);
                // With this set, PermissionX shows the reason dialog from onExplainRequestReason
                // before the system prompt.
                permissionBuilder.explainReasonBeforeRequest();
                permissionBuilder.onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                    String message = "为更好的进行辅导，星课通需要您授权开启以下权限";
                    scope.showRequestReasonDialog(deniedList, message, "我知道了");
                });
                permissionBuilder.request((allGranted, grantedList, deniedList) -> onStoragePermissionResult(mCoachInfo, allGranted, grantedList, deniedList));
                // The rest of the flow resumes only from onStoragePermissionResult once the user
                // answers.
                return;
            }
        } catch (Exception e) {
            // 权限检查异常时继续发起辅导
        }

        // 1秒内重复发起不处理
        long currentTime = System.currentTimeMillis();
        // For example, with a start accepted at 10000 ms, a call at 10600 ms returns silently,
        // while one at 11000 ms goes ahead and becomes the new lastStartTime.
        if (currentTime - lastStartTime < 1000) return;
        lastStartTime = currentTime;

        ServiceCreator.createBaseService(ClassroomApi.class)
                .getConfig()
                .enqueue(new Callback<ConfigResult>() {
                    @Override
                    public void onFailure(Call<ConfigResult> call, Throwable t) {
                        callback.showMessage(getString(R.string.connect_error));
                    }

                    @Override
                    public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                        // If the response is unsuccessful or has no body, nothing is reported to
                        // the callback.
                        if (response.isSuccessful() && response.body() != null) {
                            ConfigResult configModel = response.body();
                            String userId = AppPreferences.getInstance().getUserId();
                            // Because && binds tighter than ||, a non-empty user id listed in
                            // TestUserIds passes whatever the config says. Anyone else passes only
                            // when alldown is not 1 and service is not 0.
                            if (!TextUtils.isEmpty(userId) && TestUserIds.userIds.contains(userId) || configModel.getAlldown() != 1 && configModel.getService() != 0) {
                                checkUnscoredConference(mCoachInfo);
                            } else {
                                // The server's own message is preferred, with a fixed fallback
                                // when it is null or empty.
                                callback.showMessage(TextUtils.isEmpty(configModel.getStu_non_service_message()) ? "非辅导时间不可发起辅导" : configModel.getStu_non_service_message());
                            }
                        }

                    }
                });
    }

    /**
     * Implemented by the caller to receive results: onGuideAllowed is the single success outcome,
     * onTeacherInfo delivers data mid-chain, and the other two methods report where the chain
     * stopped.
     */
    public interface GuideCallback {
        void onTeacherInfo(GuideTeacherInfo model);

        void onUnscoredConference(String title, CoachHistoryInfo historyInfo);

        void showMessage(String tips);

        void onGuideAllowed(GuideTeacherInfo teacherInfo, boolean userSub, long msgDuration);
    }

}
