/*
 * Global player setup with an optional listener that LivePlayerFactory.init notifies about decoder
 * support.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 播放器全局初始化参数
 */
public class PlayerSetup {
    public NELivePlayer.OnSupportDecodeListener supportDecodeListener;
}
