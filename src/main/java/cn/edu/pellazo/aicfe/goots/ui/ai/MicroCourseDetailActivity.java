/*
 * Shows one micro-course or learning resource: a video player with its own overlay controls, above
 * a panel with title, rating, teacher, play count and two lists of downloadable files. onCreate
 * binds the views, then parseIntentData reads the id from a serialized resource or from separate
 * extras and picks a loading path. That path loads either the micro-course record, falling back to
 * the generic resource detail, or the resource detail alone, and each path ends in a video-URL
 * lookup. Nothing plays until the user taps start, which reports the play once and hands the
 * chosen URL to the video view through the shared handler. The feedback dialog's buttons then
 * report difficulty through the result intent, or usefulness to the server.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.adapter.CourseFileAdapter;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.body.EvaluateBody;
import cn.edu.pellazo.aicfe.goots.bean.body.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.event.CollectEvent;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesVideoBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.DownloadHelper;
import cn.edu.pellazo.aicfe.goots.network.ResourceReporter;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.LessonApi;
import cn.edu.pellazo.aicfe.goots.network2.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.DateTimeUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.CourseVideoView;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.netease.yunxin.kit.alog.ALog;
import com.wutong.imagesharelib.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.liulishuo.filedownloader.BaseDownloadTask;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click, media and seek-bar listener. Views and the feedback dialog send
 * their clicks to onClick, and the video view reports preparation, errors and completion to the
 * callbacks below.
 */
public class MicroCourseDetailActivity extends BaseActivity
        implements View.OnClickListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

  private LinearLayout topLayout;
  private TextView titleView;
  private ImageView backButton3;
  private ImageView startButton;
  private RelativeLayout microCourseLayout;
  private RelativeLayout detailLayout;
  private TextView titleBriefView;
  private TextView goodTextView;
  private SimpleRatingBar ratingBar;
  private TextView ratingTextView;
  private TextView teacherNameView;
  private TextView playCountView;
  private TextView courseBriefView;
  private TextView collectView;
  private XRecyclerView courseRecyclerView;
  private XRecyclerView materialRecyclerView;
  private CourseFileAdapter courseAdapter;
  private CourseFileAdapter materialAdapter;

  /**
   * Feedback dialog built in parseIntentData. It is a usefulness dialog when a conference drawing
   * id is present, and otherwise a difficulty dialog wired to submitRating. Its buttons are
   * handled by the second switch in onClick.
   */
  private Dialog dialog;

  /**
   * Set only by showMicroCourse. toggleFavorite returns early while this is null, so favorites
   * only take effect on the micro-course loading path.
   */
  private GootsMicroCourseBean microCourse;

  /**
   * Serialized resource from the launching intent, if one was passed; submitRating reads its
   * creator id as the rating's target owner.
   */
  private GootsResourcesBean resource;

  private LinearLayout courseLayout;
  private RelativeLayout videoLayout;
  private CourseVideoView videoView;
  private ImageView coverView;
  private LinearLayout loadingView;
  private LinearLayout errorLoadView;
  private TextView retryView;
  /**
   * Overlay control bar; the single-tap listener tests its visibility to decide whether to show or
   * hide the controls.
   */
  private LinearLayout bottomLayout;
  private ImageView restartOrPauseView;
  /**
   * Both this bar and bottomProgressBar take the video duration as their max and the current
   * position as their progress.
   */
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private ImageView fullscreenView;
  private ProgressBar bottomProgressBar;

  /**
   * Row lists for the two file adapters. showMicroCourse refills them and adds a single
   * placeholder row when nothing downloadable remains.
   */
  private List<GootsMicroCourseBean.CoursewaresBean> coursewares = new ArrayList<>();
  private List<GootsMicroCourseBean.StudyMaterialsBean> studyMaterials = new ArrayList<>();

  /**
   * selectLevel comes from the intent. Together with hasStarted and feedbackSubmitted it decides
   * whether back press and completion show the feedback dialog. finishOnExit lets the dialog's
   * close and usefulness buttons end the activity.
   */
  private boolean selectLevel = false;
  private boolean finishOnExit = true;
  private boolean feedbackSubmitted = false;
  /**
   * Set the first time playback starts, and returned to the caller as micro_course_watched.
   */
  private boolean hasStarted = false;

  /**
   * Primary playback URL. It is prefilled from the serialized resource and overwritten by
   * loadVideoUrl. Message 4 plays it, or falls back to videoUrlBackup when it is empty.
   */
  private String videoUrl = "";
  private String microCourseId = "";
  private String assetId = "";
  private String favoriteId = "";
  /**
   * Rating shown in the panel, taken from the intent rather than from the detail responses.
   */
  private float weightedPoint = 0f;
  private String teacherName = "";
  /**
   * Makes startPlayback report the play at most once per activity instance, even when start or
   * retry is tapped again.
   */
  private boolean recordSent = false;
  private String searchRefer = "";
  /**
   * Id taken from the detail responses. startPlayback skips reporting until one of them has set
   * it.
   */
  private String resourceId = "";

  /**
   * Main-thread handler with four message codes: 1 is the progress tick, 2 hides the controls, 3
   * shows the feedback dialog and 4 loads the video. onDestroy removes all four and sets the field
   * to null, which is why other callers check it for null.
   */
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Progress tick: copies the current position into both bars and the time label, then posts
        // itself again one second later. Pending copies are removed first, so only one tick chain
        // runs even when onPrepared and togglePlayPause both post code 1.
        case 1:
          int position = videoView.getCurrentPosition();
          seekBar.setProgress(position);
          bottomProgressBar.setProgress(position);
          currentTimeView.setText(DateTimeUtils.formatSeconds(position));
          handler.removeMessages(1);
          handler.sendEmptyMessageDelayed(1, 1000);
          break;
        // Posted by scheduleHideControls and by onStopTrackingTouch five seconds after the user
        // last touched the controls.
        case 2:
          toggleControls(false);
          break;
        // Posted by onCompletion one second after the video ends. The dialog is shown only if it
        // exists and is not already visible.
        case 3:
          handler.removeMessages(3);
          if (dialog != null && !dialog.isShowing()) {
            dialog.show();
          }
          break;
        // Runs after startPlayback has shown the loading view; preparation then continues in
        // onPrepared or onError. With no URL at all, the loading view is hidden and a toast says
        // the micro-course has no video.
        case 4:
          if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoURI(Uri.parse(videoUrl));
          } else if (!TextUtils.isEmpty(videoUrlBackup)) {
            videoView.setVideoURI(Uri.parse(videoUrlBackup));
          } else {
            toggleLoading(false);
            MessageUtils.showToast("当前微课无视频");
          }
          break;
      }
    }
  };

  /**
   * True when the intent carries a conference drawing id. It selects the usefulness dialog,
   * decides the session id sent by submitEffectiveness, and makes the close button skip the
   * difficulty result.
   */
  private boolean isConferenceHistory = false;
  private String conferenceDrawingId = "";
  /**
   * First catalog URL found by showResourceDetail. Message 4 uses it only when videoUrl is empty.
   */
  private String videoUrlBackup = "";

  /**
   * Given to the difficulty dialog; each rating change is submitted at once.
   */
  private SimpleRatingBar.RatingChangeListener ratingChangeListener =
          (ratingBar, rating, fromUser) -> submitRating(ratingBar, rating, fromUser);

  /**
   * A single tap on the video flips the overlay controls. Showing them also starts the five-second
   * auto-hide through toggleControls.
   */
  private CourseVideoView.TapListener tapListener =
          new CourseVideoView.TapListener() {
            @Override
            public void onSingleTap(MotionEvent motionEvent) {
              LogUtils.errorToFile("MicroCourseDetailActivity onSingleTap:" + bottomLayout.getVisibility());
              if (bottomLayout.getVisibility() == View.VISIBLE) {
                toggleControls(false);
              } else {
                toggleControls(true);
              }
            }
          };

  /**
   * Ability tag code and level read from the resource standards in showResourceDetail.
   * submitAbilityLevel returns both to the caller and shifts the ability letter by the chosen
   * difficulty.
   */
  private String ability = "";
  private String abilityLevel = "";

  /**
   * Only switches between requested portrait and requested landscape. When any other orientation,
   * such as unspecified, is requested, nothing changes. The layout change itself happens in
   * onConfigurationChanged.
   */
  private void toggleOrientation() {
    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }

  /**
   * Called after onClick has already flipped the collect view, so a selected view means add a
   * favorite and an unselected one means delete it. The view is flipped before the request, and
   * neither callback changes it back.
   */
  private void toggleFavorite() {
    if (microCourse == null) {
      return;
    }
    try {
      if (collectView.isSelected()) {
        ServiceCreator.createTokenService(GootsApi.class)
                .addResourceFavorite(microCourseId)
                .enqueue(new Callback<GootsFavoriteResourceResult>() {
                  @Override
                  public void onResponse(Call<GootsFavoriteResourceResult> call,
                                Response<GootsFavoriteResourceResult> response) {
                    if (!response.isSuccessful() || response.body() == null) {
                      return;
                    }
                    GootsFavoriteResourceResult result = response.body();
                    // The returned favorite id is kept so that a later unselect can delete this
                    // favorite. The result intent tells the caller that its collection changed,
                    // and the event notifies other listeners.
                    favoriteId = result.getFavorite_id();
                    Intent intent = new Intent();
                    intent.putExtra("collect_change", true);
                    MicroCourseDetailActivity.this.setResult(RESULT_OK, intent);
                    EventBus.getDefault().post(new CollectEvent());
                  }

                  @Override
                  public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {

                  }
                });
      } else {
        // Without a known favorite id there is nothing to delete, so the request is skipped. The
        // id comes from loadFavoriteState or from a previous add.
        if (TextUtils.isEmpty(favoriteId)) {
          return;
        }
        ServiceCreator.createTokenService(GootsApi.class)
                .deleteFavorite(favoriteId)
                .enqueue(new Callback<ResponseBody>() {
                  @Override
                  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Intent intent = new Intent();
                    intent.putExtra("collect_change", true);
                    MicroCourseDetailActivity.this.setResult(RESULT_OK, intent);
                  }

                  @Override
                  public void onFailure(Call<ResponseBody> call, Throwable t) {

                  }
                });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Restarts the auto-hide timer. Any pending hide is dropped and a new one is posted, so each
   * interaction gives the controls another five seconds.
   */
  private void scheduleHideControls() {
    if (handler == null) {
      return;
    }
    if (handler.hasMessages(2)) {
      handler.removeMessages(2);
    }
    handler.sendEmptyMessageDelayed(2, 5000);
  }

  /**
   * Downloads into the courseware directory under the local name derived from the source file
   * name. isFileDownloaded and the open action check that same path. The callbacks store progress
   * on the bean, 100 when done and 0 on failure, and refresh the list, so the click listener can
   * choose between opening and downloading.
   */
  private void downloadCourseware(GootsMicroCourseBean.CoursewaresBean coursewaresBean) {
    if (coursewaresBean == null) {
      return;
    }
    MessageUtils.showToast(R.string.add_download);
    DownloadHelper.startDownloadWithCallback(coursewaresBean.getUrl(),
            FileUtils.getCoursewareDir(),
            FileUtils.getLocalFileName(coursewaresBean.getSource_file_name()),
            null,
            new DownloadHelper.DownloadCallback() {
              @Override
              public void onComplete(BaseDownloadTask task) {
                MessageUtils.showToast("教学课件下载完成");
                coursewaresBean.setProgress(100);
                courseAdapter.notifyDataSetChanged();
              }

              @Override
              public void onError(BaseDownloadTask task, Throwable t) {
                MessageUtils.showToast("教学课件下载失败");
                coursewaresBean.setProgress(0);
                courseAdapter.notifyDataSetChanged();
              }

              @Override
              public void onProgress(BaseDownloadTask task) {
                // Skips updates while the total size is zero or unknown, which would otherwise
                // divide by zero. The long cast keeps the multiplication from overflowing int on
                // large files. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (task.getTotalBytes() <= 0) {
                  return;
                }
                int progress = (int) ((long) task.getSoFarBytes() * 100 / task.getTotalBytes());
                LogUtils.errorToFile("downloadFile progress:" + progress);
                coursewaresBean.setProgress(progress);
                courseAdapter.notifyDataSetChanged();
              }
            });
  }

  /**
   * Same flow as downloadCourseware, but uses the study-material directory and refreshes
   * materialAdapter.
   */
  private void downloadStudyMaterial(GootsMicroCourseBean.StudyMaterialsBean studyMaterial) {
    if (studyMaterial == null) {
      return;
    }
    MessageUtils.showToast(R.string.add_download);
    DownloadHelper.startDownloadWithCallback(studyMaterial.getUrl(),
            FileUtils.getStudyMaterialDir(),
            FileUtils.getLocalFileName(studyMaterial.getSource_file_name()),
            null,
            new DownloadHelper.DownloadCallback() {
              @Override
              public void onComplete(BaseDownloadTask task) {
                MessageUtils.showToast("学习材料下载完成");
                studyMaterial.setProgress(100);
                materialAdapter.notifyDataSetChanged();
              }

              @Override
              public void onError(BaseDownloadTask task, Throwable t) {
                MessageUtils.showToast("学习材料下载失败");
                studyMaterial.setProgress(0);
                materialAdapter.notifyDataSetChanged();
              }

              @Override
              public void onProgress(BaseDownloadTask task) {
                if (task.getTotalBytes() <= 0) {
                  return;
                }
                int progress = (int) ((long) task.getSoFarBytes() * 100 / task.getTotalBytes());
                LogUtils.errorToFile("downloadFile progress:" + progress);
                studyMaterial.setProgress(progress);
                materialAdapter.notifyDataSetChanged();
              }
            });
  }

  /**
   * Fetches the micro-course record. On a network failure, or on an unsuccessful or empty reply,
   * it falls back to the generic resource detail for the same id.
   */
  private void loadMicroCourse() {
    if (TextUtils.isEmpty(microCourseId)) {
      return;
    }
    ServiceCreator.createLaunchService(ResourceApi.class)
            .getMicroCourse(microCourseId)
            .enqueue(new Callback<GootsMicroCourseBean>() {
              @Override
              public void onFailure(Call<GootsMicroCourseBean> call, Throwable t) {
                loadResourceDetail();
              }

              @Override
              public void onResponse(Call<GootsMicroCourseBean> call,
                            Response<GootsMicroCourseBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                  showMicroCourse(response.body());
                } else {
                  loadResourceDetail();
                }
              }
            });
  }

  /**
   * Resolves a playable URL for a video asset id but does not start playback; message 4 reads
   * videoUrl later. The first pass takes the first URL of the first bean, of any type, that has
   * URLs.
   */
  private void loadVideoUrl(String assetId) {
    Map<String, String> params = new HashMap<>();
    params.put("video_id", assetId);
    ServiceCreator.createLaunchService(ResourceApi.class)
            .getVideoUrl(params)
            .enqueue(new Callback<List<GootsResourcesVideoBean>>() {
              @Override
              public void onFailure(Call<List<GootsResourcesVideoBean>> call, Throwable t) {
                // Clearing videoUrl makes message 4 fall back to videoUrlBackup, or report that
                // there is no video.
                videoUrl = null;
                toggleLoading(false);
              }

              @Override
              public void onResponse(Call<List<GootsResourcesVideoBean>> call,
                            Response<List<GootsResourcesVideoBean>> response) {
                if (!response.isSuccessful() || response.body() == null) {
                  return;
                }
                List<GootsResourcesVideoBean> videoBeans = response.body();
                if (videoBeans.size() == 0) {
                  videoUrl = null;
                  toggleLoading(false);
                  return;
                }
                for (GootsResourcesVideoBean videoBean : videoBeans) {
                  if (videoBean.getType() == 2) {
                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                      for (String url : videoBean.getUrls()) {
                        videoUrl = url;
                        break;
                      }
                    }
                  } else {
                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                      for (String url : videoBean.getUrls()) {
                        videoUrl = url;
                        break;
                      }
                    }
                  }
                  if (!TextUtils.isEmpty(videoUrl)) {
                    break;
                  }
                }
                // The type-6 pass and the any-type pass run only if videoUrl is null at this
                // point. They do not leave their outer loop, so the last matching bean that has
                // URLs supplies the URL.
                if (videoUrl == null) {
                  for (GootsResourcesVideoBean videoBean : videoBeans) {
                    if (videoBean.getType() == 6) {
                      if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                        for (String url : videoBean.getUrls()) {
                          videoUrl = url;
                          break;
                        }
                      }
                    }
                  }
                }

                if (videoUrl == null) {
                  for (GootsResourcesVideoBean videoBean : videoBeans) {
                    if (videoBean.getUrls() != null && videoBean.getUrls().size() > 0) {
                      for (String url : videoBean.getUrls()) {
                        videoUrl = url;
                        break;
                      }
                    }
                  }
                }
              }
            });
  }

  /**
   * Hides the detail panel, then loads the generic resource record. A successful reply goes to
   * showResourceDetail. Otherwise, if the intent gave an asset id, the video URL is resolved from
   * that id directly.
   */
  private void loadResourceDetail() {
    detailLayout.setVisibility(View.GONE);
    ServiceCreator.createLaunchService(ResourceApi.class)
            .getResourceDetail(microCourseId)
            .enqueue(new Callback<GootsResourcesDetailBean>() {
              @Override
              public void onFailure(Call<GootsResourcesDetailBean> call, Throwable t) {
                videoUrl = null;
                toggleLoading(false);
              }

              @Override
              public void onResponse(Call<GootsResourcesDetailBean> call,
                            Response<GootsResourcesDetailBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                  GootsResourcesDetailBean resourcesDetailBean = response.body();
                  showResourceDetail(resourcesDetailBean);
                } else if (!TextUtils.isEmpty(assetId)) {
                  loadVideoUrl(assetId);
                }
              }
            });
  }

  /**
   * Builds the teacher label from the real name and the school, joined by " / ". Name A and school
   * S give "A / S". With no real name, the school is appended to whatever teacherName already
   * holds, so an empty name gives " / S". If the result is still empty, the unknown placeholder is
   * shown.
   */
  private void loadTeacherInfo(String guideTeacherId) {
    if (TextUtils.isEmpty(guideTeacherId)) {
      return;
    }

    ServiceCreator.createBearerService(LessonApi.class)
            .getMasterInfo(guideTeacherId)
            .enqueue(new Callback<GuideTeacherInfo>() {
              @Override
              public void onFailure(Call<GuideTeacherInfo> call, Throwable t) {
                MessageUtils.showToast(R.string.connect_error);
              }

              @Override
              public void onResponse(Call<GuideTeacherInfo> call, Response<GuideTeacherInfo> response) {
                if (response.isSuccessful()) {
                  GuideTeacherInfo teacherInfo = response.body();
                  if (teacherInfo == null) {
                    MessageUtils.showToast("获取数据失败");
                    return;
                  }
                  if (!TextUtils.isEmpty(teacherInfo.getReal_name())) {
                    teacherName = teacherInfo.getReal_name();
                    if (!TextUtils.isEmpty(teacherInfo.getSchool_name())) {
                      teacherName += " / " + teacherInfo.getSchool_name();
                    }
                  } else {
                    if (!TextUtils.isEmpty(teacherInfo.getSchool_name())) {
                      teacherName += " / " + teacherInfo.getSchool_name();
                    }
                  }
                  if (TextUtils.isEmpty(teacherName)) {
                    teacherName = "未知";
                  }
                  teacherNameView.setText(teacherName);
                } else {
                  MessageUtils.showToast("获取数据失败");
                }
              }
            });

  }

  /**
   * Reads either a serialized resource under micro_course or separate id extras, then picks the
   * loading path. It must run after bindViews, because it hides detailLayout and starts requests
   * whose callbacks write to the bound views.
   */
  private void parseIntentData() {
    Serializable microCourseSerializable = getIntent().getSerializableExtra("micro_course");
    String origin = "";
    String assetType = "";
    if (microCourseSerializable != null) {
      // The extra is cast to GootsResourcesBean. Its URL, teacher name and weighted point are
      // stored before any request returns.
      resource = (GootsResourcesBean) getIntent().getSerializableExtra("micro_course");
      if (resource != null && !TextUtils.isEmpty(resource.getId())) {
        microCourseId = resource.getId();
        if (!TextUtils.isEmpty(resource.getUrl())) {
          videoUrl = resource.getUrl();
        }
        weightedPoint = resource.getWeighted_point();
        if (!TextUtils.isEmpty(resource.getCreator_real_name())) {
          teacherName = resource.getCreator_real_name();
        }
        if (!TextUtils.isEmpty(resource.getAsset_id())) {
          assetId = resource.getAsset_id();
        }
        if (!TextUtils.isEmpty(resource.getAsset_type())) {
          assetType = resource.getAsset_type();
        }
        if (!TextUtils.isEmpty(resource.getOrigin())) {
          origin = resource.getOrigin();
        }
      }
      ALog.i("TAGmicroID", microCourseId);
    } else {
      if (!TextUtils.isEmpty(getIntent().getStringExtra("micro_lesson_id"))) {
        microCourseId = getIntent().getStringExtra("micro_lesson_id");
      }

      if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_id"))) {
        assetId = getIntent().getStringExtra("asset_id");
      }

      if (!TextUtils.isEmpty(getIntent().getStringExtra("asset_type"))) {
        assetType = getIntent().getStringExtra("asset_type");
      }


      if (!TextUtils.isEmpty(getIntent().getStringExtra("origin"))) {
        origin = getIntent().getStringExtra("origin");
      }

      // The weight arrives as a double and is narrowed to float for the rating bar.
      weightedPoint = (float) getIntent().getDoubleExtra("weight_point", 0);
    }
    selectLevel = getIntent().getBooleanExtra("select_level", false);

    conferenceDrawingId = getIntent().getStringExtra("conference_history_drawing_id");
    // A non-empty conference drawing id selects the usefulness dialog. Otherwise the difficulty
    // dialog with the rating listener is used.
    isConferenceHistory = !TextUtils.isEmpty(conferenceDrawingId);
    if (isConferenceHistory) {
      dialog = DialogUtils.createMicroCourseUsefulDialog(this, this);
    } else {
      dialog = DialogUtils.createMicroCourseLevelDialog(this, this, ratingChangeListener);
    }

    if (!TextUtils.isEmpty(getIntent().getStringExtra("search_refer"))) {
      searchRefer = getIntent().getStringExtra("search_refer");
    }

    // Only video assets whose origin is master, teacher or citycourse use the micro-course
    // endpoint and the favorite lookup. In all other cases the detail panel is hidden and the
    // resource detail is loaded by id, or the video is resolved from the asset id alone when there
    // is no id.
    if (TextUtils.equals(assetType, "video") && (TextUtils.equals(origin, "master")
            || TextUtils.equals(origin, "teacher") || TextUtils.equals(origin, "citycourse"))) {
      loadMicroCourse();
      loadFavoriteState();
    } else {
      detailLayout.setVisibility(View.GONE);
      if (!TextUtils.isEmpty(microCourseId)) {
        loadResourceDetail();
      } else if (!TextUtils.isEmpty(assetId)) {
        loadVideoUrl(assetId);
      }
    }
  }

  /**
   * Looks up every view and wires the listeners; any exception during binding finishes the
   * activity. Both file lists use the same adapter class, told apart by type 1 for courseware and
   * 2 for study material. itemClickListener is declared at the end of the class but is already set
   * here, because field initializers run when the activity is constructed.
   */
  private void bindViews() {
    try {
      courseLayout = findViewById(R.id.ll_course);
      videoLayout = findViewById(R.id.rl_video);
      videoView = findViewById(R.id.video_view);
      coverView = findViewById(R.id.cover);
      loadingView = findViewById(R.id.loading_view);
      errorLoadView = findViewById(R.id.error_load);
      retryView = findViewById(R.id.retry);
      bottomLayout = findViewById(R.id.layout_bottom_white);
      restartOrPauseView = findViewById(R.id.restart_or_pause_white);
      seekBar = findViewById(R.id.seek_bar);
      currentTimeView = findViewById(R.id.tv_current);
      totalTimeView = findViewById(R.id.tv_total);
      fullscreenView = findViewById(R.id.fullscreen_white);
      bottomProgressBar = findViewById(R.id.bottom_progressbar);
      topLayout = findViewById(R.id.layout_top);
      titleView = findViewById(R.id.tv_title);
      backButton3 = findViewById(R.id.back);
      startButton = findViewById(R.id.start);
      RelativeLayout collectLayout = findViewById(R.id.rv_collect);

      microCourseLayout = findViewById(R.id.rl_micro_course);
      detailLayout = findViewById(R.id.rl_detail);
      titleBriefView = findViewById(R.id.tv_title_brief);
      goodTextView = findViewById(R.id.tv_good);
      ratingBar = findViewById(R.id.rating_bar);
      ratingTextView = findViewById(R.id.tv_rating);
      teacherNameView = findViewById(R.id.tv_teacher_name);
      playCountView = findViewById(R.id.tv_play_count);
      courseBriefView = findViewById(R.id.tv_course_brief);
      collectView = findViewById(R.id.tv_collect);
      courseRecyclerView = findViewById(R.id.rv_course);
      courseRecyclerView.setLayoutManager(new LinearLayoutManager(this,
              LinearLayoutManager.VERTICAL, false));
      courseAdapter = new CourseFileAdapter(this, 1);
      courseAdapter.setCoursewares(coursewares);
      courseAdapter.setDownloadListener(itemClickListener);
      courseRecyclerView.setAdapter(courseAdapter);
      courseRecyclerView.setPullRefreshEnabled(false);
      courseRecyclerView.setLoadingMoreEnabled(false);
      materialRecyclerView = findViewById(R.id.rv_material);
      materialRecyclerView.setLayoutManager(new LinearLayoutManager(this,
              LinearLayoutManager.VERTICAL, false));
      materialAdapter = new CourseFileAdapter(this, 2);
      materialAdapter.setStudyMaterials(studyMaterials);
      materialAdapter.setDownloadListener(itemClickListener);
      materialRecyclerView.setAdapter(materialAdapter);
      materialRecyclerView.setPullRefreshEnabled(false);
      materialRecyclerView.setLoadingMoreEnabled(false);

      startButton.setOnClickListener(this);
      restartOrPauseView.setOnClickListener(this);
      fullscreenView.setOnClickListener(this);
      retryView.setOnClickListener(this);
      backButton3.setOnClickListener(this);
      collectView.setOnClickListener(this);
      videoView.setOnPreparedListener(this);
      videoView.setOnErrorListener(this);
      videoView.setOnCompletionListener(this);
      videoView.setTapListener(tapListener);
      seekBar.setOnSeekBarChangeListener(this);
    } catch (Exception e) {
      finish();
    }
  }

  /**
   * Asks whether this id is a favorite, then sets the collect view's selection and text and stores
   * favoriteId from the reply. A failed request leaves the view unselected.
   */
  private void loadFavoriteState() {
    if (TextUtils.isEmpty(microCourseId)) {
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("favorite_id", microCourseId);
    ServiceCreator.createTokenService(GootsApi.class)
            .queryFavoriteStatus(params)
            .enqueue(new Callback<GootsFavoriteResourceResult>() {
              @Override
              public void onResponse(Call<GootsFavoriteResourceResult> call,
                            Response<GootsFavoriteResourceResult> response) {
                if (!response.isSuccessful() || response.body() == null) {
                  return;
                }
                GootsFavoriteResourceResult resourceResult = response.body();
                collectView.setSelected(resourceResult.isIs_favorite());
                collectView.setText(collectView.isSelected()
                        ? R.string.micro_course_collected : R.string.micro_course_collect);
                favoriteId = resourceResult.getFavorite_id();
              }

              @Override
              public void onFailure(Call<GootsFavoriteResourceResult> call, Throwable t) {

              }
            });
  }

  /**
   * A file counts as downloaded when a file exists at the directory path joined with the local
   * name. Type 2 checks the study-material directory and any other type checks the courseware
   * directory. Only the file's existence is tested.
   */
  private boolean isFileDownloaded(int fileType, String sourceFileName) {
    String courseDir = FileUtils.getCoursewareDir();
    // type 2 is the study material list
    if (fileType == 2) {
      courseDir = FileUtils.getStudyMaterialDir();
    }
    String localName = FileUtils.getLocalFileName(sourceFileName);
    File localFile = new File(courseDir + localName);
    if (localFile.exists()) {
      return true;
    }
    return false;
  }

  /**
   * Sends one star item for this micro-course with the given rating, targeting the micro-course id
   * and the creator id of the resource. Both callbacks mark feedback as submitted, so back press
   * and completion stop showing the dialog whether or not the request succeeded.
   */
  private void submitRating(SimpleRatingBar simpleRatingBar, float rating, boolean b) {
    EvaluateBody body = new EvaluateBody();
    body.setTarget(TextUtils.isEmpty(microCourseId) ? "" : microCourseId);
    body.setTarget_owner(resource == null || TextUtils.isEmpty(resource.getCreator_id()) ? "" : resource.getCreator_id());
    List<EvaluateBody.Evaluate> items = new ArrayList<>();
    items.add(new EvaluateBody.Evaluate("micro_course", "star", rating));
    body.setItems(items);
    ServiceCreator.createTokenService(GootsApi.class)
            .submitEvaluation(body)
            .enqueue(new Callback<ResponseBody>() {
              @Override
              public void onFailure(Call<ResponseBody> call, Throwable t) {
                feedbackSubmitted = true;
              }

              @Override
              public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                feedbackSubmitted = true;
              }
            });
  }

  /**
   * Landscape stretches the video container to full height, hides the details below it and enters
   * full screen. Portrait restores a 210 dp player. The controls are hidden in both cases, and the
   * next tap shows them under the landscape-only rule for the top bar.
   */
  private void applyOrientationLayout(boolean isLandscape) {
    int visibility = isLandscape ? View.GONE : View.VISIBLE;
    if (courseLayout != null) {
      courseLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }
    if (videoLayout != null) {
      if (isLandscape) {
        videoLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
      } else {
        videoLayout.getLayoutParams().height = DensityUtils.dpToPx(210.0F);
      }
      videoLayout.requestLayout();
    }

    if (fullscreenView != null) {
      fullscreenView.setImageResource(isLandscape ? R.mipmap.icon_restore : R.mipmap.icon_full);
    }
    if (isLandscape) {
      enterFullScreen();
    } else {
      exitFullScreen();
    }
    toggleControls(false);
    if (microCourseLayout != null) {
      microCourseLayout.setVisibility(visibility);
    }
  }

  /**
   * Writes the chosen difficulty into the launching intent and returns it as the result; it does
   * not finish the activity. Level 1 (easy) moves the ability up one letter, A to B or B to C.
   * Level -1 (difficult) moves B to A or C to B, and 0 keeps it. For example, ability B2 with easy
   * gives ability_change C, while the ability extra keeps B2 because it is written before the
   * shift.
   */
  private void submitAbilityLevel(int level) {
    Intent intent = getIntent();
    intent.putExtra("micro_course_level", level);
    intent.putExtra("micro_course_watched", hasStarted);
    intent.putExtra("ability", ability);
    if (!TextUtils.isEmpty(ability)) {
      switch (level) {
        case -1:
          if (ability.startsWith("B")) {
            ability = "A";
          } else if (ability.startsWith("C")) {
            ability = "B";
          }
          break;
        case 0:
          break;
        case 1:
          if (ability.startsWith("A")) {
            ability = "B";
          } else if (ability.startsWith("B")) {
            ability = "C";
          }
          break;
      }
    }
    intent.putExtra("ability_change", ability);
    intent.putExtra("ability_level", abilityLevel);
    setResult(RESULT_OK, intent);
    feedbackSubmitted = true;
  }

  /**
   * Fills the panel from a micro-course record, starts the teacher lookup and the video-URL
   * lookup, and rebuilds both file lists with their download state.
   */
  private void showMicroCourse(GootsMicroCourseBean result) {
    if (result == null) {
      return;
    }
    microCourse = result;
    resourceId = microCourse.getId();
    if (!TextUtils.isEmpty(microCourse.getTitle())) {
      setTitleText(microCourse.getTitle());
      titleView.setText(microCourse.getTitle());
      titleBriefView.setText(microCourse.getTitle());
    }
    if (!TextUtils.isEmpty(microCourse.getCreate_by())) {
      loadTeacherInfo(microCourse.getCreate_by());
    }
    goodTextView.setVisibility(microCourse.isIs_excellent() ? View.VISIBLE : View.GONE);
    // The rating text uses the pattern .0, so 4.36 shows as 4.4 and 0.5 as .5, with no leading
    // zero; zero or a negative value shows 0. The bar is display-only here, since rating happens
    // in the dialog.
    ratingTextView.setText(weightedPoint <= 0
            ? "0" : new DecimalFormat(".0").format(weightedPoint));
    ratingBar.setRating(weightedPoint);
    ratingBar.setPressed(false);
    ratingBar.setCanRating(false);
    playCountView.setText(microCourse.getPlay_count() + "人看过");
    if (!TextUtils.isEmpty(microCourse.getIntroduction())) {
      courseBriefView.setText(microCourse.getIntroduction());
    } else {
      courseBriefView.setText(R.string.no_introduce_micro_course);
    }
    if (microCourse.getContent() != null) {
      GootsMicroCourseBean.ContentBean contentBean = microCourse.getContent();
      // An empty cover is replaced with an empty string, so the image loader is given a string
      // rather than null.
      if (TextUtils.isEmpty(contentBean.getCover())) {
        contentBean.setCover("");
      }
      ImageLoader.getInstance().loadImage(this, contentBean.getCover(), coverView, R.mipmap.background_replay);
      loadVideoUrl(contentBean.getAsset_id());
    }

    if (coursewares == null) {
      coursewares = new ArrayList<>();
    }

    if (studyMaterials == null) {
      studyMaterials = new ArrayList<>();
    }

    if (microCourse.getCoursewares() != null) {
      // Entries without a URL are dropped. Each kept entry is marked 100 if its local file already
      // exists, else 0, and the click listener uses that value to open or download. The list is
      // cleared only when the reply has a list, so a missing list keeps the old rows.
      coursewares.clear();
      for (GootsMicroCourseBean.CoursewaresBean coursewaresBean : microCourse.getCoursewares()) {
        if (coursewaresBean != null && !TextUtils.isEmpty(coursewaresBean.getUrl())) {
          coursewaresBean.setProgress(isFileDownloaded(1,
                  coursewaresBean.getSource_file_name()) ? 100 : 0);
          coursewares.add(coursewaresBean);
        }
      }
    }

    // An empty list gets one placeholder row whose file name is a no-data label.
    if (coursewares.size() == 0) {
      GootsMicroCourseBean.CoursewaresBean coursewaresBean = new GootsMicroCourseBean.CoursewaresBean();
      coursewaresBean.setSource_file_name("暂无数据");
      coursewares.add(coursewaresBean);
    }
    courseAdapter.notifyDataSetChanged();

    if (microCourse.getStudy_materials() != null) {
      studyMaterials.clear();
      for (GootsMicroCourseBean.StudyMaterialsBean materialsBean : microCourse.getStudy_materials()) {
        if (materialsBean != null && !TextUtils.isEmpty(materialsBean.getUrl())) {
          materialsBean.setProgress(isFileDownloaded(2,
                  materialsBean.getSource_file_name()) ? 100 : 0);
          studyMaterials.add(materialsBean);
        }
      }
    }
    if (studyMaterials.size() == 0) {
      GootsMicroCourseBean.StudyMaterialsBean studyMaterialsBean = new GootsMicroCourseBean.StudyMaterialsBean();
      studyMaterialsBean.setSource_file_name("暂无数据");
      studyMaterials.add(studyMaterialsBean);
    }
    materialAdapter.notifyDataSetChanged();
  }

  /**
   * Fills the shared header from a generic resource record, then reads the catalog for cover and
   * video, and the standards for the ability tags.
   */
  private void showResourceDetail(GootsResourcesDetailBean resourcesDetailBean) {
    if (resourcesDetailBean != null) {
      resourceId = resourcesDetailBean.getId();
      if (!TextUtils.isEmpty(resourcesDetailBean.getTitle())) {
        setTitleText(resourcesDetailBean.getTitle());
        titleView.setText(resourcesDetailBean.getTitle());
        titleBriefView.setText(resourcesDetailBean.getTitle());
      }
      goodTextView.setVisibility(resourcesDetailBean.isIs_excellent() ? View.VISIBLE : View.GONE);
      ratingTextView.setText(weightedPoint <= 0
              ? "0" : new DecimalFormat(".0").format(weightedPoint));
      ratingBar.setRating(weightedPoint);
      ratingBar.setPressed(false);
      ratingBar.setCanRating(false);
      playCountView.setText(resourcesDetailBean.getPlay_count() + "人看过");

      String cover = "";
      String videoId = "";
      // Walks the catalog and keeps the first non-empty cover, URL and asset id, which may come
      // from different entries. It stops once all three are found. The URL becomes videoUrlBackup
      // and the asset id goes to loadVideoUrl.
      if (resourcesDetailBean.getCatalog() != null
              && resourcesDetailBean.getCatalog().size() > 0
              && resourcesDetailBean.getCatalog().get(0) != null) {
        GootsResourcesDetailBean.CatalogBean catalogBeanFirst = null;
        for (GootsResourcesDetailBean.CatalogBean catalogBean : resourcesDetailBean.getCatalog()) {
          if (catalogBean != null) {
            if (catalogBeanFirst == null) {
              catalogBeanFirst = catalogBean;
            }
            if (!TextUtils.isEmpty(catalogBean.getCover()) && TextUtils.isEmpty(cover)) {
              cover = catalogBean.getCover();
            }
            if (!TextUtils.isEmpty(catalogBean.getUrl()) && TextUtils.isEmpty(videoUrlBackup)) {
              videoUrlBackup = catalogBean.getUrl();
            }
            if (!TextUtils.isEmpty(catalogBean.getAsset_id()) && TextUtils.isEmpty(videoId)) {
              videoId = catalogBean.getAsset_id();
            }
          }
          if (!TextUtils.isEmpty(cover)
                  && !TextUtils.isEmpty(videoUrlBackup)
                  && !TextUtils.isEmpty(videoId)) {
            break;
          }
        }
        ImageLoader.getInstance().loadImage(this, cover, coverView, R.mipmap.background_replay);
        if (!TextUtils.isEmpty(videoId)) {
          loadVideoUrl(videoId);
        }
      }

      // Takes the first ability tag code and the first ability_level tag code; once both are set,
      // both loops stop.
      if (resourcesDetailBean.getStandards() != null
              && resourcesDetailBean.getStandards().size() > 0) {
        for (GootsResourcesDetailBean.StandardsBean standardsBean : resourcesDetailBean.getStandards()) {
          for (GootsResourcesDetailBean.StandardsBean.TagsBean tagsBean : standardsBean.getTags()) {
            if (!TextUtils.isEmpty(tagsBean.getTag_type())
                    && TextUtils.equals("ability", tagsBean.getTag_type())) {
              ability = !TextUtils.isEmpty(tagsBean.getTag_code()) ? tagsBean.getTag_code() : "";
            } else if (!TextUtils.isEmpty(tagsBean.getTag_type())
                    && TextUtils.equals("ability_level", tagsBean.getTag_type())) {
              abilityLevel = !TextUtils.isEmpty(tagsBean.getTag_code()) ? tagsBean.getTag_code() : "";
            }
            if (!TextUtils.isEmpty(ability) && !TextUtils.isEmpty(abilityLevel)) {
              break;
            }
          }
          if (!TextUtils.isEmpty(ability) && !TextUtils.isEmpty(abilityLevel)) {
            break;
          }
        }
      }
    }
  }

  /**
   * Reports whether the resource helped. The session id is the conference drawing id in conference
   * history and hss-ai otherwise. Either outcome marks feedback as submitted and, in conference
   * history with finishOnExit set, closes the activity.
   */
  private void submitEffectiveness(boolean isEffective) {
    Map<String, String> params = new HashMap<>();
    params.put("session_id", isConferenceHistory ?
            TextUtils.isEmpty(conferenceDrawingId) ? "" : conferenceDrawingId : "hss-ai");
    params.put("resource_id", TextUtils.isEmpty(microCourseId) ? "" : microCourseId);
    params.put("is_effective", isEffective ? "1" : "0");
    ServiceCreator.createBearerService(LessonApi.class)
            .createFeedback(params)
            .enqueue(new Callback<ResponseBody>() {
              @Override
              public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (finishOnExit && isConferenceHistory) {
                  MicroCourseDetailActivity.this.finish();
                }
                feedbackSubmitted = true;
              }

              @Override
              public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (finishOnExit && isConferenceHistory) {
                  MicroCourseDetailActivity.this.finish();
                }
                feedbackSubmitted = true;
              }
            });
  }

  /**
   * The top bar appears only when landscape is the requested orientation; in portrait it is always
   * hidden. Showing the controls starts the auto-hide timer, and hiding them cancels a pending
   * hide.
   */
  private void toggleControls(boolean show) {
    int visibility = show ? View.VISIBLE : View.GONE;
    if (topLayout != null) {
      if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        topLayout.setVisibility(visibility);
      } else {
        topLayout.setVisibility(View.GONE);
      }
    }
    if (bottomLayout != null) {
      bottomLayout.setVisibility(visibility);
    }

    if (show) {
      scheduleHideControls();
    } else if (handler != null && handler.hasMessages(2)) {
      handler.removeMessages(2);
    }
  }

  /**
   * Showing the loading view also hides the start button and the error view, so a retry starts
   * from a plain player. Hiding it removes only the loading view and leaves the others as the
   * callers set them.
   */
  private void toggleLoading(boolean isLoading) {
    if (isLoading) {
      if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
        loadingView.setVisibility(View.VISIBLE);
      }
      if (startButton != null && startButton.getVisibility() == View.VISIBLE) {
        startButton.setVisibility(View.GONE);
      }
      if (errorLoadView != null && errorLoadView.getVisibility() == View.VISIBLE) {
        errorLoadView.setVisibility(View.GONE);
      }
    } else {
      if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
        loadingView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Pausing stops the progress tick. Starting hides the cover, marks the video as watched and
   * restarts the tick after one second. In both cases the auto-hide timer restarts.
   */
  private void togglePlayPause() {
    if (videoView.isPlaying()) {
      videoView.pause();
      restartOrPauseView.setImageResource(R.mipmap.icon_mine_start);
      handler.removeMessages(1);
    } else {
      if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
        coverView.setVisibility(View.GONE);
      }

      videoView.start();
      hasStarted = true;
      restartOrPauseView.setImageResource(R.mipmap.icon_mine_pause);
      handler.sendEmptyMessageDelayed(1, 1000);
    }
    scheduleHideControls();
  }

  /**
   * Reports the watch, only when there is a search referrer, and the play record once, after a
   * detail response has set resourceId. Reporting errors are ignored so playback still begins. It
   * then shows the loading view and posts message 4 to load the URL.
   */
  private void startPlayback() {
    try {
      if (!recordSent && !TextUtils.isEmpty(resourceId)) {
        if (!TextUtils.isEmpty(searchRefer)) {
          ResourceReporter.reportWatch(searchRefer, resourceId);
        }
        ResourceReporter.reportPlayRecord(resourceId, new ResourcePlayRecordBody());
        recordSent = true;
      }
    } catch (Exception e) {
      // ignore
    }
    toggleLoading(true);
    if (handler != null) {
      handler.sendEmptyMessage(4);
    }
  }

  /**
   * Back first leaves landscape. In portrait it pauses playback. If the user watched, level
   * selection is on and no feedback is recorded yet, it toggles the dialog instead of leaving;
   * otherwise it exits normally.
   */
  @Override
  public void onBackPressed() {
    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      toggleOrientation();
      return;
    }

    if (videoView.isPlaying()) {
      togglePlayPause();
    }

    if (!feedbackSubmitted && dialog != null && hasStarted && selectLevel) {
      if (!dialog.isShowing()) {
        dialog.show();
        finishOnExit = true;
      } else {
        dialog.dismiss();
      }
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    // First switch handles the player controls and the collect button on this screen.
    switch (view.getId()) {
      case R.id.start:
        startPlayback();
        break;
      case R.id.retry:
        startPlayback();
        break;
      case R.id.restart_or_pause_white:
        // When the video view can neither pause nor is playing, the button goes through
        // startPlayback, which loads the URL. Otherwise it only toggles play and pause.
        if (!videoView.canPause() && !videoView.isPlaying()) {
          startPlayback();
        } else {
          togglePlayPause();
        }
        break;
      case R.id.fullscreen_white:
        toggleOrientation();
        break;
      case R.id.back:
        onBackPressed();
        break;
      case R.id.tv_collect:
        // The view is flipped and the toast is shown before the request; toggleFavorite reads the
        // new selection to choose between add and delete.
        collectView.setSelected(!collectView.isSelected());
        MessageUtils.showToast(collectView.isSelected() ? "收藏成功" : "收藏已取消");
        collectView.setText(collectView.isSelected()
                ? R.string.micro_course_collected : R.string.micro_course_collect);
        toggleFavorite();
        break;
    }
    // Second switch handles the buttons of the feedback dialog, which was created with this
    // activity as its click listener. Easy, moderate and difficult map to levels 1, 0 and -1.
    switch (view.getId()) {
      case R.id.tv_easy:
        submitAbilityLevel(1);
        break;
      case R.id.tv_moderate:
        submitAbilityLevel(0);
        break;
      case R.id.tv_difficult:
        submitAbilityLevel(-1);
        break;
      case R.id.iv_close:
        // Closing outside conference history records a moderate level, so the caller still gets a
        // result; finishOnExit then ends the activity.
        if (!isConferenceHistory) {
          submitAbilityLevel(0);
        }
        if (finishOnExit) {
          MicroCourseDetailActivity.this.finish();
        }
        break;

      case R.id.tv_useful:
        submitEffectiveness(true);
        break;

      case R.id.tv_unuseful:
        submitEffectiveness(false);
        break;
    }
  }

  /**
   * Resets the player to its start state, stops the tick and leaves landscape. If feedback is
   * still pending for a watched video with level selection on, it shows the dialog one second
   * later through message 3.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    if (coverView != null) {
      coverView.setVisibility(View.VISIBLE);
    }
    if (startButton != null) {
      startButton.setVisibility(View.VISIBLE);
    }
    restartOrPauseView.setImageResource(R.mipmap.icon_mine_start);
    videoView.seekTo(0);
    seekBar.setProgress(0);
    bottomProgressBar.setProgress(0);
    // The position is read after seekTo(0), so the label shows the reset position.
    currentTimeView.setText(DateTimeUtils.formatSeconds(videoView.getCurrentPosition()));

    handler.removeMessages(1);
    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      toggleOrientation();
    }
    if (!feedbackSubmitted && hasStarted && selectLevel) {
      handler.sendEmptyMessageDelayed(3, 1000);
    }
  }

  /**
   * Applies the layout when the system delivers an orientation change to the running activity: it
   * sets or clears the window's full-screen flag, then calls applyOrientationLayout.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig == null) {
      return;
    }
    Window mWindow = getWindow();
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      applyOrientationLayout(false);
    } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      applyOrientationLayout(true);
    }
  }

  /**
   * bindViews must run before parseIntentData, which uses the bound views and starts requests
   * whose callbacks write to them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_micro_course_detail);
    bindViews();

    parseIntentData();
  }

  /**
   * Drops all pending handler messages and stops playback. The handler and the video view are then
   * set to null, and the null checks elsewhere depend on that.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (handler != null) {
      handler.removeMessages(1);
      handler.removeMessages(2);
      handler.removeMessages(3);
      handler.removeMessages(4);
      handler = null;
    }
    if (videoView != null) {
      videoView.stopPlayback();
      videoView = null;
    }
  }

  /**
   * Shows the error view with its retry button and hides the loading view. Returning false tells
   * the media player that the error was not handled here.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (errorLoadView != null) {
      errorLoadView.setVisibility(View.VISIBLE);
    }
    toggleLoading(false);
    return false;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Sizes both bars to the duration, starts the progress tick, hides the controls and starts
   * playback at once through togglePlayPause.
   */
  @Override
  public void onPrepared(MediaPlayer mp) {
    toggleLoading(false);

    int duration = videoView.getDuration();
    seekBar.setMax(duration);
    totalTimeView.setText(DateTimeUtils.formatSeconds(duration));
    currentTimeView.setText(DateTimeUtils.formatSeconds(videoView.getCurrentPosition()));
    bottomProgressBar.setMax(duration);
    handler.sendEmptyMessage(1);
    toggleControls(false);
    togglePlayPause();
  }

  /**
   * Only user drags seek. The tick in message 1 also calls setProgress every second, and seeking
   * on those updates would make the video jump back to where it already is.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      videoView.seekTo(progress);
    }
  }

  /**
   * While the thumb is held, the pending auto-hide is cancelled so the controls stay visible.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (handler != null && handler.hasMessages(2)) {
      handler.removeMessages(2);
    }
  }

  /**
   * Releasing the thumb starts the five-second auto-hide again.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (handler != null) {
      handler.sendEmptyMessageDelayed(2, 5000);
    }
  }

  /**
   * Type 1 refers to the courseware list and type 2 to the study-material list. A row at progress
   * 100 is opened in an external app, and a row at 0 starts its download. Any value in between,
   * meaning a download is still running, ignores the click.
   */
  private CourseFileAdapter.OnDownloadClickListener itemClickListener =
          new CourseFileAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(int type, int position) {
              switch (type) {
                case 1:
                  if (coursewares == null || coursewares.size() < position) {
                    return;
                  }
                  GootsMicroCourseBean.CoursewaresBean coursewaresBean =
                          coursewares.get(position);
                  if (coursewaresBean.getProgress() == 100) {
                    try {
                      String coursewareDir = FileUtils.getCoursewareDir();
                      String localName = FileUtils.getLocalFileName(
                              coursewaresBean.getSource_file_name());
                      Intent intent = FileUtils.createOpenFileIntent(coursewareDir
                              + localName);
                      LogUtils.errorToFile("MicroCourseDetailActivity 微课 openFile 路径："
                              + coursewareDir + localName);
                      // startActivity throws ActivityNotFoundException when no installed app
                      // handles the file type; that case shows a toast and logs the failure.
                      startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                      e.printStackTrace();
                      MessageUtils.showToast("未找到打开文件的应用程序");
                      LogUtils.errorToFile("MicroCourseDetailActivity 微课 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                    }
                  } else if (coursewaresBean.getProgress() == 0) {
                    downloadCourseware(coursewaresBean);
                  }
                  break;
                // Same open-or-download choice for study materials, using the study-material
                // directory and downloadStudyMaterial.
                case 2:
                  if (studyMaterials == null || studyMaterials.size() < position) {
                    return;
                  }
                  GootsMicroCourseBean.StudyMaterialsBean studyMaterialsBean =
                          studyMaterials.get(position);
                  if (studyMaterialsBean.getProgress() == 100) {
                    try {
                      String coursewareDir = FileUtils.getStudyMaterialDir();
                      String localName = FileUtils.getLocalFileName(
                              studyMaterialsBean.getSource_file_name());
                      Intent intent = FileUtils.createOpenFileIntent(coursewareDir
                              + localName);
                      LogUtils.errorToFile("MicroCourseDetailActivity 教材 openFile 路径："
                              + coursewareDir + localName);
                      startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                      e.printStackTrace();
                      MessageUtils.showToast("未找到打开文件的应用程序");
                      LogUtils.errorToFile("MicroCourseDetailActivity 教材 openFile 不能跳转应用打开文件 报错ActivityNotFoundException");
                    }
                  } else if (studyMaterialsBean.getProgress() == 0) {
                    downloadStudyMaterial(studyMaterialsBean);
                  }
                  break;
              }
            }
          };
}
