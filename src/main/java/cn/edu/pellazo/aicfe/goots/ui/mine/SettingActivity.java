/*
 * Shows the settings screen: app version, an update flag, total cache size and entries for update
 * check, cache clearing, logout, network check and account cancellation. onCreate binds the views
 * and then sums the cache size; the paths collected there are the ones clearCache later deletes.
 * Update results and the delayed logout step both go through uiHandler, which onDestroy clears and
 * nulls, so no posted work runs after the screen is gone.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.NetworkClient;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.update.Update;
import cn.edu.pellazo.aicfe.goots.update.UpdateListener;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.liulishuo.filedownloader.FileDownloader;
import com.permissionx.guolindev.PermissionX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SettingActivity
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_version;//版本号

    private TextView tv_wipe;//清除缓存数值

    private ImageView iv_new;//版本更新小标签

    private View ll_update, ll_wipe;

    private RelativeLayout rl_network_detection;

    private TextView tv_exit;

    /**
     * Created while the activity is being constructed, so it posts to that thread's looper; it is
     * set to null in onDestroy, which the update callbacks check before posting.
     */
    private Handler uiHandler = new Handler();

    /**
     * Filled by calcCacheSize and read again by the background deletion in clearCache, so the
     * folders that are cleared are the same ones that were measured.
     */
    List<String> externalVideos = new ArrayList<String>();

    private PromptDialog loadingDialog9;

    /**
     * 检查更新
     */
    private void checkUpdate() {
        UpdateManager.getInstance().checkUpdate(new UpdateCallback());

    }

    /**
     * The check may report on another thread, so each result is posted to uiHandler before it
     * touches the UI or shows a dialog.
     */
    public class UpdateCallback extends UpdateListener {
        @Override
        public void onNewVersion(final Update update) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Saves the flag that initViews reads to show iv_new; the badge itself changes
                    // only the next time this screen is created.
                    AppPreferences.getInstance().setNewVersion(true);
                    DialogUtils.createVersionCheckDialog(SettingActivity.this, true, update.getForced(),
                            update.getUpdateTime(), update.getUpdateContent(), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only the OK button starts the update; any other button just
                                    // closes the dialog.
                                    if (view.getId() == R.id.tv_ok) {
                                        UpdateManager.getInstance().startUpdate(update);
                                    }
                                }
                            });
                }
            });
        }

        @Override
        public void onLatestVersion(final Update update) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clears the saved new-version flag; no listener is passed, so the dialog only
                    // reports the result.
                    AppPreferences.getInstance().setNewVersion(false);
                    DialogUtils.createVersionCheckDialog(SettingActivity.this, false, update.getForced(),
                            update.getUpdateTime(), update.getUpdateContent(), null);
                }
            });
        }
    }

    // 计算缓存大小
    private void calcCacheSize() {
        try {
            externalVideos.addAll(FileUtils.getCachePaths());
            // If no external cache paths are returned, getCacheDir is never measured and the label
            // shows zero.
            if (externalVideos.size() == 0) {
                tv_wipe.setText("0KB");
            } else {
                // Adds the app cache directory to every external path; for example, 1024 bytes in
                // the cache directory plus folders of 2048 and 0 bytes gives 3072, which
                // formatFileSize turns into text.
                long file_1 = FileUtils.getFolderSize(getCacheDir());
                for (String v : externalVideos) {
                    file_1 += FileUtils.getFolderSize(new File(v));
                }

                tv_wipe.setText(FileUtils.formatFileSize(file_1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        setTitleText(R.string.setting);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_wipe = (TextView) findViewById(R.id.tv_wipe);
        iv_new = (ImageView) findViewById(R.id.iv_new);
        ll_update = findViewById(R.id.ll_update);
        ll_wipe = findViewById(R.id.ll_wipe);
        rl_network_detection = (RelativeLayout) findViewById(R.id.rl_network_detection);
        RelativeLayout rl_log = findViewById(R.id.rl_log);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_exit.setOnClickListener(this);
        ll_update.setOnClickListener(this);
        ll_wipe.setOnClickListener(this);
        rl_network_detection.setOnClickListener(this);
        findViewById(R.id.ll_cancellation).setOnClickListener(this);
        // Reads the flag saved by UpdateCallback, so the badge shows the last known result even
        // before a new check.
        iv_new.setVisibility(AppPreferences.getInstance().isNewVersion() ? View.VISIBLE : View.GONE);
        tv_version.setText("v" + AppInfoUtils.getVersionName(this));
        TextView tvFiling = findViewById(R.id.tv_filing);
        tvFiling.setOnClickListener(view -> {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://beian.miit.gov.cn");
                intent.setData(content_url);
                startActivity(intent);
            } catch (Exception e) {
                MessageUtils.showToast("暂无可用浏览器。");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();
        calcCacheSize();//计算缓存大小
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_update://点击检查更新
                checkUpdate();
                break;
            case R.id.ll_wipe://点击清除缓存
                // Cache clearing and logout both show a confirm dialog first and act only when the
                // clicked button has the confirm id.
                DialogUtils.createTwoButtonDialog(SettingActivity.this,
                        "清除缓存将不可恢复，\n 是否确定清空？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getId() == R.id.confirm) {
                                    clearCache();
                                }
                            }
                        });
                break;
            case R.id.tv_exit://点击退出登陆
                DialogUtils.createTwoButtonDialog(SettingActivity.this,
                        "您确定要退出当前用户吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (R.id.confirm == view.getId()) {
                                    logout();
                                }
                            }
                        });
                break;
            case R.id.rl_network_detection:
                ActivityNavigator.startActivity(SettingActivity.this, NetworkDetectionActivity.class);
                break;
            case R.id.ll_cancellation:
                ActivityNavigator.startActivity(SettingActivity.this, CancellationActivity.class);
                break;
        }
    }

    /**
     * 注销退出登陆
     */
    private void logout() {
        if (loadingDialog9 == null) {
            loadingDialog9 = new PromptDialog(this);
        }
        // The dialog stays up while the session, both background services and the saved login flag
        // are cleared.
        loadingDialog9.show();
        loadingDialog9.setMessage("正在退出");
        LogoutUtil.logout();
        KeepLiveService.stopKeepLive(this);
        HeartBeatService.stopKeepLive(this);
        AppPreferences.getInstance().setStudentLogin(false);
        // After one second the dialog is dismissed and the splash screen opens; if onDestroy runs
        // first, removeCallbacksAndMessages drops this step and the splash screen is never opened.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog9 != null) {
                    loadingDialog9.dismiss();

                }
                SplashActivity.startForKickOut(SettingActivity.this, false, true);
            }
        }, 1000);


    }


    /**
     * 清除缓存
     */
    private void clearCache() {
        try {
            String readPerssion = Manifest.permission.READ_EXTERNAL_STORAGE;
            String writePerssion = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            // Deletion needs both storage permissions; when either is missing the request is made
            // and this call returns without deleting anything.
            if (!PermissionX.isGranted(activity2,
                    readPerssion) || !PermissionX.isGranted(activity2,
                    writePerssion)) {
                com.permissionx.guolindev.request.PermissionBuilder permissionBuilder =
                        PermissionX.init((FragmentActivity) activity2).permissions(readPerssion, writePerssion);
                permissionBuilder.explainReasonBeforeRequest();
                permissionBuilder.onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList,
                        "海淀智慧答疑需要您授权开启以下权限",
                        "我知道了"));
                permissionBuilder.request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        // Calls this method again once both permissions are granted; the check
                        // then passes and the deletion below runs.
                        clearCache();
                    } else {
                        MessageUtils.showToast("海淀智慧答疑需要您在设置-应用管理-海淀智慧答疑-权限中开启存储权限。");
                    }
                });
                return;
            }
        } catch (Exception ignore) {

        }


        // The label is reset right away, before the background thread has deleted anything.
        tv_wipe.setText("0B");

        new Thread(new Runnable() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                try {
                    // Pauses downloads before their folders are deleted, then removes the external
                    // paths, the app cache directory and the cached lesson records, and cancels
                    // notifications and pending network calls.
                    FileDownloader.getImpl().pauseAll();
                    for (String v : externalVideos) {
                        FileUtils.deleteFolder(v, true);
                    }
                    FileUtils.deleteFolder(getCacheDir().getAbsolutePath(), true);
                    CourseCacheDBManager.getManager().clearLesson();
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    NetworkClient.getInstance().cancelAll();
                } catch (Exception e) {
                    // A failure stops the remaining steps, but the label has already been set to
                    // zero.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping every pending message also cancels the delayed logout navigation, and the null
        // value makes the update callbacks skip any late result.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (loadingDialog9 != null) {
            loadingDialog9.dismiss();
            loadingDialog9 = null;
        }
    }
}
