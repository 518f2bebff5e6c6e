/*
 * Callbacks the coaching paint view raises for camera, close, tool, palette, waiting, finished
 * drawings and chat text; the implementer reacts to each.
 */
package cn.edu.pellazo.aicfe.goots.callback;

/**
 * 辅导画板(PaintView)的操作回调，由CoachManager实现
 */
public interface CoachCallback {
    void onCallInvalid();

    void onCameraClick();

    void onCloseClick();

    void onDrawingFinished(String paintId);

    void onPaletteLayoutChanged();

    void onToolChanged();

    void onWaitCancel();

    void sendChat(String text);
}
