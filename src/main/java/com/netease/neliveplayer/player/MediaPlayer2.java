package com.netease.neliveplayer.player;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.core.NEBufferParams;
import com.netease.neliveplayer.core.NEStatisticsInfo;
import com.netease.neliveplayer.sdk.NEMediaDataSource;
import com.netease.neliveplayer.sdk.model.NEAudioTrackInfo;
import com.netease.neliveplayer.sdk.model.NEMediaInfo;
import com.netease.neliveplayer.sdk.model.NEMediaRealTimeInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface MediaPlayer2 {
    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     *
     */
    public interface SeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp the MediaPlayer2 that issued the seek operation
         */
        public void onSeekComplete(MediaPlayer2 mp);
    }

    public interface SeekFilterListener{
        public boolean onSeekFilter(MediaPlayer2 player,int seektime,int seektype);
    }

    public interface TrackInfoListener {
        /**
         * track info update
         *
         * @param mp   the MediaPlayer2 the trackInfo update for
         * @param tracks the track info
         */
        public void onTrackInfo(MediaPlayer2 mp, StateInfo tracks);
    }

    public interface StatisticsListener{
        /**
         * current statistics info
         * @param player
         * @param info
         */
        public void onStatistics(MediaPlayer2 player, NEStatisticsInfo info);
    }

    public interface EventFilterListener{
        public boolean onEventFilter(MediaPlayer2 player, int type, int value);
    }


    public interface MetadataListener{
        /**
         * Called to indicate metadata is update.
         * @param player
         * @param metaDatas
         */
        public void onMetadata(MediaPlayer2 player, List<String> metaDatas);
    }

    /**
     * Interface definition of a callback to be invoked indicating
     * buffering status of a media resource being streamed over the network.
     *
     */
    public interface BufferingListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp      the MediaPlayer2 that is currently buffering data
         * @param percent the percentage of the content that has been
         *                buffered.
         */
        public void onBuffering(MediaPlayer2 mp, int percent);
    }

    public interface StatusListener {
        /**
         * 状态变化的回调函数.
         */
        public void onStatusChanged(MediaPlayer2 player, boolean isOutputStatus, int inputStatus, String outputStatus);

    }

    /**
     * Interface definition of a callback to be invoked indicating that
     * playback of the content has finished.
     *
     */
    public interface CompletionListener {
        /**
         * Called to indicate the completion of playback.
         *
         * @param mp the MediaPlayer2 that finished playback
         */
        public void onCompletion(MediaPlayer2 mp);
    }

    public interface ReleaseListener {
        /**
         * Called after the player has been released
         * @param mp
         */
        public void onRelease(MediaPlayer2 mp);
    }


    public interface VideoSizeListener{
        /**
         * Called to indicate the video size
         *
         * @param mp the MediaPlayer2 associated with this callback
         * @param width the width of the video
         * @param height the height of the video
         * @param sarNum the numerator of the sample aspect ratio of the video pixels
         * @param sarDen the denominator of the sample aspect ratio of the video pixels
         */
        public void onVideoSizeChanged(MediaPlayer2 mp, int width, int height,
                                       int sarNum, int sarDen);
    }

    public interface AudioDataListener {
        void onAudioData(MediaPlayer2 mp, int format, int sampleRate, byte[] data, int size);
    }

    public interface VideoRawDataListener {
        void onVideoRawData(MediaPlayer2 mp, byte[] data, int w, int h, int format, int[] byteLineSizes);
    }

    public void setAudioDataListener(int format, int sampleRate, AudioDataListener listener);

    public void setVideoRawDataListener(int format, VideoRawDataListener listener);

    public interface PreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer2 that is ready for playback
         */
        public void onPrepared(MediaPlayer2 mp);
    }

    /**
     * Interface definition of a callback to be invoked when there
     * has been an error.
     *
     */
    public interface ErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp    the MediaPlayer2 the error pertains to
         * @param what  the type of error that has occurred
         * @param extra extra information about the error
         */
        public void onError(MediaPlayer2 mp, int what, String extra);
    }

    /**
     * Interface definition of a callback to be invoked when
     * the media source is ready for playback.
     */
    public void setOnPreparedListener(PreparedListener listener);

    /**
     * Interface definition of a callback to be invoked when
     * playback of the media content has completed.
     */
    public void setOnCompletionListener(CompletionListener listener);

    public void setOnSeekCompleteListener(SeekCompleteListener listener);

    public void setOnSeekFilterListener(SeekFilterListener listener);

    public void setOnTrackInfoListener(TrackInfoListener listener);

    public void setOnEventFilterListener(EventFilterListener listener);

    public void setOnStatusListener(StatusListener listener);

    /**
     * Interface definition of a callback to be invoked when
     * metadata is received.
     */
    public void setOnMetadataListener(MetadataListener listener);

    public void setOnStatisticsListener(StatisticsListener listener);

    /**
     * Sets the callback to be invoked when the player has been released.
     *
     * @param listener the callback that will be run
     */
    public void setOnReleaseListener(ReleaseListener listener);

    /**
     * Register a callback to be invoked when a buffering status is received.
     *
     * @param listener the callback that will be run.
     */
    public void setOnPlayerCallback(BufferingListener listener);

    /**
     * Register a callback to be invoked when an error occurs.
     */
    public void setOnErrorListener(ErrorListener listener);

    /**
     * Sets the callback to be invoked when the video size is first known or
     * updated
     */
    public void setOnVideoSizeListener(VideoSizeListener listener);

    /**
     * SetNextPlayer
     *
     * @param player
     */
    public void setNextPlayer(MediaPlayer2 player);

    /**
     * Gets the current playback position.
     *
     * @return the current position
     */
    public long getCurrentPosition();

    /**
     * Gets the duration of the file.
     *
     * @return the duration
     */
    public long getDuration();

    /**
     * Gets the buffered position
     * @return
     */
    public long getBufferedPosition();
    /**
     * Gets the TCP download speed
     * @return
     */
    public long getTcpSpeed();

    /**
     * 返回当前音轨信息.
     * @return
     */
    public NEAudioTrackInfo[] getAudioTracks();

    /**
     * 返回当前播放的媒体的信息.
     * 比如视频音频的宽高编码等.
     * @return
     */
    public NEMediaInfo getMediaInfo();

    /**
     * 返回当前实时信息.
     * @return
     */
    public NEMediaRealTimeInfo getRealTimeInfo();

    /**
     * 返回当前的视频旋转角度
     * @return
     */
    public int getVideoRotation();

    /**
     * 返回视频宽度
     * @return
     */
    public int getVideoWidth();

    /**
     * 返回视频高度
     * @return
     */
    public int getVideoHeight();

    /**
     * 返回当前状态信息.
     * @return
     */
    public StateInfo getCurrentStateInfo();

    /**
     * Checks whether the MediaPlayer2 is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public boolean isPlaying();

    public long getCacheSize();

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping whether to loop or not
     */
    public void setLooping(boolean looping);

    /**
     * @param enable 是否静音
     */
    public void setMute(boolean enable);

    /**
     * Starts/Resumes playback.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start() throws IllegalStateException;

    public void setScaleMode(int scaleMode);


    public void setAudioTrack(int index);

    /**
     * 设置播放速度
     *
     * @param speed
     */
    public void setPlaybackSpeed(float speed);

    /**
     * set the player playback rate(视频)
     * @param playbackRate
     */
    public void setPlaybackRate(float playbackRate);

    /**
     * Sets the data source.
     *
     * @param uri    the media data source to play
     */
    public void setDataSource(NEMediaDataSource uri) throws IllegalArgumentException,
            SecurityException, IllegalStateException;

    /**
     * Sets the data source (file-path or http/streaming URL) to use.
     *
     * @param path the path of the file, or the http/rtsp URL of the stream you
     *             want to play
     * @throws IllegalStateException     if it is called in an invalid state
     * @throws IOException               if the file can not be accessed
     * @throws IllegalArgumentException  if the path is empty
     * @throws SecurityException         if the file can not be accessed for security
     *                                   reasons
     */
    public void setDataSourcePath(String path) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException;

    /**
     * Sets the data source (file-path or http/streaming URL) to use.
     *
     * @param surl the path of the file, or the http/rtsp URL of the stream you
     *             want to play
     */
    public void setDataSourceUrl(String surl);

    /**
     * 设置DRM方案信息
     * @param drmServerUrl
     * @param drmToken
     * @param needEncryptUrl
    */
    public void setDrmInfo(String drmServerUrl, String drmToken, boolean needEncryptUrl);

    /**
     * 设置statisticsInterval
     *
     * @param millisecond
     */
    public void setStatisticsInterval(int millisecond);

    /**
     * 设置超时时间
     */
    public void setTimeout(int timeout);


    /**
      * 设置预加载
      * @param enable
     */
    public void setPreload(boolean enable);


    /**
     * 设置重试次数
     * @param count
     */
    public void setRetryCount(int count);

    /**
     * Sets the data source (file-path or http/streaming URL) to use.
     *
     * @param path the path of the file, or the http/rtsp URL of the stream you
     *             want to play
     * @param headers the headers to be sent together with the request
     * @throws IllegalStateException     if it is called in an invalid state
     * @throws IOException               if the file can not be accessed
     * @throws IllegalArgumentException  if the path is empty
     * @throws SecurityException         if the file can not be accessed for security
     *                                   reasons
     */
    public void setDataSourceWithHeaders(String path, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;


    /**
     * Sets the SurfaceHolder to use for displaying the video portion of the
     * media.
     *
     * @param sh the SurfaceHolder to use for video display
     */
    public void setDisplay(SurfaceHolder sh);

    /**
     * Sets the Surface to be used as the sink for the video portion of
     * the media.
     *
     * @param surface The {@link Surface} to be used for the video portion of
     *                the media.
     */
    public void setSurface(Surface surface);

    /**
     * Stops playback.
     */
    public void stop();

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void pause() throws IllegalStateException;

    /**
     * Resets the player.
     */
    public void reset();

    /**
     * Prepares the player for playback.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void prepare() throws IllegalStateException;

    /**
     * Prepares the player for playback, asynchronously.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void prepareAsync() throws IllegalStateException;

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void seekTo(long msec) throws IllegalStateException;

    /**
     * Seeks to specified time finally frame.
     * @param msec msec the offset in milliseconds from the start to set seek target to
     */
    public void setSeekTarget(long msec);

    /**
     * 设置开播拉流位置.
     * @param msec the offset in milliseconds from the start
     */
    public void setStartPosition(int msec);

    /**
     * 设置循环播放的位置.
     * @param start 起点
     * @param end 终点
     */
    public void setLoopRange(long start, long end);

    /**
     * 设置最大预加载数据量的大小.
     *
     * @param maxBufferSize
     */
    public void setMaxBufferSize(int maxBufferSize);

    /**
     * 设置缓冲参数.
     *
     * @param parms
     */
    public void setBufferParams(NEBufferParams parms);

    /**
     * 设置buffer时间.
     *
     * @param bufferDuration
     */
    public void setBufferDuration(long bufferDuration);

    /**
     * 低延时取流模式
     * @param enable
     */
    public void setLowLatency(boolean enable);


    /**
     * 获取当前帧的截帧图像
     * @return
     */
    public Bitmap getCurrentFrame();

    /**
     * 镜像
     * @param enable
     */
    public void setMirror(boolean enable);

    /**
     * Sets extra data.
     *
     * @param extraData the byte data array
     * @param size the byte data array size
     */
    public void setExtraData(byte[] extraData, int size);

    /**
     * @param enable 是否硬解
     */
    public void setHardwareDecode(boolean enable);

    /**
     * set the player cover bitmap
     *
     * @param bitmap
     */
    public boolean setCoverBitmap(Bitmap bitmap);

}
