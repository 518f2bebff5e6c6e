/*
 * Base result plus a duration stored as a long, 0 when absent.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 验证预约结果
 */
public class VerifyResult extends BaseResult {
    private long duration;

    public long getDuration() {
        return duration;
    }
}
