/*
 * Tree row provider that shows an expand arrow and draws the name in bold.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * 最上层的模块节点
 */
public class ModuleNodeProvider extends TreeNodeProvider {
    public ModuleNodeProvider() {
        super(true, true);
    }
}
