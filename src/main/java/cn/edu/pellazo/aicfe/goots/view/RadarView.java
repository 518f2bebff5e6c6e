/*
 * Draws three evenly spaced rings and a gradient wedge rotated by the progress value, where 100 is
 * one full clockwise turn; setProgress only stores the value and asks for a redraw.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 网络检测雷达：同心圆 + 随进度(0~100 为一圈)转动的扫描扇面
 */
public class RadarView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        circlePaint.setColor(Color.argb(128, 255, 255, 255));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The sweep gradient is centred on the view, so it is rebuilt on every size change; before
        // the first size change the wedge paint has no shader.
        sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[]{Color.TRANSPARENT, Color.argb(160, 255, 255, 255)}, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the outer ring inside the view bounds; rings are
        // drawn at one, two and three thirds of this radius.
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, circlePaint);
        }
        canvas.save();
        // Progress is not clamped here: 25 rotates 90 degrees, while 150 rotates 540 degrees and
        // looks the same as 50.
        canvas.rotate(progress * 3.6f, cx, cy);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
        canvas.restore();
    }
}
