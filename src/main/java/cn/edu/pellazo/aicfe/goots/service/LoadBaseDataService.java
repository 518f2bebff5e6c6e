/*
 * Downloads base reference data and stores it locally: the code tables, the district list, and
 * each subject's knowledge tree. startLoad sends an intent carrying the load flag. On the
 * IntentService worker thread, onHandleIntent stamps the base-data time, clears the kickoff state
 * and enqueues three independent Retrofit calls, then returns before any response arrives. The
 * teaching-material call fans out into one knowledge-tree request per subject, and each tree is
 * inserted recursively. Any failed or unsuccessful response resets the base-data time to 0, so a
 * zero value means that at least one part of the last load failed.
 */
package cn.edu.pellazo.aicfe.goots.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.edu.pellazo.aicfe.goots.bean.AreaInfo;
import cn.edu.pellazo.aicfe.goots.bean.BaseCode;
import cn.edu.pellazo.aicfe.goots.bean.CodeInfo;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeInfo;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeTreeBean;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialCodeBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.db.KnowledgeDBManager;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * IntentService delivers intents one at a time to onHandleIntent on a single worker thread.
 */
public class LoadBaseDataService extends IntentService {
    public LoadBaseDataService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor; the string is the
     * worker thread's name.
     */
    public LoadBaseDataService() {
        this("loadBaseData");
    }

    private static final String ACTION_LOAD = "cn.edu.pellazo.aicfe.goots.service.action.load_base_data";

    /**
     * Inserts each non-null district into the code database and saves the names as a JSON list
     * under "area_info"; for example, two districts give a two-element array.
     */
    private void syncAreaInfo() {
        Call<List<AreaInfo>> call = ServiceCreator.createTokenService(GootsApi.class).getDistricts();
        call.enqueue(new Callback<List<AreaInfo>>() {
            @Override
            public void onResponse(Call<List<AreaInfo>> call, Response<List<AreaInfo>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<AreaInfo> areaInfos = response.body();
                    List<String> districtNames = new ArrayList<>();
                    for (AreaInfo info : areaInfos) {
                        if (info != null) {
                            districtNames.add(info.getDistrict_name());
                            CodeDBManager.getManager().insert(info);
                        }
                    }
                    AppPreferences.getInstance().saveValueWithContext(LoadBaseDataService.this, "area_info", GsonUtils.toJson(districtNames));
                } else {
                    // A successful response with a null body also counts as a failure here.
                    AppPreferences.getInstance().setBaseDataTime(0);
                }
            }

            @Override
            public void onFailure(Call<List<AreaInfo>> call, Throwable t) {
                AppPreferences.getInstance().setBaseDataTime(0);
            }
        });

    }

    /**
     * 加载教学辅助信息
     */
    private void loadCodeInfo() {
        //获取全部的码表数据
        Call<List<CodeInfo>> codeCall = ServiceCreator.createTokenService(GootsApi.class).getCodes("");
        // A successful response is passed on even if its body is null or empty; cacheCodes ignores
        // such a body without resetting the time.
        codeCall.enqueue(new Callback<List<CodeInfo>>() {
            @Override
            public void onResponse(Call<List<CodeInfo>> call, Response<List<CodeInfo>> response) {
                if (response.isSuccessful()) {
                    cacheCodes(response.body());
                } else {
                    AppPreferences.getInstance().setBaseDataTime(0);
                }
            }

            @Override
            public void onFailure(Call<List<CodeInfo>> call, Throwable t) {
                AppPreferences.getInstance().setBaseDataTime(0);
            }
        });
    }

    /**
     * The inserts run on a new thread so that they do not block the thread delivering the
     * callback. Each item inherits its group's code_type when the group has a non-empty one, and
     * groups with no items are skipped.
     */
    private void cacheCodes(List<CodeInfo> codes) {
        if (codes == null || codes.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CodeInfo group : codes) {
                    if (group == null || group.getItems() == null) {
                        continue;
                    }
                    for (BaseCode base : group.getItems()) {
                        if (base != null && !TextUtils.isEmpty(group.getCode_type())) {
                            base.setCode_type(group.getCode_type());
                        }
                        CodeDBManager.getManager().insert(base);
                    }
                }
            }
        }).start();
    }

    /**
     * Only P1 and P3 are matched, in either letter case; everything else falls through to
     * course_P2. For example, "p3" gives "course_P3", while "P2" and "P4" both give "course_P2".
     * The caller never passes an empty value.
     */
    private String mapCourseType(String eduPeriod) {
        switch (eduPeriod) {
            case "P1":
            case "p1":
                return "course_P1";
            case "P3":
            case "p3":
                return "course_P3";
            default:
                return "course_P2";
        }
    }

    /**
     * The period here is derived from the stored grade, defaulting to P2, whereas
     * loadTeachingMaterials uses the stored edu period directly.
     */
    private void loadKnowledgeTree(int subjectId, final String course, final String course_name) {
        String eduPeriod = "P2";
        if (!TextUtils.isEmpty(StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade()))) {
            eduPeriod = StudentInfo.getEduPeriod(AppPreferences.getInstance().getGrade());
        }
        //获取教材的知识树
        Map<String, Object> params = new HashMap<>();
        params.put("subjectId", subjectId);
        params.put("period", eduPeriod);
        Call<List<KnowledgeTreeBean>> call = ServiceCreator.createWebService(TeachingMaterialApi.class).getKnowledgeTree(params);
        call.enqueue(new Callback<List<KnowledgeTreeBean>>() {
            @Override
            public void onResponse(Call<List<KnowledgeTreeBean>> call, Response<List<KnowledgeTreeBean>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<KnowledgeTreeBean> beans = response.body();
                    for (KnowledgeTreeBean bean : beans) {
                        // Top-level nodes get an empty parent code, which marks them as roots.
                        insertKnowledgeTree(bean, course, course_name, "");
                    }
                } else {
                    AppPreferences.getInstance().setBaseDataTime(0);
                }
            }

            @Override
            public void onFailure(Call<List<KnowledgeTreeBean>> call, Throwable t) {
                AppPreferences.getInstance().setBaseDataTime(0);
            }
        });
    }

    /**
     * 导入教材版本
     */
    private void loadTeachingMaterials() {
        //获取教材版本，教材版本的编码
        String eduPeriod = "P2";
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getEduPeriod())) {
            eduPeriod = AppPreferences.getInstance().getEduPeriod();
        }
        Map<String, Object> params = new HashMap<>();
        // The subject-list type is chosen from the period; for example, the default P2 requests
        // "course_P2".
        params.put("type", mapCourseType(eduPeriod));

        Call<List<TeachingMaterialCodeBean>> call = ServiceCreator.createWebService(TeachingMaterialApi.class).getSubjects(params);
        call.enqueue(new Callback<List<TeachingMaterialCodeBean>>() {
            @Override
            public void onResponse(Call<List<TeachingMaterialCodeBean>> call, Response<List<TeachingMaterialCodeBean>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    List<TeachingMaterialCodeBean> beans = response.body();
                    for (TeachingMaterialCodeBean bean : beans) {
                        // Sends one knowledge-tree request per subject; the subject's slug becomes
                        // the course key under which its nodes are stored.
                        loadKnowledgeTree(bean.getId(), bean.getSlug(), bean.getName());
                    }
                } else {
                    AppPreferences.getInstance().setBaseDataTime(0);
                }
            }

            @Override
            public void onFailure(Call<List<TeachingMaterialCodeBean>> call, Throwable t) {
                AppPreferences.getInstance().setBaseDataTime(0);
            }
        });
    }

    /**
     * Walks the tree depth-first, inserting each node before its children, and passes the node's
     * code down as their parent_code. For example, root A with child B stores A with parent "" and
     * then B with parent A's code. Recursion depth equals tree depth.
     */
    private void insertKnowledgeTree(KnowledgeTreeBean bean, String course, String course_name, String parent_code) {
        KnowledgeInfo item = new KnowledgeInfo();
        item.setCourse(course);
        item.setCourse_name(course_name);
        item.setCode(bean.getCode());
        item.setName(bean.getName());
        item.setParent_code(parent_code);
        KnowledgeDBManager.getManager().insert(item, course);
        if (bean.getChildren() != null && bean.getChildren().size() != 0) {
            for (KnowledgeTreeBean child : bean.getChildren()) {
                insertKnowledgeTree(child, course, course_name, bean.getCode());
            }
        }
    }

    public static void startLoad(Context context) {
        try {
            Intent intent = new Intent(context, LoadBaseDataService.class);
            intent.setAction(ACTION_LOAD);
            // onHandleIntent ignores any intent that lacks this flag.
            intent.putExtra("load", true);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        if (!intent.getBooleanExtra("load", false)) {
            return;
        }
        LogUtils.debug(LoadBaseDataService.class, "start load base data");
        // Stamped before the requests are sent; any failing callback later overwrites it with 0.
        AppPreferences.getInstance().setBaseDataTime(System.currentTimeMillis());
        AppPreferences.getInstance().clearKickoffLive();
        // The three calls are enqueued back to back and run concurrently, with no ordering between
        // their callbacks.
        loadCodeInfo();
        syncAreaInfo();
        loadTeachingMaterials();
    }
}
