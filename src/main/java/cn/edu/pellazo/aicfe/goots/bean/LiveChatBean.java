/*
 * Extends BaseResult with a list of LiveChatInfo messages, kept by reference in whatever order it
 * was set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.util.List;

/**
 * @互动课聊天信息
 */

public class LiveChatBean extends BaseResult {

    private List<LiveChatInfo> chat_list;


    public List<LiveChatInfo> getChat_list() {
        return chat_list;
    }

    public void setChat_list(List<LiveChatInfo> chat_list) {
        this.chat_list = chat_list;
    }
}
