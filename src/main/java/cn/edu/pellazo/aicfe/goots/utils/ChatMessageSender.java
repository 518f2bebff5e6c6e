/*
 * Sends coaching and classroom commands over NetEase IM as plain text messages whose body is a
 * CoachMessage serialized to JSON, either peer-to-peer or to a team session. Both paths go through
 * dispatch(), which logs the content to file and hands the message to MsgService with the caller's
 * callback.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.bean.CoachMessage;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 以云信文本消息(内容为CoachMessage的json)发送辅导/课堂指令
 */
public class ChatMessageSender {

    /**
     * 点对点发送给老师
     */
    public static void send(String peerId, CoachMessage message, RequestCallback<Void> callback) {
        dispatch(MessageBuilder.createTextMessage(peerId, SessionTypeEnum.P2P, GsonUtils.toJson(message)), callback);
    }

    /**
     * 发送到课堂群
     */
    public static void sendMessage(String teamId, int type, String content, RequestCallback<Void> callback) {
        // Sender fields come from AppPreferences; the userid field carries the team id here, and
        // role and im_type are fixed values for student group messages.
        CoachMessage message = new CoachMessage();
        message.setMessage(content);
        message.setType(type);
        message.setFromid(AppPreferences.getInstance().getUserId());
        message.setUserid(teamId);
        message.setName(AppPreferences.getInstance().getRealName());
        message.setRole("STUDENT");
        message.setIm_type("2");
        dispatch(MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, GsonUtils.toJson(message)), callback);
    }

    private static void dispatch(IMMessage msg, RequestCallback<Void> callback) {
        LogUtils.errorToFile("ChatMessageSender send: " + msg.getContent());
        // The callback is attached to the returned call object, so the result arrives
        // asynchronously.
        NIMClient.getService(MsgService.class).sendMessage(msg, true).setCallback(callback);
    }
}
