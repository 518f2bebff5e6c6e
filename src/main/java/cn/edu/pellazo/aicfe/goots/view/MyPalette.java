/*
 * Whiteboard view that keeps strokes per page number and shows only the current page. Strokes come
 * in as JSON in PaintInfo lists and are merged into a page or replace it, and strokes can be
 * removed by server paint id. While drawing is enabled, the user's touches become new strokes that
 * are drawn step by step and handed as JSON to the finish listener when the finger lifts. All
 * coordinates are stored in a board space 1000 units wide and scaled by the view width in both
 * directions. Drawing goes through a cached bitmap, and when dirty is set the next onDraw rebuilds
 * that bitmap from every stroke of the current page.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PathInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 画板：按页保存笔迹（老师端、学生端），学生可用画笔/橡皮书写。
 * 笔迹、文字和图片位置都以宽 BASE_WIDTH 的画板坐标传输，显示时按画板实际宽度等比换算。
 * 一条笔迹的数据(paint)为 JSON：{"key":本地标识,"mode":1画笔/2橡皮,"color":颜色,"width":线宽,"points":[x0,y0,x1,y1,...]}
 */
public class MyPalette extends View {
    /**
     * scale() is view width / 1000 and applies to both x and y, so on a 500-pixel-wide view the
     * board point (200, 300) is drawn at (100, 150).
     */
    private static final float BASE_WIDTH = 1000f;
    private static final int MODE_PEN = 1;
    private static final int MODE_ERASER = 2;
    /**
     * Widths are in board units too. At scale 0.5 a pen stroke is 1.5 pixels and an eraser 15, and
     * setupPaint raises any width below 1 pixel to 1.
     */
    private static final float PEN_WIDTH = 3f;
    private static final float ERASER_WIDTH = 30f;

    /**
     * Strokes per page in drawing order. strokesOf creates a page's list on first use and
     * clearPage drops it entirely.
     */
    private final Map<Integer, List<Stroke>> pages = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector tapDetector;
    /**
     * Pages are numbered from 1; reset returns here.
     */
    private int curPage = 1;
    private int mode = MODE_PEN;
    private boolean canDraw;
    /**
     * Prefix of the keys given to strokes drawn on this board. A later upload result is matched
     * back to its stroke by that key.
     */
    private String paintKey = "";
    /**
     * Counter added to every new key, so two strokes started in the same millisecond still get
     * different keys.
     */
    private int strokeCount;
    /**
     * Stroke being drawn between ACTION_DOWN and ACTION_UP or CANCEL; null when none is in
     * progress.
     */
    private Stroke drawing;
    /**
     * View-sized bitmap holding the current page's strokes, which onDraw copies to the screen.
     */
    private Bitmap cache;
    /**
     * When true, the next onDraw erases the cache and draws every stroke of the current page
     * again. Meanwhile drawSegment does not draw onto the cache.
     */
    private boolean dirty = true;
    private OnFinishDrawingListener finishListener;
    private OnPaletteTapListener tapListener;

    public interface OnFinishDrawingListener {
        /**
         * @param paint 刚画完的一条笔迹数据，需上传
         */
        void onFinishDrawing(String paint);
    }

    public interface OnPaletteTapListener {
        void onTap();
    }

    /**
     * One stroke: board-space points stored flat as x, y pairs with size counting the floats in
     * use, plus the local key and the server paint id, which stays 0 until one is known.
     */
    private static class Stroke {
        String key;
        int paintId;
        int mode = MODE_PEN;
        int color = Color.RED;
        float width = PEN_WIDTH;
        float[] points = new float[64];
        int size;

        void add(float x, float y) {
            // The array doubles when a pair would not fit: 64 floats hold 32 points, and the 33rd
            // point grows it to 128.
            if (size + 2 > points.length) {
                float[] bigger = new float[points.length * 2];
                System.arraycopy(points, 0, bigger, 0, size);
                points = bigger;
            }
            points[size++] = x;
            points[size++] = y;
        }

        /**
         * Only the first size floats are written, so unused space in the array is never sent.
         */
        String toJson() throws JSONException {
            JSONArray array = new JSONArray();
            for (int i = 0; i < size; i++) {
                array.put((double) points[i]);
            }
            return new JSONObject().put("key", key).put("mode", mode).put("color", color)
                    .put("width", (double) width).put("points", array).toString();
        }

        static Stroke fromJson(String json) throws JSONException {
            JSONObject object = new JSONObject(json);
            Stroke stroke = new Stroke();
            stroke.key = object.optString("key");
            stroke.mode = object.optInt("mode", MODE_PEN);
            stroke.color = object.optInt("color", Color.RED);
            stroke.width = (float) object.optDouble("width", PEN_WIDTH);
            // A missing points array throws JSONException, which addToPage catches before skipping
            // that entry.
            JSONArray array = object.getJSONArray("points");
            // Only whole pairs are read, and an odd trailing value is ignored.
            for (int i = 0; i + 1 < array.length(); i += 2) {
                stroke.add((float) array.getDouble(i), (float) array.getDouble(i + 1));
            }
            return stroke;
        }
    }

    public MyPalette(Context context) {
        this(context, null);
    }

    public MyPalette(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyPalette(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Used only while drawing is off, to report single taps. onDown returns true so the rest
        // of the gesture reaches the detector.
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }
        });
    }

    public void setOnFinishDrawingListener(OnFinishDrawingListener listener) {
        this.finishListener = listener;
    }

    public void setTapListener(OnPaletteTapListener listener) {
        this.tapListener = listener;
    }

    public boolean isCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    /**
     * @param tool 1 画笔，2 橡皮
     */
    public void selectTool(int tool) {
        // Any value other than 2 selects the pen; the tool applies to strokes started afterwards.
        mode = tool == MODE_ERASER ? MODE_ERASER : MODE_PEN;
    }

    public void setPaintMode(int tool) {
        selectTool(tool);
    }

    public void setDrawMode(int tool) {
        selectTool(tool);
    }

    /**
     * 本地笔迹标识的前缀（如会议 id），用于在上传结果中认出自己的笔迹
     */
    public void setPaintKey(String paintKey) {
        // Null is stored as an empty prefix.
        this.paintKey = paintKey == null ? "" : paintKey;
    }

    public void setCurPage(int page) {
        // Switching pages rebuilds the cache from the new page's strokes, and setting the same
        // page again does nothing.
        if (curPage != page) {
            curPage = page;
            redraw();
        }
    }

    /**
     * 其他页被清屏时丢弃该页的笔迹，回到该页时不再显示
     */
    public void showPage(int page) {
        // Drops all strokes of the given page through clearPage, without switching to it.
        clearPage(page);
    }

    /**
     * Returns the page's list, creating and storing an empty one when it is missing, so callers
     * can add to it directly.
     */
    private List<Stroke> strokesOf(int page) {
        List<Stroke> strokes = pages.get(page);
        if (strokes == null) {
            strokes = new ArrayList<>();
            pages.put(page, strokes);
        }
        return strokes;
    }

    /**
     * 加入一批笔迹；已有的（同一 paint_id，或自己画的同一 key）不重复加入
     */
    private void addToPage(int page, List<PaintInfo> paintInfos) {
        if (paintInfos == null) {
            return;
        }
        List<Stroke> strokes = strokesOf(page);
        for (PaintInfo info : paintInfos) {
            // Null entries and empty paint strings are skipped, and entries whose JSON fails to
            // parse are only logged.
            if (info == null || TextUtils.isEmpty(info.getPaint())) {
                continue;
            }
            try {
                Stroke stroke = Stroke.fromJson(info.getPaint());
                stroke.paintId = info.getPaint_id();
                // A stroke matching an existing one by paint id or key only passes on its paint
                // id, so a stroke drawn here and later sent back by the server appears once.
                Stroke same = find(strokes, stroke.key, stroke.paintId);
                if (same != null) {
                    same.paintId = stroke.paintId;
                } else {
                    strokes.add(stroke);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the current page needs a cache rebuild; other pages are drawn from scratch when
        // they are selected.
        if (page == curPage) {
            dirty = true;
        }
    }

    private static Stroke find(List<Stroke> strokes, String key, int paintId) {
        for (Stroke s : strokes) {
            // A paint id of 0 or less never matches by id, and a null or empty key never matches
            // by key.
            if ((paintId > 0 && s.paintId == paintId) || (!TextUtils.isEmpty(key) && key.equals(s.key))) {
                return s;
            }
        }
        return null;
    }

    public void addPaints(List<PaintInfo> paintInfos) {
        addPaints(paintInfos, true);
    }

    public void addPaints(List<PaintInfo> paintInfos, boolean refresh) {
        drawPaints(paintInfos, refresh, curPage);
    }

    public void addPagePaints(int page, List<PaintInfo> paintInfos) {
        drawPaints(paintInfos, true, page);
    }

    public void drawPaints(List<PaintInfo> paintInfos, boolean refresh, int page) {
        addToPage(page, paintInfos);
        // With refresh false the strokes are stored and dirty is set, but they appear only when
        // the view next draws.
        if (refresh) {
            invalidate();
        }
    }

    /**
     * 用服务器上的笔迹替换某页的笔迹
     */
    public void setPagePaints(int page, List<PaintInfo> paintInfos) {
        // Clearing first makes the given list the page's whole content. The redraw below also
        // covers a null list, for which addToPage returns before setting dirty.
        strokesOf(page).clear();
        drawPaints(paintInfos, true, page);
        if (page == curPage) {
            redraw();
        }
    }

    /**
     * 自己的笔迹上传成功：记下服务器分配的 paint_id
     */
    public void setPaintId(PathInfo pathInfo, int paintId, String paint) {
        try {
            // The stroke is found by the key inside the uploaded JSON, searching all pages;
            // pathInfo is not used.
            String key = new JSONObject(paint).optString("key");
            for (List<Stroke> strokes : pages.values()) {
                // Paint id 0 lets only the key match, and the first stroke found takes the id and
                // ends the search.
                Stroke stroke = find(strokes, key, 0);
                if (stroke != null) {
                    stroke.paintId = paintId;
                    return;
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 撤销(删除) paint_id 对应的笔迹
     */
    public void revertPaint(String paintId) {
        int id;
        try {
            // A null or non-numeric id leaves everything unchanged.
            id = Integer.parseInt(paintId.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        for (Map.Entry<Integer, List<Stroke>> entry : pages.entrySet()) {
            // Every stroke with this id is removed from every page, with a redraw whenever one was
            // on the current page.
            for (Iterator<Stroke> it = entry.getValue().iterator(); it.hasNext(); ) {
                if (it.next().paintId == id) {
                    it.remove();
                    if (entry.getKey() == curPage) {
                        redraw();
                    }
                }
            }
        }
    }

    /**
     * Removes strokes by paint id through revertPaint; no text is set.
     */
    public void setPaintText(String paintId) {
        revertPaint(paintId);
    }

    public void clear() {
        clearPage(curPage);
    }

    public void clearCurrentPage() {
        clearPage(curPage);
    }

    public void clearPage(int page) {
        pages.remove(page);
        if (page == curPage) {
            // The stroke in progress is dropped as well, so later moves in that gesture add
            // nothing.
            drawing = null;
            redraw();
        }
    }

    public void clearAll() {
        pages.clear();
        drawing = null;
        redraw();
    }

    public void reset() {
        clearAll();
        // The page number is reset after clearAll has already queued a redraw of an empty board.
        curPage = 1;
    }

    public void redraw() {
        dirty = true;
        invalidate();
    }

    public void refresh() {
        redraw();
    }

    /**
     * 画板尺寸变化后按新宽度重新换算
     */
    public void refreshSize() {
        // A new layout that changes the size reaches onSizeChanged, which frees the cache. redraw
        // then rebuilds it at the current scale.
        requestLayout();
        redraw();
    }

    public void resize() {
        refreshSize();
    }

    public void relayout() {
        refreshSize();
    }

    /**
     * 释放绘制缓存（笔迹保留，下次绘制时重建）
     */
    public void release() {
        // The bitmap is recycled as well as dropped, and onDraw creates a new one at the view's
        // size.
        if (cache != null) {
            cache.recycle();
            cache = null;
        }
        dirty = true;
    }

    private float scale() {
        return getWidth() / BASE_WIDTH;
    }

    /**
     * 画板坐标 → 屏幕像素
     */
    public float convertX(float x) {
        return x * scale();
    }

    public float convertY(float y) {
        return y * scale();
    }

    public float toScreenX(float x) {
        return convertX(x);
    }

    public float toScreenY(float y) {
        return convertY(y);
    }

    public float toViewX(float x) {
        return convertX(x);
    }

    public float toViewY(float y) {
        return convertY(y);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDraw) {
            // With drawing off, touches only feed the tap detector.
            return tapDetector.onTouchEvent(event);
        }
        float scale = scale();
        // Before the view has a width there is no scale, and the touch is not handled.
        if (scale <= 0) {
            return false;
        }
        // Screen pixels divided by scale give board units, so at scale 0.5 a touch at (100, 150)
        // is stored as (200, 300).
        float x = event.getX() / scale, y = event.getY() / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawing = new Stroke();
                // Key format is prefix_time_counter.
                drawing.key = paintKey + "_" + System.currentTimeMillis() + "_" + (++strokeCount);
                drawing.mode = mode;
                drawing.width = mode == MODE_ERASER ? ERASER_WIDTH : PEN_WIDTH;
                drawing.add(x, y);
                // The stroke joins the page at once, so a cache rebuild during the gesture already
                // includes it.
                strokesOf(curPage).add(drawing);
                // size - 2 is the index of the only x, so the first point is drawn as a dot.
                drawSegment(drawing, drawing.size - 2);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing != null) {
                    drawing.add(x, y);
                    // size - 4 points at the previous point, so only the new segment is drawn.
                    drawSegment(drawing, drawing.size - 4);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing != null) {
                    Stroke finished = drawing;
                    // The stroke stays on the page, and only its JSON, still with no paint id,
                    // goes to the listener for upload.
                    drawing = null;
                    if (finishListener != null) {
                        try {
                            finishListener.onFinishDrawing(finished.toJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        return true;
    }

    private void setupPaint(Stroke stroke, float scale) {
        paint.setStrokeWidth(Math.max(1, stroke.width * scale));
        paint.setColor(stroke.color);
        // The eraser uses CLEAR mode, which wipes cache pixels along its path. This works because
        // strokes are drawn onto the cache bitmap and not straight onto the screen.
        paint.setXfermode(stroke.mode == MODE_ERASER ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /**
     * 把笔迹从第 from 个坐标起的一段画到缓存上
     */
    private void drawSegment(Stroke stroke, int from) {
        // With no cache or a rebuild pending, the segment is not drawn here; the full rebuild in
        // onDraw will include it.
        if (cache == null || dirty) {
            invalidate();
            return;
        }
        float scale = scale();
        setupPaint(stroke, scale);
        from = Math.max(0, from);
        Canvas canvas = new Canvas(cache);
        float[] p = stroke.points;
        // A single point from the start index is drawn as a dot, and otherwise each pair of
        // consecutive points is joined by a line.
        if (stroke.size - from <= 2) {
            canvas.drawPoint(p[from] * scale, p[from + 1] * scale, paint);
        } else {
            for (int i = from; i + 3 < stroke.size; i += 2) {
                canvas.drawLine(p[i] * scale, p[i + 1] * scale, p[i + 2] * scale, p[i + 3] * scale, paint);
            }
        }
        invalidate();
    }

    private void drawStroke(Canvas canvas, Stroke stroke, float scale) {
        // With no complete point nothing is drawn, and a single point becomes a dot.
        if (stroke.size < 2) {
            return;
        }
        setupPaint(stroke, scale);
        float[] p = stroke.points;
        if (stroke.size == 2) {
            canvas.drawPoint(p[0] * scale, p[1] * scale, paint);
            return;
        }
        // All points are joined in one Path so the round joins apply at every corner.
        Path path = new Path();
        path.moveTo(p[0] * scale, p[1] * scale);
        for (int i = 2; i + 1 < stroke.size; i += 2) {
            path.lineTo(p[i] * scale, p[i + 1] * scale);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change frees the cache and marks it dirty, so the next draw rebuilds it at the
        // new scale.
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // A missing or wrongly sized cache is replaced. release() also sets dirty, so the new
        // bitmap is filled below.
        if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
            release();
            cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (dirty) {
            // Erasing and then drawing every stroke in order lets later eraser strokes clear
            // earlier pen strokes.
            cache.eraseColor(Color.TRANSPARENT);
            Canvas cacheCanvas = new Canvas(cache);
            List<Stroke> strokes = pages.get(curPage);
            if (strokes != null) {
                float scale = scale();
                for (Stroke stroke : strokes) {
                    drawStroke(cacheCanvas, stroke, scale);
                }
            }
            dirty = false;
        }
        canvas.drawBitmap(cache, 0, 0, null);
    }
}
