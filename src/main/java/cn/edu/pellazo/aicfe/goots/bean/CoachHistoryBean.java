/*
 * Extends BaseResult with a list of CoachHistoryInfo records, so reading its code also updates the
 * stored server-time offset.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 辅导历史返回数据
 */

public class CoachHistoryBean extends BaseResult {
    private List<CoachHistoryInfo> conference;

    public List<CoachHistoryInfo> getConference() {
        return conference;
    }

    public void setConference(List<CoachHistoryInfo> conference) {
        this.conference = conference;
    }
}
