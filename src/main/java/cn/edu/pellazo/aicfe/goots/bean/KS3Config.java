/*
 * Carries a response code, an error message, a time string, and an access key id with its secret
 * key. Each field is bound by @SerializedName to a snake_case key so the Java fields can stay
 * camelCase. Values are stored and returned unchanged, with code 0 and the strings null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KS3Config implements Serializable {

    /**
     * code and time carry annotations that repeat their own field names, so renaming either field
     * still keeps the JSON key the same.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("error_msg")
    private String errorMsg;

    @SerializedName("time")
    private String time;

    @SerializedName("access_key_id")
    private String accessKeyId;

    @SerializedName("secret_access_key")
    private String secretAccessKey;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getTime() {
        return time;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
