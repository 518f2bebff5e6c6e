/*
 * Base result plus the replay actions, kept in the order they were read.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 辅导回放数据
 */
public class ReplayBean extends BaseResult {
    private List<ReplayAction> replay;

    public List<ReplayAction> getReplay() {
        return replay;
    }
}
