/*
 * Sends one POST request built by RestClientBuilder and reports the result on the main thread.
 * post, postJson and upload each build a body and pass it to send. send resolves the URL against
 * the configured API host, attaches the stored authkey header, shows an optional loader and
 * enqueues the call on a shared OkHttpClient. The OkHttp callback reads the response off the main
 * thread; finish then posts to the main looper, where the loader is dismissed and at most one of
 * the success, error or failure callbacks runs.
 */
package com.zero.point.one.driver.latte_core.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LatteLoader;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class RestClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    /**
     * One client for all requests, so they share its connection and thread pools.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * serializeNulls keeps map entries with null values in the JSON as null instead of dropping
     * them.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final String url;
    private final Map<String, Object> params;
    private final String raw;
    private final File file;
    private final Context loaderContext;
    private final LoaderStyle loaderStyle;
    private final ISuccess success;
    private final IError error;
    private final IFailure failure;

    RestClient(String url, Map<String, Object> params, String raw, File file,
               Context loaderContext, LoaderStyle loaderStyle,
               ISuccess success, IError error, IFailure failure) {
        this.url = url;
        this.params = params;
        this.raw = raw;
        this.file = file;
        this.loaderContext = loaderContext;
        this.loaderStyle = loaderStyle;
        this.success = success;
        this.error = error;
        this.failure = failure;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    public void post() {
        // Sends the raw string set on the builder as the JSON body, unchanged.
        send(RequestBody.create(JSON, raw));
    }

    public void postJson() {
        send(RequestBody.create(JSON, GSON.toJson(params)));
    }

    public void upload() {
        // Sends the file as a multipart form part named "file", under its own file name; a file
        // must have been set.
        send(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file))
                .build());
    }

    private void send(RequestBody body) {
        String path = url.trim();
        // A URL that does not start with "http" (which also covers "https") is a path on the API
        // host, so "/user/info" becomes the host followed by "/user/info".
        if (!path.startsWith("http")) {
            path = Latte.getConfiguration(ConfigKeys.API_HOST) + path;
        }
        // The authkey kept in SPUtils storage goes on every request, and is empty when none is
        // stored.
        Request request = new Request.Builder()
                .url(path)
                .header("authkey", SPUtils.getInstance().getString("authkey", ""))
                .post(body)
                .build();
        // The loader is shown only when a context was given; finish stops it under the same check.
        if (loaderContext != null) {
            LatteLoader.showLoading(loaderContext, loaderStyle);
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            failure.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                final String text;
                try {
                    // string() reads the whole body; the finally closes the response whether or
                    // not that worked.
                    text = response.body().string();
                } catch (IOException e) {
                    // A body that cannot be read counts as a failure, not an error.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                finish(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            if (success != null) {
                                success.onSuccess(text);
                            }
                            return;
                        }
                        if (code == 401) {
                            // The authkey names no live session: TRActivity shows the sign-in dialog
                            Latte.getApplicationContext().sendBroadcast(
                                    new Intent("com.bird.global.dialog").putExtra("dialog_type", 1001));
                        }
                        if (error != null) {
                            error.onError(code, message);
                        }
                    }
                });
            }
        });
    }

    private void finish(final Runnable outcome) {
        // OkHttp calls back on its own threads, while dialogs and views may only be touched on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaderContext != null) {
                    // stopLoading dismisses every open loader, including ones that other requests
                    // still wait on.
                    LatteLoader.stopLoading();
                }
                outcome.run();
            }
        });
    }
}
