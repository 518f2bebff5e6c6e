/*
 * Shows one teacher's profile and lets the user follow the teacher, call the teacher for coaching,
 * book a time or open the teacher's past lessons. onCreate builds a RecyclerView whose header
 * holds the profile summary and whose footer holds bookable dates, then starts the detail and
 * follow-status requests. loadTeacherInfo passes its result to bindTeacherInfo, which fills
 * infoItems, subscribeDates and the header views, then chains loadCourseHistoryCount. The
 * callbacks of that last request close the loading dialog opened at the start. Calling goes
 * through CoachGuideHelper, which answers through the GuideCallback methods below, so views must
 * exist before any of these callbacks run.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.StringAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.TeacherInfoAdapter;
import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.MasterCollectionStatusResult;
import cn.edu.pellazo.aicfe.goots.bean.NameValue;
import cn.edu.pellazo.aicfe.goots.bean.TeacherClosedCount;
import cn.edu.pellazo.aicfe.goots.bean.body.AddMasterCollectionBody;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.ui.coach.AppointmentCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.coach.CoachGuideHelper;
import cn.edu.pellazo.aicfe.goots.ui.coach.Evaluate2Activity;
import cn.edu.pellazo.aicfe.goots.ui.teacher.TeacherCourseActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityStack;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.AdaptiveRelativeGuide;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeacherInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener, CoachGuideHelper.GuideCallback {

    /**
     * Read from the "teacher_id" extra in onCreate. onGuideAllowed can overwrite it with the id
     * from the helper's result, and every later request and navigation uses the new value.
     */
    private String teacherId;
    private ImageView backIcon;
    private TextView followText;
    private TextView onlineText;
    private TextView nameText;
    private ImageView headImage;
    private ImageView sexIcon;
    private TextView teacherYearText;
    private TextView scoreText;
    private TextView evaluateText;
    private TextView stateText;
    private TextView coachCountText;
    private TextView courseCountText;
    private String[] titles;
    private XRecyclerView recyclerView;
    private TeacherInfoAdapter infoAdapter;
    /**
     * Backing list handed to infoAdapter in initViews. bindTeacherInfo clears and refills this
     * same list, so the adapter keeps its reference and only needs a notify.
     */
    private List<NameValue> infoItems = new ArrayList<>();

    private LinearLayout subscribeLayout;
    private TextView nonSubscribeText;
    private ImageView moreSubscribeIcon;
    private RecyclerView subscribeDateList;
    private StringAdapter subscribeDateAdapter;
    private RelativeLayout courseHistoryLayout;
    private TextView courseHistoryText;
    private ImageView courseHistoryIcon;
    /**
     * Local copy of the server's follow state. onClick reads it to decide whether a tap cancels or
     * adds a follow, and it changes only after a successful response.
     */
    private boolean collected = false;
    private CoachGuideHelper presenter;
    /**
     * Last details passed to bindTeacherInfo. Until the first bind it is null, and callTeacher
     * returns without doing anything.
     */
    private GuideTeacherInfo teacherInfo;
    private PromptDialog loadingDialog;
    /**
     * Set on any tap of the follow button, whether or not the request later succeeds. onDestroy
     * reads it to decide whether to post an EventBus event.
     */
    private boolean followChanged = false;
    /**
     * Last lesson count shown by showCourseHistoryCount. A tap on the history row opens the list
     * only when this is above zero.
     */
    private int courseHistoryCount = 0;
    /**
     * Shared with subscribeDateAdapter and filled in place by bindTeacherInfo with distinct,
     * non-empty dates.
     */
    private List<String> subscribeDates = new ArrayList<>();

    static {
        MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Checks for null because onDestroy clears the dialog field, and network callbacks can still
     * arrive after that.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the dialog again if onDestroy or nothing else has set it. Because the message is set
     * after show(), the text can change on a dialog that is already showing.
     */
    private void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setMessage(msg);
    }

    /**
     * Guide status 20 stops the call here with the busy toast. Otherwise the loading dialog stays
     * open until the helper calls back through onGuideAllowed, onUnscoredConference, showMessage
     * or onTeacherInfo, each of which ends up closing it.
     */
    private void callTeacher() {
        if (teacherInfo == null) {
            return;
        }
        if (teacherInfo.getGuide_status() == 20) {
            MessageUtils.showToast(R.string.teacher_busy);
            return;
        }
        showLoading("获取数据中...");
        presenter.startGuide(teacherInfo);
    }

    /**
     * Uses the token service. On a network failure or a non-success response, collected and the
     * label stay as they were and only a toast appears, so a later tap tries the cancel again.
     */
    private void cancelFollow() {
        ServiceCreator.createTokenService(GootsApi.class).cancelCollection(teacherId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MessageUtils.showToast(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            collected = false;
                            followText.setText(R.string.add_follow);
                        } else {
                            MessageUtils.showToast(R.string.connect_error);
                        }
                    }
                });
    }

    private void loginIm() {
        showLoading("获取数据中");
        LoginUtil.getInstance().reLoginYx(new LoginUtil.EmptyCallback() {
        });
    }

    /**
     * Mirrors cancelFollow. collected becomes true only when the server answers with a success
     * status; the body is not read.
     */
    private void addFollow() {
        ServiceCreator.createTokenService(GootsApi.class).addMasterCollection(new AddMasterCollectionBody(teacherId))
                .enqueue(new Callback<AddMasterCollectionBody>() {
                    @Override
                    public void onFailure(Call<AddMasterCollectionBody> call, Throwable t) {
                        MessageUtils.showToast(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<AddMasterCollectionBody> call, Response<AddMasterCollectionBody> response) {
                        if (response.isSuccessful()) {
                            collected = true;
                            followText.setText(R.string.followed);
                        } else {
                            MessageUtils.showToast(R.string.connect_error);
                        }
                    }
                });
    }

    /**
     * A network failure shows a toast, but a non-success response or an empty body is ignored. In
     * that case collected keeps its default of false and the button offers to follow.
     */
    private void loadCollectionStatus() {
        ServiceCreator.createTokenService(GootsApi.class).getCollectionStatus(teacherId)
                .enqueue(new Callback<MasterCollectionStatusResult>() {
                    @Override
                    public void onFailure(Call<MasterCollectionStatusResult> call, Throwable t) {
                        MessageUtils.showToast(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<MasterCollectionStatusResult> call, Response<MasterCollectionStatusResult> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            collected = response.body().isCollection();
                            updateFollowText();
                        }
                    }
                });
    }

    /**
     * Each code is turned into a name through CodeDBManager and joined with three spaces; for
     * example, codes [a, b] give "name(a)   name(b)". A null or empty list gives the placeholder
     * text instead.
     */
    private String formatHonoraryTitles(List<String> list) {
        StringBuilder builder = new StringBuilder("");
        if (list == null || list.isEmpty()) {
            return "暂无";
        }
        for (int i = 0; i < list.size(); i++) {
            builder.append(CodeDBManager.getManager().getNameByCode(list.get(i)));
            if (i != (list.size() - 1)) {
                builder.append("   ");
            }
        }
        return builder.toString();
    }

    /**
     * Same joining scheme as formatHonoraryTitles, but names come from KnowledgeDBManager and are
     * separated by a comma with no space.
     */
    private String formatKnowledges(List<String> list) {
        StringBuilder builder = new StringBuilder("");
        if (list == null || list.isEmpty()) {
            return "暂无";
        }
        for (int i = 0; i < list.size(); i++) {
            builder.append(KnowledgeDBManager.getManager().getNameByCode(list.get(i)));
            if (i != (list.size() - 1)) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Joins the code names with "、". For example, three codes give "x、y、z", since the separator is
     * skipped after the last index l - 1. A null or empty list gives a different placeholder from
     * the two methods above.
     */
    private String formatTeachGrades(List<String> codes) {
        StringBuilder builder = new StringBuilder("");
        if (codes == null || codes.isEmpty()) {
            builder.append("无");
        } else {
            for (int i = 0, l = codes.size(); i < l; i++) {
                String name = CodeDBManager.getManager().getNameByCode(codes.get(i));
                builder.append(name);
                if (i != l - 1) {
                    builder.append("、");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Sends the login parameters plus teacher_id to the base service. A network failure, a
     * non-success response, an empty body or a body code other than 0 all show a count of 0, which
     * greys out the history row. Both callbacks close the loading dialog, which makes this request
     * the end of the loading chain.
     */
    private void loadCourseHistoryCount() {
        Map<String, String> loginParams = AppPreferences.getInstance().getLoginParams();
        loginParams.put("teacher_id", teacherId);
        ServiceCreator.createBaseService(ClassroomApi.class)
                .getTeacherClosedCount(loginParams)
                .enqueue(new Callback<TeacherClosedCount>() {
                    @Override
                    public void onFailure(Call<TeacherClosedCount> call, Throwable t) {
                        dismissLoading();
                        showCourseHistoryCount(0);
                    }

                    @Override
                    public void onResponse(Call<TeacherClosedCount> call, Response<TeacherClosedCount> response) {
                        dismissLoading();
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                            showCourseHistoryCount(response.body().getLesson_count());
                        } else {
                            showCourseHistoryCount(0);
                        }
                    }
                });
    }

    /**
     * Opens the loading dialog, which this method closes only on failure. On success the dialog
     * stays up through bindTeacherInfo until loadCourseHistoryCount finishes. It is called from
     * onCreate and again from onActivityResult.
     */
    private void loadTeacherInfo() {
        showLoading("获取数据中");
        ServiceCreator
                .createBearerService(LessonApi.class)
                .getMasterInfo(teacherId)
                .enqueue(new Callback<GuideTeacherInfo>() {
                    @Override
                    public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                        dismissLoading();
                        MessageUtils.showToast(R.string.connect_error);
                    }

                    @Override
                    public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            bindTeacherInfo(response.body());
                        } else {
                            dismissLoading();
                            MessageUtils.showToast("获取数据失败");
                        }
                    }
                });
    }

    /**
     * Reads titles at indexes 0, 1, 2, 4, 5 and 6, so the teacher_info_title array needs at least
     * seven entries. It is reached both from loadTeacherInfo and from the helper through
     * onTeacherInfo.
     */
    private void bindTeacherInfo(GuideTeacherInfo info) {
        teacherInfo = info;
        infoItems.clear();
        infoItems.add(new NameValue(titles[0], CodeDBManager.getManager().getNameByCode(info.getArea())));
        infoItems.add(new NameValue(titles[1], info.getSchool_name()));
        infoItems.add(new NameValue(titles[2], formatTeachGrades(info.getTeach_grade())));
        infoItems.add(new NameValue(titles[4], CodeDBManager.getManager().getNameByCode(info.getCourse())));
        infoItems.add(new NameValue(titles[5], formatHonoraryTitles(info.getHonorary_titles())));
        infoItems.add(new NameValue(titles[6], formatKnowledges(info.getKnowledges())));
        infoAdapter.notifyDataSetChanged();
        // Status 10 shows the free label with the button enabled. If the preferences mark this
        // teacher as recently set, that is replaced by the calling label and the button is
        // disabled, so it cannot be tapped again.
        if (info.getGuide_status() == 10) {
            stateText.setText("在线");
            onlineText.setText(R.string.free);
            onlineText.setEnabled(true);
            onlineText.setSelected(true);
            if (AppPreferences.getInstance().isRecentlySet(info.getId())) {
                stateText.setText(R.string.be_calling);
                onlineText.setText(R.string.be_calling);
                onlineText.setEnabled(false);
                onlineText.setSelected(true);
            }
        } else if (info.getGuide_status() == 20) {
            stateText.setText(R.string.guiding);
            onlineText.setText(R.string.guiding);
            onlineText.setEnabled(true);
            onlineText.setSelected(false);
        } else {
            stateText.setText(R.string.offline);
            onlineText.setText(R.string.offline);
            onlineText.setEnabled(false);
            onlineText.setSelected(false);
        }
        nameText.setText(info.getReal_name());
        coachCountText.setText(info.getGuide_times() + "");
        // A score of 0 or below hides the score view and shows a placeholder in the evaluate view.
        // Any positive value is shown with one decimal place; for example, 4.25 is shown as "4.3"
        // or "4.2" depending on DecimalFormat's rounding.
        if (info.getGuide_student_evaluate() <= 0.0f) {
            scoreText.setVisibility(View.GONE);
            evaluateText.setText("暂无");
        } else {
            scoreText.setVisibility(View.VISIBLE);
            scoreText.setText(new DecimalFormat("0.0").format(info.getGuide_student_evaluate()));
        }
        // A negative teaching-years value shows dashes instead of a number; 0 is shown as 0.
        if (info.getTeach_years() < 0) {
            teacherYearText.setText("教龄：--");
        } else {
            teacherYearText.setText("教龄：" + info.getTeach_years());
        }
        // The default portrait follows the sex field: only the exact value "女" switches to the
        // woman icon and portrait. The image loader uses this default for the head image.
        int headDefault = R.mipmap.icon_head_portrait_man;
        if ("女".equals(info.getSex())) {
            sexIcon.setImageResource(R.mipmap.icon_women);
            headDefault = R.mipmap.icon_head_portrait_woman;
        } else {
            sexIcon.setImageResource(R.mipmap.icon_men);
        }
        String iconUrl = UrlUtils.getImageUrl(info.getIco_url());
        com.wutong.imagesharelib.ImageLoader.getInstance().loadImage(this, iconUrl, headDefault, headImage);
        // Clearing and notifying before the refill means dates from an earlier bind disappear,
        // even when the new range list is null or empty and the block below is skipped.
        subscribeDates.clear();
        subscribeDateAdapter.notifyDataSetChanged();
        if (info.getSubscribeRangeList() != null && info.getSubscribeRangeList().size() > 0) {
            for (AppointmentBean bean : info.getSubscribeRangeList()) {
                // Skips empty dates and dates already seen. For example, two ranges on the same
                // day produce one chip.
                if (!TextUtils.isEmpty(bean.getSubscribeDate()) && !subscribeDates.contains(bean.getSubscribeDate())) {
                    subscribeDates.add(bean.getSubscribeDate());
                }
            }
            if (subscribeDates.size() > 0) {
                // List.sort exists only from API 24. On older devices the dates stay in the order
                // in which they first appeared in the range list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subscribeDates.sort(String::compareTo);
                }
            }
            subscribeDateAdapter.notifyDataSetChanged();
        }
        // With no dates, the footer row is not clickable, the "no booking" text is shown, and the
        // arrow and grid are hidden.
        subscribeLayout.setEnabled(subscribeDates.size() > 0);
        nonSubscribeText.setVisibility(subscribeDates.size() > 0 ? View.GONE : View.VISIBLE);
        moreSubscribeIcon.setVisibility(subscribeDates.size() > 0 ? View.VISIBLE : View.GONE);
        subscribeDateList.setVisibility(subscribeDates.size() > 0 ? View.VISIBLE : View.GONE);
        // The lesson count is requested only after a bind, and its callbacks close the dialog
        // opened by loadTeacherInfo or callTeacher.
        loadCourseHistoryCount();
    }

    /**
     * Must run after the adapter is set in initViews, because it adds the footer to the same
     * XRecyclerView. The grid shows three dates per row. Both the row and any date open booking
     * for teacherId; the tapped position is not used.
     */
    private void initFooter() {
        View headerView = getLayoutInflater().inflate(R.layout.footer_teacher_info, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addFootView(headerView);
        subscribeLayout = headerView.findViewById(R.id.ll_subscribe);
        nonSubscribeText = headerView.findViewById(R.id.tv_non_subscribe);
        moreSubscribeIcon = headerView.findViewById(R.id.iv_more_subscribe);
        subscribeDateList = headerView.findViewById(R.id.rv_subscribe_date);
        subscribeLayout.setOnClickListener(v -> onSubscribeLayoutClick(v));
        subscribeDateList.setLayoutManager(new GridLayoutManager(context, 3));
        subscribeDateAdapter = new StringAdapter(context, subscribeDates, 0);
        subscribeDateAdapter.setOnItemClickListener(position -> onSubscribeDateClick(position));
        subscribeDateList.setAdapter(subscribeDateAdapter);
        // The delay lets the layout settle first, so the guide can outline followText at its
        // laid-out position. The handler below acts only on this same what code.
        handler.sendEmptyMessageDelayed(34, 500);
    }

    /**
     * Looks up every header view that bindTeacherInfo and showCourseHistoryCount write to. The
     * history text starts with a count of "0" until the count request returns.
     */
    private void initHeader() {
        View headerView = getLayoutInflater().inflate(R.layout.header_teacher_info, null);
        ScreenUtils.setViewStatusBarPadding(this, headerView, R.id.rl_header);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(headerView);
        stateText = headerView.findViewById(R.id.tv_state);
        teacherYearText = headerView.findViewById(R.id.teacher_year);
        scoreText = headerView.findViewById(R.id.tv_score);
        evaluateText = headerView.findViewById(R.id.tv_evaluate);
        coachCountText = headerView.findViewById(R.id.tv_coach_count);
        courseCountText = headerView.findViewById(R.id.tv_course_count);
        nameText = headerView.findViewById(R.id.name);
        headImage = headerView.findViewById(R.id.head_img);
        sexIcon = headerView.findViewById(R.id.iv_sex);
        courseHistoryLayout = headerView.findViewById(R.id.rl_course_history);
        courseHistoryText = headerView.findViewById(R.id.tv_course_history);
        courseHistoryIcon = headerView.findViewById(R.id.iv_more);
        courseHistoryText.setText(String.format(getResources().getString(R.string.teacher_course_history), "0"));
        courseHistoryLayout.setOnClickListener(this);
    }

    /**
     * The dialog cannot be cancelled by the back key or by touching outside it, so it stays until
     * code dismisses it. The header and footer are added after the adapter is set.
     */
    private void initViews() {
        loadingDialog = new PromptDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        followText = findViewById(R.id.tv_follow);
        backIcon = findViewById(R.id.iv_back);
        onlineText = findViewById(R.id.tv_online);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        followText.setOnClickListener(this);
        onlineText.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        infoAdapter = new TeacherInfoAdapter(this, infoItems);
        recyclerView.setAdapter(infoAdapter);
        initHeader();
        initFooter();
    }

    private void onSubscribeLayoutClick(View view) {
        //预约
        AppointmentCoachActivity.start(activity, teacherId);
    }

    private void onSubscribeDateClick(int position) {
        //预约
        AppointmentCoachActivity.start(activity, teacherId);
    }

    /**
     * Uses literal labels that differ from the string resources set by addFollow and cancelFollow.
     * The shown text depends on which path last ran.
     */
    private void updateFollowText() {
        if (collected) {
            followText.setText("取消关注");
        } else {
            followText.setText("+关注");
        }
    }

    /**
     * Only puts teacher_id, so onCreate reads the missing "jump" flag as false and loads data
     * right away.
     */
    public static void start(Activity activity, String teacherId) {
        Intent intent = new Intent(activity, TeacherInfoActivity.class);
        intent.putExtra("teacher_id", teacherId);
        activity.startActivity(intent);
    }

    /**
     * Stores the count for the click check in onClick, then colours the row dark with the enabled
     * arrow when the count is positive, and grey with the disabled arrow when it is zero. The
     * count is written both into the history text and into the header counter.
     */
    private void showCourseHistoryCount(int courseCount) {
        courseHistoryCount = courseCount;
        if (courseCount > 0) {
            courseHistoryText.setTextColor(Color.parseColor("#333333"));
            courseHistoryIcon.setImageResource(R.mipmap.icon_enter_default);
        } else {
            courseHistoryText.setTextColor(Color.parseColor("#CCCCCC"));
            courseHistoryIcon.setImageResource(R.mipmap.icon_enter_disabled);
        }
        courseHistoryText.setText(String.format(getResources().getString(R.string.teacher_course_history), String.valueOf(courseCount)));
        courseCountText.setText(String.valueOf(courseCount));
    }

    /**
     * The helper can send fresh details. Binding them again also starts the count request, which
     * closes the loading dialog.
     */
    @Override
    public void onTeacherInfo(GuideTeacherInfo info) {
        bindTeacherInfo(info);
    }

    /**
     * Closes the loading dialog started by callTeacher, shows the helper's message, then opens the
     * evaluation screen for the given history entry.
     */
    @Override
    public void onUnscoredConference(String msg, CoachHistoryInfo historyInfo) {
        dismissLoading();
        MessageUtils.showToast(msg);
        Evaluate2Activity.startCoachHistory(this, historyInfo);
    }

    /**
     * Created with the main thread's looper, because the activity is built on that thread, so the
     * guide is built on the UI thread. It adds one page that outlines followText with a rounded
     * rectangle and shows the follow guide layout below it, aligned right.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 34) {
                Builder mHelper = NewbieGuide.with(activity);
                mHelper.setLabel("guide_teacher_info");
                GuidePage guidePage = GuidePage.newInstance();

                guidePage.addHighLight(followText, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(18.0F), DensityUtils.dp2px(10.0F),
                        new AdaptiveRelativeGuide(R.layout.view_guide_teacher_info_follow, Gravity.BOTTOM, DensityUtils.dp2px(10.0F), AdaptiveRelativeGuide.Align.RIGHT, 140 + 120));
                mHelper.addGuidePage(guidePage);
                mHelper.show();
            }
        }
    };

    /**
     * Helper errors end the call attempt here: the dialog is closed so the screen is usable again,
     * and the message is shown.
     */
    @Override
    public void showMessage(String msg) {
        dismissLoading();
        MessageUtils.showToast(msg);
    }

    /**
     * Request code 17 always reloads the details, while 2002 reloads them only on RESULT_OK. Each
     * reload goes through loadTeacherInfo, which shows the loading dialog again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {
            loadTeacherInfo();
        } else if (requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK) {
                loadTeacherInfo();
            }
        }
    }

    /**
     * The back icon has its own listener, so only the online button, the history row and the
     * follow button come through here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_online:
                //呼叫老师
                callTeacher();
                break;
            case R.id.rl_course_history:
                //查看上课记录
                if (courseHistoryCount > 0) {
                    TeacherCourseActivity.start(this, teacherId);
                }
                break;
            case R.id.tv_follow:
                // Flagged before the request result is known, so onDestroy posts even if the
                // toggle failed. Which request is sent depends on the current collected value.
                followChanged = true;
                if (collected) {
                    cancelFollow();
                } else {
                    addFollow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The activity is added to ActivityStack here and removed in onDestroy. titles must be loaded
     * before any bind, and initViews must run before any request is started below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.activity_teacher_info);
        // Pads the rl_header view by the status bar height on API 19 and above. initHeader pads
        // the RecyclerView's header in a separate step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置状态栏的高度
            View statusBar = findViewById(R.id.rl_header);
            statusBar.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        boolean fromIm = false;
        if (getIntent().getExtras() != null) {
            teacherId = getIntent().getExtras().getString("teacher_id");
            fromIm = getIntent().getExtras().getBoolean("jump", false);
        }
        presenter = new CoachGuideHelper(this, this);
        titles = getResources().getStringArray(R.array.teacher_info_title);
        initViews();
        // Without the "jump" flag, details and follow status load right away. With the flag, they
        // load only if the NIM client already reports LOGINED; otherwise loginIm runs instead and
        // neither request is started here.
        if (!fromIm) {
            loadTeacherInfo();
            loadCollectionStatus();
        } else {
            StatusCode statusCode = NIMClient.getStatus();
            LogUtils.errorToFile("yxlogin state is " + statusCode);
            if (statusCode == StatusCode.LOGINED) {
                loadTeacherInfo();
                loadCollectionStatus();
            } else {
                loginIm();
            }
        }

    }

    /**
     * Releases the dialog and clears the field so that late callbacks see null. If the follow
     * button was tapped, the boolean true is posted on the default EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (followChanged) {
            EventBus.getDefault().post(true);
        }
        ActivityStack.removeActivity(this);
    }

    /**
     * Runs after onCreate, so stateText and onlineText already exist. If this teacher is marked as
     * recently set, the button shows the calling label and is disabled; nothing here enables it
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppPreferences.getInstance().isRecentlySet(teacherId)) {
            stateText.setText(R.string.be_calling);
            onlineText.setText(R.string.be_calling);
            onlineText.setEnabled(false);
        }
    }

    /**
     * Closes the loading dialog and keeps the returned id as teacherId. It then passes the call
     * type, source, the details as JSON, the booking flag and the duration to CoachActivity in the
     * options map.
     */
    @Override
    public void onGuideAllowed(GuideTeacherInfo info, boolean dragSubscribe, long duration) {
        dismissLoading();
        teacherId = info.getId();
        Map<String, Object> options = new HashMap<>();
        options.put("KEY_CALL_TYPE", 0);
        options.put("KEY_SOURCE", 1);
        options.put("KEY_TEACHER_INFO", GsonUtils.toJson(info));
        options.put("KEY_SUBSCRIBE", dragSubscribe);
        options.put("KEY_DURATION", duration);
        CoachActivity.startCoachCall(this, info.getId(), options);
    }
}
