/*
 * The only thing tree rows need from node data is a display name.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * 树节点承载的数据（模块、单元、章节）
 */
public interface TreeNodeData {
    String getName();
}
