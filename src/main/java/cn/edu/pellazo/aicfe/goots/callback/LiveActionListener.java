/*
 * Callbacks a live-class screen raises for mic, pen, palette, drawing, interaction and chat
 * actions, plus hanging up and closing the screen.
 */
package cn.edu.pellazo.aicfe.goots.callback;

/**
 * 直播课堂界面(LiveUi)的操作回调，由LiveManager实现
 */
public interface LiveActionListener {
    void finishUi();

    void hangupLive();

    void onDrawFinished(String url);

    void onMicClick();

    void onPaletteResized();

    void onPenClick();

    void sendInteraction(String type);

    void sendMessage(String text);
}
