/*
 * Process-wide singleton holding at most one MediaPlayer; stop() stops and releases it, then
 * clears the field so a second call does nothing.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.media.MediaPlayer;

/**
 * 通话提示音播放
 */
public class AVChatSoundPlayer {

    private static final AVChatSoundPlayer instance = new AVChatSoundPlayer();
    private MediaPlayer player;

    public static AVChatSoundPlayer getInstance() {
        return instance;
    }

    public synchronized void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
