/*
 * Builds a cascading textbook picker in which period, grade, subject, version and child-version
 * rows each narrow the next. onCreateView starts a chain: loadContainerId reads a service config,
 * loadContainerTags turns it into the root tag, and each load method requests one level's tag
 * cascade. showTagRow renders that level, picks a default and starts the next load; after child
 * versions, loadBookSearchToken builds a signed token and loadBooks fills the book grid. Clicks
 * reset deeper cascades and reload from the next level. Failed loads refill a level from
 * cascadeCache, and confirm hands the selected ids and titles to the host through
 * OnFilterFragmentListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.TagViewApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.TagViewActionBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqCryptoUtil;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.NdrInfoBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ServiceConfigBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagCascadesBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagItem;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewBookBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import com.netease.yunxin.kit.alog.ALog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.subscriptions.CompositeSubscription;

/**
 * FAQ 课堂设置 - 教材筛选 Fragment
 * 按学段、年级、课程、版本、子版本逐级筛选教材
 */
public class FaqClassSettingBookChapterFilterFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; both sides must use the same
     * constants or the arguments come back null.
     */
    private final static String ARG_CLASS_CHAPTER = "filter_book_class_chapter";
    private final static String ARG_COURSE = "filter_course";
    /**
     * Set in onAttach(Activity) and used by onCreate for string lookups and by the row builders
     * for inflating and creating views, so it must be non-null before onCreate runs.
     */
    private Activity activity;
    /**
     * Chapter object passed in through the arguments; confirm writes the current selection into
     * it, or into a new instance when none was passed, and hands it to the listener.
     */
    private RoleMaterialBean.ClassBookChapter classBookChapter;
    /**
     * Subject abbreviation from the arguments; when non-empty, onCreate maps it through
     * mapSubjectName to the name that showTagRow prefers when choosing the default subject.
     */
    private String course;
    private String subjectName;// 课程名称
    /**
     * Last successful book search result; BookClickListener looks up the clicked book's title in
     * it, so it must be set before any book cell can be clicked.
     */
    private TagViewBookBean bookPage;// 该课程下封面搜索数据
    /**
     * Each table is cleared and rebuilt as rows of three cells whenever its level is rendered.
     */
    private TableLayout periodTable, gradeTable, subjectTable, versionTable, childVersionTable, bookTable;
    /**
     * Localized labels loaded in onCreate. They serve twice: as suffixes of cascadeCache keys, and
     * as the zh-CN hierarchy names that collectMatchingHierarchies matches when a load fails.
     */
    private String periodLabel, gradeLabel, categoryLabel, versionLabel, childVersionLabel;// 学段、年级、课程、版本、子版本
    /**
     * Localized grade name derived from the stored grade code; when set, showTagRow selects the
     * grade cell with exactly this name instead of the first one.
     */
    private String gradeLevel;// 用户年级名称

    // 各层级筛选区域
    private LinearLayout ndrPeriodLayout, ndrGradeLayout, ndrSubjectLayout, ndrVersionLayout, ndrChildVersionLayout,
            ndrBookLayout;
    /**
     * Fallback store for cascades, keyed by a tag id concatenated with a level label. For example,
     * period id "p1" with the period label gives the key "p1" followed by that label text. It is
     * filled by cacheCascade after each successful load and read by refreshCascade when a later
     * load fails.
     */
    private Map<String, TagCascadesBean> cascadeCache = new HashMap<>();
    /**
     * First service config value with every "/" replaced by "_" (for example "a/b" becomes "a_b").
     * It is used in the tag view search and the book search, and confirm copies it into the
     * result.
     */
    private String containerId;
    /**
     * Host activity that receives cancel and confirm; onDetach clears it, so cancel and confirm do
     * nothing after detach.
     */
    private OnFilterFragmentListener listener;
    /**
     * Current selection per level. An empty string means the level was skipped or its load failed,
     * which makes the tag paths and the book filter leave that level out.
     */
    private String periodId, gradeId, subjectId, versionId, childVersionId, bookId;
    /**
     * Display names copied into the result by confirm; loadGrades also compares periodTitle with a
     * resource string to decide whether to skip the grade level.
     */
    private String subjectTitle, gradeTitle, periodTitle, bookName;

    /**
     * Static field, so it is shared by every instance of this fragment and outlives any one of
     * them. Each successful loadContainerTags overwrites it, and every load method reads its code
     * as the root of tag_path.
     */
    private static TagViewActionBean containerTag;

    /**
     * Per-level cascade data: replaced by a successful response, reset to empty beans by the click
     * listeners, and appended to by collectMatchingHierarchies during fallback.
     */
    private TagCascadesBean periodCascade = new TagCascadesBean();// 学段Tag
    private TagCascadesBean gradeCascade = new TagCascadesBean();// 年级Tag
    private TagCascadesBean subjectCascade = new TagCascadesBean();// 课程Tag
    private TagCascadesBean versionCascade = new TagCascadesBean();// 版本Tag
    private TagCascadesBean childVersionCascade = new TagCascadesBean();// 子版本Tag
    /**
     * Cells of each level, cleared and refilled on every render; the click listeners walk these
     * lists to move the checked background.
     */
    private final List<TextView> periodViews = new ArrayList<>();// 学段筛选项
    private final List<TextView> gradeViews = new ArrayList<>();// 年级筛选项
    private final List<TextView> subjectViews = new ArrayList<>();// 课程筛选项
    private final List<TextView> versionViews = new ArrayList<>();// 版本筛选项
    private final List<TextView> childVersionViews = new ArrayList<>();// 子版本筛选项
    private final List<TextView> bookViews = new ArrayList<>();// 封面筛选项

    /**
     * 获取 container_id，然后加载标签视图
     */
    private void loadContainerId() {
        // property_key selects which server configuration entry holds the container path.
        Map<String, String> paramsNdr = new HashMap<>();
        paramsNdr.put("property_key", "elearning_ndr_coverage");

        // Retrofit's enqueue runs asynchronously and, on Android, delivers the callback on the
        // main thread, so the callback can go on to touch fields and views.
        Call<List<ServiceConfigBean>> call = ServiceCreator.createTokenService(GootsApi.class).getServiceConfigs(paramsNdr);
        call.enqueue(new Callback<List<ServiceConfigBean>>() {
            @Override
            public void onResponse(Call<List<ServiceConfigBean>> call, Response<List<ServiceConfigBean>> response) {
                if (response.isSuccessful()) {
                    List<ServiceConfigBean> serviceConfigBeans = response.body();
                    // Only the first config entry is used. A non-success response, a null body or
                    // an empty list stops the whole chain silently and leaves every row empty.
                    if (serviceConfigBeans != null && serviceConfigBeans.size() > 0) {
                        containerId = serviceConfigBeans.get(0).getPropertyValue().replaceAll("/", "_");
                        // The tag view search needs containerId, so it starts only after
                        // containerId is set here.
                        loadContainerTags();
                    }
                }

            }

            // Failure is ignored, so no level is ever loaded and the tables stay empty.
            @Override
            public void onFailure(Call<List<ServiceConfigBean>> call, Throwable t) {

            }
        });

    }

    // 1）认证 token
    private void loadBookSearchToken() {
        // The refresh response carries an access token that is Base64 text encrypted for
        // FaqCryptoUtil to decode.
        Call<ServiceConfigBean> call = ServiceCreator.createTokenService(GootsApi.class).refreshToken();
        call.enqueue(new Callback<ServiceConfigBean>() {
            @Override
            public void onResponse(Call<ServiceConfigBean> call, Response<ServiceConfigBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String authCode = response.body().getAccessToken();
                    // The cipher key is the UTF-8 encoding of the string constant in the code.
                    FaqCryptoUtil faqCryptoUtil = new FaqCryptoUtil("YOUR_TOKEN_KEY".getBytes(StandardCharsets.UTF_8));
                    String aesDecrypt;
                    String ndrSearchTokenStr = null;
                    try {
                        // trim removes surrounding whitespace so it does not end up inside the
                        // secret. A decrypt exception is logged and ends the callback, so no books
                        // are loaded.
                        aesDecrypt = faqCryptoUtil.decryptFromBase64(authCode).trim();
                    } catch (Exception e) {
                        ALog.e("FaqClassSettingBookChapterFilterFragment decrypt", String.valueOf(e.getMessage()));
                        return;
                    }
                    // Empty decrypted text also ends the callback without a book search.
                    if (!TextUtils.isEmpty(aesDecrypt)) {
                        // 2）构建 token
                        String version = String.valueOf(1);
                        String method = "POST";
                        String date = String.valueOf(System.currentTimeMillis());
                        String requestPath = "/v1.0/1/search/query";
                        // The decrypted text is split on ";": part 0 is the app key and part 1 is
                        // the secret. Text without a semicolon makes the [1] index throw
                        // ArrayIndexOutOfBoundsException.
                        String appKey = aesDecrypt.split(";")[0];
                        String secret = aesDecrypt.split(";")[1];
                        String signature = faqCryptoUtil.buildSignedParam(version, method, date, requestPath, appKey, secret);
                        // Converts the Base64 signature to URL-safe form: "+" becomes "-", "/"
                        // becomes "_", and "=" padding and CR/LF characters are removed. For
                        // example, "ab+c/d==\n" becomes "ab-c_d".
                        ndrSearchTokenStr = signature.replace("+", "-")
                                .replaceAll("=", "")
                                .replaceAll("/", "_")
                                .replaceAll("\r|\n", "");
                        // The book search runs only after a token has been built, so the
                        // child-version level always reaches loadBooks through this method.
                        loadBooks(ndrSearchTokenStr);
                    }

                }
            }

            @Override
            public void onFailure(Call<ServiceConfigBean> call, Throwable t) {

            }
        });

    }

    /**
     * Searches tag views for containerId. The first result becomes containerTag, whose code is the
     * root segment of every later tag_path, and then the period level is loaded.
     */
    private void loadContainerTags() {
        // 查询 TagViews 接口
        Map<String, String> params = new HashMap<>();
        params.put("global_lang", "zh-CN");
        params.put("status", String.valueOf(1));// 状态
        params.put("offset", String.valueOf(0));
        // Only the first result is used, so offset 0 with limit 10 is enough.
        params.put("limit", String.valueOf(10));
        // The targets value is the literal prefix "container%" joined to the container id.
        params.put("targets", "container%" + containerId);
        params.put("container_id", containerId);

        // Uses a different service creator from the config and token calls above.
        Call<List<TagViewActionBean>> call = ServiceCreator.createNdrTokenService(TagViewApi.class).searchTagViews(params);
        call.enqueue(new Callback<List<TagViewActionBean>>() {
            @Override
            public void onResponse(Call<List<TagViewActionBean>> call, Response<List<TagViewActionBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<TagViewActionBean> tagViewActionBeans = response.body();
                    if (tagViewActionBeans != null && tagViewActionBeans.size() > 0) {
                        // Must be assigned before loadPeriods runs, because loadPeriods and every
                        // deeper load read containerTag.getCode().
                        containerTag = tagViewActionBeans.get(0);
                        loadPeriods();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TagViewActionBean>> call, Throwable t) {
            }
        });
    }


    /**
     * Factory that stores the chapter and course in the arguments so onCreate can read them back;
     * the course string is stored with putSerializable and read back with a cast.
     */
    public static FaqClassSettingBookChapterFilterFragment newInstance(RoleMaterialBean.ClassBookChapter classChapterBean, String course) {
        FaqClassSettingBookChapterFilterFragment fragment = new FaqClassSettingBookChapterFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CLASS_CHAPTER, classChapterBean);
        args.putSerializable(ARG_COURSE, course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // The host context must implement OnFilterFragmentListener; otherwise attaching the
        // fragment throws a RuntimeException.
        if (context instanceof OnFilterFragmentListener) {
            listener = (OnFilterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFilterFragmentListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including the labels, happens only when arguments exist, so a fragment
        // created without newInstance keeps these fields null.
        if (getArguments() != null) {
            classBookChapter = (RoleMaterialBean.ClassBookChapter) getArguments().getSerializable(ARG_CLASS_CHAPTER);
            course = (String) getArguments().getSerializable(ARG_COURSE);
            CompositeSubscription compositeSubscription = new CompositeSubscription();
            // The labels must be loaded before any cache key is built or any hierarchy name is
            // matched.
            periodLabel = activity.getString(R.string.slp_res_center_filter_period_label);
            gradeLabel = activity.getString(R.string.slp_res_center_filter_grade);
            categoryLabel = activity.getString(R.string.slp_res_center_filter_category_course_text);
            versionLabel = activity.getString(R.string.slp_res_center_filter_version);
            childVersionLabel = activity.getString(R.string.slp_res_center_filter_child_version);
            //年级转换
            String grade = AppPreferences.getInstance().getGrade();//年级
            ALog.i("TAG123", "onCreate: " + grade);
            // Maps the codes "K1" to "K12" to localized grade names. Any other code leaves
            // gradeLevel null, and the first grade is then kept as the default.
            switch (grade) {
                case "K1":
                    gradeLevel = getString(R.string.slp_faq_k1);//名称
                    break;
                case "K2":
                    gradeLevel = getString(R.string.slp_faq_k2);
                    break;
                case "K3":
                    gradeLevel = getString(R.string.slp_faq_k3);
                    break;
                case "K4":
                    gradeLevel = getString(R.string.slp_faq_k4);
                    break;
                case "K5":
                    gradeLevel = getString(R.string.slp_faq_k5);
                    break;
                case "K6":
                    gradeLevel = getString(R.string.slp_faq_k6);
                    break;
                case "K7":
                    gradeLevel = getString(R.string.slp_faq_k77);
                    break;
                case "K8":
                    gradeLevel = getString(R.string.slp_faq_k88);
                    break;
                case "K9":
                    gradeLevel = getString(R.string.slp_faq_k99);
                    break;
                case "K10":
                    gradeLevel = getString(R.string.slp_faq_k10);
                    break;
                case "K11":
                    gradeLevel = getString(R.string.slp_faq_k11);
                    break;
                case "K12":
                    gradeLevel = getString(R.string.slp_faq_k12);
                    break;
            }
            // subjectName stays null for an empty course, and the first subject is then kept as
            // the default.
            if (!TextUtils.isEmpty(course)) {
                mapSubjectName(course);// 映射课程简写到中文名
            }
        }
    }

    public void cancel() {
        // Does nothing once onDetach has cleared the listener.
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void confirm() {
        if (listener != null) {
            // When no chapter came in through the arguments, a new one is created so the listener
            // always receives a non-null object.
            if (classBookChapter == null) {
                classBookChapter = new RoleMaterialBean.ClassBookChapter();
            }
            // Copies the current selection as it is; any level that was skipped or failed passes
            // an empty id or whatever title was last set.
            classBookChapter.setContainerId(containerId);
            classBookChapter.setTextbook_id(bookId);
            ALog.i("TAGgetChapters", bookId + "getChapters:不为空 " + classBookChapter.getTextbook_id());
            classBookChapter.setTextbook_name(bookName);
            classBookChapter.setCourse(subjectTitle);
            classBookChapter.setGrade(gradeTitle);
            classBookChapter.setEdu_period(periodTitle);
            // The book name is used both as the textbook name and as the title.
            classBookChapter.setTitle(bookName);
            listener.onFilterConfirmed(classBookChapter);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts each time the view is created, so a recreated view restarts the whole
        // chain from the service config.
        View view = inflater.inflate(R.layout.fragment_faq_class_setting_book_chapter_filter, container, false);
        bindViews(view);// 绑定视图
        // 从服务端获取筛选层级标签数据
        loadContainerId();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes cancel and confirm no-ops after detach.
        listener = null;
    }

    /**
     * 绑定视图与点击事件
     */
    private void bindViews(View root) {
        // Cancel and confirm are handled by this fragment's onClick.
        TextView cancelTv = root.findViewById(R.id.tv_cancel);
        TextView sureTv = root.findViewById(R.id.tv_sure);
        cancelTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);

        // Tables receive the rows of cells; the ndr layouts wrap each table and are shown or
        // hidden per level.
        periodTable = root.findViewById(R.id.filter_center_period_layout);
        gradeTable = root.findViewById(R.id.filter_center_grade_layout);
        subjectTable = root.findViewById(R.id.filter_center_subject_layout);
        versionTable = root.findViewById(R.id.filter_center_version_layout);
        childVersionTable = root.findViewById(R.id.filter_center_child_version_layout);
        bookTable = root.findViewById(R.id.filter_center_book_layout);

        ndrPeriodLayout = root.findViewById(R.id.slp_ll_ndr_period);
        ndrGradeLayout = root.findViewById(R.id.slp_ll_ndr_grade);
        ndrSubjectLayout = root.findViewById(R.id.slp_ll_ndr_subject);
        ndrVersionLayout = root.findViewById(R.id.slp_ll_ndr_version);
        ndrChildVersionLayout = root.findViewById(R.id.slp_ll_ndr_child_version);
        ndrBookLayout = root.findViewById(R.id.slp_ll_ndr_book);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            cancel();
        } else if (id == R.id.tv_sure) {
            confirm();
        } else if (id == R.id.view_blank) {
            cancel();
        }
    }

    public void loadPeriods() {
        Map<String, String> req = new HashMap<>();
        // The period level's tag_path is just the root code, because no level is selected yet.
        req.put("tag_path", containerTag.getCode());
        req.put("global_filter", String.valueOf(false));

        Call<TagCascadesBean> call = ServiceCreator.createNdrTokenService(TagViewApi.class)
                .getTagCascades(req);
        call.enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TagCascadesBean periodsCascades = response.body();
                    // On success, showTagRow picks the default period and itself calls loadGrades.
                    ndrPeriodLayout.setVisibility(View.VISIBLE);
                    periodCascade = periodsCascades;
                    showTagRow(periodCascade, periodTable, 0, ndrPeriodLayout);
                    // Caching runs after showTagRow, so the key uses the periodId that showTagRow
                    // has just selected.
                    cacheCascade(0, periodsCascades);
                } else {
                    // When periods cannot be loaded, the level is skipped: an empty periodId
                    // leaves it out of every later tag_path and of the book filter.
                    periodId = "";
                    ndrPeriodLayout.setVisibility(View.GONE);
                    loadGrades();
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {
                periodId = "";
                ndrPeriodLayout.setVisibility(View.GONE);
                loadGrades();
            }
        });
    }

    private void loadGrades() {
        // Builds the path as root plus an optional period, for example "root/p2"; it stays just
        // "root" when the period was skipped.
        String tagPath = containerTag.getCode();
        if (!TextUtils.isEmpty(periodId)) {
            tagPath += "/" + periodId;
        }

        Map<String, String> req = new HashMap<>();
        req.put("global_filter", String.valueOf(false));
        req.put("tag_path", tagPath);

        Call<TagCascadesBean> call = ServiceCreator
                .createNdrTokenService(TagViewApi.class).getTagCascades(req);
        call.enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TagCascadesBean gradesCascades = response.body();
                    ndrGradeLayout.setVisibility(View.VISIBLE);
                    // When the period title equals this resource string, the response is treated
                    // as the subject level. The grade row is hidden and gradeId is emptied so
                    // later paths omit it, and rendering at depth 2 continues to loadVersions.
                    if (activity.getString(R.string.slp_res_center_filter_period_p3).equals(periodTitle)) {// 该学段跳过年级
                        gradeId = "";
                        ndrGradeLayout.setVisibility(View.GONE);
                        subjectCascade = gradesCascades;
                        showTagRow(subjectCascade, subjectTable, 2, ndrSubjectLayout);
                        cacheCascade(2, gradesCascades);
                        return;
                    }
                    // In the normal case, rendering at depth 1 picks a grade and continues to
                    // loadSubjects.
                    gradeCascade = gradesCascades;
                    showTagRow(gradeCascade, gradeTable, 1, ndrGradeLayout);
                    cacheCascade(1, gradesCascades);
                } else {
                    // On failure, grade hierarchies cached under the period key are appended into
                    // gradeCascade and rendered. showTagRow still continues to loadSubjects, even
                    // when nothing was cached and the row is empty.
                    gradeId = "";
                    refreshCascade(1, gradeCascade);
                    showTagRow(gradeCascade, gradeTable, 1, ndrGradeLayout);
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {
                // Same fallback for a network failure as for an unsuccessful response.
                gradeId = "";
                refreshCascade(1, gradeCascade);
                showTagRow(gradeCascade, gradeTable, 1, ndrGradeLayout);
            }
        });
    }

    private void loadSubjects() {
        // 按 container/学段/年级 组合 tag_path 请求课程
        String tagPath = containerTag.getCode();
        if (!TextUtils.isEmpty(periodId)) {
            tagPath += "/" + periodId;
        }
        if (!TextUtils.isEmpty(gradeId)) {
            tagPath += "/" + gradeId;
        }

        Map<String, String> req = new HashMap<>();
        req.put("tag_path", tagPath);
        req.put("global_filter", String.valueOf(false));

        Call<TagCascadesBean> call = ServiceCreator.createNdrTokenService(TagViewApi.class)
                .getTagCascades(req);
        call.enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TagCascadesBean tagCascadesBean = response.body();
                    subjectCascade = tagCascadesBean;
                    // Passes a null layout, so this method never changes the subject row's
                    // visibility; only loadGrades shows or hides ndrSubjectLayout.
                    showTagRow(subjectCascade, subjectTable, 2, null);
                    cacheCascade(2, tagCascadesBean);
                } else {
                    subjectId = "";
                    // Fallback looks up the period+grade key first, then the grade key, then the
                    // period key, and uses the first cached cascade that contains a subject
                    // hierarchy.
                    refreshCascade(2, subjectCascade);
                    showTagRow(subjectCascade, subjectTable, 2, null);
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {
                subjectId = "";
                refreshCascade(2, subjectCascade);
                showTagRow(subjectCascade, subjectTable, 2, null);
            }
        });
    }

    private void loadVersions() {
        // 按 container/学段/年级/课程 组合 tag_path 请求版本
        String tagPath = containerTag.getCode();
        if (!TextUtils.isEmpty(periodId)) {
            tagPath += "/" + periodId;
        }
        if (!TextUtils.isEmpty(gradeId)) {
            tagPath += "/" + gradeId;
        }
        if (!TextUtils.isEmpty(subjectId)) {
            tagPath += "/" + subjectId;
        }

        Map<String, String> req = new HashMap<>();
        req.put("tag_path", tagPath);
        req.put("global_filter", String.valueOf(false));

        Call<TagCascadesBean> call = ServiceCreator
                .createNdrTokenService(TagViewApi.class).getTagCascades(req);
        call.enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TagCascadesBean versionsCascades = response.body();
                    ndrVersionLayout.setVisibility(View.VISIBLE);
                    versionCascade = versionsCascades;
                    // Rendering picks the first version as the default and continues to
                    // loadChildVersions.
                    showTagRow(versionCascade, versionTable, 3, ndrVersionLayout);
                    cacheCascade(3, versionsCascades);
                } else {
                    versionId = "";
                    // Fallback looks up the subject key, then the grade key, then the period key
                    // for a hierarchy named with the version label.
                    refreshCascade(3, versionCascade);
                    showTagRow(versionCascade, versionTable, 3, ndrVersionLayout);
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {
                versionId = "";
                refreshCascade(3, versionCascade);
                showTagRow(versionCascade, versionTable, 3, ndrVersionLayout);
            }
        });
    }

    private void loadChildVersions() {
        // 按 container/学段/年级/课程/版本 组合 tag_path 请求子版本
        String tagPath = containerTag.getCode();
        if (!TextUtils.isEmpty(periodId)) {
            tagPath += "/" + periodId;
        }
        if (!TextUtils.isEmpty(gradeId)) {
            tagPath += "/" + gradeId;
        }
        if (!TextUtils.isEmpty(subjectId)) {
            tagPath += "/" + subjectId;
        }
        if (!TextUtils.isEmpty(versionId)) {
            tagPath += "/" + versionId;
        }

        Map<String, String> req = new HashMap<>();
        req.put("tag_path", tagPath);
        req.put("global_filter", String.valueOf(false));
        Call<TagCascadesBean> call = ServiceCreator.createNdrTokenService(TagViewApi.class)
                .getTagCascades(req);

        call.enqueue(new Callback<TagCascadesBean>() {
            @Override
            public void onResponse(Call<TagCascadesBean> call, Response<TagCascadesBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    TagCascadesBean childVersionsCascades = response.body();
                    ndrChildVersionLayout.setVisibility(View.VISIBLE);
                    childVersionCascade = childVersionsCascades;
                    // Rendering picks the first child version and starts the token request that
                    // leads to the book search.
                    showTagRow(childVersionCascade, childVersionTable, 4, ndrChildVersionLayout);
                    cacheCascade(4, childVersionsCascades);
                } else {
                    childVersionId = "";
                    // Fallback searches from the version key down to the period key for a
                    // hierarchy named with the child-version label.
                    refreshCascade(4, childVersionCascade);
                    showTagRow(childVersionCascade, childVersionTable, 4, ndrChildVersionLayout);
                }
            }

            @Override
            public void onFailure(Call<TagCascadesBean> call, Throwable t) {
                childVersionId = "";
                refreshCascade(4, childVersionCascade);
                showTagRow(childVersionCascade, childVersionTable, 4, ndrChildVersionLayout);
            }
        });
    }

    /**
     * 按已选的各层级标签搜索教材封面数据
     */
    private void loadBooks(String ndrSearchTokenStr) {
        // 查询 搜索教材数据 接口
        NdrInfoBean ndrInfoBean = new NdrInfoBean();
        // With period "p" and grade "g" the filter becomes "(resource.resource_type_code eq
        // 'teachingmaterials') and (resource_container.tags eq 'p' and resource_container.tags eq
        // 'g' )".
        String filter = "(resource.resource_type_code eq 'teachingmaterials') and (";
        // 筛选条件
        if (!TextUtils.isEmpty(periodId)) {
            // Only the period clause has no leading "and", so when the period is empty the first
            // clause added starts with "and" and is fixed up below.
            filter += "resource_container.tags eq '" + periodId + "' ";
        }
        if (!TextUtils.isEmpty(gradeId)) {
            filter += "and resource_container.tags eq '" + gradeId + "' ";
        }
        if (!TextUtils.isEmpty(subjectId)) {
            filter += "and resource_container.tags eq '" + subjectId + "' ";
        }
        if (!TextUtils.isEmpty(versionId)) {
            filter += "and resource_container.tags eq '" + versionId + "' ";
        }
        if (!TextUtils.isEmpty(childVersionId)) {
            filter += "and resource_container.tags eq '" + childVersionId + "' ";
        }
        filter += ")";
        // "and (and " becomes "and (" when the period is missing. With no ids at all, "and ()" is
        // removed, leaving only the resource type condition followed by a trailing space.
        filter = filter.replace("and (and ", "and (").replace("and ()", "");
        ndrInfoBean.setFilter(filter);

        // The signed token is stored under this preference key before the search is sent; the
        // request parameters below do not carry it.
        AppPreferences.getInstance().saveValue("ndr_access_token", ndrSearchTokenStr);

        Map<String, String> params = new HashMap<>();
        params.put("container_id", containerId);
        params.put("filter", filter);
        // Limit, include, language, offset, order and the special-character flag all come from
        // NdrInfoBean's values, because only the filter is set on the new bean.
        params.put("limit", String.valueOf(ndrInfoBean.getLimit()));
        params.put("include", ndrInfoBean.getInclude());
        params.put("language", ndrInfoBean.getLanguage());
        params.put("offset", String.valueOf(ndrInfoBean.getOffset()));
        params.put("order", ndrInfoBean.getOrder());
        params.put("special_character_enable", String.valueOf(ndrInfoBean.isSpecial_character_enable()));

        ServiceCreator.createNdrTokenService(TagViewApi.class).searchTagViewBooks(params).enqueue(new Callback<TagViewBookBean>() {
            @Override
            public void onResponse(Call<TagViewBookBean> call, Response<TagViewBookBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    bookPage = response.body();
                    // Rebuilds the book grid and selects the first book.
                    showBookList(bookPage, bookTable, ndrBookLayout);
                } else {
                    // On failure, only bookId is cleared; the previous book cells and bookName
                    // stay on screen.
                    bookId = "";
                }

            }

            @Override
            public void onFailure(Call<TagViewBookBean> call, Throwable t) {
                bookId = "";
            }
        });
    }

    private void showBookList(TagViewBookBean bookPage, TableLayout tableLayout, LinearLayout ndrLayout) {
        // Callbacks can arrive after the fragment is detached, when getResources would throw
        // IllegalStateException, so rendering is skipped then.
        if (!isAdded()) {
            return;
        }
        // The selection is reset first, so an empty result leaves bookId and bookName empty for
        // confirm.
        bookId = "";
        bookName = "";
        List<TagItem> tagItems = new ArrayList<>();
        if (bookPage != null && bookPage.getItems() != null && bookPage.getItems().size() > 0) {
            int i = 0;
            for (TagViewBookBean.ItemsBean item : bookPage.getItems()) {
                if (!TextUtils.isEmpty(item.getId())) {
                    // i counts only items that have an id, so the first usable book becomes the
                    // default selection.
                    if (i == 0) {
                        bookId = item.getId();
                    }
                    i++;
                    TagItem tagItem = new TagItem();
                    tagItem.setId(item.getId());
                    tagItem.setName(item.getGlobal_title().getZhCN());
                    tagItems.add(tagItem);
                }
            }
        }

        if (tagItems.size() > 0) {
            ndrLayout.setVisibility(View.VISIBLE);
        } else {
            ndrLayout.setVisibility(View.GONE);
        }

        // Clears both the table and bookViews so the book click listener toggles only the current
        // cells.
        tableLayout.removeAllViews();
        bookViews.clear();
        TableRow tableRow = null;
        TableLayout.LayoutParams tableLayoutParams = null;

        for (int i = 0; i < tagItems.size(); i++) {
            TagItem courseItem = tagItems.get(i);
            TextView textView;
            TableRow.LayoutParams tableRowParams;
            // Cells are laid out three per row: index 0 starts row one, index 3 starts row two,
            // and so on.
            if (i % 3 == 0) {
                tableRow = new TableRow(activity);
                tableRow.setWeightSum(3);
                tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            }

            textView = (TextView) activity.getLayoutInflater().inflate(R.layout.slp_res_center_filter_course_item, null);
            textView.setText(courseItem.getName());
            textView.setTag(courseItem.getId());
            textView.setOnClickListener(new FaqClassSettingBookChapterFilterFragment.BookClickListener());
            String checkedId = bookId;
            // The first cell's name matches the default bookId chosen above, because both loops
            // skip the same empty-id items.
            if (i == 0) {
                bookName = courseItem.getName();
            }
            if (courseItem.getId().equals(checkedId)) {
                textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
            } else {
                textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
            }
            // Names longer than four characters use the smaller text size so they fit a
            // one-third-width cell.
            if (courseItem.getName().length() > 4) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_smaller));
            }
            // Zero width with weight 1 in a row whose weightSum is 3 makes each cell exactly one
            // third of the row.
            tableRowParams = new TableRow.LayoutParams(0,
                    getResources().getDimensionPixelSize(R.dimen.slp_faq_35dp), 1);
            tableRowParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            tableRowParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_4dp);
            tableRow.addView(textView, tableRowParams);
            bookViews.add(textView);
            // A row is added when it is full (i % 3 == 2) or at the last item. A short last row is
            // padded with empty TextViews: for five items, i = 4 gives 3 - 1 - 1 = 1 filler, so
            // the columns stay aligned.
            if ((3 - i % 3 == 1) || (i == tagItems.size() - 1)) {
                if (3 - i % 3 != 1 && i == tagItems.size() - 1) {
                    for (int n = 0; n < 3 - i % 3 - 1; n++) {
                        tableRow.addView(new TextView(activity), tableRowParams);
                    }
                }
                tableLayout.addView(tableRow, tableLayoutParams);
            }
        }
    }

    /**
     * 展示一层标签（学段、年级、课程、版本、子版本），并加载下一层
     *
     * @param filterCascade 概述：标签数据（按自身层级取子项）
     * @param tableLayout   概述：渲染目标表格
     * @param depth         概述：层级深度（0~5：学段、年级、课程、版本、子版本、教材）
     * @param layout        概述：该层级的容器，可为 null
     */
    private void showTagRow(TagCascadesBean filterCascade, TableLayout tableLayout, int depth, LinearLayout layout) {
        // Skipped while detached, for the same reason as showBookList; the next level is then not
        // loaded either.
        if (!isAdded()) {
            return;
        }
        List<TagItem> tagItems = new ArrayList<>();
        // Only the children of the first hierarchy are shown; any hierarchies appended after it by
        // the fallback are never displayed.
        if (filterCascade != null && filterCascade.getHierarchies() != null && filterCascade.getHierarchies().size() > 0 && filterCascade.getHierarchies().get(0).getChildren() != null) {
            int i = 0;
            for (TagCascadesBean item : filterCascade.getHierarchies().get(0).getChildren()) {
                if (!TextUtils.isEmpty(item.getTagId())) {

                    // The period default is the second non-empty entry, not the first. With a
                    // single period, periodId and periodTitle keep their previous values.
                    if (depth == 0 && i == 1) {
                        periodId = item.getTagId();
                        periodTitle = item.getGlobalTagName().getZhCN();
                    }
                    // 其他层级默认选中第一项
                    if (i == 0) {
                        // Depth 5 selects the book from tag data; the book search results
                        // themselves go through showBookList instead.
                        switch (depth) {
                            case 1://默认选中第一项
                                gradeId = item.getTagId();
                                gradeTitle = item.getGlobalTagName().getZhCN();
                                break;
                            case 2:
                                subjectId = item.getTagId();
                                subjectTitle = item.getGlobalTagName().getZhCN();
                                break;
                            case 3:
                                versionId = item.getTagId();
                                break;
                            case 4:
                                childVersionId = item.getTagId();
                                break;
                            case 5:
                                bookId = item.getTagId();
                                break;
                        }
                    }
                    // 概述：同一行的每个标签对应一个 children 项；将children项存到 tagItems 用于表格展示
                    i++;
                    TagItem tagItem = new TagItem();
                    tagItem.setId(item.getTagId());
                    tagItem.setName(item.getGlobalTagName().getZhCN());
                    tagItems.add(tagItem);
                }
            }
        }

        if (layout != null) {
            if (tagItems.size() > 0) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }

        tableLayout.removeAllViews();
        // Picks the view list of this depth by index, so depth must be 0 to 5 or get throws
        // IndexOutOfBoundsException.
        Arrays.asList(periodViews, gradeViews, subjectViews, versionViews, childVersionViews, bookViews).get(depth).clear();
        TableRow tableRow = null;
        TableLayout.LayoutParams tableLayoutParams = null;

        for (int i = 0; i < tagItems.size(); i++) {
            TagItem courseItem = tagItems.get(i);
            //  概述：每行三列
            TextView textView;
            TableRow.LayoutParams tableRowParams;
            if (i % 3 == 0) {
                tableRow = new TableRow(activity);
                tableRow.setWeightSum(3);
                tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                tableLayoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            }

            textView = (TextView) activity.getLayoutInflater().inflate(R.layout.slp_res_center_filter_course_item, null);
            textView.setText(courseItem.getName());
            textView.setTag(courseItem.getId());
            View.OnClickListener cascadeListener;
            String checkedId;
            //  概述：判断当前是哪一层级的视图，以便绑定对应的点击事件，以及设置默认选中的背景
            switch (depth) {
                case 0:
                    cascadeListener = new FaqClassSettingBookChapterFilterFragment.PeriodClickListener();
                    checkedId = periodId;
                    break;
                case 1:
                    cascadeListener = new FaqClassSettingBookChapterFilterFragment.GradeClickListener();
                    checkedId = gradeId;
                    break;
                case 2:
                    cascadeListener = new FaqClassSettingBookChapterFilterFragment.SubjectClickListener();
                    checkedId = subjectId;
                    break;
                case 3:
                    cascadeListener = new FaqClassSettingBookChapterFilterFragment.VersionClickListener();
                    checkedId = versionId;
                    break;
                case 4:
                    cascadeListener = new FaqClassSettingBookChapterFilterFragment.ChildVersionClickListener();
                    checkedId = childVersionId;
                    break;
                case 5:
                    cascadeListener = new FaqClassSettingBookChapterFilterFragment.BookClickListener();
                    checkedId = bookId;
                    break;
                default:
                    // Unknown depths get no click listener and are never shown as checked.
                    cascadeListener = null;
                    checkedId = "";
            }
            textView.setOnClickListener(cascadeListener);
            // Highlights the cell whose id is the default chosen in the first loop.
            if (courseItem.getId().equals(checkedId)) {
                textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
            } else {
                textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
            }

            // 概述：课程选择
            if (depth == 2) {
                // When the course argument supplied a name, an exact name match overrides the
                // default and becomes subjectId before loadVersions runs at the end. If nothing
                // matches, every cell is shown unchecked while subjectId keeps the first item.
                if (!TextUtils.isEmpty(subjectName)) {
                    if (courseItem.getName().equals(subjectName)) {
                        subjectId = courseItem.getId();
                        subjectTitle = courseItem.getName();
                        textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    } else {
                        textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                    }
                }
            }

            // 概述：年级选择
            if (depth == 1) {
                // Same override for grades using gradeLevel; because it runs before loadSubjects
                // below, the subject path already uses the user's grade.
                if (!TextUtils.isEmpty(gradeLevel)) {
                    if (courseItem.getName().equals(gradeLevel)) {
                        gradeId = courseItem.getId();
                        gradeTitle = courseItem.getName();
                        textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    } else {
                        textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                    }
                }
            }

            // 概述：如果tag名称超过4个字符，则将文字大小调小一些
            if (courseItem.getName().length() > 4) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.slp_text_size_smaller));
            }
            // 概述：创建tableRow的列参数，包括列间间距、行间间距、宽度、高度、列数占比
            tableRowParams = new TableRow.LayoutParams(0,
                    getResources().getDimensionPixelSize(R.dimen.slp_faq_35dp), 1);
            tableRowParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_10dp);
            tableRowParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.slp_faq_4dp);
            // tableRow is never null here, because index 0 always takes the branch that creates a
            // row.
            tableRow.addView(textView, tableRowParams);// 将标签视图（列）添加到表格（行）中，并指定列参数
            //  预存到对应的筛选项集合，便于后续切换选中状态
            switch (depth) {
                case 0:
                    periodViews.add(textView);
                    break;
                case 1:
                    gradeViews.add(textView);
                    break;
                case 2:
                    subjectViews.add(textView);
                    break;
                case 3:
                    versionViews.add(textView);
                    break;
                case 4:
                    childVersionViews.add(textView);
                    break;
                case 5:
                    bookViews.add(textView);
                    break;
            }
            //  概述：行满或到最后一项时，将tableRow添加到tableLayout中
            if ((3 - i % 3 == 1) || (i == tagItems.size() - 1)) {
                if (3 - i % 3 != 1 && i == tagItems.size() - 1) {
                    for (int n = 0; n < 3 - i % 3 - 1; n++) {
                        tableRow.addView(new TextView(activity), tableRowParams);
                    }// 补齐剩余的列
                }
                tableLayout.addView(tableRow, tableLayoutParams);
            }
        }

        // Every render, including fallback renders after a failed load, starts the next level, so
        // the chain keeps advancing past failures until the books.
        switch (depth) {
            case 0:
                loadGrades();
                break;
            case 1:
                loadSubjects();
                break;
            case 2:
                loadVersions();
                break;
            case 3:
                loadChildVersions();
                break;
            case 4:
                loadBookSearchToken();
                break;
        }
    }

    /**
     * 按层级缓存筛选结果，供后续请求失败时复用
     *
     * @param depth   概述：筛选层级（0~4，对应学段到子版本）
     * @param cascade 概述：当前层级级联结果
     */
    private void cacheCascade(int depth, TagCascadesBean cascade) {
        // Keys use the ids chosen by showTagRow, because each caller caches after rendering.
        switch (depth) {
            case 0:
                cascadeCache.put(periodId + periodLabel, cascade);
                break;
            case 1:
                // The grade response is stored under three keys, overwriting the period entry. For
                // period "p" and grade "g": "p"+periodLabel, "g"+gradeLabel and "p"+gradeLabel.
                cascadeCache.put(periodId + periodLabel, cascade);
                cascadeCache.put(gradeId + gradeLabel, cascade);
                cascadeCache.put(periodId + gradeLabel, cascade);
                break;
            case 2:
                cascadeCache.put(subjectId + categoryLabel, cascade);
                break;
            case 3:
                cascadeCache.put(versionId + versionLabel, cascade);
                break;
            case 4:
                cascadeCache.put(childVersionId + childVersionLabel, cascade);
                break;
        }
    }

    /**
     * 从缓存中补齐指定层级的级联数据
     *
     * @param depth   概述：筛选层级（1~4，对应年级到子版本）
     * @param cascade 概述：当前层级级联结果
     */
    private void refreshCascade(int depth, TagCascadesBean cascade) {
        // Each case tries cache keys from the nearest level up to the period and stops at the
        // first cascade that has a hierarchy named with the target label; the target cascade is
        // chosen by that label, not by the cascade argument.
        switch (depth) {
            case 1:
                collectMatchingHierarchies(cascadeCache.get(periodId + periodLabel), gradeLabel);
                break;
            case 2:
                // For subjects, the period+grade key written at depth 1 is tried first, then the
                // grade key, then the period key.
                if (!collectMatchingHierarchies(cascadeCache.get(periodId + gradeLabel), categoryLabel)) {
                    if (!collectMatchingHierarchies(cascadeCache.get(gradeId + gradeLabel), categoryLabel)) {
                        collectMatchingHierarchies(cascadeCache.get(periodId + periodLabel), categoryLabel);
                    }
                }
                break;
            case 3:
                if (!collectMatchingHierarchies(cascadeCache.get(subjectId + categoryLabel), versionLabel)) {
                    if (!collectMatchingHierarchies(cascadeCache.get(gradeId + gradeLabel), versionLabel)) {
                        collectMatchingHierarchies(cascadeCache.get(periodId + periodLabel), versionLabel);
                    }
                }
                break;
            case 4:
                // The child-version fallback walks the version, subject, grade and period keys in
                // that order.
                if (!collectMatchingHierarchies(cascadeCache.get(versionId + versionLabel), childVersionLabel)) {
                    if (!collectMatchingHierarchies(cascadeCache.get(subjectId + categoryLabel), childVersionLabel)) {
                        if (!collectMatchingHierarchies(cascadeCache.get(gradeId + gradeLabel), childVersionLabel)) {
                            collectMatchingHierarchies(cascadeCache.get(periodId + periodLabel), childVersionLabel);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 从源级联数据中提取匹配的层级节点并写入目标层级数据
     *
     * @param sourceCascade 概述：源级联数据（包含多个层级）
     * @param targetName    概述：目标层级名称（用于匹配）
     * @return 概述：是否找到并复制了匹配的层级节点
     */
    private boolean collectMatchingHierarchies(TagCascadesBean sourceCascade, String targetName) {
        boolean hasMatch = false;
        // A cache miss (null) or a cascade without hierarchies reports no match, so refreshCascade
        // moves on to the next key.
        if (sourceCascade == null
                || sourceCascade.getHierarchies() == null) {
            return hasMatch;
        }

        TagCascadesBean targetCascade = null;
        // The target level is chosen by comparing the name with the localized labels, so both must
        // come from the same strings loaded in onCreate.
        if (targetName.equals(periodLabel)) {
            targetCascade = periodCascade;
        } else if (targetName.equals(gradeLabel)) {
            targetCascade = gradeCascade;
        } else if (targetName.equals(categoryLabel)) {
            targetCascade = subjectCascade;
        } else if (targetName.equals(versionLabel)) {
            targetCascade = versionCascade;
        } else if (targetName.equals(childVersionLabel)) {
            targetCascade = childVersionCascade;
        }
        // Matches are appended rather than replacing what is there; a click resets the bean to an
        // empty one, so the next fallback starts clean.
        if (targetCascade.getHierarchies() == null) {
            targetCascade.setHierarchies(new ArrayList<>());
        }

        for (TagCascadesBean.HierarchiesBean hierarchy : sourceCascade.getHierarchies()) {
            // A hierarchy matches when its zh-CN name equals the label text, which is why the
            // labels double as hierarchy names.
            if (hierarchy.getGlobalHierarchyName().getZhCN().equals(targetName)) {
                hasMatch = true;
                targetCascade.getHierarchies().add(hierarchy);
            }
        }
        return hasMatch;
    }

    /**
     * 映射学科缩写到中文名称，用于默认选中项匹配
     *
     * @param subject 概述：学科缩写
     */
    private void mapSubjectName(String subject) {
        // Any abbreviation not listed leaves subjectName null, so the first subject stays the
        // default.
        switch (subject) {
            case "CN":
                subjectName = "语文";
                break;
            case "MA":
                subjectName = "数学";
                break;
            case "EN":
                subjectName = "英语";
                break;
            case "PH":
                subjectName = "物理";
                break;
            case "CH":
                subjectName = "化学";
                break;
            case "BI":
                subjectName = "生物";
                break;
            case "HI":
                subjectName = "历史";
                break;
            case "GE":
                subjectName = "地里";
                break;
            case "DF":
                subjectName = "道德与法治";
                break;
            case "PO":
                subjectName = "思想品德";
                break;
        }
    }

    /**
     * 学段点击事件，记录选中并级联加载下层
     */
    private class PeriodClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the tag id that showTagRow set on the cell.
            String periodId = (String) v.getTag();
            if (periodId == null) {
                return;
            }
            // Tapping the already selected period does nothing, so no reload is started.
            if (periodId.equals(FaqClassSettingBookChapterFilterFragment.this.periodId)) {
                return;
            }

            // Walks all period cells so that exactly the tapped one shows as checked.
            for (TextView textView : periodViews) {
                String tag = (String) textView.getTag();
                if (periodId.equals(tag)) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    FaqClassSettingBookChapterFilterFragment.this.periodId = periodId;
                    FaqClassSettingBookChapterFilterFragment.this.periodTitle = textView.getText().toString().trim();

                    // Every cascade from the period down is reset so fallback appends start from
                    // empty. Deeper ids are not cleared; each is overwritten as the reload renders
                    // its level.
                    periodCascade = new TagCascadesBean();
                    gradeCascade = new TagCascadesBean();
                    subjectCascade = new TagCascadesBean();
                    versionCascade = new TagCascadesBean();
                    childVersionCascade = new TagCascadesBean();
                    // Reloads from the grade level; the chain then re-renders every level down to
                    // the books.
                    loadGrades();
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * 年级点击事件，记录选中并级联加载下层
     */
    private class GradeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String gradeId = (String) v.getTag();
            if (gradeId == null) {
                return;
            }
            // Re-selecting the current grade is ignored.
            if (gradeId.equals(FaqClassSettingBookChapterFilterFragment.this.gradeId)) {
                return;
            }

            for (TextView textView : gradeViews) {
                String tag = (String) textView.getTag();
                if (gradeId.equals(tag)) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    FaqClassSettingBookChapterFilterFragment.this.gradeId = gradeId;
                    FaqClassSettingBookChapterFilterFragment.this.gradeTitle = textView.getText().toString().trim();

                    // Resets the grade cascade and everything below it before reloading subjects
                    // for the new grade.
                    gradeCascade = new TagCascadesBean();
                    subjectCascade = new TagCascadesBean();
                    versionCascade = new TagCascadesBean();
                    childVersionCascade = new TagCascadesBean();
                    loadSubjects();
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * 课程点击事件，记录选中并级联加载下层
     */
    private class SubjectClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String subjectId = (String) v.getTag();
            if (subjectId == null) {
                return;
            }
            if (subjectId.equals(FaqClassSettingBookChapterFilterFragment.this.subjectId)) {
                return;
            }

            for (TextView textView : subjectViews) {
                String tag = (String) textView.getTag();
                if (subjectId.equals(tag)) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    FaqClassSettingBookChapterFilterFragment.this.subjectId = subjectId;
                    FaqClassSettingBookChapterFilterFragment.this.subjectTitle = textView.getText().toString().trim();

                    // Resets the subject cascade and everything below it, then loads versions for
                    // the new path.
                    subjectCascade = new TagCascadesBean();
                    versionCascade = new TagCascadesBean();
                    childVersionCascade = new TagCascadesBean();
                    loadVersions();
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * 版本点击事件，记录选中并级联加载下层
     */
    private class VersionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String versionId = (String) v.getTag();
            if (versionId == null) {
                return;
            }
            if (versionId.equals(FaqClassSettingBookChapterFilterFragment.this.versionId)) {
                return;
            }

            for (TextView textView : versionViews) {
                String tag = (String) textView.getTag();
                if (versionId.equals(tag)) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    // Unlike the other levels, no title is recorded for versions, because confirm
                    // does not use one.
                    FaqClassSettingBookChapterFilterFragment.this.versionId = versionId;

                    // Resets the version and child-version cascades before loading child versions.
                    versionCascade = new TagCascadesBean();
                    childVersionCascade = new TagCascadesBean();
                    loadChildVersions();
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * 子版本点击事件，记录选中并加载教材
     */
    private class ChildVersionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String childVersionId = (String) v.getTag();
            if (childVersionId == null) {
                return;
            }
            if (childVersionId.equals(FaqClassSettingBookChapterFilterFragment.this.childVersionId)) {
                return;
            }

            for (TextView textView : childVersionViews) {
                String tag = (String) textView.getTag();
                if (childVersionId.equals(tag)) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    FaqClassSettingBookChapterFilterFragment.this.childVersionId = childVersionId;
                    childVersionCascade = new TagCascadesBean();
                    // Each child-version change requests a new token, because the signed token
                    // includes the current timestamp.
                    loadBookSearchToken();
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * 教材点击事件，记录选中的教材及其名称
     */
    private class BookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String bookId = (String) v.getTag();
            if (bookId == null) {
                return;
            }
            // Book clicks change only the selection and start no load.
            if (bookId.equals(FaqClassSettingBookChapterFilterFragment.this.bookId)) {
                return;
            }

            for (TextView textView : bookViews) {
                String tag = (String) textView.getTag();
                if (bookId.equals(tag)) {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_checked);
                    FaqClassSettingBookChapterFilterFragment.this.bookId = bookId;

                    // Reads the title from the last successful search result, so bookName follows
                    // the clicked id.
                    for (TagViewBookBean.ItemsBean item : bookPage.getItems()) {
                        if (!TextUtils.isEmpty(item.getId())) {
                            if (item.getId().equals(bookId)) {
                                bookName = item.getGlobal_title().getZhCN();
                                break;
                            }
                        }
                    }
                } else {
                    textView.setBackgroundResource(R.drawable.slp_res_center_filter_item_normal);
                }
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach(Context) requires. onFilterConfirmed receives
     * the filled chapter, and onCancel is called on cancel or a blank-area tap.
     */
    public interface OnFilterFragmentListener {
        void onFilterConfirmed(RoleMaterialBean.ClassBookChapter filterSelection);

        void onCancel();
    }
}
