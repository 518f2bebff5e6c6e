/*
 * Wraps one NELivePlayer for a single stream URL. It relays the player's prepared and error
 * callbacks to registered observers, and it feeds the player a Surface built from an
 * AdvanceTextureView. Callers register observers and optionally a render view, then call start,
 * which sets the data source and prepares asynchronously. The prepared callback then sizes the
 * view to the video. The surface field is shared by setupRenderView and the texture listener; each
 * of them releases the old Surface before replacing it. The activity pause and resume hooks
 * restart only playback that the pause itself interrupted.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerConfig;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.PlayerInfo;
import cn.edu.pellazo.aicfe.goots.liveplayer.model.VideoScaleMode;
import cn.edu.pellazo.aicfe.goots.liveplayer.view.AdvanceTextureView;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NEAutoRetryConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于 NELivePlayer 的直播播放器
 */
public class LivePlayer {
    private final String url;
    private final NELivePlayer player;
    /**
     * Kept in registration order. Every notification loop walks a copy of this list, so an
     * observer may register or unregister itself inside a callback without a
     * ConcurrentModificationException.
     */
    private final List<LivePlayerObserver> observers = new ArrayList<>();
    private AdvanceTextureView renderView;
    /**
     * The Surface currently handed to the player, or null. This class creates it and releases it
     * before each replacement.
     */
    private Surface surface;
    private VideoScaleMode scaleMode = VideoScaleMode.NONE;
    /**
     * Set only when onActivityPause paused a stream that was playing. It stops onActivityResume
     * from starting a stream that was not playing when the activity paused.
     */
    private boolean pausedByActivity;

    LivePlayer(Context context, String url, final PlayerConfig config) {
        this.url = url;
        player = NELivePlayer.create();
        player.setShouldAutoplay(config.autoPlay);
        // A null strategy leaves the player's own buffering default in place.
        if (config.bufferStrategy != null) {
            player.setBufferStrategy(config.bufferStrategy.value);
        }
        player.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer p) {
                // The video dimensions are known once the stream is prepared, so the render view
                // is resized here, even if setupRenderView already sized it earlier.
                updateRenderView();
                for (LivePlayerObserver observer : new ArrayList<>(observers)) {
                    observer.onPrepared(new PlayerInfo());
                    // With autoplay on, the first-frame callbacks are reported together with
                    // onPrepared rather than on actual rendering. Each observer gets all three
                    // calls before the next observer is notified.
                    if (config.autoPlay) {
                        observer.onFirstVideoRendered();
                        observer.onFirstAudioRendered();
                    }
                }
            }
        });
        player.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer p, int what, int extra) {
                for (LivePlayerObserver observer : new ArrayList<>(observers)) {
                    observer.onError(what, extra);
                }
                return true;
            }
        });
    }

    /**
     * Registering twice has no effect, so an observer receives each event once. Unregistering an
     * observer that was never added does nothing.
     */
    public void registerPlayerObserver(LivePlayerObserver observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public void setAutoRetryConfig(NEAutoRetryConfig config) {
        player.setAutoRetryConfig(config);
    }

    /**
     * A null view detaches the output: the Surface is released and the player gets null. If the
     * view's texture already exists, it is attached at once, because onSurfaceTextureAvailable
     * will not fire for a texture that is already available.
     */
    public void setupRenderView(AdvanceTextureView view, VideoScaleMode mode) {
        renderView = view;
        scaleMode = mode;
        if (view != null) {
            view.setSurfaceTextureListener(surfaceListener);
            if (view.isAvailable()) {
                setSurface(view.getSurfaceTexture());
            }
        } else {
            setSurface(null);
        }
        updateRenderView();
    }

    /**
     * The previous Surface is released before a new one is created, so at most one Surface is ever
     * held.
     */
    private void setSurface(SurfaceTexture texture) {
        if (surface != null) {
            surface.release();
        }
        surface = texture != null ? new Surface(texture) : null;
        player.setSurface(surface);
    }

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            setSurface(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // The wrapping Surface is dropped first; returning true then lets the TextureView
            // release the SurfaceTexture itself.
            setSurface(null);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private void updateRenderView() {
        if (renderView != null) {
            renderView.setVideoSize(player.getVideoWidth(), player.getVideoHeight(), scaleMode);
        }
    }

    /**
     * Observers hear onPreparing before the data source is set. If setDataSource or prepareAsync
     * throws IOException, observers get onError(-10001, 0) instead of a prepared callback.
     */
    public void start() {
        for (LivePlayerObserver observer : new ArrayList<>(observers)) {
            observer.onPreparing();
        }
        try {
            player.setDataSource(url, null);
            player.prepareAsync();
        } catch (IOException e) {
            for (LivePlayerObserver observer : new ArrayList<>(observers)) {
                observer.onError(-10001, 0);
            }
        }
    }

    /**
     * Stops and then releases the underlying player; the surface field is left untouched.
     */
    public void stop() {
        player.stop();
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void onActivityPause(boolean pause) {
        if (pause && player.isPlaying()) {
            pausedByActivity = true;
            player.pause();
        }
    }

    public void onActivityResume(boolean resume) {
        if (resume && pausedByActivity) {
            pausedByActivity = false;
            player.start();
        }
    }
}
