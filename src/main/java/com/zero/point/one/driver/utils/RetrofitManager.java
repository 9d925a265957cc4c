/*
 * getInstance reads the host from the Latte configuration on every call and keeps one shared
 * instance, while createReq turns an interface such as Api into a service object. Call callbacks
 * go through a Handler on the main looper, replies are parsed by GsonHelper's Gson, and Observable
 * return types use the RxJava adapter.
 */
package com.zero.point.one.driver.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.utils.gson.GsonHelper;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over the API host, sending the authkey header with every request.
 */
public class RetrofitManager {

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static RetrofitManager instance;

    private final String host;
    private final Retrofit retrofit;

    private RetrofitManager(String host) {
        this.host = host;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The header is read from SPUtils for each request, so an authkey stored
                        // after the client was built still goes out with the next call.
                        Request request = chain.request().newBuilder()
                                .header("authkey", SPUtils.getInstance().getString("authkey", ""))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                // Retrofit does not detect Android under Robolectric, so Call callbacks are posted
                // to the main thread here rather than left on OkHttp's threads.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.createGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * The instance is rebuilt when the configured API host changes.
     */
    public static synchronized RetrofitManager getInstance(Context context) {
        String host = Latte.getConfiguration(ConfigKeys.API_HOST);
        // Example: with host A cached, a call made after the configuration switches to host B
        // builds a new instance, while services already made by createReq keep using A.
        if (instance == null || !instance.host.equals(host)) {
            instance = new RetrofitManager(host);
        }
        return instance;
    }

    /**
     * Each call makes a new service object bound to this instance's Retrofit and host, so services
     * must be made again after the host changes.
     */
    public <T> T createReq(Class<T> service) {
        return retrofit.create(service);
    }
}
