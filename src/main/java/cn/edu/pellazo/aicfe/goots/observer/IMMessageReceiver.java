package cn.edu.pellazo.aicfe.goots.observer;

import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 全局云信消息接收(MyApplication中注册)：把收到的每条消息通过EventBus交给订阅了IMMessage的界面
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
            EventBus.getDefault().post(message);
        }
    }
}
