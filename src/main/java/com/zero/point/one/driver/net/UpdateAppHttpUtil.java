/*
 * Implements the update library's HttpManager on OkHttp. asyncGet and asyncPost build a request
 * through request(), which adds the stored header, and enqueue runs it and hands the body text or
 * an error to the callback. download streams the response body into path/fileName, reporting
 * progress as it goes and the file when done. Results, errors and progress that arrive on OkHttp's
 * threads go through the MAIN handler, and all calls share the one static CLIENT.
 */
package com.zero.point.one.driver.net;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The version check's transport: posts the params as a JSON object with the authkey header, like
 * every other request; all callbacks run on the main thread.
 */
public class UpdateAppHttpUtil implements HttpManager {
    /**
     * Content type for asyncPost's body; its charset part makes OkHttp encode the JSON text as
     * UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by all instances and calls, so its connections and dispatcher threads are
     * reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Bound to the main looper, so a posted Runnable runs on the UI thread whatever thread posts
     * it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for text that is not an http or https URL; the error is
        // reported at once on the calling thread, and no request is sent.
        if (httpUrl == null) {
            callBack.onError("bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // addQueryParameter percent-encodes each key and value, so params {q=a b} become ?q=a%20b.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(request(builder.build().toString()).get().build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        // Gson writes the map as a flat JSON object, e.g. {version=1.0} becomes {"version":"1.0"}.
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        enqueue(request(url).post(body).build(), callBack);
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        // Called directly on the caller's thread, before the request is queued.
        callback.onBefore();
        CLIENT.newCall(request(url).get().build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null on.
                fileError(callback, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // A non-2xx reply or a missing body is an error; the response is closed first so
                // its connection is released.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    fileError(callback, "HTTP " + response.code());
                    return;
                }
                // contentLength is -1 when the server sends no length, which turns progress
                // reporting off below.
                final long total = body.contentLength();
                final File file = new File(path, fileName);
                File parent = file.getParentFile();
                // The mkdirs result is not checked; if the folder can't be made, opening the
                // stream throws an IOException, which the catch below handles.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Both streams close on every exit from this block, whether the copy completes or
                // throws.
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Progress goes to the main thread once per whole percent.
                        final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        // Example: total 200000, after three full 8192-byte reads done is 24576
                        // and percent is 12; if lastPercent was 8 it posts 0.12, and later reads
                        // that stay at 12 post nothing. With total -1, percent stays -1 and never
                        // passes lastPercent.
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    // percent is a final copy made in each loop step, so each
                                    // posted Runnable reports its own value, as a fraction from 0
                                    // to 1 along with the total length.
                                    callback.onProgress(percent / 100f, total);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A failed copy removes the partial file, so no truncated download is left at
                    // path/fileName.
                    file.delete();
                    fileError(callback, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    // Runs after the catch's return too, so the response is closed on success and
                    // failure alike.
                    response.close();
                }
                // Reached only when the copy ends without an exception; the finished file goes to
                // onResponse on the main thread.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(file);
                    }
                });
            }
        });
    }

    private static Request.Builder request(String url) {
        // Reads the stored authkey on each call, so a key saved after login applies to the next
        // request; when none is stored it falls back to the default given here.
        return new Request.Builder().url(url).header("authkey", SPUtils.getInstance().getString("authkey", ""));
    }

    private static void enqueue(Request request, final Callback callBack) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Copied into a final local so the posted Runnable can use it after the response
                // is closed.
                final int code = response.code();
                String text;
                try {
                    // The body is read in full here, on OkHttp's thread, because string() blocks
                    // on the network; a missing body becomes an empty string.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A read failure leaves text null, which the check below turns into an error.
                    text = null;
                } finally {
                    response.close();
                }
                final String body = text;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a 2xx code with a readable body counts as success: a 204 with an
                        // empty body gives "", while a 404 gives onError("HTTP 404") even though
                        // its body was read.
                        if (code >= 200 && code < 300 && body != null) {
                            callBack.onResponse(body);
                        } else {
                            callBack.onError("HTTP " + code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by download's failure paths, so their errors reach the library on the main thread.
     */
    private static void fileError(final FileCallback callback, final String error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
