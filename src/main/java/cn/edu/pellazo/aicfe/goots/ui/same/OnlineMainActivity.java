/*
 * Student main screen: a FragmentTabHost with a live-course tab (OnlineLiveFragment) and a "mine"
 * tab, where each tab's fragment is tagged with its localized title. onCreate marks the student as
 * logged in, starts two background services, registers a NIM online-status observer (removed in
 * onDestroy), checks for updates and requests phone-state and storage permissions if any of them
 * is missing. Activity results, back presses and new intents reach the tab fragments by finding
 * them through getTabTitle of the tab's title resource. The back key needs two presses within 2000
 * ms, using handler message 7 and exitPending. When NIM reports a status that won't log in
 * automatically, the user is sent to SplashActivity with the kick-out flag.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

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

import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.mine.MineFragment;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.FragmentTabHost;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.PermissionBuilder;

import com.permissionx.guolindev.PermissionX;

import java.util.List;

public class OnlineMainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;
    /**
     * These three arrays are parallel: index i gives the tab's fragment class, title and icon, and
     * they must stay the same length. The title string also serves as the fragment tag used by the
     * lookups below.
     */
    private Class[] tabClasses = new Class[]{OnlineLiveFragment.class, MineFragment.class};
    private int[] tabTitles = new int[]{R.string.main_interactive_online, R.string.main_mine};
    private int[] tabIcons = new int[]{R.drawable.nav_button_livetv_selector, R.drawable.nav_button_my_selector};

    private void initTabs() {
        tabHost = findViewById(R.id.tab_host);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        for (int i = 0; i < tabClasses.length; i++) {
            String tabTitle = getTabTitle(tabTitles[i]);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitle).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabClasses[i], null);
        }
        try {
            // Removes the tab dividers; any failure is ignored.
            tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        } catch (Exception e) {

        }

        tabHost.setOnTabChangedListener(this);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, OnlineMainActivity.class);
        // CLEAR_TOP removes activities above an existing instance; when that instance gets the
        // intent, onNewIntent switches the live tab to ongoing.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    private View createTabView(int index) {
        View view = getLayoutInflater().inflate(R.layout.item_main_tab, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        ImageView ivImage = view.findViewById(R.id.iv_image);
        tvTitle.setText(tabTitles[index]);
        ivImage.setImageResource(tabIcons[index]);

        ViewGroup.LayoutParams lp = ivImage.getLayoutParams();
        // Fixes the tab icon at 24 dp square, whatever the inflated layout sets.
        lp.width = DensityUtils.dpToPx(24.0F);
        lp.height = DensityUtils.dpToPx(24.0F);
        ivImage.setLayoutParams(lp);

        return view;
    }

    /**
     * 检查是否有新版本
     */
    private void checkForUpdate() {
        UpdateManager.getInstance().checkUpdate();
    }

    public String getTabTitle(int resId) {
        return getResources().getString(resId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from activities started with the activity as caller, such as SearchActivity with
        // code 2, land here. Only RESULT_OK results are passed to the current tab's fragment,
        // found by its title tag.
        if (resultCode == RESULT_OK) {
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(getTabTitle(tabTitles[tabHost.getCurrentTab()]));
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
            // A null fragment or failed cast is caught, and the default back handling then runs.
            if (((BaseFragment) getSupportFragmentManager().findFragmentByTag(getTabTitle(tabTitles[tabHost.getCurrentTab()]))).handleBackPressed()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Skips the default back handling while the activity is already finishing.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_main);
        initTabs();

        AppPreferences.getInstance().setStudentLogin(true);

        //开启后台服务
        KeepLiveService.startKeepLive(this);

        //启动心跳管理
        HeartBeatService.startKeepLive(this);

        //注册在线状态变化监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);

        checkForUpdate();

        // Requests permission only if one of the three is missing; a reason dialog is shown before
        // the request, and request(null) registers no result callback.
        if (!PermissionX.isGranted(this, Manifest.permission.READ_PHONE_STATE) ||
                !PermissionX.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionBuilder mPermissionBuilder = PermissionX.init(this)
                    .permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mPermissionBuilder.explainReasonBeforeRequest();
            mPermissionBuilder.onExplainRequestReason((ExplainScope scope, List<String> deniedList) -> {
                scope.showRequestReasonDialog(deniedList, "海淀智慧答疑需要您授权开启以下权限", "我知道了");
            });
            mPermissionBuilder.request(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears any pending message 7 so it cannot run after destroy.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        //注销在线状态变化监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // The current tab's fragment gets the first chance to consume the back key.
                if (((BaseFragment) getSupportFragmentManager().findFragmentByTag(getTabTitle(tabTitles[tabHost.getCurrentTab()]))).handleBackPressed()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // First press: shows the toast, sets exitPending and queues message 7 to clear it
            // after 2000 ms, consuming the key. A second press inside that window falls through to
            // the default key handling.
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

        // The live tab is always index 0; if its fragment is missing or not an OnlineLiveFragment,
        // the exception is caught and nothing changes.
        try {
            ((OnlineLiveFragment) getSupportFragmentManager().findFragmentByTag(getTabTitle(tabTitles[0]))).checkOngoingTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences.getInstance().setStudentState(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTabChanged(String tabId) {
        LogUtils.errorToFile("onTabChanged tabId:" + tabId);
    }

    /**
     * Only message 7 has an effect: it closes the double-back exit window opened by onKeyDown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 7:
                    exitPending = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True between the first back press and the delayed message 7.
     */
    private boolean exitPending = false;

    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // Only statuses that won't log in automatically trigger the kick-out; other status
            // changes are ignored.
            if (status.wontAutoLogin()) {
                LogUtils.errorToFile("被其他端踢出");
                SplashActivity.startWithKickOut(OnlineMainActivity.this, true);
            }
        }
    };
}
