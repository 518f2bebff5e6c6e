/*
 * Shows the chapter tree of one textbook and reports the chosen chapters to the host activity. The
 * host must implement OnChapterFragmentListener, which onAttach checks, and onCreate reads the
 * arguments from newInstance. onCreateView binds the views and, when a textbook id is present,
 * calls bindBookChapter, which stores the textbook details and starts fetchChapters. The Retrofit
 * response is turned into TreeNode rows in the nodes list behind a TreeAdapter. On confirm,
 * collectSelectedIds walks those rows, fills chapterIds and the shared ClassBookChapter and hands
 * it to the listener; cancel and back clear the textbook and notify the listener instead.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.TagViewApi;
import cn.edu.pellazo.aicfe.goots.ui.fqa.RoleMaterialBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ArrowNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.LeafNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ModuleNodeBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ModuleNodeProvider;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.SectionNodeBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewChapterBean;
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

/**
 * 选择章节页面
 */
public class FaqCenterBookChapterFragment extends Fragment implements FaqClassSettingBookChapterFilterFragment.OnFilterFragmentListener, View.OnClickListener {

    private String course;
    private TreeAdapter chapterAdapter;
    /**
     * Top-level rows of the tree: index 0 is the "all" node, followed by one module node per
     * chapter. setChapterList replaces this list, the adapter is built over it, and the selection
     * is read back from it.
     */
    private List<TreeNode> nodes = new ArrayList<>();
    private List<TagViewChapterBean> chapters;
    /**
     * Level tag written into each node bean; buildAdapter moves it from first to second to thirdly
     * as it finds deeper levels.
     */
    String level = "first";
    /**
     * Ids gathered by collectSelectedIds; the contains checks keep each id once, and this list
     * object itself is set on the bean on confirm.
     */
    private List<String> chapterIds = new ArrayList<>();
    private FragmentManager fragmentManager;
    private FaqClassSettingBookChapterFilterFragment filterFragment;
    private OnChapterFragmentListener listener;
    private RecyclerView recyclerView;
    private TextView cancelText;
    private TextView hintText;
    private FrameLayout hintFrame;
    /**
     * Reassigned for each chapter in buildAdapter, so it ends holding the last module node built.
     */
    private TreeNode<ModuleNodeBean> rootNode;
    /**
     * Shared selection state: filled from the arguments or by bindBookChapter, passed to the
     * filter fragment, and updated and returned to the listener on confirm.
     */
    private RoleMaterialBean.ClassBookChapter classBookChapter;

    /**
     * Does nothing without a listener. Otherwise the tree is walked first so chapterIds is current
     * before it goes on the bean; an empty result shows a toast and the listener is not called.
     */
    private void submitSelection(View view) {
        if (listener != null) {
            collectSelectedIds(nodes);
            classBookChapter.setChapterIds(chapterIds);
            if (chapterIds.size() <= 0) {
                Toast.makeText(getActivity(), "请选择教材", Toast.LENGTH_SHORT).show();
            } else {
                listener.onChapterConfirm(classBookChapter);
            }
        }
    }

    /**
     * Starts a fresh row list with an "all" module node whose id and level are empty strings;
     * buildAdapter then appends the chapter rows after it as siblings, not as its children.
     */
    private void setChapterList(List<TagViewChapterBean> chapters) {
        nodes = new ArrayList<>();
        TreeNode root = new TreeNode<>(new ModuleNodeBean(getString(R.string.slp_res_center_filter_all_text), "", ""));
        nodes.add(root);
        buildAdapter(chapters);
    }

    private void refreshTreeDelayed(TreeNode node) {
        // The refresh is posted 100 ms later on a Handler bound to the calling thread's Looper
        // instead of running inside the adapter callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chapterAdapter.refresh();
            }
        }, 100);
    }

    /**
     * Requests the whole chapter tree of the current textbook: tree_id is the textbook id and
     * recursive is the string "true".
     */
    private void fetchChapters() {
        Map<String, String> params = new HashMap<>();
        params.put("tree_id", classBookChapter.getTextbook_id());
        params.put("recursive", String.valueOf(true));
        ServiceCreator.createNdrTokenService(TagViewApi.class).getTagViewChapters(params).enqueue(new Callback<List<TagViewChapterBean>>() {
            @Override
            public void onResponse(@NonNull Call<List<TagViewChapterBean>> call, @NonNull Response<List<TagViewChapterBean>> response) {
                // The response can arrive after the fragment is detached; in that case no views or
                // resources are touched.
                if (!isAdded()) {
                    return;
                }
                // Only a successful, non-empty list builds the tree; an error code, a null body or
                // an empty list all show the no-chapters hint.
                if (response.isSuccessful() && response.body() != null && response.body().size() > 0) {
                    chapters = response.body();
                    hintFrame.setVisibility(View.GONE);
                    setChapterList(chapters);
                } else {
                    hintFrame.setVisibility(View.VISIBLE);
                    hintText.setText("该教材暂无章节");
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<TagViewChapterBean>> call, @NonNull Throwable t) {
                // A network or parse failure shows the same hint as an empty result.
                hintFrame.setVisibility(View.VISIBLE);
                hintText.setText("该教材暂无章节");
            }
        });
    }


    /**
     * Every clickable view routes to onClick; the hint views and the RecyclerView are kept for
     * fetchChapters and buildAdapter, so this must run before any fetch.
     */
    private void bindViews(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_more_textbook).setOnClickListener(this);
        recyclerView = view.findViewById(R.id.slp_res_chapter_recycler);
        cancelText = view.findViewById(R.id.tv_cancel);
        hintText = view.findViewById(R.id.frame_hint_txt);
        hintFrame = view.findViewById(R.id.frame_hint);
        cancelText.setOnClickListener(this);
        TextView makeSureText = view.findViewById(R.id.tv_sure);
        makeSureText.setOnClickListener(this);
    }

    /**
     * Builds three levels: each chapter becomes a ModuleNodeBean node, its children UnitNodeBean
     * nodes, and their children SectionNodeBean nodes, each titled from
     * getGlobalTitle().getZhCN(). Nothing below the section level is read.
     */
    private void buildAdapter(List<TagViewChapterBean> chapter) {
        for (int i = 0; i <= chapter.size() - 1; i++) {
            rootNode = new TreeNode<>(new ModuleNodeBean(chapter.get(i).getGlobalTitle().getZhCN(), chapter.get(i).getId(), level));
            List<TagViewChapterBean> childNodes = chapter.get(i).getChildNodes();
            if (childNodes != null && childNodes.size() != 0) {
                level = "second";
                for (int j = 0; j <= childNodes.size() - 1; j++) {
                    TreeNode firstNode = new TreeNode<>(new UnitNodeBean(childNodes.get(j).getGlobalTitle().getZhCN(), childNodes.get(j).getId(), level));
                    rootNode.addChild(firstNode);
                    List<TagViewChapterBean> twoNodes = childNodes.get(j).getChildNodes();
                    // A unit without children stays a leaf, and level is left unchanged.
                    if (twoNodes == null || twoNodes.size() == 0) {
                        continue;
                    }
                    level = "thirdly";
                    for (int t = 0; t <= twoNodes.size() - 1; t++) {
                        firstNode.addChild(new TreeNode<>(new SectionNodeBean(twoNodes.get(t).getGlobalTitle().getZhCN(), twoNodes.get(t).getId(), level)));
                    }
                }
            }
            // The module is appended only after its whole subtree is built.
            nodes.add(rootNode);
        }

        // A new adapter is created on every build, over the same nodes list that
        // collectSelectedIds later reads.
        chapterAdapter = new TreeAdapter(nodes, Arrays.<TreeNodeProvider>asList(
                new ModuleNodeProvider(),
                new ArrowNodeProvider(),
                new LeafNodeProvider()
        )) {
            @Override
            public void onNodeChanged(TreeNodeProvider.ViewHolder holder, View view, boolean checked, TreeNode node) {
                // Checking a node refreshes after the delay; unchecking refreshes at once.
                if (checked) {
                    refreshTreeDelayed(node);
                } else {
                    chapterAdapter.refresh();
                }
            }

            @Override
            public void onBindArrow(TreeNodeProvider.ViewHolder holder, View view, boolean expanded, TreeNode node) {
                View ivNode = holder.findView(R.id.ivNode);
                // The arrow icon turns 90 degrees when its node is expanded and returns to 0 when
                // collapsed.
                ivNode.setRotation(expanded ? 90 : 0);
            }

            @Override
            public void onNodeClick(TreeNodeProvider.ViewHolder holder, View view, boolean checked, TreeNode node) {

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chapterAdapter);
        // Every level starts expanded, so all chapters, units and sections are visible after
        // loading.
        chapterAdapter.expandAll();
    }

    /**
     * Depth-first walk over the rows. A checked node adds its own id, writes its name and id into
     * the bean, then adds every descendant through collectChildIds whatever their check state; an
     * unchecked node is only searched for checked descendants. Because the bean is overwritten for
     * each checked node, chapterName and chapterId name the last one visited. Example: module A
     * checked with unit A1 and section A1a, and module B unchecked with unit B1 checked, gives ids
     * [A, A1, A1a, B1] and chapterId B1.
     */
    private void collectSelectedIds(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (node.isChecked()) {
                String nodeId = null;
                TreeNodeData nodeData = node.getData();

                if (nodeData instanceof ModuleNodeBean) {
                    nodeId = ((ModuleNodeBean) nodeData).getId();
                    classBookChapter.setChapterName(((ModuleNodeBean) nodeData).getName());
                } else if (nodeData instanceof UnitNodeBean) {
                    nodeId = ((UnitNodeBean) nodeData).getId();
                    classBookChapter.setChapterName(((UnitNodeBean) nodeData).getName());
                } else if (nodeData instanceof SectionNodeBean) {
                    nodeId = ((SectionNodeBean) nodeData).getId();
                    classBookChapter.setChapterName(((SectionNodeBean) nodeData).getName());
                }
                // contains keeps an id from being added twice when the same id is reached again or
                // the walk is repeated.
                if (!chapterIds.contains(nodeId)) {
                    chapterIds.add(nodeId);
                }
                classBookChapter.setChapterId(nodeId);
                // a checked node selects all of its descendants as well
                if (node.getChildren() != null) {
                    collectChildIds(node.getChildren());
                }
            } else if (node.getChildren() != null) {
                collectSelectedIds(node.getChildren());
            }
        }
    }

    /**
     * Adds the id of every descendant without looking at isChecked and recurses to any depth; the
     * bean's name and id are not changed here.
     */
    private void collectChildIds(List<TreeNode> children) {
        for (TreeNode node : children) {
            String nodeId = null;
            TreeNodeData nodeData = node.getData();

            if (nodeData instanceof ModuleNodeBean) {
                nodeId = ((ModuleNodeBean) nodeData).getId();
            } else if (nodeData instanceof UnitNodeBean) {
                nodeId = ((UnitNodeBean) nodeData).getId();

            } else if (nodeData instanceof SectionNodeBean) {
                nodeId = ((SectionNodeBean) nodeData).getId();
            }

            if (!chapterIds.contains(nodeId)) {
                chapterIds.add(nodeId);
            }

            if (node.getChildren() != null) {
                collectChildIds(node.getChildren());
            }
        }
    }


    /**
     * Arguments go into a Bundle so the system can re-create the fragment with them; onCreate
     * reads them back under the same keys.
     */
    public static FaqCenterBookChapterFragment newInstance(RoleMaterialBean.ClassBookChapter classBookChapter, String course) {
        FaqCenterBookChapterFragment fragment = new FaqCenterBookChapterFragment();
        Bundle args = new Bundle();
        args.putSerializable("class_book_chapter", classBookChapter);
        args.putString("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears the textbook id and name before notifying, so the bean no longer names a textbook;
     * onCloseClick does the same but calls onChapterClose.
     */
    public void onCancelClick(View view) {
        if (classBookChapter != null) {
            classBookChapter.setTextbook_id("");
            classBookChapter.setTextbook_name("");
        }
        if (listener != null) {
            listener.onChapterCancel();
        }
    }

    public void onCloseClick(View view) {
        if (classBookChapter != null) {
            classBookChapter.setTextbook_id("");
            classBookChapter.setTextbook_name("");
        }
        if (listener != null) {
            listener.onChapterClose();
        }
    }

    /**
     * Puts the filter fragment into filter_container and adds it to the back stack, so back
     * removes it again. fragmentManager is only set in onCreateView, so the view must exist first.
     */
    public void openFilter(View view) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        filterFragment = FaqClassSettingBookChapterFilterFragment.newInstance(classBookChapter, course);
        fragmentTransaction.replace(R.id.filter_container, filterFragment, FaqClassSettingBookChapterFilterFragment.class.getName());
        fragmentTransaction.addToBackStack(FaqClassSettingBookChapterFilterFragment.class.getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(@NonNull @NotNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnChapterFragmentListener) {
            listener = (OnChapterFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChapterFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing bean leaves classBookChapter null; bindBookChapter creates one later if it
            // is called.
            classBookChapter = (RoleMaterialBean.ClassBookChapter) getArguments().getSerializable("class_book_chapter");
            ALog.i("TAG123", "onCreate: " + (classBookChapter != null ? classBookChapter.getTextbook_id() : null));
            course = getArguments().getString("course");
            if (classBookChapter != null && !TextUtils.isEmpty(classBookChapter.getChapterId())) {
                classBookChapter.getChapterId();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_center_book_chapter, container, false);
        bindViews(view);
        // The activity's manager is used rather than the child manager, so filter_container is
        // looked up among the activity's views.
        fragmentManager = getActivity().getSupportFragmentManager();
        // The fetch only starts for a non-empty textbook id; otherwise the tree stays empty.
        if (classBookChapter != null && !TextUtils.isEmpty(classBookChapter.getTextbook_id())) {
            bindBookChapter(classBookChapter.getTextbook_id(), null, classBookChapter.getTextbook_name(), classBookChapter.getCourse(), classBookChapter.getEdu_period(), classBookChapter.getTitle());
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to the handlers wired in bindViews; any other id is ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                onCloseClick(view);
                break;
            case R.id.tv_cancel:
                ALog.i("TAG456", "onChapterCancel: 点击了1-取消");
                onCancelClick(view);
                break;
            case R.id.tv_more_textbook:
                openFilter(view);
                break;
            case R.id.tv_sure:
                ALog.i("TAG456", "onChapterCancel: 点击了1-确定");
                submitSelection(view);
                break;
        }
    }


    /**
     * Host callbacks: confirm carries the bean with chapterIds set, while cancel and close are
     * called after the bean's textbook id and name are cleared.
     */
    public interface OnChapterFragmentListener {

        void onChapterConfirm(RoleMaterialBean.ClassBookChapter classBookChapter);

        void onChapterCancel();

        void onChapterClose();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFilterConfirmed(RoleMaterialBean.ClassBookChapter classBookChapter) {
    }

    /**
     * Public entry for setting a textbook: creates the bean if absent, overwrites its textbook
     * fields and fetches the chapters. onCreateView passes null for containerId.
     */
    public void bindBookChapter(String textbookId, String containerId, String textbookName, String course, String eduPeriod, String title) {
        if (classBookChapter == null) {
            classBookChapter = new RoleMaterialBean.ClassBookChapter();
        }
        classBookChapter.setContainerId(containerId);
        classBookChapter.setTextbook_id(textbookId);
        classBookChapter.setTextbook_name(textbookName);
        classBookChapter.setTitle(title);
        classBookChapter.setEdu_period(eduPeriod);
        classBookChapter.setCourse(course);
        // A null id skips the request, but an empty string would still send one; onCreateView only
        // calls this for a non-empty id.
        if (classBookChapter.getTextbook_id() != null) {
            fetchChapters();
        }
    }
}
