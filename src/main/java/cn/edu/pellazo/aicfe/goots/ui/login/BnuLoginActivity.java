/*
 * Shows a login screen that either asks for a user name and password or, when a user name was
 * saved after an earlier success, shows that name and asks only for the password. Both text fields
 * share one watcher that recomputes whether the clear icon shows and whether login is enabled.
 * Pressing login requires the agreement checkbox, shows a loading dialog and passes the account
 * and password to LoginUtils. On success it stores the name and a success flag in AppPreferences,
 * then hands off to LoginUtil to open the main screen. The back key uses an exitPending flag and a
 * Handler message with what 7 that clears the flag after two seconds. Every resume runs an update
 * check unless the other-type click turned it off.
 */
package cn.edu.pellazo.aicfe.goots.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.ui.mine.NetworkDetectionActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.WebViewActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.ActivityStack;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.LoginUtils;
import cn.edu.pellazo.aicfe.goots.utils.MessageUtils;
import cn.edu.pellazo.aicfe.goots.utils.RequestThrottle;
import cn.edu.pellazo.aicfe.goots.utils.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.view.PromptDialog;

public class BnuLoginActivity extends AppCompatActivity {
    /**
     * Both fields hold this activity, so anonymous listeners and callbacks can pass it without
     * qualifying this.
     */
    private Context context;
    private Activity activity;
    private PromptDialog loadingDialog;
    /**
     * userLayout shows a saved user name and enterLayout holds the typed name field; whichever is
     * visible decides where login reads the account name and which fields must be filled.
     */
    private LinearLayout userLayout, enterLayout;
    private TextView usernameView;
    private EditText userInput, passwordInput;
    private ImageView clearButton, visibilityButton;
    private TextView loginButton;
    private CheckBox readCheckBox;
    private TextView agreementView, privacyView;
    private TextView otherAccountView, otherTypeView, netTestView;
    /**
     * Set to false only by the other-type click; while true, every onResume runs the update check.
     */
    private boolean updateCheckEnabled = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // Registering here lets ActivityStack.finishAll on the exit path close this screen along
        // with the others.
        ActivityStack.addActivity(this);
        setContentView(R.layout.activity_bnu_login);
        ScreenUtils.setStatusBarPadding(this, R.id.ll_login);
        initViews();
    }

    public void initViews() {
        loadingDialog = new PromptDialog(activity);
        userLayout = findViewById(R.id.ll_login_user);
        enterLayout = findViewById(R.id.ll_login_enter);
        usernameView = findViewById(R.id.tv_username);
        userInput = findViewById(R.id.et_login_user);
        passwordInput = findViewById(R.id.et_password);
        clearButton = findViewById(R.id.iv_clear);
        visibilityButton = findViewById(R.id.iv_visibility);
        loginButton = findViewById(R.id.tv_login);
        readCheckBox = findViewById(R.id.cb_read);
        agreementView = findViewById(R.id.tv_agreement);
        privacyView = findViewById(R.id.tv_privacy);
        otherAccountView = findViewById(R.id.tv_other_account);
        otherTypeView = findViewById(R.id.tv_other_type);
        netTestView = findViewById(R.id.tv_net_test);
        // The other-type entry starts hidden, even though it gets the shared click listener below.
        otherTypeView.setVisibility(View.GONE);
        clearButton.setOnClickListener(clickListener);
        visibilityButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        agreementView.setOnClickListener(clickListener);
        privacyView.setOnClickListener(clickListener);
        otherAccountView.setOnClickListener(clickListener);
        otherTypeView.setOnClickListener(clickListener);
        netTestView.setOnClickListener(clickListener);
        findViewById(R.id.rl_customer).setOnClickListener(this::openOnlineService);
        findViewById(R.id.tv_forget_username).setOnClickListener(this::openForgetUsername);
        findViewById(R.id.tv_forget_password).setOnClickListener(this::openForgetPassword);
        // A non-empty saved user_name switches to the remembered-name layout; otherwise the
        // visibility set in the layout XML is left as it is.
        if (!TextUtils.isEmpty((String) AppPreferences.getInstance().getValue("user_name", ""))) {
            enterLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            usernameView.setText((String) AppPreferences.getInstance().getValue("user_name", ""));
            otherAccountView.setVisibility(View.VISIBLE);
            // Sets the starting state for the remembered-name layout; with an empty password the
            // button starts disabled and the clear icon hidden.
            updateLoginButtonState();
        }
        // One watcher serves both fields, and only afterTextChanged acts, re-running the enable
        // check after every edit.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        };
        passwordInput.addTextChangedListener(inputWatcher);
        userInput.addTextChangedListener(inputWatcher);
    }

    /**
     * The clear icon empties only the password, so its visibility follows the trimmed password.
     * With the remembered name, only the password must be non-empty; otherwise both must be. For
     * example, a name of two spaces and a password of abc trims the name to empty, so login stays
     * disabled.
     */
    private void updateLoginButtonState() {
        clearButton.setVisibility(TextUtils.isEmpty(passwordInput.getText().toString().trim()) ? View.GONE : View.VISIBLE);
        if (userLayout.getVisibility() == View.VISIBLE) {
            loginButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText().toString().trim()));
        } else {
            String userName = userInput.getText().toString().trim();
            loginButton.setEnabled(!(TextUtils.isEmpty(userName) || TextUtils.isEmpty(passwordInput.getText().toString().trim())));
        }
    }

    public void showLoading() {
        // An empty message makes the overload below fall back to its default loading text.
        showLoading("");
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new PromptDialog(activity);
        }
        loadingDialog.show();
        // The dialog is shown before its text is set; TextUtils.isEmpty treats null the same as
        // empty here.
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中。。。" : message);
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never made, was nulled in onDestroy or is already
        // hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dispatches every click on the registered views by id; an id that is not listed falls to
     * default and does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_clear:
                    passwordInput.setText("");
                    break;
                case R.id.iv_visibility:
                    // 密码可见与隐藏的切换
                    if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        // 显示密码
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        visibilityButton.setImageDrawable(getDrawable(R.mipmap.icon_eye_close));
                    } else {
                        // 隐藏密码
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        visibilityButton.setImageDrawable(getDrawable(R.mipmap.icon_eye_open));
                    }
                    // Changing the transformation moves the cursor, so it is put back after the
                    // last character.
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    break;
                // Switches to typed entry; the button's enabled state is only recomputed on the
                // next text edit.
                case R.id.tv_other_account:
                    if (userLayout.getVisibility() == View.VISIBLE) {
                        userLayout.setVisibility(View.GONE);
                    }
                    enterLayout.setVisibility(View.VISIBLE);
                    otherAccountView.setVisibility(View.GONE);
                    break;
                case R.id.tv_login:
                    // 登录
                    if (readCheckBox.isChecked()) {
                        // The dialog is shown before the name check, so the empty-name branch must
                        // dismiss it again.
                        showLoading();
                        String accountName;
                        if (userLayout.getVisibility() == View.VISIBLE) {
                            accountName = usernameView.getText().toString().trim();
                        } else {
                            accountName = userInput.getText().toString().trim();
                        }
                        if (!TextUtils.isEmpty(accountName)) {
                            // accountName is assigned in two branches and so is not effectively
                            // final; this copy lets the callback use it.
                            String finalAccountName = accountName;
                            // The password is sent untrimmed, while the enable check trims it, so
                            // a password of only spaces never enables the button.
                            LoginUtils.getInstance().login(context, accountName, passwordInput.getText().toString(), new LoginUtil.LoginListener() {
                                @Override
                                public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                                    dismissLoading();
                                    AppPreferences.getInstance().saveValueWithContext(context, "login_success", true);
                                    // Saving the name here makes the next launch of this screen
                                    // open in the remembered-name layout.
                                    AppPreferences.getInstance().saveValueWithContext(context, "user_name", finalAccountName);
                                    handleLoginExpired();
                                }

                                @Override
                                public void onLoginRejected() {
                                    // A rejection only closes the dialog, with no message and no
                                    // change to the saved flag.
                                    dismissLoading();
                                }

                                @Override
                                public void onLoginFailed(String errorMsg) {
                                    dismissLoading();
                                    if (!TextUtils.isEmpty(errorMsg)) MessageUtils.showToast(errorMsg);
                                    // Only the success flag is reset; the saved user name is kept.
                                    AppPreferences.getInstance().saveValueWithContext(context, "login_success", false);
                                }
                            });
                        } else {
                            dismissLoading();
                            MessageUtils.showToast("请输入用户名");
                        }
                    } else {
                        // With the box unticked, no dialog is shown and no request is made.
                        MessageUtils.showToast("请先阅读用户协议和隐私政策，并同意后即可登录");
                    }
                    break;
                case R.id.tv_agreement:
                    // Both policy links pass a local page path and a title string to
                    // BnuWebViewActivity.
                    BnuWebViewActivity.launch(activity, "policy/agreement.html", getString(R.string.agreement_name));
                    break;
                case R.id.tv_privacy:
                    BnuWebViewActivity.launch(activity, "policy/privacy.html", getString(R.string.policy_name));
                    break;
                case R.id.tv_other_type: {
                    // RequestThrottle decides whether this uc_login click repeats a recent one; a
                    // repeat returns before anything changes, and otherwise the only effect is
                    // turning off the update check for later resumes.
                    if (RequestThrottle.isDuplicateRequest("uc_login"))
                        return;
                    updateCheckEnabled = false;
                }
                break;
                case R.id.tv_net_test:
                    // 网络检测
                    ActivityNavigator.startActivity(activity, NetworkDetectionActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes a View so it matches the click-listener signature and can be set by method reference
     * in initViews.
     */
    private void openOnlineService(View view) {
        WebViewActivity.launch(activity, "https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true", "在线客服");
    }

    private void openForgetUsername(View view) {
        WebViewActivity.launch(activity, "https://auth.example/schoolcloud-oauthserver/user/hdpublicindex?type=0&rurl=/schoolcloud-oauthserver/login", "忘记用户名");
    }

    private void openForgetPassword(View view) {
        WebViewActivity.launch(activity, "https://auth.example/schoolcloud-oauthserver/user/hdpublicindex?type=1&rurl=/schoolcloud-oauthserver/login", "忘记密码");
    }

    /**
     * 跳转登录界面
     */
    public static void start(Activity activity) {
        // Starts a new instance with no extras; the calling activity is not finished here.
        activity.startActivity(new Intent(activity, BnuLoginActivity.class));
    }


    /**
     * True during the two-second window after a first back press; a delayed message 7 on
     * exitHandler sets it back to false.
     */
    private boolean exitPending = false;
    /**
     * Built without a looper argument, so it binds to the looper of the thread that constructs the
     * activity.
     */
    private Handler exitHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 7 is the only one handled, and all it does is end the exit window.
                case 7://退出
                    exitPending = false;
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from a
        // screen opened here.
        if (updateCheckEnabled) {
            checkUpdate();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.errorToFile("SplashActivity onBackPressed ");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Login callbacks arriving after destroy reach dismissLoading, which skips the nulled
        // dialog.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (null != exitHandler) {
            // Removing message 7 stops it running after destroy; with the handler null, onKeyDown
            // no longer intercepts back and the main-screen callback exits at once.
            exitHandler.removeMessages(7);
            exitHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.errorToFile("SplashActivity onKeyDown keycode:" + keyCode);
        // First back press: schedules message 7 in 2000 ms, shows the press-again hint and
        // consumes the event. A second press within two seconds finds exitPending true and falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !exitPending) {
            if (exitHandler != null) {
                exitHandler.sendEmptyMessageDelayed(7, 2000);
                MessageUtils.showToast("再按一次退出程序");
                exitPending = true;
                return true;
            }
        }
        // Reached for every other key, for back while the window is open, and after onDestroy has
        // nulled the handler.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登录成功后进入主界面
     */
    private void handleLoginExpired() {
        // Called only from the success callback; LoginUtil decides what follows and reports back
        // through MainListener.
        LoginUtil.getInstance().jumpToMain(activity, new LoginUtil.MainListener() {
            @Override
            public void onLoginRequired() {
                // Shows a prompt to log in again and leaves this screen open.
                MessageUtils.showToast("登录失败，请重新登录");
            }

            @Override
            public void onBackPressed() {
                // Uses the same two-press window as onKeyDown, but the second press, or a nulled
                // handler, calls ActivityStack.finishAll to close every registered activity.
                if (exitPending || (exitHandler == null)) {
                    ActivityStack.finishAll();
                } else {
                    exitHandler.sendEmptyMessageDelayed(7, 2000);
                    MessageUtils.showToast("再按一次退出程序");
                    exitPending = true;
                }
            }
        });
    }

    private void checkUpdate() {
        // Delegates to the shared UpdateManager instance, which onResume calls on every resume
        // while updateCheckEnabled is true.
        UpdateManager.getInstance().checkUpdate();
    }
}
