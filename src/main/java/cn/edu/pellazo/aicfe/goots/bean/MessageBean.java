/*
 * Base result plus a list of messages, null when absent.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * 辅导留言列表
 */
public class MessageBean extends BaseResult {
    private List<MessageInfo> messages;

    public List<MessageInfo> getMessages() {
        return messages;
    }
}
