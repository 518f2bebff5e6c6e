/*
 * TextureView that sizes itself from the video's dimensions and the scale mode. NONE takes the
 * space it is measured with. FIT shrinks one side so the video keeps its aspect ratio.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import cn.edu.pellazo.aicfe.goots.liveplayer.model.VideoScaleMode;

/**
 * 视频渲染视图，按缩放模式和视频尺寸测量自身大小
 */
public class AdvanceTextureView extends TextureView {
    private VideoScaleMode scaleMode = VideoScaleMode.NONE;
    private int videoWidth;
    private int videoHeight;

    public AdvanceTextureView(Context context) {
        super(context);
    }

    public AdvanceTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height, VideoScaleMode mode) {
        videoWidth = width;
        videoHeight = height;
        scaleMode = mode;
        // Triggers a new onMeasure with the new size.
        requestLayout();
    }

    public void release() {
        // Detaches the surface listener and resets to 0×0 with NONE, so the view goes back to
        // filling its space.
        setSurfaceTextureListener(null);
        setVideoSize(0, 0, VideoScaleMode.NONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a video size of 0, this is the size the parent gives for EXACTLY and AT_MOST specs.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (scaleMode == VideoScaleMode.FIT && videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying in long, without float. For example, a
            // 1920x1080 video in a 1000x1000 space gives 1920000 > 1080000, so height becomes
            // 1000*1080/1920 = 562 and width stays 1000.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
