/*
 * One bookable time slot read from JSON, with SerializedName mapping snake_case keys to camelCase
 * fields. Date, start time and end time are kept as strings and are not parsed here. weekDay is an
 * int and is 0 when absent. status and attachments have no annotation, so their field names are
 * used as written.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.AttachUploadInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 预约时间段
 */
public class AppointmentBean implements Serializable {
    @SerializedName("teacher_id")
    private String teacherId;
    @SerializedName("subscribe_date")
    private String subscribeDate;
    @SerializedName("week_day")
    private int weekDay;
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    @SerializedName("subscribe_reason")
    private String subscribeReason;
    private String status;
    private List<AttachUploadInfo> attachments;

    public List<AttachUploadInfo> getAttachments() {
        return attachments;
    }

    public String getStatus() {
        return status;
    }

    public String getSubscribeReason() {
        return subscribeReason;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSubscribeDate() {
        return subscribeDate;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public int getWeekDay() {
        return weekDay;
    }
}
