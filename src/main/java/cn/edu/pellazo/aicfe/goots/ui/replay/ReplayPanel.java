/*
 * Replays a recorded coaching session onto a drawing board, a zoomable background image, a text
 * overlay and a video area. Recorded ReplayAction records go through applyAction or applyActions.
 * Each action updates per-page state, held either in this class's three page-keyed maps (image
 * URL, image transform, text tags) or in the palette's own page strokes. An action changes the
 * visible views only when its page_id equals currentPage, and a change_page action rebuilds the
 * image and text from the maps. The play and start buttons drive the video view through the
 * handler, and release() nulls the handler and video view, so it belongs at the end of the panel's
 * life.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.bean.CoachImageOperation;
import cn.edu.pellazo.aicfe.goots.bean.PaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.TextTagInfo;
import cn.edu.pellazo.aicfe.goots.callback.LiveStateListener;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.view.CourseVideoView;
import cn.edu.pellazo.aicfe.goots.view.JustifyTextView;
import cn.edu.pellazo.aicfe.goots.view.MyPalette;
import cn.edu.pellazo.aicfe.goots.view.OneToOneScaleRelativeLayout;
import cn.edu.pellazo.aicfe.goots.view.TouchImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplayPanel extends ReplayController {

    private OneToOneScaleRelativeLayout scaleLayout;
    private MyPalette palette;
    private TouchImageView touchImageView;
    private ImageView imageView;
    private FrameLayout textContainer;
    private CourseVideoView videoView;
    private FrameLayout videoContainer;
    private String videoUrl;
    private LiveStateListener stateListener;

    // what == 1: progress tick while playing, what == 4: load the video
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int currentPosition = videoView.getCurrentPosition();
                    updateProgress(currentPosition, videoView.getDuration());
                    // The pending tick is removed before a new one is queued, so at most one tick
                    // is waiting even when toggleVideoPlayback sends its own immediate tick while
                    // one is still pending.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 4:
                    // An empty URL hides the whole video area and tells the listener, instead of
                    // handing an empty URI to the video view.
                    if (!TextUtils.isEmpty(videoUrl)) {
                        videoView.setVideoURI(Uri.parse(videoUrl));
                    } else {
                        videoContainer.setVisibility(View.GONE);
                        if (stateListener != null) {
                            stateListener.onVideoUnavailable();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Activity activity;
    private View rootView;
    /**
     * Image URLs per page id, kept for pages that are not visible so that a later change_page can
     * show the right image.
     */
    private Map<Integer, String> pageImageUrls = new HashMap<>();
    /**
     * Text tags per page id, in the order they were added; the views in textContainer only ever
     * show the current page's list.
     */
    private Map<Integer, List<TextTagInfo>> pageTextTags = new HashMap<>();
    /**
     * Latest rotate, translate and scale values per page id, updated in place by relocate_image
     * and copied when the page's image is shown.
     */
    private Map<Integer, CoachImageOperation> pageOperations = new HashMap<>();
    private int currentPage = 1; // 当前页面

    /**
     * The fields are assigned before initViews runs, because initViews looks every view up through
     * rootView and uses activity-scoped helpers.
     */
    public ReplayPanel(Activity activity, View rootView, String productType, LiveStateListener listener) {
        super(activity, rootView);
        this.activity = activity;
        this.rootView = rootView;
        stateListener = listener;
        initViews();
        setLandscape();
        showDownloadBtn();
    }

    private void initViews() {
        scaleLayout = rootView.findViewById(R.id.scale_view);
        scaleLayout.setListener(new OneToOneScaleRelativeLayout.OnScaleListener() {
            @Override
            public void onScaleChanged() {
                // The refresh runs 200 ms after the scale change, not inside the callback. Text
                // tag margins are computed from palette coordinates, so the texts are rebuilt
                // after the palette has refreshed its size.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (palette != null) {
                            palette.refreshSize();
                            redrawPageTexts();
                        }
                    }
                }, 200);

            }

        });
        RelativeLayout layout = rootView.findViewById(R.id.fl_container);
        textContainer = rootView.findViewById(R.id.fl_text_container);
        touchImageView = rootView.findViewById(R.id.touch_image_view);
        imageView = rootView.findViewById(R.id.img);
        palette = rootView.findViewById(R.id.mypalette);
        videoContainer = rootView.findViewById(R.id.fl_video);
        videoView = rootView.findViewById(R.id.video_view);
        palette.setTapListener(new MyPalette.OnPaletteTapListener() {
            @Override
            public void onTap() {
                onPaletteTapped();
            }
        });
        // Drawing starts disabled, so during replay the board only shows recorded strokes.
        enableDrawing(false);
        setupListeners();
    }

    @Override
    protected void onFullscreenClick() {
        super.onFullscreenClick();
    }

    @Override
    protected void onStartClick() {
        super.onStartClick();
        // If the video can be paused or is playing, it is toggled. Otherwise the video is loaded
        // again through message 4. When there is no video URL, the request goes to the listener
        // instead.
        if (!TextUtils.isEmpty(videoUrl)) {
            if (videoView.canPause() || videoView.isPlaying()) {
                toggleVideoPlayback();
            } else {
                reloadVideo();
            }
        } else {
            if (stateListener != null) {
                stateListener.onStartRequested();
            }
        }
    }

    @Override
    protected void onPlayPauseClicked() {
        super.onPlayPauseClicked();
        if (!TextUtils.isEmpty(videoUrl)) {
            if (videoView.canPause() || videoView.isPlaying()) {
                toggleVideoPlayback();
            } else {
                reloadVideo();
            }
        } else {
            if (stateListener != null) {
                stateListener.onPlayPauseRequested();
            }
        }
    }

    @Override
    public void onDownloadClick() {
        super.onDownloadClick();
        // With no network, only a toast is shown. On a non-Wi-Fi connection, a confirm dialog is
        // shown, and only its confirm button triggers the download. On Wi-Fi, the listener is
        // called at once.
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            MessageUtils.showToast(R.string.no_net);
        } else if (!NetworkUtils2.isWifiConnected(activity)) {
            DialogUtils.createTwoButtonDialog(activity, activity.getResources().getString(R.string.mobile_download), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    if (i == R.id.confirm && stateListener != null) {
                        stateListener.onDownloadRequested();
                    }
                }
            });
        } else {
            if (stateListener != null) {
                stateListener.onDownloadRequested();
            }
        }
    }

    /**
     * Pausing stops the progress ticks. Starting sends one immediate tick, which then reschedules
     * itself every 1000 ms until the video is paused or the panel is released.
     */
    private void toggleVideoPlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            setPlayState(5);
            handler.removeMessages(1);
        } else {
            videoView.start();
            setPlayState(2);
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * The play state is set first, and the URI is applied later, when the handler processes
     * message 4 on its next loop.
     */
    private void reloadVideo() {
        setPlayState(1);
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    public void onPaletteTapped() {

    }


    /**
     * Tag sizes are recorded in board units, so they are mapped through palette.toViewX and
     * enlarged by 5%. For example, if toViewX(20) returned 30, the text would be 31.5 px. A size
     * of 0 or less keeps the TextView's default size.
     */
    private TextView createTextView(TextTagInfo textTagInfo) {
        TextView textView = new JustifyTextView(activity);
        textView.setText(textTagInfo.getText());
        textView.setTextColor(activity.getResources().getColor(R.color.black));
        if (textTagInfo.getSize() > 0 && palette != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, palette.toViewX(textTagInfo.getSize()) * 1.05f);
        }
        return textView;
    }

    /**
     * If the current page has no stored list, the method returns before clearing, so the views
     * already in the container stay as they are.
     */
    private void redrawPageTexts() {
        List<TextTagInfo> textTagInfos = pageTextTags.get(currentPage);
        if (textTagInfos == null) {
            return;
        }
        clearTextViews();
        addTextTags(textTagInfos);
    }

    public void enableDrawing(boolean enable) {
        if (palette != null) {
            palette.setCanDraw(enable);
        }
    }

    /**
     * Only the page number and the palette are updated here. The image and text for the new page
     * are redrawn by the change_page branch of applyAction.
     */
    public void setCurrentPage(int currentPage) {
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            palette.setCurPage(currentPage);
        }
    }

    public void resetCoachImage() {
        touchImageView.resetImage();
    }

    public void setupListeners() {

    }

    /**
     * A null operation is replaced with a default one. The bitmap is requested with imageView as
     * the target, but the overridden setResource passes it to touchImageView together with the
     * operation.
     */
    public void showCoachImage(String url, CoachImageOperation operation) {
        CoachImageOperation imageOperation = operation == null ? new CoachImageOperation() : operation;
        ImageLoader.getInstance().with(activity)
                .asBitmap()
                .load(UrlUtils.getImageUrl(url))
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        touchImageView.setImageBitamp(resource, imageOperation);
                    }
                });

    }

    public void revertPaint(String paintId) {
        if (palette == null) {
            return;
        }
        palette.revertPaint(paintId);
    }

    /**
     * Each tag is placed by its left and top margins inside the FrameLayout. Board coordinates are
     * converted to view pixels through the palette. Without a palette, the raw values are
     * truncated to int.
     */
    public void addTextTag(TextTagInfo textTagInfo) {
        if (textTagInfo == null) {
            return;
        }
        if (textContainer == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (palette == null) {
            params.leftMargin = (int) textTagInfo.getX();
            params.topMargin = (int) textTagInfo.getY();
        } else {
            params.leftMargin = (int) palette.toViewX(textTagInfo.getX());
            params.topMargin = (int) palette.toViewY(textTagInfo.getY());
        }
        TextView textView = createTextView(textTagInfo);
        textContainer.addView(textView, params);
    }

    public void addTextTags(List<TextTagInfo> textTagInfoList) {
        if (textTagInfoList != null && !textTagInfoList.isEmpty()) {
            for (TextTagInfo textTagInfo : textTagInfoList) {
                addTextTag(textTagInfo);
            }
        }
    }


    /**
     * When isOnlyApply is true, change_page leaves currentPage unchanged but still redraws that
     * page's image and text tags over the current views. An action name that matches no branch is
     * ignored.
     */
    public void applyAction(ReplayAction replayAction, boolean isOnlyApply) {
        int pageId = replayAction.getPage_id();
        if (TextUtils.equals("new_paint", replayAction.getAction())) {
            List<PaintInfo> paintInfos = new ArrayList<>();
            // A single stroke is wrapped in a list. A stroke for the visible page is drawn at once
            // through addPaints, and a stroke for any other page is stored in the palette under
            // its page id.
            PaintInfo paintInfo = new PaintInfo(replayAction.getPaint(), replayAction.getPaint_id());
            paintInfos.add(paintInfo);
            if (currentPage == pageId) {
                addPaints(paintInfos);
            } else {
                palette.addPagePaints(pageId, paintInfos);
            }
        } else if (TextUtils.equals("change_page", replayAction.getAction())) {
            if (!isOnlyApply) {
                setCurrentPage(pageId);
            }
            // The stored transform is copied into a fresh operation before the image is shown. A
            // page without an image resets the zoomable image view.
            if (pageImageUrls.get(pageId) != null) {
                CoachImageOperation operation = new CoachImageOperation();
                operation.setOperation(pageOperations.get(pageId));
                showCoachImage(pageImageUrls.get(pageId), operation);
            } else {
                resetCoachImage();
            }
            clearTextViews();
            addTextTags(pageTextTags.get(pageId));
        } else if (TextUtils.equals("revert_paint", replayAction.getAction())) {
            // The paint id is turned into a String by concatenation. The revert goes to the
            // palette whatever page the action names.
            revertPaint(replayAction.getPaint_id() + "");
        } else if (TextUtils.equals("new_image", replayAction.getAction())) {
            // The URL is stored even for a page that is not visible, so a later change_page shows
            // it.
            pageImageUrls.put(pageId, replayAction.getImgurl());
            if (currentPage == pageId) {
                CoachImageOperation operation = new CoachImageOperation();
                operation.setOperation(pageOperations.get(pageId));
                showCoachImage(replayAction.getImgurl(), operation);
            }
        } else if (TextUtils.equals("clean_page", replayAction.getAction())) {
            // Only the text tags and strokes are dropped. The page's image URL and transform stay
            // in their maps.
            pageTextTags.remove(pageId);
            if (currentPage == pageId) {
                clearBoard();
            } else {
                clearPage(pageId);
            }
        } else if (TextUtils.equals("new_text", replayAction.getAction())) {
            // The tag list for the page is created on first use and stored in the map, so later
            // tags for the same page are added to it.
            List<TextTagInfo> textTagInfos = pageTextTags.get(pageId);
            if (textTagInfos == null) {
                textTagInfos = new ArrayList<>();
                pageTextTags.put(pageId, textTagInfos);
            }
            TextTagInfo textTagInfo = new TextTagInfo();
            textTagInfo.setDrawing_id(replayAction.getDrawing_id());
            textTagInfo.setPage_id(pageId);
            textTagInfo.setX(replayAction.getX());
            textTagInfo.setY(replayAction.getY());
            textTagInfo.setText(replayAction.getText());
            textTagInfo.setSize((float) replayAction.getSize());
            textTagInfos.add(textTagInfo);
            if (currentPage == pageId) {
                addTextTag(textTagInfo);
            }
        } else if (TextUtils.equals("relocate_image", replayAction.getAction())) {
            // Java's remainder keeps the sign, so 450 becomes 90 and -90 stays -90. The
            // translation is converted to view pixels at the palette's size when the action runs,
            // while the scale is stored as recorded.
            int degree = replayAction.getDegree() % 360;
            double translateX = toCanvasX((float) replayAction.getTranslateX());
            double translateY = toCanvasY((float) replayAction.getTranslateY());
            double scale = replayAction.getScale();
            CoachImageOperation operation = pageOperations.get(pageId);
            if (operation == null) {
                operation = new CoachImageOperation();
                pageOperations.put(pageId, operation);
            }
            operation.setDegree(degree);
            operation.setTranslateX(translateX);
            operation.setTranslateY(translateY);
            operation.setScale(scale);
            // The transform is always stored. It is applied at once only if this page is visible
            // and already has an image URL.
            if (currentPage == pageId) {
                if (pageImageUrls.get(pageId) != null) {
                    showCoachImage(pageImageUrls.get(pageId), operation);
                }
            }
        }
    }

    /**
     * Actions are applied in list order. Order matters, because for example change_page reads the
     * image URL that an earlier new_image stored.
     */
    public void applyActions(List<ReplayAction> replayActions, boolean isOnlyApply) {
        if (replayActions != null && !replayActions.isEmpty()) {
            for (int i = 0; i < replayActions.size(); i++) {
                applyAction(replayActions.get(i), isOnlyApply);
            }
        }
    }

    /**
     * All three maps are emptied before the board is cleared and the palette reset, and the page
     * goes back to 1.
     */
    public void resetAll() {
        pageImageUrls.clear();
        pageOperations.clear();
        pageTextTags.clear();
        clearBoard();
        touchImageView.resetImage();
        if (palette != null) {
            palette.reset();
        }
        currentPage = 1;
    }

    /**
     * Only the current page's strokes are cleared, together with every text view on screen.
     */
    public void clearBoard() {
        if (palette != null) {
            palette.clearCurrentPage();
        }
        clearTextViews();
    }

    /**
     * Only the palette's strokes for that page are cleared. The text views are left alone, because
     * they always belong to the current page.
     */
    public void clearPage(int pageId) {
        if (palette != null) {
            palette.clearPage(pageId);
        }
    }

    public void clearTextViews() {
        if (textContainer == null) {
            return;
        }
        textContainer.removeAllViews();
    }

    /**
     * Pending ticks and load requests are removed before the handler is nulled. Any method that
     * still uses the handler or video view after this point has nothing to work with.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(null);
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler = null;
        }
        if (palette != null) {
            palette.release();
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    public void addPaints(List<PaintInfo> paintInfos) {
        if (palette == null) {
            return;
        }
        palette.addPaints(paintInfos, true);
    }

    /**
     * Without a palette, the value is returned unchanged, so coordinates are used as recorded.
     */
    public double toCanvasX(float x) {
        if (palette == null) {
            return (double) x;
        }
        return palette.toViewX(x);
    }

    public double toCanvasY(float y) {
        if (palette == null) {
            return (double) y;
        }
        return palette.toViewY(y);
    }

    /**
     * The refresh is posted with the same 200 ms delay as the scale listener uses.
     */
    public void refreshPalette() {
        if (palette == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                palette.refresh();
            }
        }, 200);
    }
}
