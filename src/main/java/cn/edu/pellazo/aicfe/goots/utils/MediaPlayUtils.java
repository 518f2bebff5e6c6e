/*
 * Wraps one Android MediaPlayer in a small state machine kept in the int status: 0 when idle or
 * after a successful stop, 1 once playback is requested or resumed, 2 when paused, -1 after a
 * failed pause or stop. playWithEarpiece goes through startPlay, which records the path and calls
 * playInternal to reset the player and prepare the file asynchronously; playback actually begins
 * in the prepared callback. On completion the player is stopped and released, so the next start
 * builds a new one and reattaches its callbacks. Callers learn of events through the three
 * single-method listener interfaces.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

public class MediaPlayUtils {
    private String currentPath = "";
    private int status = 0;
    private MediaPlayer player = new MediaPlayer();
    private CompletionListener completionListener;
    private ErrorListener errorListener;
    private PreparedListener preparedListener;
    /**
     * Shared instance created lazily by getInstance; the constructor is public, so other
     * independent instances can also be made.
     */
    private static MediaPlayUtils instance;

    public MediaPlayUtils() {
        LogUtils.errorToFile("MediaPlayUtils status = " + status);
        setCompletionAndPreparedListeners();
        attachErrorListener();
    }

    public static synchronized MediaPlayUtils getInstance() {
        if (instance == null) {
            instance = new MediaPlayUtils();
        }
        return instance;
    }

    /**
     * Runs inside startPlay's try blocks: any failure is logged and rethrown as RuntimeException
     * so startPlay can retry. An empty path returns quietly, and startPlay still marks the status
     * as playing.
     */
    private void playInternal(boolean isEarpiece, int seek) {
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        int streamType = AudioManager.STREAM_MUSIC;
        if (isEarpiece) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        }
        // stop() releases the player and sets it to null, so a new one is built here with both
        // callback setups repeated.
        if (player == null) {
            player = new MediaPlayer();
            setCompletionAndPreparedListeners();
            attachErrorListener();
        }
        try {
            player.reset();
            player.setAudioStreamType(streamType);
            player.setDataSource(currentPath);
            player.prepareAsync();
            if (seek > 0) {
                player.seekTo(seek);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.verboseTagged("MediaPlayUtils", "[MediaPlayUtils - play ] playImp : fail, exception = " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * @param filePath 播放的文件路径
     * @param isEarpiece 是否使用听筒
     * @param seek 开始播放的时间
     * @return 是否开始播放
     */
    private boolean startPlay(String filePath, boolean isEarpiece, int seek) {
        LogUtils.errorToFile("[MediaPlayUtils - play ] startPlay status:" + status);

        // Only idle (0) or error (-1) may start a new file; while playing or paused this returns
        // false and leaves the player alone.
        if (status != 0 && status != -1) {
            LogUtils.errorToFile("[MediaPlayUtils - play ] startPlay error status:" + status);
            return false;
        }

        currentPath = filePath;

        boolean v = false;              // 重试失败时的返回值
        try {
            playInternal(isEarpiece, seek);
            // Status becomes 1 as soon as preparation is requested, before onPrepared has started
            // the audio.
            status = 1;
            LogUtils.errorToFile("[MediaPlayUtils - play ] startPlay play(isEarpiece, seek) status:" + status);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The retry always uses the earpiece stream, so if the first attempt already used
                // it, the same setup is tried again.
                playInternal(true, seek);
                status = 1;
                LogUtils.errorToFile("[MediaPlayUtils - play ] startPlay play(true, seek) status:" + status);
            } catch (Exception e1) {
                e1.printStackTrace();
                LogUtils.errorToFile("[MediaPlayUtils - play ] startPlay File[" + currentPath + "] failed");
                return v;
            }
        }
        return true;
    }

    /**
     * 设置播放完成和准备完成的回调
     */
    private void setCompletionAndPreparedListeners() {

        // stop() releases the player, nulls the field and resets status to 0 before the listener
        // is told, so a listener can start the next file at once.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.errorToFile(
                        "[MediaPlayUtils - setOnCompletionListener] Play file[" + currentPath + "] com");

                stop();
                if (completionListener != null) {
                    completionListener.onCompletion2();
                }
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting here is what actually begins playback after prepareAsync.
                player.start();
                if (preparedListener != null) {
                    preparedListener.onPrepared2();
                }
            }
        });
    }

    private void attachErrorListener() {
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorListener != null) {
                    errorListener.onError2();
                }
                // Returning false lets MediaPlayer go on to call the completion callback, so an
                // error also ends in stop() and onCompletion2.
                return false;
            }
        });
    }

    /**
     * After a stop the player is null, so position and duration read 0.
     */
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public boolean isPaused() {
        if (status == 2) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        if (status == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return 是否暂停成功
     */
    public boolean pause() {

        if (status != 1) { // STATUS_PLAYING
            LogUtils.errorToFile("[MediaPlayUtils - pause]pause not STATUS_PLAYING error status:" + status);
            return false;
        }
        Boolean bRes = false;
        try {
            player.pause();
            status = 2;
            bRes = true;
            LogUtils.errorToFile("MediaPlayUtils pause status:" + status);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.errorToFile("[MediaPlayUtils - pause] pause File[" + currentPath + "] ErrMsg[" + e.getStackTrace() + "]");
            // Marking the error state allows both stop() and a new startPlay to proceed
            // afterwards.
            status = -1; //STATUS_ERROR
        }
        return bRes;
    }

    /**
     * 播放音频文件
     * 从暂停中恢复播放
     * @param filePath 播放的文件路径
     */
    public void resume(String filePath) {
            // The status is not checked, so start is called on whatever player exists; only a
            // released (null) player leads to a fresh start from filePath at position 0, whose
            // result is ignored.
            if (player != null) {
                player.start();
                status = 1;
                LogUtils.errorToFile("MediaPlayUtils play status:" + status);
            } else {
                currentPath = filePath;
                startPlay(filePath, false, 0);
            }
    }

    public boolean playWithEarpiece(String filePath, boolean useEarpiece) {
        boolean res = false;

            // Always starts from the beginning; startPlay's seek is never used from here.
            res = startPlay(filePath,useEarpiece, 0);

        return res;
    }

    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * 停止播放并释放播放器
     * @return 停止是否成功
     */
    public boolean stop() {
        LogUtils.errorToFile("[MediaPlayUtils - stop] status=" + status);
        Boolean bRes = false;
        // Idle (0) is rejected, so a call after completion has already stopped playback returns
        // false.
        if (status != 1 && status != 2 && status != -1) {
            LogUtils.errorToFile("[MediaPlayUtils - stop] stop not STATUS_PLAYING or STATUS_PAUSE error status:" + status);
            return bRes;
        }

        try {
            if (player != null) {
                player.stop();
                player.release();
                // Nulling the field is what makes playInternal build a new player next time.
                player = null;
            }
            status = 0;
            bRes = true;
            LogUtils.errorToFile("[MediaPlayUtils - stop] success");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            LogUtils.errorToFile("[MediaPlayUtils - stop]stop File[" + currentPath + "] ErrMsg[" + e.getStackTrace() + "]");
            // If stop or release throws, the field stays non-null and the error state lets a later
            // stop or start try again.
            status = -1;
        }

        return bRes;
    }

    public interface CompletionListener {
        void onCompletion2();
    }

    public interface PreparedListener {
        void onPrepared2();
    }

    public interface ErrorListener {
        void onError2();
    }
}
