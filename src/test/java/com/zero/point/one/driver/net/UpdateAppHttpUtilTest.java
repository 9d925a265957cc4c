/*
 * Tests UpdateAppHttpUtil, the update library's HttpManager, against a JDK HttpServer on a free
 * local port. Every request goes to answer, which records the authkey header and the request body
 * and then writes a fixed reply. The callbacks store the result, or the error wrapped in an
 * Exception, along with the thread they ran on. await pumps the main looper until a result
 * arrives. The tests cover a JSON post, an HTTP 500 reaching onError, and a download written to
 * disk with full progress.
 */
package com.zero.point.one.driver.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vector.update_app.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppHttpUtilTest {
    /**
     * 20000 bytes, filled in setUp with the repeating pattern (byte) i: 0 to 255 and then 0 again,
     * e.g. index 256 holds 0. A misplaced byte in the download therefore shows up in the
     * comparison.
     */
    private static final byte[] APK = new byte[20000];

    private HttpServer server;
    private String base;
    /**
     * authkey and body are written on the server's handler thread and read on the test thread,
     * hence volatile.
     */
    private volatile String authkey;
    private volatile String body;
    /**
     * Null until a callback fires; await stops as soon as it is set.
     */
    private Object result;
    private Thread callbackThread;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, and the next lines build the base URL from the
        // port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/appVersion/getLastVersion", exchange -> answer(exchange, 200, "{\"updateType\":\"00\"}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/v1/broken", exchange -> answer(exchange, 500, "oops".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/app.apk", exchange -> answer(exchange, 200, APK));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The util's SPUtils needs the application first. Storing "key-7" lets the tests check
        // that the header carries the stored authkey.
        Utils.init(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().put("authkey", "key-7");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Records the header and body before replying, so they reflect the most recent request.
     */
    private void answer(HttpExchange exchange, int code, byte[] reply) throws IOException {
        authkey = exchange.getRequestHeaders().getFirst("authkey");
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream stream = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 at the end of the body; an empty body leaves body as "".
        for (int n; (n = stream.read(buf)) > 0; ) {
            in.write(buf, 0, n);
        }
        body = in.toString("UTF-8");
        // The exact reply length is declared, so the client reads a fixed-length body. Every reply
        // here is non-empty.
        exchange.sendResponseHeaders(code, reply.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void await() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. Each round runs what is queued on the main
        // looper, where the callbacks are delivered. On timeout result stays null and the
        // assertions fail.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private HttpManager.Callback callback() {
        return new HttpManager.Callback() {
            @Override
            public void onResponse(String response) {
                callbackThread = Thread.currentThread();
                result = response;
            }

            @Override
            public void onError(String error) {
                callbackThread = Thread.currentThread();
                // Wrapping the error in an Exception keeps it apart from a String response in the
                // same field.
                result = new Exception(error);
            }
        };
    }

    @Test
    public void postSendsParamsAsJsonWithAuthkeyAndHandsBackTheBody() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "1.0");
        // The trailing space checks that values are sent unchanged, without trimming.
        params.put("appType", "1 ");
        new UpdateAppHttpUtil().asyncPost(base + "v1/appVersion/getLastVersion", params, callback());
        await();

        assertEquals("{\"updateType\":\"00\"}", result);
        assertSame(Looper.getMainLooper().getThread(), callbackThread);
        assertEquals("key-7", authkey);
        JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
        // Exactly the two params and no added keys.
        assertEquals(2, sent.size());
        assertEquals("1.0", sent.get("appVersion").getAsString());
        assertEquals("1 ", sent.get("appType").getAsString());
    }

    @Test
    public void serverErrorGoesToOnErrorNotToTheParser() throws Exception {
        new UpdateAppHttpUtil().asyncPost(base + "v1/broken", new HashMap<String, String>(), callback());
        await();

        // The 500 reply ("oops") reaches onError as "HTTP 500" instead of being handed to
        // onResponse.
        assertEquals("HTTP 500", ((Exception) result).getMessage());
    }

    @Test
    public void downloadWritesTheFileUnderPathAndName() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk");
        // A one-element array lets the anonymous callback write to it; -1 means onProgress never
        // ran.
        final float[] lastProgress = {-1};
        new UpdateAppHttpUtil().download(base + "app.apk", dir.getAbsolutePath(), "new.apk", new HttpManager.FileCallback() {
            @Override
            public void onProgress(float progress, long total) {
                lastProgress[0] = progress;
            }

            @Override
            public void onError(String error) {
                result = new Exception(error);
            }

            @Override
            public void onResponse(File file) {
                result = file;
            }

            @Override
            public void onBefore() {
            }
        });
        await();

        // The test never creates the apk directory, so the download must create it and put new.apk
        // inside.
        assertEquals(new File(dir, "new.apk"), result);
        assertArrayEquals(APK, Files.readAllBytes(((File) result).toPath()));
        // The last reported progress is exactly 1.
        assertEquals(1f, lastProgress[0], 0f);
        assertEquals("key-7", authkey);
    }
}
