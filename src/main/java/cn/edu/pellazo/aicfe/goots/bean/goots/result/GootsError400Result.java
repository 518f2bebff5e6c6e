/*
 * Holds an error response body that Gson fills by matching each field's @SerializedName key, such
 * as request_id, to the JSON. Besides plain getters and setters, getErrorMessage maps a small set
 * of known error codes to fixed Chinese messages for display.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GootsError400Result implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("detail")
    private String detail;
    /**
     * These fields are typed Object, so Gson accepts any JSON type for them, producing e.g. a
     * String, a Double for numbers, or a map for nested objects.
     */
    @SerializedName("request_id")
    private Object requestId;
    @SerializedName("host_id")
    private Object hostId;
    @SerializedName("server_time")
    private Object serverTime;
    @SerializedName("localized_message")
    private String localizedMessage;
    @SerializedName("cause")
    private Object cause;

    public Object getCause() {
        return cause;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Returns a fixed message for each recognised code, e.g. "FEP/MASTER_SUBSCRIBED" yields the
     * text saying the teacher's slot is already booked; null and unrecognised codes both give an
     * empty string.
     */
    public String getErrorMessage(){
        // Needed because a switch on a null String throws NullPointerException.
        if (code == null) {
            return "";
        }
        switch (code){
            case "FEP/CANNOT_SUBSCRIBE":
                return "老师取消了该时间段的预约设置（空闲->未设置）";
            case "FEP/SUBSCRIBE_ONLY_ONE_TEACHER":
                return "同一时间不能预约两个教师";
            case "FEP/SAME_SCHOOL_CANNOT_SUBSCRIBE":
                return "同校不可预约";
            case "FEP/MASTER_SUBSCRIBED":
                return "老师该时间段已被预约";
            case "FEP/SUBSCRIBE_ONLY_ONE_PERDAY":
                return "每个学生每天只可以预约同一个老师一次（30分钟）";
            case "FEP/SUBSCRIBE_RANGE_RESTRICTED":
                return "用户范围受预约限制";
            case "FEP/SUBSCRIBE_BEFORE_HALF_HOUR":
                return "学生需在开课前一小时以上的时间预约教师";
            default:
                return "";
        }
    }

    public Object getHostId() {
        return hostId;
    }

    /**
     * Returned as received, independent of the code-based text from getErrorMessage.
     */
    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public String getMessage() {
        return message;
    }

    public Object getRequestId() {
        return requestId;
    }

    public Object getServerTime() {
        return serverTime;
    }

    /**
     * Setters store values unchecked; a code set here changes what getErrorMessage returns.
     */
    public void setCause(Object cause) {
        this.cause = cause;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setHostId(Object hostId) {
        this.hostId = hostId;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(Object requestId) {
        this.requestId = requestId;
    }

    public void setServerTime(Object serverTime) {
        this.serverTime = serverTime;
    }
}
