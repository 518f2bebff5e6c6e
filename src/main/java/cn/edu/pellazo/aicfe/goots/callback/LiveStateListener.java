/*
 * Lifecycle and playback callbacks for a live session; the last four have empty defaults, so
 * implementers must supply only the first five.
 */
package cn.edu.pellazo.aicfe.goots.callback;

public interface LiveStateListener {
    void onPlayStarted();

    void onStop2();

    void onPause2();

    void onResume2();

    void onDestroy2();

    default void onVideoUnavailable() {
    }

    default void onStartRequested() {
    }

    default void onPlayPauseRequested() {
    }

    default void onDownloadRequested() {
    }
}
