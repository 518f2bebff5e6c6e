/*
 * Per-player options. The defaults turn autoplay on and use low-latency buffering.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.model;

/**
 * 单个播放器的配置
 */
public class PlayerConfig {
    public boolean autoPlay = true;
    public boolean playInForeground = true;
    public VideoBufferStrategy bufferStrategy = VideoBufferStrategy.LOW_LATENCY;
}
