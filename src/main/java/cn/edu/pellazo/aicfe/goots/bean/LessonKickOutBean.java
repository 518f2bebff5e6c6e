/*
 * Serializable holder of a single int flag. An instance whose setter was never called reports 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * @直播踢人
 */

public class LessonKickOutBean implements Serializable {

    private int if_kickout;//是否被踢出教室

    public int getIf_kickout() {
        return if_kickout;
    }

    public void setIf_kickout(int if_kickout) {
        this.if_kickout = if_kickout;
    }
}
