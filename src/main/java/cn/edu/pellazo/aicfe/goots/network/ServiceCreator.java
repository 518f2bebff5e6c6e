/*
 * Builds Retrofit service proxies for the app's backends, each over a new OkHttpClient whose
 * interceptor swaps in the app User-Agent and, in most factories, an Authorization header read
 * from preferences on every request. Factories differ by base URL and by header: Bearer with
 * access_token, token with ndr_access_token, or none. Every interceptor except the anonymous one
 * passes the response to handleUnauthorized, which on 401 or 403 asynchronously exchanges a stored
 * token for a new access_token, or posts TokenInvalidEvent. Each factory call builds a fresh
 * client and Retrofit instance, nothing is cached, and every client gets its TLS factory from
 * applySslConfig.
 */
package cn.edu.pellazo.aicfe.goots.network;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.base.TokenInvalidEvent;
import cn.edu.pellazo.aicfe.goots.bean.HDYunGetDtsToken;
import cn.edu.pellazo.aicfe.goots.network2.GootsApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DeviceUtils;
import cn.edu.pellazo.aicfe.goots.utils.LogUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class ServiceCreator {


    /**
     * 创建基础服务对象
     */
    public static <S> S createBaseService(final Class<S> tClass) {
        // Service rooted at hssApiUrl with no Authorization header; its interceptor still checks
        // for 401/403, so an expired session starts a token exchange.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        // removeHeader before addHeader leaves exactly one User-Agent even if the
                        // caller's request already set one; method and body are passed through
                        // unchanged.
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .method(request.method(), request.body())
                                .build();
                        // The response goes back unchanged after handleUnauthorized runs, so any
                        // refreshed token helps only requests sent later.
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        // Applied after the interceptor is added; if building the TLS factory fails, the builder
        // keeps OkHttp's default.
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.hssApiUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        // retrofit.create returns a dynamic proxy whose calls all go through this client and Gson
        // converter.
        return retrofit.create(tClass);
    }

    /**
     * Same setup as createBaseService, rooted at boardUrl.
     */
    public static <S> S createAltBaseService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .method(request.method(), request.body())
                                .build();
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.boardUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }


    /**
     * Sends Bearer access_token to mainApiUrl.
     */
    public static <S> S createTokenService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        // The token is read on every request, so a value saved by
                        // handleUnauthorized is used by the next call; Objects.requireNonNull
                        // throws NullPointerException out of the interceptor if the lookup returns
                        // null.
                        String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("access_token", ""));
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .addHeader("Authorization", "Bearer " + access_token)
                                .method(request.method(), request.body())
                                .build();
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.mainApiUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Adds no Authorization header and skips handleUnauthorized; handleUnauthorized uses this
     * service for the token exchange, so a 401 or 403 from that exchange cannot start another
     * exchange.
     */
    public static <S> S createAnonymousService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .method(request.method(), request.body())
                                .build();
                        return chain.proceed(request);
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.mainApiUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Sends Bearer access_token to faqUrl.
     */
    public static <S> S createGroupService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("access_token", ""));
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .addHeader("Authorization", "Bearer " + access_token)
                                .method(request.method(), request.body())
                                .build();
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.faqUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Uses the separate ndr_access_token with the 'token' scheme instead of Bearer, against
     * ndrGatewayUrl; on 401/403, handleUnauthorized refreshes only access_token.
     */
    public static <S> S createNdrTokenService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("ndr_access_token", ""));
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .addHeader("Authorization", "token " + access_token)
                                .method(request.method(), request.body())
                                .build();
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.ndrGatewayUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Sends Bearer access_token to dtsUrl.
     */
    public static <S> S createBearerService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("access_token", ""));
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .addHeader("Authorization", "Bearer " + access_token)
                                .method(request.method(), request.body())
                                .build();
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.dtsUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Sends Bearer access_token to apiUrl.
     */
    public static <S> S createWebService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("access_token", ""));
                request = request.newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", buildUserAgent())
                        .addHeader("Authorization", "Bearer " + access_token)
                        .method(request.method(), request.body())
                        .build();
                Response response = chain.proceed(request);
                handleUnauthorized(response);
                return response;
            }
        });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.apiUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Sends Bearer access_token to resourceUrl; ResourceReporter uses it for play records.
     */
    public static <S> S createLaunchService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("access_token", ""));
                request = request.newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", buildUserAgent())
                        .addHeader("Authorization", "Bearer " + access_token)
                        .method(request.method(), request.body())
                        .build();
                Response response = chain.proceed(request);
                handleUnauthorized(response);
                return response;
            }
        });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.resourceUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Targets oauthUrl with only the User-Agent header set; 401/403 responses still go through
     * handleUnauthorized.
     */
    public static <S> S createSecondaryService(final Class<S> tClass) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();
                        String access_token = (String) Objects.requireNonNull(AppPreferences.getInstance().getValue("access_token", ""));
                        request = request.newBuilder()
                                .removeHeader("User-Agent")
                                .addHeader("User-Agent", buildUserAgent())
                                .method(request.method(), request.body())
                                .build();
                        Response response = chain.proceed(request);
                        handleUnauthorized(response);
                        return response;
                    }
                });
        applySslConfig(okHttpClientBuilder);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ServerConfig.oauthUrl);
        builder.client(okHttpClient);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        Retrofit retrofit = builder.build();
        return retrofit.create(tClass);
    }

    /**
     * Each call builds a new TLS context seeded with a fresh SecureRandom; getInstance or init
     * failures propagate as exceptions to applySslConfig.
     */
    public static SSLSocketFactory createSslSocketFactory() throws Exception {

        // Uses the platform's default trust managers
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        return sslSocketFactory;
    }

    /**
     * Same string as NetworkClient.buildUserAgent, rebuilt for every request the interceptors
     * handle.
     */
    public static String buildUserAgent() {
        return "GoodDoubleTeacher-release/" + DeviceUtils.getVersionName(MyApplication.appContext) + "(Android;" + DeviceUtils.getBrand() + ":" + DeviceUtils.getModel() + ":" + DeviceUtils.getOsVersion() + ")";
    }

    /**
     * Any failure while creating or setting the factory is only printed, leaving the builder's TLS
     * settings as they were.
     */
    public static void applySslConfig(OkHttpClient.Builder bl) {
        try {

            bl.sslSocketFactory(createSslSocketFactory());
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Only 401 and 403 act; other codes return at once. The exchange is enqueued, so it completes
     * after the triggering response has already gone back to its caller, and concurrent 401s each
     * start their own exchange.
     */
    private static void handleUnauthorized(Response response) {
        if (response.code() == 403 || response.code() == 401) {
            LogUtils.errorToFile("createServiceApi token过期，重新获取 code=" + response.code());
            // With no stored exchange token there is nothing to refresh, so TokenInvalidEvent is
            // posted right away.
            String hdyunToken = (String) AppPreferences.getInstance().getValue("hdyun_access_token", "");

            if (!TextUtils.isEmpty(hdyunToken)) {
                GootsApi gootsApi = ServiceCreator.createAnonymousService(GootsApi.class);

                // The stored token is exchanged with a fixed "android" platform argument.
                Call<HDYunGetDtsToken> call = gootsApi.exchangeAccessToken(hdyunToken, "android");
                call.enqueue(new Callback<HDYunGetDtsToken>() {
                    @Override
                    public void onFailure(Call<HDYunGetDtsToken> call, Throwable t) {
                        // A network failure of the exchange is handled the same as a rejected
                        // token.
                        EventBus.getDefault().post(new TokenInvalidEvent());
                    }

                    @Override
                    public void onResponse(Call<HDYunGetDtsToken> call, retrofit2.Response<HDYunGetDtsToken> response) {
                        // Saves the new access_token only when HTTP succeeded, the body code is
                        // 200 and a non-empty token is present; any other outcome posts
                        // TokenInvalidEvent.
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 200 && response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getToken())) {
                            AppPreferences.getInstance().saveValue("access_token", response.body().getData().getToken());
                        } else {
                            EventBus.getDefault().post(new TokenInvalidEvent());
                        }
                    }
                });
            } else {
                EventBus.getDefault().post(new TokenInvalidEvent());
            }
        }
    }
}
