/*
 * Extends BaseResult with one LiveChatInfo, returned by getChat exactly as set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

/**
 * @互动课提交一条聊天信息
 */

public class LiveChatResult extends BaseResult {

    private LiveChatInfo chat;

    public LiveChatInfo getChat() {
        return chat;
    }

    public void setChat(LiveChatInfo chat) {
        this.chat = chat;
    }
}
