/*
 * Extends BaseResult with a single int marker, nologin, which its field initializer sets before
 * any setter runs.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 未登录结果实体类
 */

public class NoLoginResult extends BaseResult {
    /**
     * 未登录标志，默认值为1
     */
    private int nologin = 1;

    public int getNologin() {
        return nologin;
    }

    public void setNologin(int nologin) {
        this.nologin = nologin;
    }
}
