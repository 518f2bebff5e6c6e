/*
 * Serializable holder of one int flag. It stays 0 until setIs_scored is called.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * @/课程后评价
 */

public class LessonScoreBean implements Serializable {

    private int is_scored;//是否评过分

    public int getIs_scored() {
        return is_scored;
    }

    public void setIs_scored(int is_scored) {
        this.is_scored = is_scored;
    }

}
