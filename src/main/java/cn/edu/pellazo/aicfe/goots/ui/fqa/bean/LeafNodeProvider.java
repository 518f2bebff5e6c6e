/*
 * Tree row provider with no expand arrow and normal-weight text.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * 末级的章节节点
 */
public class LeafNodeProvider extends TreeNodeProvider {
    public LeafNodeProvider() {
        super(false, false);
    }
}
