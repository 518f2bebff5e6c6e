/*
 * Video view that passes touches to a GestureDetector and reports confirmed single taps to an
 * optional TapListener. When the detector does not consume an event, the normal VideoView touch
 * handling runs.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * 课程视频播放器：单击回调给 TapListener（显示/隐藏控制栏）
 */
public class CourseVideoView extends VideoView {
    private TapListener tapListener;
    private GestureDetector gestureDetector;

    public interface TapListener {
        void onSingleTap(MotionEvent e);
    }

    public CourseVideoView(Context context) {
        this(context, null);
    }

    public CourseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onSingleTap(e);
                }
                return true;
            }
        });
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
