/*
 * Shows a textbook's modules, units and sections as a checkable tree and reports the user's choice
 * to the host activity. The chapter and course arrive as arguments; onCreateView binds the views
 * and, when a chapter exists, loadChapters fetches units through a Retrofit call. setChapterList
 * puts an "all" node first, and buildTree appends module nodes with unit and section children and
 * installs a TreeAdapter. On confirm, collectSelected walks nodeList, gathering the ids of checked
 * nodes and all their descendants into selectedChapterIds before the listener gets the chapter.
 * The host must implement OnChapterFragmentListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialUnitBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialUnitChildrenBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.TeachingMaterialApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ArrowNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.LeafNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ModuleNodeBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ModuleNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.SectionNodeBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNodeData;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.UnitNodeBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.tree.TreeAdapter;

import com.netease.yunxin.kit.alog.ALog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class  FaqCenterBookChapter2Fragment extends Fragment  implements View.OnClickListener, FaqClassSettingBookChapterFilterFragment.OnFilterFragmentListener{

    /**
     * Level tag passed into each node bean; buildTree assigns "second" and "thirdly" as it
     * descends, and the value carries over between loop iterations and later builds.
     */
    String level="first";

    private RecyclerView chapterRecycler;
    private FaqCenterBookChapter2Fragment.OnChapterFragmentListener listener;
    private RoleMaterialBean.ClassBookChapter chapter;
    private TextView cancelButton;
    private TextView hintText;
    private FrameLayout hintFrame;
    private FragmentManager fragmentManager;
    private FaqClassSettingBookChapterFilterFragment filterFragment;
    /**
     * Module node being assembled in buildTree; reassigned for each accepted unit before being
     * appended to nodeList.
     */
    private TreeNode<ModuleNodeBean> currentNode;
    /**
     * Root-level nodes given to the adapter; replaced by a new list on each setChapterList, and
     * the starting point for collectSelected.
     */
    private List<TreeNode> nodeList = new ArrayList<>();
    private List<MaterialUnitBean> materialUnits;
    private String course;
    private TreeAdapter treeAdapter;
    //定义接口：点击事件
    public interface OnChapterFragmentListener {
        void onChapterClear();

        void onChapterCancel();

        void onChapterConfirm(RoleMaterialBean.ClassBookChapter chapter);
    }
    /**
     * Ids gathered on confirm; nothing in this class clears it, so ids from earlier confirm clicks
     * stay, and the contains checks keep each id once.
     */
    private List<String> selectedChapterIds = new ArrayList<>();
    public FaqCenterBookChapter2Fragment() {
        // Required empty public constructor
    }

    /**
     * Packs the chapter (Serializable) and course under the keys that onCreate reads back.
     */
    public static FaqCenterBookChapter2Fragment newInstance(RoleMaterialBean.ClassBookChapter chapter, String course) {
        FaqCenterBookChapter2Fragment fragment = new FaqCenterBookChapter2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("class_book_chapter", chapter);
        args.putString("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so listener is set
        // whenever the fragment is attached.
        if (context instanceof FaqCenterBookChapter2Fragment.OnChapterFragmentListener) { //判断context是否实现了OnChapterFragmentListener接口。
            listener = (FaqCenterBookChapter2Fragment.OnChapterFragmentListener) context; //interface impl
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement OnChapterFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getSerializable yields null when the key is absent; a null chapter makes
            // onCreateView skip loading.
            chapter = (RoleMaterialBean.ClassBookChapter) getArguments().getSerializable("class_book_chapter");
            ALog.i("TAG123", "onCreate: " + (chapter != null ? chapter.getTextbook_id() : null));
            course = getArguments().getString("course");
            if (chapter != null && !TextUtils.isEmpty(chapter.getChapterId())) {
                chapter.getChapterId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq_center_book_chapter, container, false);
        bindViews(rootView);
        // Activity-level manager, so openFilter places the filter fragment in a container of the
        // activity's layout rather than this fragment's.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Without a chapter no request is made and the list stays empty until setChapter supplies
        // one.
        if (chapter != null) {
            loadChapters();
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; bindViews registers this listener on the back, more-textbook,
        // cancel and confirm views.
        switch (v.getId()) {
            case R.id.iv_back:
                onClearChapter(v);
                break;
            case R.id.tv_cancel:
                ALog.i("TAG456", "onChapterCancel: 点击了1-取消");
                onCancelChapter(v);
                break;
            case R.id.tv_sure:  //确定
                ALog.i("TAG456", "onChapterCancel: 点击了1-确定");
                onConfirmClicked(v);
                break;
            case R.id.tv_more_textbook:
                openFilter(v);
                break;
        }
    }

    /**
     * Textbook id and name are blanked before the host hears of the cancel, so the host sees the
     * reset chapter.
     */
    public void onCancelChapter(View v) {
        if (chapter != null) {
            chapter.setTextbook_id("");
            chapter.setTextbook_name("");
        }
        if (listener != null) {
            listener.onChapterCancel();
        }
    }

    //确定所选章节
    private void onConfirmClicked(View v) {
        if (listener != null) {
            // Collection runs before the empty check, so the chapter gets the id list and chapter
            // name even when the toast stops the confirm; an empty list means the host is not
            // notified.
            collectSelected(nodeList); // 递归收集 选中的id到selectedChapterIds中
            chapter.setChapterIds(selectedChapterIds);//多选设置
            if (selectedChapterIds.size() <= 0) {
                Toast.makeText(getActivity(), "请选择教材", Toast.LENGTH_SHORT).show();
                return;
            }

            listener.onChapterConfirm(chapter);
        }

    }

    /**
     * Same textbook reset as cancel, but tells the host to clear instead.
     */
    public void onClearChapter(View v) {
        if (chapter != null) {
            chapter.setTextbook_id("");
            chapter.setTextbook_name("");
        }

        //清除数据
        if (listener != null) {
            listener.onChapterClear();
        }
    }

    /**
     * Replaces whatever is in filter_container with a fresh filter fragment for the current
     * chapter and course; the back-stack entry lets Back remove it.
     */
    public void openFilter(View v) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        filterFragment = FaqClassSettingBookChapterFilterFragment.newInstance(chapter, course);
        //替换
        ft.replace(R.id.filter_container, filterFragment, FaqClassSettingBookChapterFilterFragment.class.getName());
        ft.addToBackStack(FaqClassSettingBookChapterFilterFragment.class.getName());
        ft.commit();
    }

    @Override
    public void onFilterConfirmed(RoleMaterialBean.ClassBookChapter chapter) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Copies selected fields into this fragment's chapter, creating one if needed, then reloads;
     * fields not copied here, such as the teaching material code and chapter ids, keep the values
     * already held. The views must already be bound because loadChapters updates them.
     */
    public void setChapter(RoleMaterialBean.ClassBookChapter chapter) {
        if (this.chapter == null) {
            this.chapter = new RoleMaterialBean.ClassBookChapter();
        }
        this.chapter.setContainerId(chapter.getContainerId());
        this.chapter.setTextbook_id(chapter.getTextbook_id());
        this.chapter.setTextbook_name(chapter.getTextbook_name());
        this.chapter.setTitle(chapter.getTitle());
        this.chapter.setEdu_period(chapter.getEdu_period());
        // The incoming course is a name; it is stored as the code looked up from CodeDBManager.
        String code = CodeDBManager.getManager().getCodeByName(chapter.getCourse());
        this.chapter.setCourse(code);
        this.chapter.setMaterialBean(chapter.getMaterialBean());
        loadChapters();
    }

    /* 加载教材章节
     * 教材ID取自chapter的MaterialBean，否则取教材编码
     * */
    private void loadChapters() {
        if (chapter == null) {
            hintFrame.setVisibility(View.VISIBLE);
            hintText.setText("该教材暂无章节");
            return;
        }
        String materialId = "";
        MaterialBean materialBean = chapter.getMaterialBean();
        if (materialBean != null && materialBean.getId() > 0) {
            materialId = String.valueOf(materialBean.getId());
        } else if (!TextUtils.isEmpty(chapter.getTeaching_material_code())) {
            materialId = chapter.getTeaching_material_code();
        }
        if (!TextUtils.isEmpty(materialId)) {
            Map<String, Object> map = new HashMap<>();//构造了一个请求参数映射，其中包含了教材ID。
            map.put("materialId", materialId);
            TeachingMaterialApi service = ServiceCreator.createWebService(TeachingMaterialApi.class);
            // The request is asynchronous; results arrive in the callbacks below, which on Android
            // Retrofit run on the main thread.
            service.getMaterialUnits(map).enqueue(new Callback<List<MaterialUnitBean>>() {
                @Override
                public void onFailure(Call<List<MaterialUnitBean>> call, Throwable t) {
                    // A network failure shows the same hint as an empty result.
                    hintFrame.setVisibility(View.VISIBLE);
                    hintText.setText("该教材暂无章节");
                }

                @Override
                public void onResponse(Call<List<MaterialUnitBean>> call, Response<List<MaterialUnitBean>> response) {
                    // The response can arrive after the fragment is detached; setChapterList calls
                    // getString, which needs an attached fragment, so the update is dropped.
                    if (!isAdded()) {
                        return;
                    }
                    // A failed status, a null body and an empty list are all treated as "no
                    // chapters".
                    if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                        materialUnits = response.body();
                        hintFrame.setVisibility(View.GONE);
                        setChapterList(materialUnits);
                    } else {
                        hintFrame.setVisibility(View.VISIBLE);
                        hintText.setText("该教材暂无章节");
                    }

                }
            });
        } else {
            hintFrame.setVisibility(View.VISIBLE);
            hintText.setText("该教材暂无章节");
        }
    }

    // 获取教材章节，并展示到列表中
    private void setChapterList(List<MaterialUnitBean> chapters) {

        // A new list drops nodes from any earlier load; the "all" node carries an empty id, so
        // checking it adds "" to the selected ids and passes the empty check on confirm.
        nodeList = new ArrayList<>();
        // 第一个节点为“全部”
        ModuleNodeBean nodeBean = new ModuleNodeBean(getString(R.string.slp_res_center_filter_all_text), "", "");

        TreeNode<ModuleNodeBean> node = new TreeNode<>(nodeBean);
        nodeList.add(node);

        buildTree(chapters);//构建树状列表

    }
    private void bindViews(View rootView) {
        ImageView ivBack = rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvMoreTextBook = rootView.findViewById(R.id.tv_more_textbook);
        tvMoreTextBook.setOnClickListener(this);
        chapterRecycler = rootView.findViewById(R.id.slp_res_chapter_recycler);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        hintText = rootView.findViewById(R.id.frame_hint_txt);
        hintFrame = rootView.findViewById(R.id.frame_hint);
        TextView btnConfirm = rootView.findViewById(R.id.tv_sure);
        cancelButton.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /*
     * 根据教材的模块、单元、章节构建三级树，并设置到列表中。
     * 节点提供者的顺序与节点等级对应。
     * */
    private void buildTree(List<MaterialUnitBean> materialUnits) {
        // A null or empty unit list falls through to the hint below.
        if (materialUnits != null && materialUnits.size() > 0) {
            for (MaterialUnitBean materialUnit : materialUnits) {
                // Units with a non-positive id or an empty module name are skipped together with
                // all their children.
                if (materialUnit != null && materialUnit.getId() > 0 && !TextUtils.isEmpty(materialUnit.getModule())) {
                    //实例化 模块树状节点：
                    currentNode = new TreeNode<>(new ModuleNodeBean(materialUnit.getModule(), String.valueOf(materialUnit.getId()), level));
                    // Units are the second level and sections the third; the provider list given
                    // to the adapter follows the same order.
                    if (materialUnit.getChildren() != null && materialUnit.getChildren().size() > 0) {
                        level = "second";
                        for (MaterialUnitChildrenBean unitChild : materialUnit.getChildren()) {
                            if (unitChild != null && unitChild.getId() > 0 && !TextUtils.isEmpty(unitChild.getUnit())) {
                                //实例化 单元树状节点：
                                TreeNode childNode = new TreeNode<>(
                                        new UnitNodeBean(unitChild.getUnit(), String.valueOf(unitChild.getId()), level)
                                );
                                currentNode.addChild(childNode);
                                if (unitChild.getChildren() != null && unitChild.getChildren().size() > 0) {
                                    level = "thirdly";
                                    // Section entries are added without the null, id and name
                                    // checks applied to units.
                                    for (MaterialUnitChildrenBean chaInfo : unitChild.getChildren()) {
                                        //实例化 章节树状节点：
                                        TreeNode<SectionNodeBean> sectionNode = new TreeNode<>(
                                                new SectionNodeBean(chaInfo.getUnit(), String.valueOf(chaInfo.getId()), level)
                                        );
                                        childNode.addChild(sectionNode);

                                    }
                                }

                            }
                        }
                    }
                    // The module is appended after its whole subtree is built, so nodeList keeps
                    // the response order.
                    nodeList.add(currentNode);
                }

                //实例化树状节点集合的适配器 ：

                treeAdapter = new TreeAdapter(
                        nodeList,
                        Arrays.asList(new TreeNodeProvider[]{new ModuleNodeProvider(), new ArrowNodeProvider(), new LeafNodeProvider()})
                ) {
                    // Expanding refreshes after a short delay; collapsing refreshes at once.
                    @Override
                    public void onNodeClick(TreeNodeProvider.ViewHolder holder,
                                            View provider, boolean expanded, TreeNode node) {
                        if (expanded) {
                            scheduleRefresh(node);
                        } else {
                            // 刷新补充折叠不全的问题
                            treeAdapter.refresh();
                        }
                    }

                    //展开时箭头旋转
                    @Override
                    public void onBindArrow(TreeNodeProvider.ViewHolder holder, View arrow, boolean expanded, TreeNode node) {
                        // The arrow icon points right when collapsed and turns 90 degrees when
                        // expanded.
                        View arrowImg = holder.getView(R.id.ivNode);
                        arrowImg.setRotation(expanded ? 90.0f : 0.0f);
                    }

                    @Override
                    public void onNodeChanged(TreeNodeProvider.ViewHolder holder, View arrow, boolean expanded, TreeNode node) {
                    }
                };

                // The adapter creation, layout manager and render sit inside the unit loop, so
                // they run once per unit over the nodes gathered so far; the last pass leaves the
                // adapter showing every accepted module.
                chapterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                chapterRecycler.setAdapter(treeAdapter);//树状节点
                treeAdapter.render();
            }
        } else {
            hintFrame.setVisibility(View.VISIBLE);
            hintText.setText("该教材暂无章节");

        }
    }

    //收集所选树标签
    private void collectSelected(List<TreeNode> ids) {
        //将所选中的节点ID添加到selectedChapterIds列表中，避免重复添加。
        for (TreeNode item : ids) {
            // A checked node contributes its own id and every descendant id without looking at the
            // descendants' state; an unchecked node is only searched for checked children.
            // Example: module M checked with unit U1 holding sections S1 and S2 yields M, U1, S1,
            // S2. When several separate nodes are checked, chapterId and chapterName end as the
            // last checked node in list order.
            if (item.isChecked()) {
                String id = null;
                TreeNodeData itemData = item.getData(); // 获取节点的内容
                if (itemData instanceof ModuleNodeBean) {
                    ModuleNodeBean module = (ModuleNodeBean) itemData;
                    id = module.getId();
                    chapter.setChapterName(module.getName());
                } else if (itemData instanceof UnitNodeBean) {
                    UnitNodeBean unitNodeBean = (UnitNodeBean) itemData;
                    id = unitNodeBean.getId();
                    chapter.setChapterName(unitNodeBean.getName());
                } else if (itemData instanceof SectionNodeBean) {
                    SectionNodeBean sectionNodeBean = (SectionNodeBean) itemData;
                    id = sectionNodeBean.getId();
                    chapter.setChapterName(sectionNodeBean.getName());
                }
                // If the data is none of the three bean types, id stays null and null is added
                // once.
                if (!selectedChapterIds.contains(id)) {
                    selectedChapterIds.add(id);
                }
                //设置选择的章节ID
                chapter.setChapterId(id);
                //获取子节点
                List<TreeNode> children = item.getChildren();
                if (children != null) {
                    //递归子点
                    collectChildIds(children);
                }
            } else {
                // 检查子节点是否被选中
                List<TreeNode> children = item.getChildren();
                if (children != null) {
                    collectSelected(children);
                }
            }

        }
    }

    //递归获取下面的章节ID
    private void collectChildIds(List<TreeNode> ids) {
        // Walks the whole subtree depth-first, adding each node's id whether or not it is checked.
        for (TreeNode item : ids) {
            String id = null; // 初始化id变量
            TreeNodeData itemData = item.getData(); // 获取节点的内容
            if (itemData instanceof ModuleNodeBean) {
                ModuleNodeBean module = (ModuleNodeBean) itemData;
                id = module.getId();
            } else if (itemData instanceof UnitNodeBean) {
                UnitNodeBean unitNodeBean = (UnitNodeBean) itemData;
                id = unitNodeBean.getId();
            } else if (itemData instanceof SectionNodeBean) {
                SectionNodeBean sectionNodeBean = (SectionNodeBean) itemData;
                id = sectionNodeBean.getId();
            }

            // The contains check keeps ids unique when a subtree was already collected by an
            // earlier confirm.
            if (!selectedChapterIds.contains(id)) {
                selectedChapterIds.add(id);
            }

            //获取子节点
            List<TreeNode> children = item.getChildren();
            if (children != null) {
                //递归子点
                collectChildIds(children);
            }

        }
    }

    //延迟刷新树
    private void scheduleRefresh(final TreeNode os) {
        // The no-argument Handler binds to the calling thread's Looper; this runs from a click, so
        // the refresh is posted to the main thread 100 ms later, after the expansion has been
        // applied.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                treeAdapter.refresh();
            }
        }, 100);
    }



}
