/*
 * One message: numeric id, sender id, receiving teacher info, text and time. time is kept as a raw
 * string and is not parsed.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/**
 * 辅导留言
 */
public class MessageInfo implements Serializable {
    private int id;
    private String from_id;
    private GuideTeacherInfo accept_user;
    private String message;
    private String time;

    public GuideTeacherInfo getAccept_user() {
        return accept_user;
    }

    public String getFrom_id() {
        return from_id;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }
}
