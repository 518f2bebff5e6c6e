/*
 * Plays back a recorded lesson: either audio with timed drawing actions redrawn on the
 * controller's pages, or, when the lesson has an mp4 video URL, video playback handled by the
 * controller. In audio mode, the play toggle (onPause2) resolves a local or remote audio path,
 * loads the actions from memory, a cache file or the server, and starts the player. onPrepared2
 * then rewinds, resets the dispatch counters and starts two loops: handler message 19, which
 * dispatches actions up to the player position every 500 ms, and a Timer that refreshes the
 * progress bar. Seeks, pauses and completion stop or restart these loops, and watch time is
 * reported every 30 s and on each pause, stop, seek or completion.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.edu.pellazo.aicfe.goots.base.BaseSwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.ReplayAction;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.bean.ReplyVideoFileBean;
import cn.edu.pellazo.aicfe.goots.callback.LiveStateListener;
import cn.edu.pellazo.aicfe.goots.coach.AudioHelper;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network.UrlUtils;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.utils.ActivityStack;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileHashUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.GsonUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MediaPlayUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.StatusBarUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播回放界面
 */
public class ReplayActivity extends BaseSwipeBackActivity implements MediaPlayUtils.CompletionListener,
		MediaPlayUtils.PreparedListener, LiveStateListener, MediaPlayUtils.ErrorListener {
	/**
	 * Refreshes the progress bar every 500 ms. startProgressTimer replaces it, and cancelTimers
	 * cancels it and sets it to null.
	 */
	protected Timer progressTimer;
	protected ProgressTimerTask progressTask;
	private boolean lessonToTeacher;
	private LessonInfo lesson;
	/**
	 * Sorted by time ascending after each load, because dispatchActions stops scanning at the
	 * first action later than the target position. Entries are appended, so loading happens only
	 * while the list is empty.
	 */
	private List<ReplayAction> replayActions = new ArrayList<ReplayAction>();
	/**
	 * True when the lesson has an mp4 video URL. In that case play, pause and seek go to the
	 * controller instead of audioPlayer.
	 */
	private boolean localVideo;

	// 19：按播放进度分发绘画动作；20：拖动后恢复进度轮询；21：定时上报观看时长
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 19:
				if (audioPlayer != null) {
					currentPosition = audioPlayer.getCurrentPosition();
					// Each interval is dispatched only once. For example, with dispatchedUpTo at
					// 1000 and the player at 1500, actions timed 1000..1500 are sent, and
					// dispatchedUpTo becomes 1500.
					if (currentPosition > dispatchedUpTo) {
						dispatchActions(dispatchedUpTo, currentPosition, false);
						dispatchedUpTo = currentPosition;
					}
				}
				// Reposts itself even when there is no player. The loop stops only through
				// removeTimerMessages or removeCallbacksAndMessages.
				sendEmptyMessageDelayed(19, 500);
				break;
			case 20:
				// Posted 500 ms after a seek, so polling, reporting and the progress timer restart
				// only after the player has moved.
				messageHandler.sendEmptyMessage(19);
				messageHandler.sendEmptyMessageDelayed(21, 30000);
				startProgressTimer();
				break;
			case 21:
				// Drops any other pending 21 so that only one 30 s report chain runs, even when a
				// seek has posted a second one.
				messageHandler.removeMessages(21);
				reportWatchTime();
				messageHandler.sendEmptyMessageDelayed(21, 30000);
				break;
			default:
				break;
			}
		}
	};
	private AudioHelper audioHelper;

	/** * 先取内存或本地缓存的回放动作并播放，没有时从服务器获取 */
	private void loadAndPlayActions() {
		// Actions already in memory are reused when play is pressed again, so nothing is reread or
		// refetched.
		if (!replayActions.isEmpty()) {
			playAudio();
			return;
		}
		// The cache file name is the MD5 hash of the lesson's drawing id.
		String cachePath = FileUtils.getReplayCacheDir() + FileHashUtils.md5(lesson.getDrawing_id());
		if (new File(cachePath).exists()) {
			try {
				String json = FileUtils.readFileToString(cachePath);
				Gson gson = new GsonBuilder().create();
				List<ReplayAction> actions = gson.fromJson(json, new TypeToken<ArrayList<ReplayAction>>() {
				}.getType());
				if (actions != null) {
					replayActions.addAll(actions);
				}
				Collections.sort(replayActions, new Comparator<ReplayAction>() {
					@Override
					public int compare(ReplayAction action1, ReplayAction action2) {
						return action1.getTime() - action2.getTime();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!replayActions.isEmpty()) {
				playAudio();
				return;
			}
		}
		// Reached when there is no cache file or the cache yielded no actions.
		fetchReplayData();
	}

	private String encodeLastSegment(String url) {
		String fixedUrl = UrlUtils.normalizeUrl(url);
		// Only the part after the last slash is percent-encoded, so the scheme, host and path are
		// kept. For example, ".../a b.mp3" becomes ".../a%20b.mp3". With no slash, the index is -1
		// + 1 = 0 and the whole string is encoded.
		int lastSlash = fixedUrl.lastIndexOf("/") + 1;
		return fixedUrl.substring(0, lastSlash) + Uri.encode(fixedUrl.substring(lastSlash, fixedUrl.length()));
	}

	/**
	 * * 获取回放数据 * *
	 */
	private void fetchReplayData() {
		Map<String, String> loginParams = AppPreferences.getInstance().getLoginParams();
		// The shared login parameters plus the drawing id form the request body.
		loginParams.put("drawing_id", lesson.getDrawing_id());
		ServiceCreator.createBaseService(ClassroomApi.class).getLessonReplay(loginParams).enqueue(new Callback<ReplayBean>() {
			@Override
			public void onResponse(Call<ReplayBean> call, Response<ReplayBean> response) {
				// The activity has been destroyed, so the response is dropped.
				if (messageHandler == null) {
					return;
				}
				if (response.isSuccessful() && response.body() != null) {
					ReplayBean replyData = response.body();
					// 课程回放
					if (null != replyData.getReplay()) {
						// A null replay list leaves the actions empty, but the audio still plays.
						replayActions.addAll(replyData.getReplay());
					}
					Collections.sort(replayActions, new Comparator<ReplayAction>() {
						@Override
						public int compare(ReplayAction action1, ReplayAction action2) {
							return action1.getTime() - action2.getTime();
						}
					});
					playAudio();
					// The sorted list is saved under the drawing id so that later openings can
					// take the cache path.
					FileUtils.saveReplayActions(GsonUtils.toJson(replayActions), lesson.getDrawing_id());
				} else {
					MessageUtils.showToast("获取回放数据失败");
					if (replayController != null) {
						// State 7 is the failure state shared with onFailure and onError2.
						replayController.setPlayState(7);
					}
				}
			}

			@Override
			public void onFailure(Call<ReplayBean> call, Throwable t) {
				MessageUtils.showToast(R.string.connect_error);
				if (replayController != null) {
					replayController.setPlayState(7);
				}
			}
		});
	}

	/** * 把播放进度 start 到 end 之间的绘画动作交给界面绘制 */
	private void dispatchActions(int start, int end, boolean isSeek) {
		// Scans from nextActionIndex and collects the actions timed in [start, end], stopping at
		// the first later action. During a seek, undo and clear actions are applied to the
		// collected list instead of being passed on, so the controller receives the net drawing
		// rather than a replay of the edits.
		if (replayActions.isEmpty()) {
			return;
		}
		if (nextActionIndex >= replayActions.size()) {
			return;
		}
		List<ReplayAction> actions = new ArrayList<>();

		for (int i = nextActionIndex; i < replayActions.size(); i++) {
			ReplayAction action = replayActions.get(i);
			if (action == null) {
				continue;
			}
			if (end < action.getTime()) {
				try {
					// The page switch happens only on an early stop. If every remaining action is
					// at or before end, no page is set here.
					if (actions.size() > 0 && actions.get(actions.size() - 1) != null) {
						replayController.setCurrentPage(actions.get(actions.size() - 1).getPage_id());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			if (action.getTime() >= start) {
				if (isSeek && TextUtils.equals(action.getAction(), "revert_paint")) {
					// The size > 1 check means a revert never removes the first collected action.
					if (actions.size() > 1) {
						actions.remove(actions.size() - 1);
					}
				} else if (isSeek && TextUtils.equals(action.getAction(), "clean_page")) {
					try {
						if (actions.size() > 0) {
							// Removes trailing actions back to the first one on another page. For
							// example, [p1, p2, p2] followed by clean_page on p2 becomes [p1].
							for (int j = actions.size() - 1; j >= 0; j--) {
								if (actions.get(j).getPage_id() == action.getPage_id()) {
									actions.remove(j);
								} else {
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					actions.add(action);
				}
				// Records the last index that reached this branch; the next call resumes its scan
				// from there.
				nextActionIndex = i;
			}
		}
		// The controller is called even when the collected list is empty.
		if (replayController != null) {
			replayController.applyReplayActions(actions, isSeek);
		}
	}

	private MediaPlayUtils audioPlayer;
	/**
	 * Playback position in ms up to which actions have been handed to the controller.
	 */
	private int dispatchedUpTo = 0;
	private int currentPosition = 0;
	/**
	 * Index in replayActions where the next scan starts. Resetting it to 0 replays the drawing
	 * from the start.
	 */
	private int nextActionIndex = 0;

	/**
	 * * 播放音频文件 * *
	 */
	private void playAudio() {
		// Without a path, no player is created and nothing plays.
		if (TextUtils.isEmpty(lesson.getSavePath())) {
			MessageUtils.showToast("音频不存在，播放失败");
			return;
		}
		if (audioPlayer == null) {
			initPlayer();
		}
		audioPlayer.playWithEarpiece(lesson.getSavePath(), false);
	}

	/**
	 * Runs on the Timer thread, so the view update is posted to the UI thread.
	 */
	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (replayController != null && audioPlayer != null) {
						replayController.updateProgress(audioPlayer.getCurrentPosition(), audioPlayer.getDuration());
					}
				}
			});
		}
	}

	private void refreshLessonSavePaths() {
		// Reloads the lesson from the database. The stored audio path is adopted only if its file
		// exists and the status is 2, and the palette path only if its file exists.
		LessonInfo info = CourseCacheDBManager.getManager().getLessonById(lesson.getId());
		if (info == null) {
			return;
		}
		if (!TextUtils.isEmpty(info.getSavePath()) && new File(info.getSavePath()).exists()
				&& info.getStatus() == 2) {
			lesson.setSavePath(info.getSavePath());
		}
		if (TextUtils.isEmpty(info.getPalettePath())) {
			return;
		}
		if (new File(info.getPalettePath()).exists()) {
			lesson.setPalettePath(info.getPalettePath());
		}
	}

	/**
	 * Leaves video mode, refreshes the paths and replaces the player without starting playback.
	 */
	private void resetAndPlay() {
		localVideo = false;
		refreshLessonSavePaths();
		initPlayer();
	}

	protected void startProgressTimer() {
		// Cancels first so that only one timer ticks after repeated starts.
		cancelTimers();
		progressTimer = new Timer();
		progressTask = new ProgressTimerTask();
		progressTimer.schedule(progressTask, 0, 500L);
	}

	private ReplayController2 replayController;
	private boolean showCollect = true;
	private String drawingId = "";
	/**
	 * False until playback starts or is prepared. reportWatchTime does nothing until then.
	 */
	private boolean reportEnabled = false;

	/**
	 * No collect flag is put in the intent, so onCreate falls back to true.
	 */
	public static void start(Activity activity, LessonInfo lesson, boolean lessonToTeacher) {
		Intent intent = new Intent();
		intent.setClass(activity, ReplayActivity.class);
		intent.putExtra("lesson", lesson);
		intent.putExtra("lesson_to_teacher", lessonToTeacher);
		activity.startActivity(intent);
	}

	public static void startWithCollect(Activity activity, LessonInfo lesson, boolean lessonToTeacher,
			boolean showCollect) {
		Intent intent = new Intent();
		intent.setClass(activity, ReplayActivity.class);
		intent.putExtra("lesson", lesson);
		intent.putExtra("lesson_to_teacher", lessonToTeacher);
		intent.putExtra("lesson_show_collect", showCollect);
		activity.startActivity(intent);
	}

	/**
	 * * 播放出错回调 * *
	 */
	@Override
	public void onError2() {
		// Ignored after the activity is destroyed. Otherwise the failure state is shown and all
		// loops stop.
		if (messageHandler != null) {
			ReplayController controller = replayController;
			if (controller != null) {
				controller.setPlayState(7);
				removeTimerMessages();
				cancelTimers();
			}
		}
	}

	@Override
	public boolean isSupportSwipeBack() {
		// Swipe-back is allowed only while portrait orientation is requested.
		return this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	protected void cancelTimers() {
		// Both the timer and its task are cancelled and set to null, so startProgressTimer can
		// recreate them.
		Timer timer = progressTimer;
		if (timer != null) {
			timer.cancel();
			progressTimer = null;
		}
		TimerTask task = progressTask;
		if (task != null) {
			task.cancel();
			progressTask = null;
		}
	}

	@Override
	public void onPlayStarted() {
		reportEnabled = true;
	}

	@Override
	public void onPrepared2() {
		if (messageHandler != null) {
			ReplayController controller = replayController;
			if (controller != null) {
				// The duration is set on the controller before the playing state.
				controller.setDuration(audioPlayer.getDuration());
				replayController.setPlayState(2);
				reportEnabled = true;
				messageHandler.sendEmptyMessage(19);
				messageHandler.sendEmptyMessageDelayed(21, 30000);
				if (audioPlayer != null) {
					// Rewinds the audio. The counters below are reset with resetPageData so that
					// the drawing restarts from time 0 in step with it; resetting only some of
					// them would make dispatchActions skip or repeat actions.
					audioPlayer.seekTo(0);
				}
				startProgressTimer();
				replayController.resetPageData();
				dispatchedUpTo = 0;
				currentPosition = 0;
				nextActionIndex = 0;
			}
		}
	}

	protected void reinitHelper() {
		// Replaces an existing helper with a new one. When the field is null, it stays null.
		if (audioHelper != null) {
			audioHelper = new AudioHelper(this);
		}
	}

	@Override
	public void onStop2() {
		// In video mode, the controller toggles playback. In audio mode, a playing track is
		// paused; otherwise onPause2 resumes it or starts it.
		if (localVideo) {
			replayController.togglePlayback();
			reportWatchTime();
		} else {
			if (audioPlayer == null || replayController == null || messageHandler == null) {
				return;
			}
			if (audioPlayer.isPlaying()) {
				audioPlayer.pause();
				replayController.setPlayState(5);
				removeTimerMessages();
				reportWatchTime();

			} else {
				onPause2();
			}
		}

	}

	private void removeTimerMessages() {
		// Stops the dispatch, seek-restart and report loops until they are posted again.
		messageHandler.removeMessages(19);
		messageHandler.removeMessages(20);
		messageHandler.removeMessages(21);
	}

	@Override
	public void onPause2() {
		// Acts as the play/pause toggle: pauses if playing, resumes if paused, and otherwise
		// resolves a source and starts it.
		if (localVideo) {
			replayController.togglePlayback();
			reportWatchTime();
		} else {

		if (audioPlayer == null || replayController == null || messageHandler == null) {
			return;
		}
		if (audioPlayer.isPlaying()) {
			audioPlayer.pause();
			replayController.setPlayState(5);
			removeTimerMessages();
			reportWatchTime();
			return;
		}
		if (audioPlayer.isPaused()) {
			audioPlayer.resume(lesson.getSavePath());
			replayController.setPlayState(2);
			// Resuming restarts action polling and the 30 s report chain.
			messageHandler.sendEmptyMessage(19);
			messageHandler.sendEmptyMessageDelayed(21, 30000);
			return;
		}
		// Fresh database paths take priority over the remote URL.
		refreshLessonSavePaths();
		if (TextUtils.isEmpty(lesson.getSavePath())) {
			if (TextUtils.isEmpty(lesson.getLessonaudio_url())) {
				MessageUtils.showToast("该课程无音频回放");
				return;
			}
			// Falls back to streaming from the audio URL, with its file name encoded.
			lesson.setSavePath(encodeLastSegment(lesson.getLessonaudio_url()));
		}
		String savePath = lesson.getSavePath();
		LogUtils.errorToFile("savePath is " + savePath);
		// A path that does not start with http is treated as local, so no network check is needed.
		if (TextUtils.isEmpty(savePath) || !savePath.startsWith("http")) {
			replayController.setPlayState(1);
			loadAndPlayActions();
			return;
		}
		// Remote audio: with no network, only a toast is shown; on mobile data, the user must
		// confirm in a dialog; on Wi-Fi, loading starts directly.
		if (!NetworkUtils2.isNetworkAvailable(this)) {
			MessageUtils.showToast(R.string.no_net);
			return;
		} else if (!NetworkUtils2.isWifiConnected(this)) {
			DialogUtils.createTwoButtonDialog(this, getResources().getString(R.string.mobile_play), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the confirm button starts loading; the other button does nothing.
					if (v.getId() == R.id.confirm) {
						replayController.setPlayState(1);
						loadAndPlayActions();
					}
				}
			});
			return;
		} else {
			replayController.setPlayState(1);
			loadAndPlayActions();
		}

		}
	}

	@Override
	public void onCompletion2() {
		// Sends a final report, shows state 6, and stops the message loops and the timer.
		if (messageHandler != null && replayController != null) {
			reportWatchTime();

			replayController.setPlayState(6);
			removeTimerMessages();

			cancelTimers();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		ActivityStack.addActivity(this);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.setContentView(R.layout.activity_replay);
		StatusBarUtils.setTranslucentStatusBar(this);
		if (getIntent().getExtras() != null) {
			lesson = (LessonInfo) getIntent().getExtras().getSerializable("lesson");
			lessonToTeacher = getIntent().getExtras().getBoolean("lesson_to_teacher");
			// Defaults to true when the launcher passed no collect flag.
			showCollect = getIntent().getExtras().getBoolean("lesson_show_collect", true);
		}
		// Without a lesson, setup stops here and replayController stays null, which the later null
		// checks cover.
		if (lesson == null) {
			MessageUtils.showToast("课程信息有误");
			return;
		}
		drawingId = lesson.getDrawing_id();
		if (TextUtils.isEmpty(drawingId)) {
			// Without a drawing id, the fallback id is meeting_id + "_" + id.
			drawingId = lesson.getMeeting_id() + "_" + lesson.getId();
		}
		replayController = new ReplayController2(this, findViewById(R.id.root_view), lesson, this, lessonToTeacher,
				showCollect);
		reinitHelper();
		replayController.setProgressListener(seekBarListener);
		// An mp4 URL switches to video mode. Otherwise the audio player is prepared.
		if (lesson != null && !TextUtils.isEmpty(lesson.getLessonvedio_url()) && lesson.getLessonvedio_url().contains(".mp4")) {
			ReplyVideoFileBean video = new ReplyVideoFileBean();
			video.setUrl(lesson.getLessonvedio_url());
			replayController.onVideoFileLoaded(video);
			localVideo = true;
		} else {
			resetAndPlay();
		}
	}

	private ReplayController.ProgressListener seekBarListener = new ReplayController.ProgressListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// In audio mode, a forward seek dispatches only the new span. A backward seek clears
			// the pages and replays from 0. For example, moving from 60000 back to 30000 resets
			// everything and dispatches 0..30000.
			if (localVideo) {
				replayController.seekTo(seekBar.getProgress());
			} else {
			if (messageHandler == null) {
				return;
			}
			removeTimerMessages();
			if (seekBar.getProgress() > dispatchedUpTo) {
				currentPosition = seekBar.getProgress();
				dispatchActions(dispatchedUpTo, currentPosition, true);
			} else {
				replayController.resetPageData();
				dispatchedUpTo = 0;
				nextActionIndex = 0;
				currentPosition = seekBar.getProgress();
				dispatchActions(dispatchedUpTo, currentPosition, true);
			}
			dispatchedUpTo = currentPosition;
			if (audioPlayer == null) {
				initPlayer();
			}
			// The player seeks after the drawing has caught up. Message 20 then restarts polling
			// 500 ms later.
			audioPlayer.seekTo(seekBar.getProgress());
			messageHandler.sendEmptyMessageDelayed(20, 500);
			}
			// Runs in both modes. This extra 21 and the one posted by message 20 collapse into
			// one, because case 21 removes pending copies.
			reportWatchTime();
			if (messageHandler != null) {
				messageHandler.sendEmptyMessageDelayed(21, 30000);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops progress updates while dragging so the bar does not jump under the finger. The
			// task field is left as it is.
			if (!localVideo) {
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}
	};

	@Override
	public void onBackPressed() {
		// In landscape, back returns through toggleOrientation instead of closing the screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& replayController != null) {
			replayController.toggleOrientation();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig == null) {
			return;
		}
		Window window = getWindow();
		// Landscape hides the status bar and uses the fullscreen layout; portrait undoes both.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 现在为横屏
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
			if (replayController != null) {
				replayController.setFullscreenLayout(true);
			}
		} else {
			// 现在为竖屏
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 取消全屏
			if (replayController != null) {
				replayController.setFullscreenLayout(false);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper, controller and player. Setting the handler to null makes later
		// callbacks return early.
		if (audioHelper != null) {
			audioHelper.release();
			audioHelper = null;
		}
		if (replayController != null) {
			replayController.releaseResources();
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		cancelTimers();
		ActivityStack.removeActivity(this);
	}

	@Override
	public void onDestroy2() {
	}

	private void initPlayer() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
		// Listeners are registered again on the instance returned by getInstance, each time the
		// player is replaced.
		audioPlayer = MediaPlayUtils.getInstance();
		audioPlayer.setCompletionListener(this);
		audioPlayer.setPreparedListener(this);
		audioPlayer.setErrorListener(this);
	}

	/**
	 * * 活动暂停时，暂停播放 * *
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// On leaving the screen, playback only pauses; nothing resumes it here. Time watched is
		// reported either way.
		if (localVideo) {
			replayController.pausePlayback();
		} else {
			if (audioPlayer != null && audioPlayer.isPlaying()) {
				audioPlayer.pause();
				replayController.setPlayState(5);
				removeTimerMessages();
			}
		}
		reportWatchTime();
		if (audioHelper != null) {
			audioHelper.pause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (audioHelper != null) {
			audioHelper.resume();
		}
		if (replayController != null) {
			replayController.refreshPalette();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResume2() {
			// Replaces the player and refreshes the paths without starting playback.
			resetAndPlay();
	}

	private void reportWatchTime() {
		try {
			if (!reportEnabled) {
				return;
			}

			Map<String, String> loginParams = AppPreferences.getInstance().getLoginParams();
			loginParams.put("lessonId", lesson.getLesson_id());
			// The seek progress in ms becomes whole seconds. For example, 95800 ms is sent as
			// "95".
			loginParams.put("watchedSecond", "" + (replayController.getSeekProgress() / 1000));

			// The response and any failure are ignored.
			ServiceCreator.createBaseService(ClassroomApi.class).recordLessonWatchLog(loginParams).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
