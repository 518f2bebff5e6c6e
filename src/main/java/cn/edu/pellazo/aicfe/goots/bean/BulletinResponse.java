/*
 * Holds one Bulletin with a numeric code and error message. It does not extend BaseResult, so
 * reading its code never touches the stored server-time offset.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 系统通知Response
 */
public class BulletinResponse {
    private Bulletin bulletin;
    private int code;
    private String error_msg;

    public BulletinResponse() {
    }

    public Bulletin getBulletin() {
        return bulletin;
    }

    public int getCode() {
        return code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setBulletin(Bulletin bulletin) {
        this.bulletin = bulletin;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
