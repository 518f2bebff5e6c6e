package cn.edu.pellazo.aicfe.goots.liveplayer;

/**
 * 播放器监听器
 */
public interface PlayerListener {
    /**
     * 播放器状态发生变化
     *
     * @param state 播放器状态
     */
    void onStatusChanged(int state, int position);

    /**
     * 触发消息
     *
     * @param message 消息
     */
    void onMessage(String message);

    /**
     * 播放器挂断
     */
    void onHangup();
}
