/*
 * Buffer strategies, each paired with the integer that LivePlayer passes to
 * NELivePlayer.setBufferStrategy.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.model;

/**
 * 缓冲策略，value 为 NELivePlayer.setBufferStrategy 的取值
 */
public enum VideoBufferStrategy {
    LOW_LATENCY(1);

    public final int value;

    VideoBufferStrategy(int value) {
        this.value = value;
    }
}
