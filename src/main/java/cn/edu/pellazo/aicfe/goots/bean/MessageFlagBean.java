/*
 * Adds two ints to BaseResult, an unread message count and a flag for whether unread messages
 * exist; both read 0 until set, and nothing here keeps one in step with the other.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * 未读消息标识实体类
 *
 */

public class MessageFlagBean extends BaseResult {
    /**
     * 未读消息数量
     */
    private int message_count;
    /**
     * 状态，标识是否有未读消息
     */
    private int message_flag;

    public int getMessage_count() {
        return message_count;
    }

    public int getMessage_flag() {
        return message_flag;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public void setMessage_flag(int message_flag) {
        this.message_flag = message_flag;
    }
}
