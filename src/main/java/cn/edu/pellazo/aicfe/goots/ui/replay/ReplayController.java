/*
 * Drives the overlay controls of a replay video player: an integer play state passed to
 * setPlayState picks which bars, buttons, loading animation and error view are visible, and a
 * touch on the controller toggles those views for the current state. Each touch also restarts a
 * one-shot Timer whose task hops back to the UI thread to hide the bars, except in states 0, 6 and
 * 7. Host code pushes time values in through setDuration and updateProgress, and receives seek-bar
 * events through ProgressListener. The start, play/pause, fullscreen, download and speed actions
 * have empty bodies here, so they do nothing unless overridden. An optional speed picker built by
 * initSpeedViews keeps a portrait list and a landscape list showing the same choice, and the
 * landscape flag decides which one is offered.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.adapter.LiveChatAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.StringAdapter;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.view.ENDownloadView;
import cn.edu.pellazo.aicfe.goots.view.MaxHeightRecycleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both the click listener for the controller's buttons and the touch listener for the
 * whole controller view, so every touch goes through onTouch before any child handles it.
 */
public class ReplayController implements View.OnClickListener, View.OnTouchListener {

    // views
    protected View controllerView;
    /**
     * Top bar; the show methods make it visible only when landscape is true.
     */
    private View controllerView_top;
    public View rootView;
    private ImageView startView;
    private ImageView centerResume;
    private View loadingLayout;
    private ENDownloadView loadingView;
    /**
     * Bottom bar; its visibility is the flag toggleController reads to choose between the show and
     * hide variant of the current state.
     */
    private View container;
    private TextView title;
    private TextView current, total;
    private SeekBar seekBar;
    /**
     * Thin progress bar measured in percent (updateProgress feeds it 0 to 100 and completion sets
     * 100), unlike seekBar, which holds raw time values with its max set to the total time.
     */
    private ProgressBar progressBar;
    private ImageView coverView;
    private ImageView backView;
    private ImageView download_btn;
    private ImageView discussBtn;
    private ImageView fullBtn;
    private View errorView;
    private MaxHeightRecycleView discussRcv;

    // speed
    private boolean hasSpeedList = false;
    /**
     * This and the other speed views stay null until initSpeedViews runs, which is why
     * enterLandscape checks hasSpeedList before touching them.
     */
    private RecyclerView verticalSpeedRcv;
    private RecyclerView horizontalSpeedRcv;
    private LinearLayout speedVerticalLayout;
    private TextView speedVerticalText;
    private RelativeLayout speedHorizontalLayout;
    private TextView speedHorizontalText;

    /**
     * Replaced with a new adapter, not updated in place, each time setMessages or setLiveChats
     * runs.
     */
    private LiveChatAdapter discussAdapter;

    //interface
    private ProgressListener listener;

    // data
    private int duration = 0;

    /**
     * Values handled by setPlayState: 0 idle, 1 loading, 2 playing, 3 buffering, 5 paused, 6
     * complete, 7 error; any other value, such as 4, is stored without changing any view.
     */
    protected int playState = 0;
    /**
     * In milliseconds, so the bars hide ten seconds after the last touch or state change that
     * schedules the timer.
     */
    private long hideDelay = 10000L;

    public Activity activity;
    /**
     * Within this class only setLandscape assigns it, and only to true.
     */
    protected boolean landscape;
    /**
     * A new Timer is created on every schedule; each Timer owns a background thread, so the old
     * one is cancelled before a replacement is made.
     */
    protected Timer hideTimer;
    protected HideTimerTask hideTask;

    /**
     * The root must contain a view with id controller, and that view must contain the ids looked
     * up in initViews; a missing view that gets a listener or layout manager there causes a
     * NullPointerException.
     */
    public ReplayController(Activity activity, View root) {
        this.activity = activity;
        this.rootView = root;
        controllerView = root.findViewById(R.id.controller);
        initViews();
    }

    /**
     * Speed-picker views are not looked up here; they are found only by initSpeedViews.
     */
    private void initViews() {
        startView = controllerView.findViewById(R.id.start);
        loadingLayout = controllerView.findViewById(R.id.loading_view);
        loadingView = controllerView.findViewById(R.id.loading);
        errorView = controllerView.findViewById(R.id.error_load);
        container = controllerView.findViewById(R.id.layout_bottom);
        controllerView_top = controllerView.findViewById(R.id.layout_top);
        centerResume = controllerView.findViewById(R.id.restart_or_pause);
        progressBar = controllerView.findViewById(R.id.bottom_progressbar);
        seekBar = controllerView.findViewById(R.id.replay_seek_bar);
        backView = controllerView.findViewById(R.id.back);
        fullBtn = controllerView.findViewById(R.id.fullscreen);
        discussBtn = controllerView.findViewById(R.id.iv_discuss);
        coverView = controllerView.findViewById(R.id.cover);
        download_btn = controllerView.findViewById(R.id.download);
        current = controllerView.findViewById(R.id.current);
        total = controllerView.findViewById(R.id.total);
        title = controllerView.findViewById(R.id.tv_title);
        discussRcv = controllerView.findViewById(R.id.rv_discuss);
        // A vertical linear layout for the chat list, which both setMessages and setLiveChats rely
        // on.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        discussRcv.setLayoutManager(layoutManager);
        startView.setOnClickListener(this);
        centerResume.setOnClickListener(this);
        fullBtn.setOnClickListener(this);
        discussBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
        download_btn.setOnClickListener(this);
        errorView.setOnClickListener(this);
        // Touches anywhere on the controller reach onTouch, which toggles the bars and restarts
        // the hide countdown.
        controllerView.setOnTouchListener(this);
        // Each callback is forwarded only while a listener is set, so events before
        // setProgressListener are dropped; calls to seekBar.setProgress from updateProgress or
        // state 6 also arrive here with fromUser false.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * Runs on the Timer's background thread and reads playState there; view changes are posted
     * back to the UI thread.
     */
    private class HideTimerTask extends TimerTask {

        @Override
        public void run() {
            // 状态为 0、7、6 时不自动隐藏
            if (playState == 0 || playState == 7 || playState == 6) {
                return;
            }
            if (activity != null) {
                // Views may only be changed on the main thread, so the hide is posted there rather
                // than run on the Timer thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Leaves progressBar and the loading animation as they are, unlike
                        // hideAll.
                        hideControls();
                    }
                });
            }
        }
    }

    /**
     * The button's selected state is the only record of whether the chat list is open; onClick
     * flips it by reading isSelected.
     */
    private void showDiscuss(boolean showDiscuss) {
        discussBtn.setSelected(showDiscuss);
        discussRcv.setVisibility(showDiscuss ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置弹幕评论数据并展示
     */
    public void setMessages(List<MessageInfo> liveChatList) {
        if (discussRcv == null) {
            return;
        }
        discussAdapter = new LiveChatAdapter(activity, liveChatList, true);
        discussRcv.setAdapter(discussAdapter);
    }

    /**
     * 更新弹幕
     */
    public void setLiveChats(List<LiveChatInfo> liveChatList) {
        if (discussRcv == null) {
            return;
        }
        discussAdapter = new LiveChatAdapter(activity, liveChatList);
        discussRcv.setAdapter(discussAdapter);
    }


    /**
     * 开始倒计时，十秒后隐藏控制条
     */
    public void scheduleHideDelay() {
        // Cancelling first keeps at most one hide pending, so repeated touches push the deadline
        // out rather than stacking hides.
        cancelHideTimer();
        hideTimer = new Timer();
        hideTask = new HideTimerTask();
        hideTimer.schedule(hideTask, hideDelay);
    }

    /**
     * The null checks make it a no-op when nothing is scheduled, so it can be called from any
     * state.
     */
    public void cancelHideTimer() {
        if (hideTimer != null) {
            // Timer.cancel discards any scheduled task and lets the Timer thread end; the task is
            // cancelled as well and both references are cleared so scheduleHideDelay starts fresh.
            hideTimer.cancel();
            hideTimer = null;
        }

        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }

    /**
     * 隐藏全部的控制条
     */
    private void hideControls() {
        setViewVisibility(controllerView_top, View.GONE);
        setViewVisibility(container, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(startView, View.GONE);
        setViewVisibility(errorView, View.GONE);
    }

    /**
     * The stored duration is used only when state 6 pushes the seek bar to its end; it must be in
     * the same units updateProgress passes as currentTime.
     */
    public void setDuration(int totalDuration) {
        if (seekBar != null) {
            seekBar.setMax(totalDuration);
        }
        duration = totalDuration;
    }

    /**
     * 点击屏幕时根据当前状态显示或隐藏控制栏
     */
    private void toggleController() {
        if (playState == 1) {
            if (container != null) {
                boolean showing = container.getVisibility() == View.VISIBLE;
                if (showing) {
                    hidePreparing();
                } else {
                    showLoading();
                }
            }
        } else if (playState == 2) {
            if (container != null) {
                boolean showing = container.getVisibility() == View.VISIBLE;
                if (showing) {
                    hidePlaying();
                } else {
                    showPlaying();
                }
            }
        } else if (playState == 5) {
            if (container != null) {
                boolean showing = container.getVisibility() == View.VISIBLE;
                if (showing) {
                    hidePause();
                } else {
                    showPause();
                }
            }
        } else if (playState == 6) {
            if (container != null) {
                boolean showing = container.getVisibility() == View.VISIBLE;
                if (showing) {
                    hideComplete();
                } else {
                    showComplete();
                }
            }
        } else if (playState == 3) {
            if (container != null) {
                boolean showing = container.getVisibility() == View.VISIBLE;
                if (showing) {
                    hideBuffering();
                } else {
                    showBuffering();
                }
            }
        }
    }

    /**
     * Leaves the bottom bar as it is and only brings up the start button.
     */
    private void showIdle() {
        setViewVisibility(controllerView_top, View.GONE);
        setViewVisibility(progressBar, View.GONE);
        setViewVisibility(errorView, View.GONE);
        setViewVisibility(startView, View.VISIBLE);
    }

    private void hidePreparing() {
        hideAll();
    }

    /**
     * Hiding while playing still keeps the thin progress bar visible; hidePause and hideBuffering
     * do the same.
     */
    private void hidePlaying() {
        hideAll();
        setViewVisibility(progressBar, View.VISIBLE);
    }

    /**
     * Keeps the start button as well as the progress bar after hiding, so playback can still be
     * restarted from a bare screen.
     */
    private void hideComplete() {
        hideAll();
        setViewVisibility(startView, View.VISIBLE);
        setViewVisibility(progressBar, View.VISIBLE);
    }

    /**
     * 暂停
     */
    private void hidePause() {
        hideAll();
        setViewVisibility(progressBar, View.VISIBLE);
    }

    private void hideBuffering() {
        hideAll();
        setViewVisibility(progressBar, View.VISIBLE);
    }

    /**
     * 隐藏顶部和底部控制栏、开始图标、loading、预览图、进度条和错误提示
     */
    protected void hideAll() {
        setViewVisibility(controllerView_top, View.GONE);
        setViewVisibility(container, View.GONE);
        setViewVisibility(startView, View.GONE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(progressBar, View.GONE);
        setViewVisibility(errorView, View.GONE);
        loadingView.reset();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.fullscreen) {
            onFullscreenClick();
        } else if (id == R.id.iv_discuss) {
            // Opening or closing the chat list flips the button's current selected state.
            showDiscuss(!discussBtn.isSelected());
        } else if (id == R.id.start) {
            onStartClick();
        } else if (id == R.id.restart_or_pause) {
            onPlayPauseClicked();
        } else if (id == R.id.download) {
            onDownloadClick();
        } else if (id == R.id.error_load) {
            onErrorRetry();
        } else if (id == R.id.tv_speed_vertical) {
            // Tapping the portrait speed label opens or closes its list, with no other views
            // changed.
            verticalSpeedRcv.setVisibility(verticalSpeedRcv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_speed_horizontal) {
            // Opening the landscape speed panel first hides the bars; closing it leaves them
            // alone.
            if (speedHorizontalLayout.getVisibility() == View.GONE) {
                hideControls();
            }
            speedHorizontalLayout.setVisibility(speedHorizontalLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Empty here, so the centre button has no effect unless this is overridden.
     */
    protected void onPlayPauseClicked() {

    }


    protected void onFullscreenClick() {

    }

    /**
     * Delegates to the activity's back handling rather than closing the player itself.
     */
    protected void onBackPressed() {
        activity.onBackPressed();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        toggleController();
        scheduleHideDelay();
        // In landscape a touch also closes the speed panel; it checks the visibility of the list
        // but hides the enclosing layout.
        if (landscape && horizontalSpeedRcv != null && horizontalSpeedRcv.getVisibility() == View.VISIBLE) {
            speedHorizontalLayout.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Shows both bars (top only in landscape), clears loading, cover, start and error, and sets
     * the centre button to the pause icon.
     */
    public void showPlaying() {
        if (landscape) {
            setViewVisibility(controllerView_top, View.VISIBLE);
        } else {
            setViewVisibility(controllerView_top, View.GONE);
        }
        setViewVisibility(container, View.VISIBLE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(startView, View.GONE);
        setViewVisibility(errorView, View.GONE);
        setViewVisibility(progressBar, View.VISIBLE);
        centerResume.setImageResource(R.mipmap.icon_mine_pause);
    }

    /**
     * 暂停时
     */
    public void showPause() {
        if (landscape) {
            setViewVisibility(controllerView_top, View.VISIBLE);
        } else {
            setViewVisibility(controllerView_top, View.GONE);
        }
        setViewVisibility(container, View.VISIBLE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(startView, View.VISIBLE);
        setViewVisibility(progressBar, View.VISIBLE);
        setViewVisibility(errorView, View.GONE);
        centerResume.setImageResource(R.mipmap.icon_mine_start);
    }

    /**
     * Produces the same view state as showPlaying; the difference lies in setPlayState, which does
     * not restart the hide timer for buffering.
     */
    public void showBuffering() {
        if (landscape) {
            setViewVisibility(controllerView_top, View.VISIBLE);
        } else {
            setViewVisibility(controllerView_top, View.GONE);
        }
        setViewVisibility(container, View.VISIBLE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(startView, View.GONE);
        setViewVisibility(errorView, View.GONE);
        setViewVisibility(progressBar, View.VISIBLE);
        centerResume.setImageResource(R.mipmap.icon_mine_pause);
    }

    /**
     * The thin progress bar is hidden here, while hideComplete shows it again when the bars are
     * toggled off.
     */
    public void showComplete() {
        if (landscape) {
            setViewVisibility(controllerView_top, View.VISIBLE);
        } else {
            setViewVisibility(controllerView_top, View.GONE);
        }
        setViewVisibility(container, View.VISIBLE);
        setViewVisibility(startView, View.VISIBLE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(progressBar, View.GONE);
        setViewVisibility(errorView, View.GONE);
        centerResume.setImageResource(R.mipmap.icon_mine_start);
    }

    /**
     * loading时
     */
    public void showLoading() {
        if (landscape) {
            setViewVisibility(controllerView_top, View.VISIBLE);
        } else {
            setViewVisibility(controllerView_top, View.GONE);
        }
        setViewVisibility(container, View.VISIBLE);
        setViewVisibility(loadingView, View.VISIBLE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(startView, View.GONE);
        setViewVisibility(progressBar, View.GONE);
        setViewVisibility(errorView, View.GONE);
        loadingView.start();
    }

    /**
     * Leaves only the error view visible; tapping it goes to onErrorRetry.
     */
    public void showError() {
        setViewVisibility(controllerView_top, View.GONE);
        setViewVisibility(container, View.GONE);
        setViewVisibility(loadingView, View.GONE);
        setViewVisibility(coverView, View.GONE);
        setViewVisibility(startView, View.GONE);
        setViewVisibility(progressBar, View.GONE);
        setViewVisibility(errorView, View.VISIBLE);
    }

    /**
     * This and the next two methods do nothing when the layout has no download view.
     */
    public void hideDownloadBtn() {
        if (download_btn != null) {
            download_btn.setVisibility(View.GONE);
        }
    }

    public void showDownloadBtn() {
        if (download_btn != null) {
            download_btn.setVisibility(View.VISIBLE);
        }
    }

    public void setDownLoadBtnEnable(boolean isEnabled) {
        if (download_btn != null) {
            download_btn.setEnabled(isEnabled);
        }
    }

    /**
     * Null-tolerant setter used by the show and hide methods so a layout can omit some views.
     */
    protected void setViewVisibility(View view, int viewVisibility) {
        if (view != null) {
            view.setVisibility(viewVisibility);
        }
    }

    protected ImageView getCoverView() {
        return coverView;
    }

    /**
     * Receives the seek bar's three callbacks on the UI thread exactly as the SeekBar reports
     * them.
     */
    public interface ProgressListener {

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Returns 0 when there is no seek bar, which is the same as a bar at its start.
     */
    public int getSeekProgress(){
        return seekBar!=null? seekBar.getProgress():0;
    }

    /**
     * download button click action
     */
    public void onDownloadClick() {

    }

    /**
     * 重置进度条
     */
    public void resetProgressAndTime() {
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        if (progressBar != null) {
            progressBar.setProgress(0);
        }

        if (current != null) {
            // Both labels show zero time until updateProgress supplies real values.
            current.setText(DateTimeUtils.formatSeconds(0));
        }

        if (total != null) {
            total.setText(DateTimeUtils.formatSeconds(0));
        }
    }

    /**
     * Retrying after an error runs the same action as the start button.
     */
    public void onErrorRetry() {
        onStartClick();
    }

    /**
     * Empty here, so both the start button and error retry do nothing unless this is overridden.
     */
    protected void onStartClick() {

    }

    /**
     * 更新进度条和时间
     *
     * @param totalTime   视频总时长
     * @param currentTime 视频当前时间
     */
    public void updateProgress(int currentTime, int totalTime) {

        // Percent of progress with integer division, guarding a zero total with a divisor of 1:
        // currentTime 30 and totalTime 120 give 3000 / 120 = 25. When currentTime * 100 is below
        // totalTime the result is 0, so both bars keep their old values while the labels still
        // update.
        int prog = currentTime * 100 / (totalTime == 0 ? 1 : totalTime);
        if (prog != 0) {
            if (seekBar != null) {

                seekBar.setProgress(currentTime);

                // The max is refreshed from totalTime on every update, replacing whatever
                // setDuration set.
                seekBar.setMax(totalTime);
            }
            if (progressBar != null) {
                progressBar.setProgress(prog);
            }
        }
        if (current != null) {
            current.setText(DateTimeUtils.formatSeconds(currentTime));
        }
        if (total != null) {
            total.setText(DateTimeUtils.formatSeconds(totalTime));
        }

    }

    /**
     * Stores the state first so the hide task and toggleController see it, then applies that
     * state's views and timer action.
     */
    public void setPlayState(int state) {
        this.playState = state;
        switch (state) {
            case 0:
                showIdle();
                cancelHideTimer();
                break;
            case 1:
                showLoading();
                // Loading starts the hide countdown and clears progress and time labels for the
                // new video.
                scheduleHideDelay();
                resetProgressAndTime();
                break;
            case 2:
                showPlaying();
                scheduleHideDelay();
                break;
            case 3:
                // Buffering leaves any pending hide scheduled as it was.
                showBuffering();
                break;
            case 5:
                showPause();
                cancelHideTimer();
                break;
            case 6:
                showComplete();
                cancelHideTimer();
                // Completion forces both bars to their end and copies the total-time label into
                // the current-time label, whatever the last updateProgress call reported.
                if (seekBar != null) {
                    seekBar.setProgress(duration);
                }
                if (progressBar != null) {
                    progressBar.setProgress(100);
                }
                if (current != null && total != null) {
                    current.setText(total.getText());
                }
                break;
            case 7:
                // The hide timer is not cancelled here, but a pending hide task returns without
                // acting while the state is 7.
                showError();
                break;
        }
    }

    public void setTitle(String titles) {
        if (title != null) {
            title.setText(titles);
        }
    }

    /**
     * Passing null stops forwarding of seek-bar events.
     */
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * One-way: nothing in this class sets landscape back to false.
     */
    public void setLandscape() {
        this.landscape = true;
        enterLandscape();
    }

    /**
     * 根据横竖屏状态刷新控制栏
     */
    public void enterLandscape() {
        if (controllerView_top == null || container == null) {
            return;
        }
        // Portrait: no top bar, fullscreen button shown, chat button hidden and its list closed,
        // and the portrait speed label offered with its list collapsed.
        if (!landscape) {
            controllerView_top.setVisibility(View.GONE);
            fullBtn.setImageDrawable(activity.getResources().getDrawable(R.mipmap.icon_full));
            discussBtn.setVisibility(View.GONE);
            showDiscuss(false);
            fullBtn.setVisibility(View.VISIBLE);
            if (hasSpeedList) {
                speedVerticalLayout.setVisibility(View.VISIBLE);
                speedVerticalText.setVisibility(View.VISIBLE);
                verticalSpeedRcv.setVisibility(View.GONE);

                speedHorizontalLayout.setVisibility(View.GONE);
                speedHorizontalText.setVisibility(View.GONE);

            }
        } else {
            controllerView_top.setVisibility(View.VISIBLE);
            fullBtn.setVisibility(View.GONE);
            discussBtn.setVisibility(View.VISIBLE);
            showDiscuss(false);
            if (hasSpeedList) {
                speedVerticalLayout.setVisibility(View.GONE);
                speedVerticalText.setVisibility(View.GONE);
                verticalSpeedRcv.setVisibility(View.GONE);

                speedHorizontalLayout.setVisibility(View.GONE);
                speedHorizontalText.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Must run before any speed click or orientation change that touches the speed views; it finds
     * them, attaches click handling and fills both lists with four labels, preselecting position
     * 1, the 1.0X entry, in each.
     */
    public void initSpeedViews() {
        hasSpeedList = true;
        speedVerticalLayout = controllerView.findViewById(R.id.ll_speed_vertical);
        speedVerticalText = controllerView.findViewById(R.id.tv_speed_vertical);
        verticalSpeedRcv = controllerView.findViewById(R.id.rv_speed_vertical);
        speedVerticalText.setOnClickListener(this);
        speedVerticalLayout.setVisibility(View.VISIBLE);

        speedHorizontalLayout = controllerView.findViewById(R.id.rl_speed_horizontal);
        speedHorizontalText = controllerView.findViewById(R.id.tv_speed_horizontal);
        horizontalSpeedRcv = controllerView.findViewById(R.id.rv_speed_horizontal);
        speedHorizontalText.setOnClickListener(this);

        // One list is shared by both adapters and both selection handlers, so positions match
        // between the two pickers.
        List<String> speedTexts = new ArrayList<>();
        speedTexts.add("0.5X");
        speedTexts.add("1.0X");
        speedTexts.add("1.5X");
        speedTexts.add("2.0X");
        StringAdapter verticalAdapter = new StringAdapter(activity, speedTexts, 2);
        verticalAdapter.setSelectedPosition(1);
        StringAdapter horizontalAdapter = new StringAdapter(activity, speedTexts, 3);
        horizontalAdapter.setSelectedPosition(1);
        verticalAdapter.setOnItemClickListener(new StringAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Passes the other adapter so a choice in portrait is mirrored into the landscape
                // picker.
                onVerticalSpeedSelected(speedTexts, horizontalAdapter, position);
            }
        });
        verticalSpeedRcv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        verticalSpeedRcv.setAdapter(verticalAdapter);

        horizontalAdapter.setOnItemClickListener(new StringAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Mirrors a landscape choice into the portrait picker the same way.
                onHorizontalSpeedSelected(speedTexts, verticalAdapter, position);
            }
        });
        horizontalSpeedRcv.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        horizontalSpeedRcv.setAdapter(horizontalAdapter);


    }

    /**
     * Maps the chosen label to a rate, for example position 2 gives 1.5X and onSpeedChanged(1.5f),
     * then closes the portrait list and updates the landscape label and selection to match.
     */
    private void onVerticalSpeedSelected(List<String> speedTexts, StringAdapter horizontalAdapter, int position) {
        speedVerticalText.setText(speedTexts.get(position));
        switch (speedTexts.get(position)) {
            case "0.5X":
                onSpeedChanged(0.5f);
                break;
            case "1.0X":
                onSpeedChanged(1.0f);
                break;
            case "1.5X":
                onSpeedChanged(1.5f);
                break;
            case "2.0X":
                onSpeedChanged(2.0f);
                break;
        }
        verticalSpeedRcv.setVisibility(View.GONE);
        speedHorizontalText.setText(speedTexts.get(position));
        horizontalAdapter.setSelectedPosition(position);
        horizontalAdapter.notifyDataSetChanged();
    }

    /**
     * Same mapping as the portrait handler, then closes the landscape panel and copies the choice
     * into the portrait label and adapter.
     */
    private void onHorizontalSpeedSelected(List<String> speedTexts, StringAdapter verticalAdapter, int position) {
        speedHorizontalText.setText(speedTexts.get(position));
        switch (speedTexts.get(position)) {
            case "0.5X":
                onSpeedChanged(0.5f);
                break;
            case "1.0X":
                onSpeedChanged(1.0f);
                break;
            case "1.5X":
                onSpeedChanged(1.5f);
                break;
            case "2.0X":
                onSpeedChanged(2.0f);
                break;
        }
        speedHorizontalLayout.setVisibility(View.GONE);
        speedVerticalText.setText(speedTexts.get(position));
        verticalAdapter.setSelectedPosition(position);
        verticalAdapter.notifyDataSetChanged();
    }


    /**
     * Empty here, so picking a speed changes only the labels unless this is overridden.
     */
    public void onSpeedChanged(float playSpeed) {

    }


}
