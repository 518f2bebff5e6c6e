/*
 * Draws five stars filled left to right from a rating in 0..5, including partial fills, and while
 * rating is allowed turns touches into whole-star ratings. setRating clamps and redraws without
 * notifying anyone; only a finger lift reports to the listener, with fromUser true. Drawing and
 * touch use the same slot width of star size plus spacing, counted from the left padding.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分条：可按半星显示评分；默认可点按/滑动打分（整星），setCanRating(false) 时只显示
 */
public class SimpleRatingBar extends View {
    private static final int NUM_STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private boolean canRating = true;
    private float starSize, spacing;
    private RatingChangeListener listener;

    public interface RatingChangeListener {
        void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        starSize = 20 * density;
        spacing = 4 * density;
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(NUM_STARS, rating));
        invalidate();
    }

    public void setCanRating(boolean canRating) {
        this.canRating = canRating;
    }

    public void setOnRatingBarChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five 20dp stars with four 4dp gaps give 116dp plus horizontal padding; resolveSize lets
        // the parent's constraints override this.
        int width = (int) (NUM_STARS * starSize + (NUM_STARS - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With rating turned off, touches go to View's default handling, so the bar only displays.
        if (!canRating) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() - getPaddingLeft();
        // Each slot is a star plus a gap, so at density 1 (24px slot) x=30 gives ceil(1.25)=2
        // stars, x=22 in the first gap still gives 1, and touches left of the stars are raised to
        // 1.
        float value = Math.max(1, Math.min(NUM_STARS, (float) Math.ceil(x / (starSize + spacing))));
        if (value != rating) {
            setRating(value);
        }
        // Moves only update the display; the listener hears the final value once, on ACTION_UP,
        // even if it did not change.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onRatingChanged(this, rating, true);
        }
        // Returning true claims the gesture so that MOVE and UP events keep arriving after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        for (int i = 0; i < NUM_STARS; i++) {
            float left = getPaddingLeft() + i * (starSize + spacing);
            buildStar(left, top);
            // The grey star is drawn first, then a gold copy clipped to the filled share is drawn
            // over it.
            paint.setColor(Color.parseColor("#E5E5E5"));
            canvas.drawPath(star, paint);
            // Share of star i to colour: rating 3.5 fills stars 0 to 2 fully, star 3 by half
            // through the clip below, and star 4 not at all.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                paint.setColor(Color.parseColor("#FFB400"));
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        star.reset();
        // Ten vertices every 36 degrees alternate between the outer radius and 0.4 of it, starting
        // at -90 degrees, which points straight up because screen y grows downward.
        float r = starSize / 2, cx = left + r, cy = top + r;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
