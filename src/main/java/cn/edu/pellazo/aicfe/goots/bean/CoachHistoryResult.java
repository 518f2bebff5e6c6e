/*
 * Extends BaseResult with a single CoachHistoryInfo, so reading its code also updates the stored
 * server-time offset.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 辅导记录
 */

public class CoachHistoryResult extends BaseResult {

    private CoachHistoryInfo conference;

    public CoachHistoryInfo getConference() {
        return conference;
    }

    public void setConference(CoachHistoryInfo conference) {
        this.conference = conference;
    }
}
