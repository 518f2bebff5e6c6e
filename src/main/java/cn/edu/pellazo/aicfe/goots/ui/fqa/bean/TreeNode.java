/*
 * Generic tree node that holds a data value, its child nodes, a parent link and flags for checked
 * and expanded. The parent link is set only through addChild. The level is derived from that link
 * rather than stored.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点：数据、子节点、勾选与展开状态
 */
public class TreeNode<T extends TreeNodeData> {
    private final T data;
    /**
     * Null for a root; addChild sets it, and getLevel relies on it.
     */
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean checked;
    private boolean expanded;

    public TreeNode(T data) {
        this.data = data;
    }

    /**
     * Re-parents the child without removing it from any earlier parent's list.
     */
    public void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public T getData() {
        return data;
    }

    /**
     * 所在层级，根节点为 0
     */
    public int getLevel() {
        // Walks up the parent chain, so a grandchild of a root reports 2. Each call costs one step
        // per ancestor.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 勾选一个节点即同时勾选其全部下级
     */
    public void setChecked(boolean checked) {
        // The new value cascades downward only; parents are not updated when their children
        // change.
        this.checked = checked;
        for (TreeNode child : children) {
            child.setChecked(checked);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
