// Stand-in for the NetEase NELivePlayer SDK (not served by any registry): no decoder; reads the source's duration and
// size with MediaMetadataRetriever, keeps the playback clock itself and answers the listeners on the main looper.
package com.netease.neliveplayer.sdk;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;

import java.io.IOException;
import java.util.Map;

public class NELivePlayer {
    public interface OnPreparedListener { void onPrepared(NELivePlayer player); }
    public interface OnCompletionListener { void onCompletion(NELivePlayer player); }
    public interface OnErrorListener { boolean onError(NELivePlayer player, int what, int extra); }
    public interface OnSeekCompleteListener { void onSeekComplete(NELivePlayer player); }
    public interface OnSupportDecodeListener { void onSupportDecode(boolean isSupport); }
    public interface OnLogListener {}
    public interface OnDataUploadListener {
        boolean onDataUpload(String url, String data);
        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filePaths);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnSeekCompleteListener onSeekComplete;
    private NEAutoRetryConfig retryConfig;
    private SurfaceHolder display;
    private Surface surface;
    private String path;
    private Map<String, String> headers;
    private boolean autoplay = true, prepared, playing;
    private int generation, retries, videoWidth, videoHeight;
    private long duration, position, startedAt;
    private float speed = 1f;
    private final Runnable completion = new Runnable() {
        @Override public void run() {
            position = duration;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(NELivePlayer.this);
        }
    };

    public static NELivePlayer create() { return new NELivePlayer(); }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setAutoRetryConfig(NEAutoRetryConfig config) { retryConfig = config; }
    public void setShouldAutoplay(boolean autoplay) { this.autoplay = autoplay; }
    public void setBufferStrategy(int strategy) {}
    public void setHardwareDecoder(boolean enable) {}
    public void setDisplay(SurfaceHolder holder) { display = holder; }
    public void setSurface(Surface surface) { this.surface = surface; }

    public void setDataSource(String path, NEDataSourceConfig config) throws IOException {
        this.path = path;
        headers = config != null ? config.headers : null;
    }

    public void prepareAsync() {
        final int gen = generation;
        final String src = path;
        final Map<String, String> hdr = headers;
        new Thread(new Runnable() {
            @Override public void run() {
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                long d = 0; int w = 0, h = 0; Exception error = null;
                try {
                    r.setDataSource(src, hdr);
                    d = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    w = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    h = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception e) {
                    error = e;
                } finally {
                    try { r.release(); } catch (IOException ignored) {}
                }
                final long fd = d; final int fw = w, fh = h; final boolean ok = error == null;
                main.post(new Runnable() {
                    @Override public void run() {
                        if (gen != generation) return;
                        if (ok) onSourceReady(fd, fw, fh); else onSourceFailed();
                    }
                });
            }
        }, "NELivePlayer-prepare").start();
    }

    private static long parse(String value) { return value == null ? 0 : Long.parseLong(value); }

    private void onSourceReady(long d, int w, int h) {
        duration = d; videoWidth = w; videoHeight = h; position = 0; retries = 0; prepared = true;
        if (onPrepared != null) onPrepared.onPrepared(this);
        if (autoplay) start();
    }

    private void onSourceFailed() {
        final int what = -10001;
        if (retryConfig != null && retries < retryConfig.count) {
            long[] delays = retryConfig.delayArray;
            long delay = delays != null && retries < delays.length ? delays[retries] : retryConfig.delayDefault;
            retries++;
            if (retryConfig.retryListener != null) retryConfig.retryListener.onRetry(what, retries);
            final int gen = generation;
            main.postDelayed(new Runnable() {
                @Override public void run() { if (gen == generation) prepareAsync(); }
            }, delay);
        } else if (onError != null) {
            onError.onError(this, what, 0);
        }
    }

    public void start() {
        if (!prepared || playing) return;
        if (duration > 0 && position >= duration) position = 0;
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        scheduleCompletion();
    }

    public void pause() {
        if (!playing) return;
        position = getCurrentPosition();
        playing = false;
        main.removeCallbacks(completion);
    }

    public void stop() { pause(); prepared = false; }

    public void seekTo(long msec) {
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.elapsedRealtime();
        scheduleCompletion();
        if (onSeekComplete != null) main.post(new Runnable() {
            @Override public void run() { if (onSeekComplete != null) onSeekComplete.onSeekComplete(NELivePlayer.this); }
        });
    }

    public void setPlaybackSpeed(float speed) {
        position = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
        this.speed = speed;
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        if (playing && duration > 0) main.postDelayed(completion, (long) ((duration - position) / speed));
    }

    public long getCurrentPosition() {
        if (!playing) return position;
        long p = position + (long) ((SystemClock.elapsedRealtime() - startedAt) * speed);
        return duration > 0 ? Math.min(p, duration) : p;
    }

    public long getDuration() { return duration; }
    public int getVideoWidth() { return videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public boolean isPlaying() { return playing; }

    public void reset() {
        generation++;
        main.removeCallbacksAndMessages(null);
        path = null; headers = null; prepared = playing = false;
        duration = position = 0; videoWidth = videoHeight = retries = 0;
    }

    public void release() { reset(); display = null; surface = null; }
}
