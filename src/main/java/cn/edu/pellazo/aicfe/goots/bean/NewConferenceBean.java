/*
 * Wraps one NewConferenceInfo under the conference field on top of BaseResult; it is null until
 * set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 视频聊天的教师信息对象类
 */

public class NewConferenceBean extends BaseResult {

    private NewConferenceInfo conference;

    public NewConferenceInfo getConference() {
        return conference;
    }

    public void setConference(NewConferenceInfo conference) {
        this.conference = conference;
    }

}
