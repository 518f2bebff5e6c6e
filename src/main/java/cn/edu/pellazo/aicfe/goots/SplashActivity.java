/*
 * Launch screen that decides whether to show feature guide pages, send the user to the login
 * screen, or auto-login and open the main mode. onCreate shows the guide when the stored version
 * code is older than the installed one and a saved login exists. Each onResume runs checkKickOut,
 * which either shows a kick-out dialog or calls autoLogin, and autoLogin then leads to goToLogin
 * or enterChangeMode. While guideShown is true the loading dialog and login navigation are held
 * back until onStartExperience clears the flag. The static start methods relaunch this activity in
 * a cleared task, with extras that onCreate's task-root check reads.
 */
package cn.edu.pellazo.aicfe.goots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.adapter.FragmentListAdapter;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.login.BnuLoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.splash.BaseGuideFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.GuideCoachFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.GuideCoachMoreFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.GuideRecommendFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.PageScaleTransformer;
import cn.edu.pellazo.aicfe.goots.utils.ActivityStack;
import cn.edu.pellazo.aicfe.goots.utils.AppInfoUtils;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import rx.subscriptions.CompositeSubscription;

public class SplashActivity extends AppCompatActivity implements GuideCoachMoreFragment.StartExperienceListener {

    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    /**
     * Maps each guide page's position to its colours; addGuidePage fills it and
     * PageScaleTransformer reads it.
     */
    private SparseArray<int[]> pageColors = new SparseArray<>();

    /**
     * True while the guide pages are on screen. It holds back the loading dialog, the delayed
     * login and goToLogin's navigation until onStartExperience resets it.
     */
    private boolean guideShown = false;

    private Activity activity;
    private PromptDialog loadingDialog;

    /**
     * Time of the last accepted goToLogin call, used to drop repeat calls that come within 1000
     * ms.
     */
    private long lastLoginTime;
    /**
     * Set by the first back press and cleared by the WHAT_EXIT_PENDING message 2000 ms later; a
     * second press while it is set exits.
     */
    private boolean exitPending;
    private final int WHAT_EXIT_PENDING = 7;

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Stays true until an auto-login succeeds; onStartExperience uses it to choose between login
     * and entering the main mode.
     */
    private boolean firstLaunch = true;
    /**
     * Overwritten from the "kick_out" extra in onCreate, which runs before the first onResume
     * reads it.
     */
    private boolean kickedOut = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_EXIT_PENDING) {
                exitPending = false;
            }
        }
    };

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void addGuidePage(BaseGuideFragment fragment) {
        pagerAdapter.addFragment(fragment);
        pageColors.append(fragment.getPagePosition(), fragment.getPageColors());
    }

    /**
     * Auto-login needs both the saved "login_success" flag and a non-empty "access_token"; if
     * either is missing, the login screen opens after 1 s. On success firstLaunch is cleared and
     * the main mode is entered. On failure the message goes to goToLogin, and a rejection only
     * closes the dialog.
     */
    private void autoLogin() {
        if (!(boolean) AppPreferences.getInstance().getValue("login_success", false) || TextUtils.isEmpty((String) AppPreferences.getInstance().getValue("access_token", ""))) {
            goLoginDelayed();
            return;
        }

        // The loading dialog is skipped while the guide is visible.
        if (!guideShown) {
            loadingDialog.show();
        }

        LoginUtils.getInstance().autoLogin(activity, new LoginUtil.LoginListener() {

            @Override
            public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                firstLaunch = false;
                dismissLoadingDialog();
                enterChangeMode();
            }

            @Override
            public void onLoginRejected() {
                dismissLoadingDialog();
            }

            @Override
            public void onLoginFailed(String message) {
                dismissLoadingDialog();
                goToLogin(message);
            }
        });
    }


    private void goLoginDelayed() {
        // Nothing is posted while the guide is shown; onStartExperience sends the user to login
        // instead.
        if (!guideShown) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToLogin("");
                }
            }, 1000);
        }
    }

    /**
     * 初始化引导页面
     */
    private void initGuidePages() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setVisibility(View.VISIBLE);
        // A limit of 2 keeps all three guide pages alive whichever page is current.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager());
        addGuidePage(new GuideRecommendFragment());
        addGuidePage(new GuideCoachFragment());

        GuideCoachMoreFragment fragment = new GuideCoachMoreFragment();
        fragment.setStartExperienceListener(this);
        addGuidePage(fragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new PageScaleTransformer(1.2f, 0.5f, pageColors));
    }

    /**
     * 以指定的 change_mode 启动
     */
    public static void startWithChangeMode(Context context, String modeName) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing task, so this activity becomes
        // its root. The "change_mode" extra is read later by enterChangeMode.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("change_mode", modeName);
        context.startActivity(intent);
    }

    public static void startWithKickOut(Context context, boolean kickOut) {
        startForKickOut(context, kickOut, false);
    }
    public static void startWithJump(Context context, boolean jump, String jump_info) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("jump", jump);
        intent.putExtra("jump_info", jump_info);
        context.startActivity(intent);
    }

    /**
     * 被踢出的用户登录、重新登录
     */
    public static void startForKickOut(Context context, boolean kickOut, boolean reLogin) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("kick_out", kickOut);
        intent.putExtra("re_login", reLogin);
        context.startActivity(intent);
    }


    /**
     * After a kick-out, turns the client type reported by the messaging SDK into a label (4
     * computer, 32 server, 16 web, anything else mobile) and logs it. It then logs out and stops
     * both keep-alive services at once, while the dialog's button calls autoLogin. kickedOut is
     * cleared first, so the next onResume goes straight to autoLogin.
     */
    private void checkKickOut() {
        if (kickedOut) {
            kickedOut = false;
            int clientType = NIMClient.getService(AuthService.class).getKickedClientType();
            String client = "移动端";
            switch (clientType) {
                case 4:
                    client = "电脑端";
                    break;
                case 32:
                    client = "服务端";
                    break;
                case 16:
                    client = "网页端";
                    break;
            }
            LogUtils.errorToFile("SplashActivity 被" + client + "端踢出");
            DialogUtils.createOneButtonDialog(this,
                    String.format(getString(R.string.kickout_content), client),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            autoLogin();
                        }
                    });

            LogoutUtil.logout();

            KeepLiveService.stopKeepLive(this);
            HeartBeatService.stopKeepLive(this);

        } else {

            boolean isJump = getIntent().getBooleanExtra("jump", false);

            if(isJump) {
                String jump_info = getIntent().getStringExtra("jump_info");
            }

            autoLogin();
        }
    }

    private void loginWithMessageRes(int messageRes) {
        goToLogin(activity.getResources().getString(messageRes));
    }

    /**
     * Stores the current version code so the guide does not show again on the next start. Calls
     * within 1000 ms of the last accepted one are dropped: calls at 0 ms and 400 ms open login
     * once. The timestamp is updated even while the guide holds back navigation. A non-empty error
     * is shown as a toast, and the login screen opens 1 s after it.
     */
    private void goToLogin(String error) {
        AppPreferences.getInstance().setVersionCode(AppInfoUtils.getVersionCode());
        if (System.currentTimeMillis() - lastLoginTime > 1000) {
            lastLoginTime = System.currentTimeMillis();
            if (!guideShown) {
                if (!TextUtils.isEmpty(error)) {
                    MessageUtils.showToast(error);
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BnuLoginActivity.start(SplashActivity.this);
                            }
                        }, 1000);
                    } else {
                        BnuLoginActivity.start(this);
                    }
                } else {
                    BnuLoginActivity.start(this);
                }
            }
        }
    }

    /**
     * Records the version code, then lets LoginUtil open the main mode named by the "change_mode"
     * extra. Its back callback repeats the double-press rule from onKeyDown, and finishes at once
     * when the handler is already gone.
     */
    private void enterChangeMode() {
        AppPreferences.getInstance().setVersionCode(AppInfoUtils.getVersionCode());
        dismissLoadingDialog();
        String mode = getIntent().getStringExtra("change_mode");
        LoginUtil.getInstance().jumpToMainMode(activity, mode, new LoginUtil.MainListener() {
            @Override
            public void onLoginRequired() {
                loginWithMessageRes(R.string.dont_allowed_login);
            }

            @Override
            public void onBackPressed() {
                if (exitPending || handler == null) {
                    finish();
                } else {
                    handler.sendEmptyMessageDelayed(WHAT_EXIT_PENDING, 2000);
                    MessageUtils.showToast("再按一次退出程序");
                    exitPending = true;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the guide has been dismissed, any result hides the pager if it is still visible.
        if (!guideShown) {
            if (viewPager != null && viewPager.getVisibility() == View.VISIBLE) {
                viewPager.setVisibility(View.GONE);
            }
        }

        // RESULT_OK for request 17 clears kickedOut, so the next onResume auto-logs in instead of
        // showing the kick-out dialog; a cancel for that request closes the splash.
        if (resultCode == RESULT_OK && requestCode == 17) {
            kickedOut = false;
        } else if (resultCode == RESULT_CANCELED && requestCode == 17) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.errorToFile("SplashActivity onBackPressed ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // When the activity is not the task root and none of the kick_out, re_login or jump extras
        // is set, it finishes at once, so a launch over an existing task does not add a second
        // splash.
        if (!isTaskRoot() && !getIntent().getBooleanExtra("kick_out", false) && !getIntent().getBooleanExtra("re_login", false) &&  !getIntent().getBooleanExtra("jump", false)){
            finish();
            return;
        }

        ActivityStack.addActivity(activity);

        setContentView(R.layout.activity_splash);

        kickedOut = getIntent().getBooleanExtra("kick_out", false);

        loadingDialog = new PromptDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        // The guide appears only when the stored code is lower than the installed one and a saved
        // login and token still exist. goToLogin and enterChangeMode then store the current code,
        // so the guide shows once per upgrade.
        if (AppPreferences.getInstance().getVersionCode() < AppInfoUtils.getVersionCode()
                && (boolean) AppPreferences.getInstance().getValue("login_success", false)
                && !TextUtils.isEmpty((String) AppPreferences.getInstance().getValue("access_token", ""))) {
            guideShown = true;
            initGuidePages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending exit-timer message and nulls the handler; callers that check for
        // null then skip their delayed paths.
        if (handler != null) {
            handler.removeMessages(WHAT_EXIT_PENDING);
            handler = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        LogUtils.errorToFile("SplashActivity onKeyDown keycode:" + keycode);
        // The first back press is consumed and opens a 2000 ms window; a second press within it
        // falls through to the default handling.
        if (keycode == KeyEvent.KEYCODE_BACK && !exitPending && handler != null) {
            handler.sendEmptyMessageDelayed(WHAT_EXIT_PENDING, 2000);
            MessageUtils.showToast("再按一次退出程序");
            exitPending = true;
            return true;
        }
        return super.onKeyDown(keycode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the login screen, so auto-login is tried
        // again each time once kickedOut is false.
        checkKickOut();
    }

    @Override
    public void onStartExperience() {
        LogUtils.errorToFile("onStartExperience");
        guideShown = false;
        if (firstLaunch) {
            goToLogin("");
        } else {
            enterChangeMode();
        }
    }
}
