/*
 * Module-level tree data carrying a name, id and level. Tree rows show only the name, through
 * TreeNodeData.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * 教材模块节点
 */
public class ModuleNodeBean implements TreeNodeData {
    private String name;
    private String id;
    private String level;

    public ModuleNodeBean(String name, String id, String level) {
        this.name = name;
        this.id = id;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
