/*
 * Callbacks for a live player's lifecycle: preparing, prepared, first frames, buffering, decoder,
 * HTTP info and errors. LivePlayer invokes only onPreparing, onPrepared, onError and the two
 * first-rendered callbacks.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.player;

import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerError;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerInfo;

/**
 * 播放器状态回调（主线程）
 */
public interface LivePlayerObserver {
    void onPreparing();

    void onPrepared(PlayerInfo playerInfo);

    void onError(int code, int extra);

    void onFirstVideoRendered();

    void onFirstAudioRendered();

    void onBufferingStart();

    void onBufferingEnd();

    void onBuffering(int percent);

    void onDecoderOpen(int decoderType);

    void onStateError(PlayerError error);

    void onHttpResponseInfo(int code, String headers);
}
