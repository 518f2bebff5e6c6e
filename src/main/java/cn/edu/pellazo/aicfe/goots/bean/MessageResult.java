/*
 * Wraps a MessageEntity page under unread_message on top of BaseResult; getUnread_message returns
 * null until that field is set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

/** 社区-未读评论消息实体类 */
public class MessageResult extends BaseResult implements Serializable {
    private MessageEntity unread_message;

    public MessageEntity getUnread_message() {
        return unread_message;
    }

    public void setUnread_message(MessageEntity unread_message) {
        this.unread_message = unread_message;
    }
}
