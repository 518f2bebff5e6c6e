/*
 * Base for result objects that carry a numeric code, an error message and a time string. Reading
 * the code also pushes the time string into the app's stored server-time offset.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;

import java.io.Serializable;

/**
 * 父类
 */
public class BaseResult implements Serializable {
    private int code;
    private String error_msg;
    private String time;

    /**
     * On every call with a non-empty time, parses it with DateTimeUtils.parseTime and hands it to
     * AppPreferences before returning code. A null or empty time skips that write.
     */
    public int getCode() {
        if (!TextUtils.isEmpty(time)) {
            AppPreferences.getInstance().setServerTimeOffset(DateTimeUtils.parseTime(time));
        }
        return code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public String getTime() {
        return time;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
