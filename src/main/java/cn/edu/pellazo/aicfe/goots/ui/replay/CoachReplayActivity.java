/*
 * Replays a one-to-one coaching session. Audio plays through the shared MediaPlayUtils, and a 500
 * ms handler tick passes every drawing action whose time has been reached to ReplayPanel. Audio
 * comes from the local cache when the DB entry has status 2 and the file exists, otherwise from
 * the URL. Actions come from memory, then a cache file named by the MD5 of drawing_id, then the
 * server. replayActions stays sorted by time, and nextActionIndex counts the actions already
 * applied, so seeking backwards clears the panel and replays from the start. ReplayPanel's
 * LiveStateListener callbacks route into togglePlayback or loadAndPlay, and onDownloadRequested
 * queues the audio for offline caching.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.callback.LiveStateListener;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.LessonDownloader;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.FileHashUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.MediaPlayUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 一对一辅导回放：播放辅导录音，并按时间把画板动作交给 ReplayPanel 重现
 */
public class CoachReplayActivity extends BaseSwipeBackActivity implements LiveStateListener,
        MediaPlayUtils.CompletionListener, MediaPlayUtils.PreparedListener, MediaPlayUtils.ErrorListener {

    private CoachHistoryInfo coachInfo;
    private ReplayPanel replayPanel;
    private MediaPlayUtils audioPlayer;
    private String audioPath;
    /**
     * Kept sorted ascending by time; the actions before nextActionIndex have already been drawn on
     * the panel.
     */
    private List<ReplayAction> replayActions = new ArrayList<>();
    private int nextActionIndex = 0;

    // 1：按播放进度分发画板动作并刷新进度条
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && audioPlayer != null && audioPlayer.isPlaying()) {
                int position = audioPlayer.getCurrentPosition();
                dispatchActions(position);
                // For example, at position 12000 of 60000 ms, every action up to 12000 is applied
                // and the bar is set to 12000/60000.
                replayPanel.updateProgress(position, audioPlayer.getDuration());
                sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    public static void start(Activity activity, CoachHistoryInfo info) {
        Intent intent = new Intent(activity, CoachReplayActivity.class);
        intent.putExtra("coach_info", info);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_coach_replay);
        coachInfo = (CoachHistoryInfo) getIntent().getSerializableExtra("coach_info");
        if (coachInfo == null) {
            MessageUtils.showToast("辅导信息有误");
            finish();
            return;
        }
        replayPanel = new ReplayPanel(this, findViewById(R.id.root_view), "coach", this);
        replayPanel.setTitle(TextUtils.isEmpty(coachInfo.getTeacher_name()) ? coachInfo.getSubject()
                : coachInfo.getSubject() + " " + coachInfo.getTeacher_name());
        replayPanel.setProgressListener(new ReplayController.ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops ticks while the user drags, so the timer does not overwrite the thumb
                // position.
                handler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar.getProgress());
            }
        });
        // Initial state code; the error paths below all use state 7.
        replayPanel.setPlayState(0);
    }

    private void seekTo(int position) {
        // Seeking only applies while the player is playing or paused.
        if (audioPlayer == null || !(audioPlayer.isPlaying() || audioPlayer.isPaused())) {
            return;
        }
        // 回退时清空画板，从头重放到目标位置
        if (nextActionIndex > 0 && replayActions.get(nextActionIndex - 1).getTime() > position) {
            replayPanel.resetAll();
            nextActionIndex = 0;
        }
        dispatchActions(position);
        audioPlayer.seekTo(position);
        replayPanel.updateProgress(position, audioPlayer.getDuration());
        // Restarts ticks; when paused, the handler's isPlaying check stops them after one message.
        handler.sendEmptyMessage(1);
    }

    /**
     * Takes actions from nextActionIndex while their time is <= end; this relies on the list being
     * sorted, and the panel may receive an empty list.
     */
    private void dispatchActions(int end) {
        List<ReplayAction> actions = new ArrayList<>();
        while (nextActionIndex < replayActions.size() && replayActions.get(nextActionIndex).getTime() <= end) {
            actions.add(replayActions.get(nextActionIndex++));
        }
        replayPanel.applyActions(actions, false);
    }

    /**
     * 已缓存时用本地录音和画板数据，否则从服务器获取画板动作
     */
    private void loadAndPlay() {
        LessonInfo cached = CourseCacheDBManager.getManager().getLessonById(coachInfo.getId());
        // The local file is used only when the cache entry is complete (status 2) and the file is
        // still on disk.
        if (cached != null && cached.getStatus() == 2 && !TextUtils.isEmpty(cached.getSavePath()) && new File(cached.getSavePath()).exists()) {
            audioPath = cached.getSavePath();
        } else {
            audioPath = coachInfo.getLessonaudio_url();
        }
        if (TextUtils.isEmpty(audioPath)) {
            MessageUtils.showToast("该辅导无音频回放");
            replayPanel.setPlayState(7);
            return;
        }
        replayPanel.setPlayState(1);
        // Actions loaded earlier are reused, so a replay does not read the cache or network again.
        if (!replayActions.isEmpty()) {
            playAudio();
            return;
        }
        // The same path FileUtils.saveReplayActions writes to, keyed by the drawing_id hash.
        String cachePath = FileUtils.getReplayCacheDir() + FileHashUtils.md5(coachInfo.getDrawing_id());
        if (new File(cachePath).exists()) {
            try {
                List<ReplayAction> actions = new Gson().fromJson(FileUtils.readFileToString(cachePath), new TypeToken<ArrayList<ReplayAction>>() {
                }.getType());
                // Gson yields null for empty content; an unreadable or empty cache falls through
                // to the server fetch.
                if (actions != null) {
                    setReplayActions(actions);
                    playAudio();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fetchReplayActions(true);
    }

    /**
     * With play false the fetch only fills the local cache for a download, and failures are not
     * shown.
     */
    private void fetchReplayActions(final boolean play) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("drawing_id", coachInfo.getDrawing_id());
        ServiceCreator.createBaseService(ClassroomApi.class).getConferenceReplay(params).enqueue(new Callback<ReplayBean>() {
            @Override
            public void onResponse(Call<ReplayBean> call, Response<ReplayBean> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getReplay() != null) {
                    setReplayActions(response.body().getReplay());
                    // Saved right away, so the next open reads the cache file instead of the
                    // server.
                    FileUtils.saveReplayActions(GsonUtils.toJson(replayActions), coachInfo.getDrawing_id());
                    if (play) {
                        playAudio();
                    }
                } else if (play) {
                    MessageUtils.showToast("获取回放数据失败");
                    replayPanel.setPlayState(7);
                }
            }

            @Override
            public void onFailure(Call<ReplayBean> call, Throwable t) {
                if (play) {
                    MessageUtils.showToast(R.string.connect_error);
                    replayPanel.setPlayState(7);
                }
            }
        });
    }

    private void setReplayActions(List<ReplayAction> actions) {
        replayActions.clear();
        replayActions.addAll(actions);
        // Sorting is needed because dispatchActions and the seek-back check assume ascending
        // times.
        Collections.sort(replayActions, new Comparator<ReplayAction>() {
            @Override
            public int compare(ReplayAction action1, ReplayAction action2) {
                return action1.getTime() - action2.getTime();
            }
        });
    }

    private void playAudio() {
        if (isFinishing()) {
            return;
        }
        if (audioPlayer != null) {
            // The player is a shared instance; it is stopped before its listeners are replaced
            // with this activity's.
            audioPlayer.stop();
        }
        audioPlayer = MediaPlayUtils.getInstance();
        audioPlayer.setCompletionListener(this);
        audioPlayer.setPreparedListener(this);
        audioPlayer.setErrorListener(this);
        audioPlayer.playWithEarpiece(audioPath, false);
    }

    /**
     * Playing leads to pause, paused leads to resume from the same path, and any other state loads
     * and starts from the beginning.
     */
    private void togglePlayback() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            handler.removeMessages(1);
            replayPanel.setPlayState(5);
        } else if (audioPlayer != null && audioPlayer.isPaused()) {
            audioPlayer.resume(audioPath);
            replayPanel.setPlayState(2);
            handler.sendEmptyMessage(1);
        } else {
            loadAndPlay();
        }
    }

    @Override
    public void onPrepared2() {
        // Preparation means playback starts at 0, so the drawing and index are reset; message 1 is
        // removed before sending so only one tick loop runs.
        replayPanel.resetAll();
        nextActionIndex = 0;
        replayPanel.setDuration(audioPlayer.getDuration());
        replayPanel.setPlayState(2);
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCompletion2() {
        handler.removeMessages(1);
        // Applies every remaining action, so the finished drawing is complete even if the last
        // tick came early.
        dispatchActions(Integer.MAX_VALUE);
        replayPanel.setPlayState(6);
    }

    @Override
    public void onError2() {
        handler.removeMessages(1);
        replayPanel.setPlayState(7);
    }

    @Override
    public void onStartRequested() {
        togglePlayback();
    }

    @Override
    public void onPlayPauseRequested() {
        togglePlayback();
    }

    @Override
    public void onVideoUnavailable() {
    }

    /**
     * 缓存辅导回放：录音交给下载器，画板动作保存到本地
     */
    @Override
    public void onDownloadRequested() {
        final String url = coachInfo.getLessonaudio_url();
        if (TextUtils.isEmpty(url)) {
            MessageUtils.showToast("当前辅导无音频资料");
            return;
        }
        LessonInfo oldLesson = CourseCacheDBManager.getManager().getLessonById(coachInfo.getId());
        // Statuses 1 and 3 allow queueing again; status 2 reports already cached, and any other
        // status reports already in the list.
        if (oldLesson != null && oldLesson.getStatus() != 1 && oldLesson.getStatus() != 3) {
            MessageUtils.showToast(oldLesson.getStatus() == 2 ? "课程已经缓存" : "已在缓存列表中");
            return;
        }
        String dir = FileUtils.getLessonDir();
        String name = FileUtils.getFileNameFromUrl(url);
        LessonInfo lesson = new LessonInfo();
        lesson.setId(coachInfo.getId());
        lesson.setType(1);
        lesson.setName(coachInfo.getSubject());
        lesson.setSubject(coachInfo.getSubject());
        lesson.setDrawing_id(coachInfo.getDrawing_id());
        lesson.setLessonaudio_url(url);
        lesson.setStart_time(coachInfo.getAnswer_time());
        lesson.setEnd_time(coachInfo.getEndtime());
        // The same dir+name path that loadAndPlay later checks for a cached audio file.
        lesson.setSavePath(dir + name);
        CourseCacheDBManager.getManager().insert(lesson, url, dir + name);
        MessageUtils.showToast(R.string.add_download);
        // Makes sure the actions are stored locally for offline replay, fetching them silently if
        // none are loaded yet.
        if (replayActions.isEmpty()) {
            fetchReplayActions(false);
        } else {
            FileUtils.saveReplayActions(GsonUtils.toJson(replayActions), coachInfo.getDrawing_id());
        }
        DownloadHelper.startDownloadWithCallback(url, dir, name, new LessonDownloader("正在下载“" + coachInfo.getSubject() + "”辅导回放"),
                new DownloadHelper.DownloadCallback() {
                    @Override
                    public void onComplete(BaseDownloadTask task) {
                        // The DB entry is found by URL; status 2 marks it complete and status 1
                        // marks it failed, which allows a retry.
                        CourseCacheDBManager.getManager().updateLessonState(url, 2);
                        MessageUtils.showToast(R.string.course_download_success);
                    }

                    @Override
                    public void onError(BaseDownloadTask task, Throwable e) {
                        CourseCacheDBManager.getManager().updateLessonState(url, 1);
                        MessageUtils.showToast(R.string.course_download_fail);
                    }

                    @Override
                    public void onProgress(BaseDownloadTask task) {
                    }
                });
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onStop2() {
        // Both onStop2 and onPause2 toggle, so they pause a playing replay and resume a paused
        // one.
        togglePlayback();
    }

    @Override
    public void onPause2() {
        togglePlayback();
    }

    @Override
    public void onResume2() {
        // Reloads and starts from the beginning rather than resuming.
        loadAndPlay();
    }

    @Override
    public void onDestroy2() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused on leaving the foreground and stays paused on return until the user
        // resumes it.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            togglePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (replayPanel != null) {
            // The palette is refreshed on each resume.
            replayPanel.refreshPalette();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ticks are cleared before the player is released, so no tick queries a stopped player.
        handler.removeCallbacksAndMessages(null);
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (replayPanel != null) {
            replayPanel.release();
        }
    }
}
