/*
 * Shows one bitmap fitted to the centre of the view and then rotated, scaled and shifted by a
 * CoachImageOperation, all through the image matrix. setImageBitamp stores the bitmap and
 * operation and calls applyOperation, which rebuilds the matrix from them; it does nothing while
 * the view has no size, so onSizeChanged runs it again once the view is laid out and on every
 * later resize.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;

/**
 * 画板背景图：图片居中适配后按老师端的操作（旋转、缩放、平移）显示
 */
public class TouchImageView extends ImageView {
    private Bitmap bitmap;
    private CoachImageOperation operation;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitamp(Bitmap bitmap, CoachImageOperation operation) {
        this.bitmap = bitmap;
        this.operation = operation;
        setImageBitmap(bitmap);
        applyOperation();
    }

    private void applyOperation() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int degree = operation == null ? 0 : operation.getDegree();
        // A quarter turn swaps the sides used for fitting; -270 also counts as turned, while
        // angles that are not multiples of 90 fit by the unrotated sides.
        boolean turned = Math.abs(degree) % 180 == 90;
        float bw = turned ? bitmap.getHeight() : bitmap.getWidth();
        float bh = turned ? bitmap.getWidth() : bitmap.getHeight();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Fit scale uses the rotated sides: a 400x200 bitmap turned 90 in a 300x300 view uses
        // 200x400, giving min(1.5, 0.75)=0.75; an operation scale of 2 makes it 1.5, and scales of
        // 0 or below are ignored.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        if (operation != null && operation.getScale() > 0) {
            scale *= (float) operation.getScale();
        }
        Matrix matrix = new Matrix();
        // Order matters: centre the bitmap on the view, rotate and scale about the view centre,
        // then add the offsets in view pixels, which are therefore not scaled.
        matrix.postTranslate(cx - bitmap.getWidth() / 2f, cy - bitmap.getHeight() / 2f);
        matrix.postRotate(degree, cx, cy);
        matrix.postScale(scale, scale, cx, cy);
        if (operation != null) {
            matrix.postTranslate((float) operation.getTranslateX(), (float) operation.getTranslateY());
        }
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOperation();
    }

    /**
     * 已完成布局，可以加载并按尺寸摆放图片
     */
    public boolean isReady() {
        return getWidth() > 0 && getHeight() > 0;
    }

    public boolean canLoadImage() {
        return isReady();
    }

    /**
     * reset, resetImage and setEmptyImage all do exactly this.
     */
    public void clear() {
        bitmap = null;
        operation = null;
        setImageDrawable(null);
    }

    public void reset() {
        clear();
    }

    public void resetImage() {
        clear();
    }

    public void setEmptyImage() {
        clear();
    }
}
