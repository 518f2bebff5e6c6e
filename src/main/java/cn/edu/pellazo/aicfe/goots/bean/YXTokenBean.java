/*
 * Base result carrying one token string, null when absent.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 刷新云信 token 的结果
 */
public class YXTokenBean extends BaseResult {
    private String yx_token;

    public String getYx_token() {
        return yx_token;
    }
}
