/*
 * Hosts the student's main screen as five fragment tabs in a FragmentTabHost, one tab for each
 * entry in navEntities. Each tab's tag is its title string, and getCurrentFragment uses that same
 * tag to send activity results and back presses to the visible tab. If AppPreferences reports the
 * service is not running, onCreate opens HolidayMainActivity and finishes before any layout is
 * set. Otherwise it starts the keep-alive and heartbeat services, watches NIM online status until
 * onDestroy, may open a questionnaire, and asks for phone and storage permissions. Exiting with
 * the back key takes two presses within 2 s; exitPending holds that state and handler message 7
 * clears it.
 */
package cn.edu.pellazo.aicfe.goots;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.MainNavEntity;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.ai.AIFragment;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqCenterFragment;
import cn.edu.pellazo.aicfe.goots.ui.holiday.HolidayMainActivity;
import cn.edu.pellazo.aicfe.goots.ui.live.LiveFragment;
import cn.edu.pellazo.aicfe.goots.ui.mine.MineFragment;
import cn.edu.pellazo.aicfe.goots.ui.mine.WebViewActivity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneFragment;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentTabHost;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.permissionx.guolindev.PermissionX;

import java.util.ArrayList;
import java.util.List;

/**
 * 双师模式主界面：互动课堂、一对一辅导、AI学习、课后答疑、我的
 */
public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;
    /**
     * List order is tab order: getCurrentFragment looks up an entry by getCurrentTab(), and
     * onNewIntent assumes entry 0 is the LiveFragment tab.
     */
    private List<MainNavEntity> navEntities = new ArrayList<>();

    /**
     * Must run after setContentView, because tab_host is looked up in the inflated layout.
     */
    private void initTabs() {
        navEntities.add(new MainNavEntity(MainNavEntity.TYPE_COURSE, R.string.interactive_class, R.drawable.nav_button_livetv_selector, LiveFragment.class));
        navEntities.add(new MainNavEntity(MainNavEntity.TYPE_ONE2ONE, R.string.main_one2one, R.drawable.nav_button_one2one_selector, One2OneFragment.class));
        navEntities.add(new MainNavEntity(MainNavEntity.TYPE_AI, R.string.main_ai, R.drawable.nav_button_ai_selector, AIFragment.class));
        navEntities.add(new MainNavEntity(MainNavEntity.TYPE_FQA, R.string.aft_answer, R.drawable.nav_button_faq_selector, FaqCenterFragment.class));
        navEntities.add(new MainNavEntity(MainNavEntity.TYPE_MINE, R.string.main_mine, R.drawable.nav_button_my_selector, MineFragment.class));

        tabHost = findViewById(R.id.tab_host);
        // setup has to come before any addTab; tab fragments are placed in realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (MainNavEntity entity : navEntities) {
            // The tag is the resolved title string, and fragments are later found by that same
            // string, so tab titles must stay distinct for the lookups to reach the right
            // fragment.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getTabTitle(entity.getTitleId())).setIndicator(createTabView(entity));
            tabHost.addTab(tabSpec, entity.getFragment(), null);
        }
        try {
            tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        } catch (Exception e) {

        }
        // Tab changes are only written to the error log file; nothing else reacts to them.
        tabHost.setOnTabChangedListener(this);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private View createTabView(MainNavEntity entity) {
        // Inflated with no parent, so the tab widget supplies the root's layout params when the
        // view becomes an indicator.
        View view = getLayoutInflater().inflate(R.layout.item_main_tab, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivImage = view.findViewById(R.id.iv_image);
        tvTitle.setText(entity.getTitleId());
        ivImage.setImageResource(entity.getIconId());

        // Forces the icon to 24dp square whatever size the item layout declares.
        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        lp.width = DensityUtils.dpToPx(24.0F);
        lp.height = DensityUtils.dpToPx(24.0F);
        ivImage.setLayoutParams(lp);
        return view;
    }

    public String getTabTitle(int resId) {
        return getResources().getString(resId);
    }

    private Fragment getCurrentFragment() {
        // Resolves current tab index, then entity, then title string, then fragment tag; returns
        // null if that tab's fragment has not been added yet.
        return getSupportFragmentManager().findFragmentByTag(getTabTitle(navEntities.get(tabHost.getCurrentTab()).getTitleId()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, and only to the fragment of the current tab.
        if (resultCode == RESULT_OK) {
            try {
                Fragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The cast assumes every tab fragment extends BaseFragment; a null fragment throws
            // here, the exception is caught, and the default back handling runs.
            if (((BaseFragment) getCurrentFragment()).handleBackPressed()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Redirecting before setContentView means no tabs, services or observers are set up on
        // this path.
        if (!AppPreferences.getInstance().isServiceRunning()) {
            ActivityNavigator.startActivity(this, HolidayMainActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        initTabs();

        // Set only once the main screen is actually shown.
        AppPreferences.getInstance().setStudentLogin(true);

        //开启后台服务
        KeepLiveService.startKeepLive(this);

        //启动心跳管理
        HeartBeatService.startKeepLive(this);

        //注册在线状态变化监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);

        //学生问卷：每个版本只弹一次
        if (MyApplication.questionnaireRequired) {
            // The flag is cleared and the version saved before the page opens, so the
            // questionnaire shows once per questionnaire version.
            MyApplication.questionnaireRequired = false;
            AppPreferences.getInstance().saveValue("stu_questionnaire_version", MyApplication.questionnaireVersion);
            WebViewActivity.launch(this, MyApplication.serverUrl, "问卷调查");
        }

        // If any one of the three permissions is missing, all three are requested together; the
        // request callback is null, so the outcome is not acted on here.
        if (!PermissionX.isGranted(this, Manifest.permission.READ_PHONE_STATE) ||
                !PermissionX.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionX.init(this)
                    .permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "海淀智慧答疑需要您授权开启以下权限", "我知道了"))
                    .request(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping a pending message 7 keeps it from being handled after the activity is gone.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        //注销在线状态变化监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the current fragment first. Example: a press at t=0 posts message 7
        // for t=2000, shows the toast and consumes the key. A second press before 2000 ms falls
        // through to the default key handling; after message 7 arrives, the next press starts
        // over.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (((BaseFragment) getCurrentFragment()).handleBackPressed()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!exitPending) {
                handler.sendEmptyMessageDelayed(7, 2000L);
                MessageUtils.showToast("再按一次退出程序");
                exitPending = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tab 0 is the LiveFragment tab; if its fragment is not created yet, the lookup returns
        // null and the exception is caught.
        try {
            ((LiveFragment) getSupportFragmentManager().findFragmentByTag(getTabTitle(navEntities.get(0).getTitleId()))).checkOngoingTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // State 1 is written each time this screen resumes; LiveActivity writes 3 while in class
        // and 1 again when it leaves.
        AppPreferences.getInstance().setStudentState(1);
    }

    @Override
    public void onTabChanged(String tabId) {
        LogUtils.errorToFile("onTabChanged tabId:" + tabId);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 7 does one thing only: it ends the two-second double-press window.
            if (msg.what == 7) {
                exitPending = false;
            }
        }
    };
    private boolean exitPending = false;

    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // wontAutoLogin means the SDK will not reconnect by itself; the kick-out is logged and
            // the user is sent to SplashActivity with the kick-out flag.
            if (status.wontAutoLogin()) {
                LogUtils.errorToFile("被其他端踢出");
                SplashActivity.startWithKickOut(MainActivity.this, true);
            }
        }
    };
}
