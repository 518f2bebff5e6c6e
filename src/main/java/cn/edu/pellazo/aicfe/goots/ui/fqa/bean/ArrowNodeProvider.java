/*
 * Tree row provider that shows an expand arrow and uses normal-weight text.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * 可展开的单元节点
 */
public class ArrowNodeProvider extends TreeNodeProvider {
    public ArrowNodeProvider() {
        super(true, false);
    }
}
