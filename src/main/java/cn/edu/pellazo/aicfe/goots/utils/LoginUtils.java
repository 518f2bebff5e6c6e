/*
 * Runs a two-step sign-in. A password grant trades account and password for an access token, which
 * is stored and then exchanged for a second service token; on success, control passes to
 * LoginUtil.init with the same context and listener. autoLogin skips the first step by reusing the
 * stored access token. The context and listener live in fields set by each entry call, so a new
 * call replaces those of one still in flight. Every failure path clears the login_success flag and
 * reports a message to the listener.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.HDYunGetDtsToken;
import cn.edu.pellazo.aicfe.goots.bean.HDYunTokenBean;
import cn.edu.pellazo.aicfe.goots.network.ServerConfig;
import cn.edu.pellazo.aicfe.goots.network.ServiceCreator;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.network2.TokenApi;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginUtils {


	/**
	 * Lazily created on the first getInstance call, with a second null check inside the lock so
	 * concurrent first calls build only one instance.
	 */
	private static LoginUtils instance;
	private LoginUtil.LoginListener listener;
	private Context context;

	public static LoginUtils getInstance() {
		if (instance == null) {
			synchronized (LoginUtils.class) {
				if (instance == null) {
					instance = new LoginUtils();
				}
			}
		}
		return instance;
	}

	public void login(Context mContext, String account, String passwd,
					  LoginUtil.LoginListener loginListener) {
		context = mContext;
		listener = loginListener;
		// Only password login resets the stored base-data time to 0; autoLogin leaves it
		// unchanged.
		AppPreferences.getInstance().setBaseDataTime(0);

		loginOauth(account, passwd);
	}

	public void autoLogin(Context mContext, LoginUtil.LoginListener loginListener) {
		context = mContext;
		listener = loginListener;
		// An absent token reads as the empty default, which takes the expired-login failure
		// branch.
		String token = (String) AppPreferences.getInstance().getValue("hdyun_access_token", "");
		if (!TextUtils.isEmpty(token)) {
			fetchDtsToken(token);
		} else {
			onLoginFailed("登录过期，请重新登录。", "登录过期，请重新登录。");
		}
	}

	/**
	 * The message is only logged; the listener sees failed[0]. Without a second argument it falls
	 * back to the fixed account-or-password message, so a bad token response reads as wrong
	 * credentials.
	 */
	private void onLoginFailed(String message, String... failed) {
		if (!TextUtils.isEmpty(message)) {
			LogUtils.errorToFile("LoginUtil loginFailed message:" + message);
		}
		AppPreferences.getInstance().saveValueWithContext(context, "login_success", false);
		if (listener != null) {
			if (failed != null && failed.length > 0) {
				listener.onLoginFailed(failed[0]);
			} else {
				listener.onLoginFailed("账号不存在或密码错误：请检查填写的账号和密码信息");
			}
		}
	}

	private void loginOauth(String account, String passwd) {
		LogUtils.errorToFile("LoginUtil loginOauthToken");
		Map<String, Object> params = new HashMap<>();
		params.put("client_id", ServerConfig.appId);
		params.put("client_secret", ServerConfig.clientSecret);
		params.put("grant_type", "password");
		params.put("username", account);
		params.put("password", passwd);
		TokenApi tokenApi = ServiceCreator.createSecondaryService(TokenApi.class);
		Call<HDYunTokenBean> call = tokenApi.requestToken(params);
		call.enqueue(new Callback<HDYunTokenBean>() {
			@Override
			public void onFailure(Call<HDYunTokenBean> call, Throwable t) {
				onLoginFailed("loginOauthToken onFailure", "网络异常，请检查网络连接后重试");
				LogUtils.errorToFile("LoginUtil loginOauthToken onFailure");
			}

			@Override
			public void onResponse(Call<HDYunTokenBean> call, Response<HDYunTokenBean> response) {
				// A non-2xx status, a missing body or an empty token all count as rejected
				// credentials.
				if (response.isSuccessful() && response.body() != null && !TextUtils.isEmpty(response.body().getAccessToken())) {
					// Saved before the exchange so autoLogin can reuse it even if the exchange
					// later fails.
					AppPreferences.getInstance().saveValue("hdyun_access_token", response.body().getAccessToken());
					fetchDtsToken(response.body().getAccessToken());
				} else {
					onLoginFailed("loginOauthToken onResponse 失败");
					LogUtils.errorToFile("LoginUtil loginOauthToken onResponse 失败");
				}
			}
		});

	}

	private void fetchDtsToken(String token) {
		GootsApi service = ServiceCreator.createAnonymousService(GootsApi.class);
		Call<HDYunGetDtsToken> call = service.exchangeAccessToken(token, "android");
		call.enqueue(new Callback<HDYunGetDtsToken>() {
			@Override
			public void onFailure(Call<HDYunGetDtsToken> call, Throwable t) {
				onLoginFailed("getDTSToken onFailure", "网络异常，请检查网络连接后重试");
				LogUtils.errorToFile("LoginUtil getDTSToken onFailure");
			}

			@Override
			public void onResponse(Call<HDYunGetDtsToken> call, Response<HDYunGetDtsToken> response) {
				if (response.isSuccessful() && response.body() != null) {
					LogUtils.errorToFile("LoginUtil getDTSToken onResponse 成功");
					// The body's code is checked separately from the HTTP status. Any code other
					// than 200 forwards the server's msg to the listener as the failure text.
					if (response.body().getCode() == 200) {
						AppPreferences.getInstance().saveValue("hdyun_access_token", token);
						if (response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getToken())) {
							LogUtils.errorToFile("LoginUtil getDTSToken onResponse data received");
							AppPreferences.getInstance().saveValue("access_token", response.body().getData().getToken());
							// Login finishes here; LoginUtil receives the context and listener
							// captured by the entry call.
							LoginUtil.getInstance().init(context, listener);
						} else {
							onLoginFailed("获取双师辅导系统的token为空");
						}
					} else {
						onLoginFailed(response.body().getMsg(), response.body().getMsg());
						LogUtils.errorToFile("LoginUtil getDTSToken onResponse code=" + response.body().getCode() + " msg=" + response.body().getMsg());
					}
				} else {
					onLoginFailed("getDTSToken onResponse 失败");
					LogUtils.errorToFile("LoginUtil getDTSToken onResponse 失败");
				}
			}
		});
	}
}
