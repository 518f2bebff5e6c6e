/*
 * Flattens a forest of TreeNodes into a RecyclerView list. A node appears only if every one of its
 * ancestors is expanded. Each row's view type is the node's level, which selects the provider that
 * creates and binds the row. Arrow taps toggle expansion and rebuild the flat list. Row taps
 * toggle the checked state down the subtree. After each change a subclass callback runs. Node
 * state lives in the TreeNodes, so callers that change it directly must call refresh.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.tree;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNode;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 树状列表：第n层节点用第n个提供者显示；点箭头展开/收起，点条目勾选（连同下级）
 */
public abstract class TreeAdapter extends RecyclerView.Adapter<TreeNodeProvider.ViewHolder> {
    /**
     * Top-level nodes; the flat list is always rebuilt from these.
     */
    private final List<TreeNode> roots;
    /**
     * Indexed by level, and must not be empty, because view types are clamped to its last index.
     */
    private final List<? extends TreeNodeProvider> providers;
    /**
     * Pre-order list of the rows currently shown; positions index into it.
     */
    private final List<TreeNode> visibleNodes = new ArrayList<>();

    public TreeAdapter(List<TreeNode> roots, List<? extends TreeNodeProvider> providers) {
        this.roots = roots;
        this.providers = providers;
        // Builds the initial rows from whatever expansion state the nodes already have.
        collectVisible(roots);
    }

    /**
     * 展开或收起节点后回调
     */
    public abstract void onNodeClick(TreeNodeProvider.ViewHolder holder, View view, boolean expanded, TreeNode node);

    /**
     * 绑定条目时回调箭头视图与展开状态
     */
    public abstract void onBindArrow(TreeNodeProvider.ViewHolder holder, View arrow, boolean expanded, TreeNode node);

    /**
     * 勾选状态改变后回调
     */
    public abstract void onNodeChanged(TreeNodeProvider.ViewHolder holder, View view, boolean checked, TreeNode node);

    /**
     * Depth-first pre-order walk. A node is added before its children, and children are added only
     * when the node is expanded.
     */
    private void collectVisible(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            visibleNodes.add(node);
            if (node.isExpanded()) {
                collectVisible(node.getChildren());
            }
        }
    }

    /**
     * Marks every node that has children as expanded, recursing through all depths. Leaves keep
     * their flag.
     */
    private void expand(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (!node.getChildren().isEmpty()) {
                node.setExpanded(true);
                expand(node.getChildren());
            }
        }
    }

    /**
     * Same as refresh.
     */
    public void render() {
        refresh();
    }

    /**
     * Rebuilds the visible rows and rebinds all of them, because expanding or collapsing can shift
     * many positions at once.
     */
    public void refresh() {
        visibleNodes.clear();
        collectVisible(roots);
        notifyDataSetChanged();
    }

    /**
     * Expands the whole forest and then shows it in one pass.
     */
    public void expandAll() {
        expand(roots);
        refresh();
    }

    @Override
    public int getItemViewType(int position) {
        // Levels deeper than the provider list reuse the last provider. For example, with 3
        // providers, a node at level 4 gets type 2.
        return Math.min(visibleNodes.get(position).getLevel(), providers.size() - 1);
    }

    @Override
    public TreeNodeProvider.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return providers.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(TreeNodeProvider.ViewHolder holder, int position) {
        TreeNode node = visibleNodes.get(position);
        // The provider's bind runs first, so onBindArrow can override the arrow state it sets.
        providers.get(getItemViewType(position)).bind(holder, node);
        View arrow = holder.getView(R.id.ivNode);
        onBindArrow(holder, arrow, node.isExpanded(), node);
        arrow.setOnClickListener(v -> {
            // Taps on the arrow of a leaf are ignored.
            if (node.getChildren().isEmpty()) {
                return;
            }
            node.setExpanded(!node.isExpanded());
            // The list is rebuilt before the callback, so the callback sees the new row layout.
            refresh();
            onNodeClick(holder, v, node.isExpanded(), node);
        });
        holder.itemView.setOnClickListener(v -> {
            node.setChecked(!node.isChecked());
            // A full rebind is needed because setChecked also changed every descendant, and those
            // may be shown as other rows.
            notifyDataSetChanged();
            onNodeChanged(holder, v, node.isChecked(), node);
        });
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }
}
