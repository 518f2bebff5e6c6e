/*
 * App-wide observer for incoming IM messages, used as one shared instance. Every message is logged
 * to file. Each one-to-one message adds one to the stored unread count and turns on the tips flag,
 * while other session types are only logged.
 */
package cn.edu.pellazo.aicfe.goots.observer;

import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 全局云信消息接收(MyApplication中注册)：老师发来的一对一消息记为未读，一对一页的消息红点显示
 */
public class IMMessageReceiver implements Observer<List<IMMessage>> {

    private static final IMMessageReceiver instance = new IMMessageReceiver();

    public static IMMessageReceiver getInstance() {
        return instance;
    }

    @Override
    public void onEvent(List<IMMessage> messages) {
        if (messages == null) {
            return;
        }
        for (IMMessage message : messages) {
            LogUtils.errorToFile("IMMessageReceiver from " + message.getSessionId() + ": " + message.getContent());
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                // Reads and then writes once per message, so a batch of three P2P messages raises
                // the count by three.
                AppPreferences.getInstance().setMessageCount(AppPreferences.getInstance().getMessageCount() + 1);
                AppPreferences.getInstance().setHasTips(true);
            }
        }
    }
}
