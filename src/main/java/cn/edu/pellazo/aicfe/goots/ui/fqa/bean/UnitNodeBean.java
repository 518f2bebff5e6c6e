/*
 * Unit-level tree data carrying a name, id and level. Tree rows show only the name, through
 * TreeNodeData.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * 教材单元节点
 */
public class UnitNodeBean implements TreeNodeData {
    private String name;
    private String id;
    private String level;

    public UnitNodeBean(String name, String id, String level) {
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
