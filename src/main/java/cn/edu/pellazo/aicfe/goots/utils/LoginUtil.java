/*
 * Runs a student's sign-in as a chain of asynchronous requests, where each callback starts the
 * next step: fetch the profile with the token service, check role and graduation status, check the
 * server's nologin switch, load the common config and apply its area-code rules, register the
 * user, and then sign in to the NIM SDK. Most failures end in loginFailed or showResError, which
 * clear the login_success preference and report a user-facing message to the LoginListener. The
 * singleton keeps the context, listener, notice dialog and last registration time for all of these
 * callbacks, so init must run before any other step. jumpToMainMode separately picks double mode
 * or online mode from MyApplication.inited and the stored role, and reLoginYx repeats the NIM
 * sign-in with saved credentials.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.base.TestUserIds;
import cn.edu.pellazo.aicfe.goots.bean.ConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.NoLoginResult;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfoBean;
import cn.edu.pellazo.aicfe.goots.bean.YXTokenBean;
import cn.edu.pellazo.aicfe.goots.hd.R;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.ClassroomApi;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录的流程
 * <pre>
 *     1.获取用户信息        getUserInfo()
 *     2.检查用户角色        checkUserInfo()
 *     3.获取nologin        getCommonNoLogin()
 *     4.获取common_config  getCommonConfig()
 *     5.注册用户信息        login2()
 *     6.网易云信登录        loginYX()</pre>
 */
public class LoginUtil {
    /**
     * Time in milliseconds of the last registration that login2 let through. It starts at zero, so
     * the first call always passes the one-second check.
     */
    private long lastLoginTime = 0;
    
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static LoginUtil instance;
    /**
     * Set by init and used by showResError, preferences and the services. It is null until init
     * runs, so no error path may run before init.
     */
    private Context context;
    /**
     * The first-visit online notice, kept so that an earlier one can be dismissed before a new one
     * is shown.
     */
    private Dialog dialog;
    /**
     * Receives the outcome of the chain that init started. It may be null, and every call site
     * checks it.
     */
    private LoginListener loginListener;
    
    public interface EmptyCallback {
    }
    
    /**
     * Outcome of the login chain: success after the NIM sign-in, rejection when the config closes
     * login, and failure with a message meant for the user.
     */
    public interface LoginListener {
        void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo);
        void onLoginRejected();
        void onLoginFailed(String message);
    }
    
    /**
     * Lets the caller react when jumpToMainMode cannot open a screen itself: onLoginRequired when
     * the app is not inited and the user is not a double-role student, and onBackPressed when back
     * is released on the mode dialog.
     */
    public interface MainListener {
        void onLoginRequired();
        void onBackPressed();
    }
    
    /**
     * Stores double mode, opens MainActivity and finishes the stacked activities. The keep-alive
     * and heartbeat services start only when the stored service flag, set from the config's
     * service field, is false.
     */
    private void enterDoubleMode(Activity activity) {
        AppPreferences.getInstance().setBoolean("current_mode_is_double", true);
        if(!AppPreferences.getInstance().isServiceRunning()) {
            KeepLiveService.startKeepLive(activity);
            HeartBeatService.startKeepLive(context);
        }
        MainActivity.start(activity);
        ActivityStack.finishAll();
    }
    
    /**
     * The "first_time_to_online" flag defaults to true. Until the notice is confirmed, the flag
     * and the mode stay unchanged, so the notice appears again on the next entry.
     */
    private void enterOnlineMode(final Activity activity) {
        //第一次进入在线课堂时展示弹窗
        boolean isFirst = AppPreferences.getInstance().getBooleanOrDefault("first_time_to_online", true);
        if (isFirst) {
            // Only one notice dialog is kept open, because the earlier one is dismissed before it
            // is replaced.
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog =  DialogUtils.createOneExitDialog(activity, "同学你好，在线课堂开设的课程均为本校教师开设的互动课，" +
                    "请根据实际需求进行在线学习。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setBoolean("first_time_to_online", false);
                    AppPreferences.getInstance().setBoolean("current_mode_is_double", false);
                    OnlineMainActivity.start(activity);
                    ActivityStack.finishAll();
                }
            });
            dialog.show();
        } else {
            AppPreferences.getInstance().setBoolean("current_mode_is_double", false);
            OnlineMainActivity.start(activity);
            ActivityStack.finishAll();
        }
    }
    
    //检查更新
    private void checkUpdate() {
        UpdateManager.getInstance().checkUpdate();
    }
    
    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two threads from both creating one.
     */
    public static LoginUtil getInstance() {
        if (instance == null) {
            synchronized (LoginUtil.class) {
                if (instance == null) {
                    instance = new LoginUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the context and the listener and restarts from the profile request.
     * Callbacks of an earlier chain that are still in flight therefore report to the new listener.
     */
    public void init(Context context, LoginListener loginListener) {
        this.context = context;
        this.loginListener = loginListener;
        getUserInfo();
    }
    
    /**
     * An empty mode skips the explicit-mode branch, so the route depends only on inited and the
     * stored role.
     */
    public void jumpToMain(Activity activity, MainListener listener){
        this.jumpToMainMode(activity, "", listener);
    }
    
    public void jumpToMainMode(final Activity activity, String mode, MainListener listener) {
        if(MyApplication.inited) {
            // An explicit mode is honoured only when the app is inited. For example,
            // "change_to_online" with inited true calls enterOnlineMode and returns, while any
            // other mode string falls through to the role check.
            if(!TextUtils.isEmpty(mode) && (mode.equals("change_to_double") || mode.equals("change_to_online"))) {
                if(mode.equals("change_to_double")) {
                    enterDoubleMode(activity);
                } else {
                    enterOnlineMode(activity);
                }
                return;
            }
            LogUtils.errorToFile("SplashActivity toMain isDoubleStudent:" + AppPreferences.getInstance().isStudentRoleDouble());
            //在线课堂和双课堂模式
            if (AppPreferences.getInstance().isStudentRoleDouble()) {
                checkUpdate();
                DialogUtils.createSelectModeDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click on any view other than the two mode buttons does nothing.
                        if(R.id.tv_double == v.getId()) {
                            enterDoubleMode(activity);
                        } else if(R.id.tv_same == v.getId()) {
                            enterOnlineMode(activity);
                        }
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The check fires only on the key release, so one back press calls
                        // onBackPressed once. Returning false leaves the dialog's default back
                        // handling in place.
                        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if(listener != null) {
                                listener.onBackPressed();
                            }
                        }
                        return false;
                    }
                });
            } else {
                // A student without the double role can only use online mode.
                enterOnlineMode(activity);
            }
        } else {
            //双师课堂模式
            if (AppPreferences.getInstance().isStudentRoleDouble()) {
                checkUpdate();
                enterDoubleMode(activity);
            } else if(listener != null) {
                listener.onLoginRequired();
            }
        }
    }
    
    /**
     * The same resource string serves as the log text and as the message the user sees.
     */
    private void showResError(int res) {
        loginFailed(context.getResources().getString(res), context.getResources().getString(res));
    }
    
    /**
     * The first extra message goes to the listener, and with no extras a default text is used. For
     * example, loginFailed(message) from onMessageConfirmed passes an empty varargs array, so the
     * listener gets the default text and the message is only logged.
     */
    private void loginFailed(String message, String... loginMessages) {
        if(!TextUtils.isEmpty(message)) {
            LogUtils.errorToFile("LoginUtil loginFailed message:" + message);
        }
        AppPreferences.getInstance().saveValueWithContext(context, "login_success", false);
        if(loginListener != null) {
            if (loginMessages != null && loginMessages.length > 0) {
                loginListener.onLoginFailed(loginMessages[0]);
            } else {
                loginListener.onLoginFailed("账号不存在或密码错误：请检查填写的账号和密码信息");
            }
        }
    }
    
    private void getUserInfo() {
        LogUtils.errorToFile("LoginUtil getUserInfo");
        // Step one uses the token service. A reply counts only when it is successful, has a body
        // and has a non-empty id.
        ServiceCreator.createTokenService(GootsApi.class).getUserInfo().enqueue(new Callback<PersonInfo>() {
            @Override
            public void onFailure(Call<PersonInfo> call, Throwable t) {
                showResError(R.string.connect_error);
                LogUtils.errorToFile("LoginUtil getUserInfo onFailure 失败");
            }
            @Override
            public void onResponse(Call<PersonInfo> call, Response<PersonInfo> response) {
                if(response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getId())) {
                    checkUserInfo(response.body());
                    LogUtils.errorToFile("LoginUtil getUserInfo onResponse response.body():" + GsonUtils.toJson(response.body()));
                } else {
                    showResError(R.string.get_userinfo_error);
                    LogUtils.errorToFile("LoginUtil getUserInfo onResponse 失败");
                }
            }
        });
    }
    
    /**
     * The role field wins. When it is empty, the roles list is scanned for "STUDENT". For example,
     * role "" with roles ["TEACHER","STUDENT"] gives "STUDENT", while roles ["TEACHER"] leaves the
     * role empty and ends with not_role.
     */
    private void checkUserInfo(PersonInfo userInfoBean) {
        LogUtils.errorToFile("LoginUtil checkUserInfo");
        String role = userInfoBean.getRole();
        List<String> role1 = userInfoBean.getRoles();
        if(TextUtils.isEmpty(role)) {
            if(role1 != null && role1.size() > 0){
                for (String str : role1) {
                    if (TextUtils.equals(str,"STUDENT")){
                        role = str;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(role)) {
                showResError(R.string.not_role);
                return;
            }
        }
        LogUtils.errorToFile("LoginUtil checkUserInfo role:" + role);
        // A user counts as a student when the role is "STUDENT" or the roles list contains it. So
        // role "TEACHER" with roles ["STUDENT"] passes. Non-students are logged out before the
        // error is shown.
        if(!TextUtils.equals("STUDENT", role) && (role1 == null || role1.size() <=0 || !role1.contains("STUDENT"))) {
            //非学生角色
            LogoutUtil.logout();
            showResError(R.string.not_student);
        } else {
            // The chain continues unless student_info exists with a status of exactly "graduated".
            // A missing student_info or an empty status counts as not graduated.
            if(userInfoBean.getStudent_info() == null || TextUtils.isEmpty(userInfoBean.getStudent_info().getStudent_status()) || 
                    !TextUtils.equals("graduated", userInfoBean.getStudent_info().getStudent_status())) {
                getCommonNoLogin(userInfoBean);
            } else {
                //毕业生不能进入课堂
                showResError(R.string.has_graduated);
            }
        }
    }
    
    private void getCommonNoLogin(final PersonInfo userInfoBean) {
        LogUtils.errorToFile("LoginUtil getCommonNoLogin");
        // Step three uses the base service. Only a nologin value of 0 continues, and any other
        // value gives the limit error.
        ServiceCreator.createBaseService(ClassroomApi.class).noLogin().enqueue(new Callback<NoLoginResult>() {
            @Override
            public void onFailure(Call<NoLoginResult> call, Throwable t) {
                showResError(R.string.connect_error);
                LogUtils.errorToFile("LoginUtil getCommonNoLogin onFailure 失败");
            }
            @Override
            public void onResponse(Call<NoLoginResult> call, Response<NoLoginResult> response) {
                if(response.isSuccessful() && response.body() != null) {
                    NoLoginResult result = response.body();
                    if(result.getNologin() == 0) {
                        getCommonConfig(userInfoBean);
                        LogUtils.errorToFile("LoginUtil getCommonNoLogin onResponse 可以登录");
                    } else {
                        showResError(R.string.get_nologin_limit);
                        LogUtils.errorToFile("LoginUtil getCommonNoLogin onResponse 不可以登录");
                    }
                } else {
                    showResError(R.string.get_nologin_error);
                    LogUtils.errorToFile("LoginUtil getCommonNoLogin onResponse 失败");
                }
            }
        });
    }
    
    private void getCommonConfig(final PersonInfo userInfoBean) {
        LogUtils.errorToFile("LoginUtil getCommonConfig");
        ServiceCreator.createBaseService(ClassroomApi.class).getConfig().enqueue(new Callback<ConfigResult>() {
            @Override
            public void onFailure(Call<ConfigResult> call, Throwable t) {
                showResError(R.string.connect_error);
                LogUtils.errorToFile("LoginUtil getCommonConfig onFailure 失败");
            }
            @Override
            public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                if(response.isSuccessful() && response.body() != null) {
                    ConfigResult result = response.body();
                    LogUtils.errorToFile("LoginUtil getCommonConfig onResponse result:" + GsonUtils.toJson(result));
                    //pull状态刷新的时间
                    MyApplication.maxRetryDelayMs = result.getRefresh_interval();
                    //热点切换 等待时间设置
                    MyApplication.refreshIntervalMs = result.getHot_refresh_interval();
                    // A service value of 1 stores true. enterDoubleMode reads this flag and starts
                    // its services only when it is false.
                    AppPreferences.getInstance().setServiceRunning(result.getService() == 1);
                    // Ids listed in TestUserIds skip the login_access check. For other users, a
                    // value of 0 shows the server's message and reports rejection. Confirming that
                    // message later also calls loginFailed, so the listener can receive both
                    // callbacks.
                    if(!TestUserIds.userIds.contains(userInfoBean.getId()) && result.getLogin_access() == 0) {
                        //login_access 为 0， 直接退出
                        String message = result.getStu_all_down_message();
                        showMessage(message);
                        if(loginListener != null) {
                            loginListener.onLoginRejected();
                        }
                        LogUtils.errorToFile("LoginUtil getCommonConfig onResponse loginAccess=0");
                        return;
                    } else {
                        //允许登录，继续判断
                        AppPreferences.getInstance().setValidGrade(GsonUtils.toJson(result.getValid_grade()));
                        AppPreferences.getInstance().setDenySameSchool(result.getDeny_same_school() == 1);
                        AppPreferences.getInstance().setDenyHighSchool(result.getDeny_high_school() == 1);
                        MyApplication.parseQuestionnaireUrl(result.getStu_questionnaire());
                        // The area code is null when the profile has no student_info, and such a
                        // user is then refused by the allow-list check below.
                        String areaCode = userInfoBean.getStudent_info() == null ? null : userInfoBean.getStudent_info().getArea_code();
                        //白名单集合中不包含该地区编码
                        if(result.getAllow_area_code() == null ||
                                !result.getAllow_area_code().contains(areaCode)) {
                            disallowLogin();
                            LogUtils.errorToFile("LoginUtil getCommonConfig onResponse areaCode不在allow_area_code中");
                            return;
                        } else if(result.getDeny_area_code().contains(areaCode)) {
                            LogUtils.errorToFile("LoginUtil getCommonConfig onResponse deny_area_code中包含areaCode 在线课堂学校");
                            if(result.getAllow_area_code() == null) {
                                //deny_list 中包含该地区编码  而 白名单为空         不能登录
                                disallowLogin();
                                LogUtils.errorToFile("LoginUtil getCommonConfig onResponse deny_area_code中allow_area_code为空");
                                return;
                            } else {
                                //deny_list 中包含该地区编码  而 白名单不为空
                                if (!MyApplication.inited) {
                                    disallowLogin();
                                    LogUtils.errorToFile("LoginUtil getCommonConfig onResponse deny_area_code中allow_area_code不为空");
                                    return;
                                } else {
                                    AppPreferences.getInstance().setStudentRoleDouble(false);
                                    LogUtils.errorToFile("LoginUtil getCommonConfig onResponse 在线课堂学校同校可辅导");
                                }
                            }
                        }
                        // Reached when the area is allowed and not denied, or denied while inited.
                        login2(userInfoBean);
                        LogUtils.errorToFile("LoginUtil getCommonConfig onResponse 成功");
                    }
                } else {
                    showResError(R.string.get_nologin_error);
                    LogUtils.errorToFile("LoginUtil getCommonConfig onResponse 失败");
                }
            }
        });
    }
    
    /**
     * Asks the server for a fresh NIM token and retries loginYX with the refresh turned off. Only
     * one refresh can therefore happen per sign-in, and a second failure goes to getNewToken.
     */
    private void refreshYXToken(PersonInfo userInfoBean, UserInfo userInfo) {
        LogUtils.errorToFile("LoginUtil refreshYXToken");
        ServiceCreator.createBaseService(ClassroomApi.class).updateYxToken(userInfo.getUser_id()).enqueue(new Callback<YXTokenBean>() {            
            @Override
            public void onFailure(Call<YXTokenBean> call, Throwable t) {
                loginFailed("连接服务器失败，请稍后重试", "连接服务器失败，请稍后重试。");
                LogUtils.errorToFile("LoginUtil refreshYXToken onFailure 失败");
            }            
            @Override
            public void onResponse(Call<YXTokenBean> call, Response<YXTokenBean> response) {
                // Only a successful reply with a body and code 0 counts. Its token is written into
                // the same userInfo that loginYX will store on success.
                if(response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
                    //使用新token再次登录网易云信
                    userInfo.setYx_token(response.body().getYx_token());
                    loginYX(userInfoBean, userInfo, false);
                    LogUtils.errorToFile("LoginUtil refreshYXToken onResponse 成功 YXLogin");
                } else {
                    loginFailed("网易云信登录失败，请重新登录。", "网易云信登录失败，请重新登录。");
                    LogUtils.errorToFile("LoginUtil refreshYXToken onResponse 失败");
                }
            }
        });
    }
    
    /**
     * The token update is requested, but both callbacks end in loginFailed, and the reply body is
     * not read. The listener always gets the fixed NIM failure text.
     */
    private void getNewToken(String user_id, final int code) {
        LogUtils.errorToFile("LoginUtil getNewToken");
        ServiceCreator.createBaseService(ClassroomApi.class).updateYxToken(user_id).enqueue(new Callback<YXTokenBean>() {            
            @Override
            public void onFailure(Call<YXTokenBean> call, Throwable t) {
                loginFailed("连接服务器失败，请稍后重试", "连接服务器失败，请稍后重试。");
                LogUtils.errorTagged("LoginUtil getNewToken onFailure 失败", "网易云信登录失败，请重新登录。");
            }            
            @Override
            public void onResponse(Call<YXTokenBean> call, Response<YXTokenBean> response) {
                // A positive code is appended to the logged message. For example, 408 adds " =
                // 408", while the 0 passed from the exception paths adds nothing.
                loginFailed("登录失败" + (code > 0 ? " = " + code : ""), "网易云信登录失败，请重新登录。");
                LogUtils.errorToFile("LoginUtil getNewToken onResponse 成功，显示提示信息 code:" + code);
            }
        });
    }
    
    /**
     * On success, user info is saved before the base-data check and the listener call, so both see
     * the stored user. Exceptions, whether thrown synchronously or reported by the SDK, take the
     * getNewToken path with code 0.
     */
    private void loginYX(final PersonInfo userInfoBean, final UserInfo userInfo, final boolean refreshYxToken) {
        LogUtils.errorToFile("LoginUtil YXLogin");
        try {
            LoginInfo info = new LoginInfo(userInfo.getUser_id(), userInfo.getYx_token());
            NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    //云信登录成功存用户信息
                    AppPreferences.getInstance().saveUserInfo(userInfo, userInfoBean);
                    // 登陆成功后，首先判断是否需要更新基础数据
                    loadBaseData();
                    NIMClient.toggleNotification(false);
                    if(loginListener != null) {
                        loginListener.onLoginSuccess(userInfo, userInfoBean);
                    }
                    LogUtils.errorToFile("LoginUtil YXLogin onSuccess");
                }
                @Override
                public void onException(Throwable throwable) {
                    throwable.printStackTrace();
                    LogUtils.errorToFile("LoginUtil YXLogin onException getNewToken");
                    getNewToken(userInfo.getUser_id(), 0);
                }
                @Override
                public void onFailed(int code) {
                    // Code 302 leads to a token refresh only while refreshYxToken is true, which
                    // holds for the first attempt from login2. Any other code, or 302 on the
                    // retry, is reported through getNewToken.
                    if(code == 302 && refreshYxToken) {
                        //尝试更新token 再次网易云信登录
                        refreshYXToken(userInfoBean, userInfo);
                        LogUtils.errorToFile("LoginUtil YXLogin onFailed 302 refresh");
                    } else {
                        //直接显示提示信息
                        LogUtils.errorToFile("LoginUtil YXLogin onFailed getNewToken");
                        getNewToken(userInfo.getUser_id(), code);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.errorToFile("LoginUtil YXLogin catch getNewToken");
            getNewToken(userInfo.getUser_id(), 0);
        }
    }
    
    /**
     * Registers the user with the server from the profile fields, then signs in to NIM with the
     * user returned by the server.
     */
    private void login2(final PersonInfo userInfoBean) {
        LogUtils.errorToFile("LoginUtil login");
        long current = System.currentTimeMillis();
        // Calls less than a second apart are dropped without any listener call. For example, after
        // a pass at 5000 ms, a call at 5600 returns, while one at 6200 proceeds because 6200 −
        // 5000 = 1200.
        if((current - lastLoginTime) < 1000) {
            //防止快速多次点击
            return;
        }
        lastLoginTime = current;
        Map<String, String> params = new HashMap<>();
        String role = userInfoBean.getRole();
        List<String> role1 = userInfoBean.getRoles();
        params.put("user_id", userInfoBean.getId() + "");
        params.put("real_name", userInfoBean.getReal_name());
        params.put("nick_name", userInfoBean.getNick_name());
        params.put("login_name", userInfoBean.getLogin_name());
        // The raw role field is sent, not the fallback found in checkUserInfo, so it may be empty
        // while the roles JSON holds "STUDENT".
        params.put("role", role);
        params.put("ico_url", userInfoBean.getIco_url());
        params.put("sex", userInfoBean.getSex());
        params.put("student_info", GsonUtils.toJson(userInfoBean.getStudent_info()));
        params.put("teacher_info", GsonUtils.toJson(userInfoBean.getTeacher_info()));
        params.put("roles", GsonUtils.toJson(role1));
        params.put("registrationId", "111");
        // Built as "Android;<model>;<os version>;<channel>".
        params.put("user_agent", "Android;" + DeviceUtils.getDeviceModel() + ";" + DeviceUtils.getOsVersion() + ";" + AppInfoUtils.getChannelName(MyApplication.appContext));
        ServiceCreator.createBaseService(ClassroomApi.class).registerUser(params).enqueue(new Callback<UserInfoBean>() {            
            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                loginFailed("LoginUtil login onFailure 失败", "获取用户信息失败，请稍后重试");
                LogUtils.errorToFile("LoginUtil login onFailure 失败");
            }            
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                // A reply without a user object counts as a failure. Otherwise the NIM sign-in
                // starts with one token refresh allowed.
                if(response.isSuccessful() && response.body() != null && response.body().getUser() != null) {
                    loginYX(userInfoBean, response.body().getUser(), true);
                    LogUtils.errorToFile("LoginUtil login onResponse 成功 response.body():" + GsonUtils.toJson(response.body()));
                } else {
                    loginFailed("LoginUtil login onResponse 失败", "获取用户信息失败，请稍后重试");
                    LogUtils.errorToFile("LoginUtil login onResponse 失败");
                }
            }
        });
    }
    
    /**
     * The dialog is built on the context from init. Only its confirm button does anything, in
     * onMessageConfirmed.
     */
    private void showMessage(String message) {
        DialogUtils.createOneExitDialog(context, message, (v) -> {
                onMessageConfirmed(message, v);
        });
    }

    private void onMessageConfirmed(String message, View v) {
        // Clicks on any view other than confirm are ignored. Confirm logs out, restarts the
        // services, marks the student as logged out and reports a failure with the default text.
        if(R.id.confirm == v.getId()) {
            LogoutUtil.logout();
            KeepLiveService.startKeepLive(context);
            HeartBeatService.startKeepLive(context);
            AppPreferences.getInstance().setStudentLogin(false);
            loginFailed(message);
        }
    }
    
    /**
     * Logout clears the stored user info and the NIM session before the not-allowed error is
     * reported.
     */
    private void disallowLogin() {
        LogoutUtil.logout();
        showResError(R.string.dont_allowed_login);
    }
    
    private void loadBaseData() {
        //基础数据默认一天更新一次
        if (System.currentTimeMillis() - AppPreferences.getInstance().getBaseDataTime() > 86400000L) {
            LoadBaseDataService.startLoad(context);
        }
        //上次同步基础数据时的版本号小于当前版本号 需要更新
        if (AppPreferences.getInstance().getVersionCode() < AppInfoUtils.getVersionCode()) {
            LoadBaseDataService.startLoad(context);
        }               
    }
    
    /**
     * 使用保存的账号重新登录云信
     */
    public void reLoginYx(final EmptyCallback callback) {
        // Uses the stored user id and NIM token. Success only turns off notifications and does not
        // call the listener. Failure goes through loginFailed, which needs the context and
        // listener from an earlier init.
        LoginInfo info = new LoginInfo(AppPreferences.getInstance().getUserId(), AppPreferences.getInstance().getYxToken());
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                NIMClient.toggleNotification(false);
                LogUtils.errorToFile("LoginUtil reLoginYx onSuccess");
            }
            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                loginFailed("网易云信登录失败，请重新登录。", "网易云信登录失败，请重新登录。");
            }
            @Override
            public void onFailed(int code) {
                loginFailed("网易云信登录失败，请重新登录。", "网易云信登录失败，请重新登录。");
            }
        });
    }
}
