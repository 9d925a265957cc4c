/*
 * Robolectric tests run RestClient against a JDK HttpServer on a free loopback port. setUp points
 * Latte's API host at that server and stores the authkey that each request is expected to carry.
 * The answer handler records the body, Content-Type and authkey it receives and replies "answer
 * <code>". builder wires the success, error and failure callbacks so they write to result, and
 * awaitResult waits for that. The tests cover a raw post, postJson, a multipart upload, error
 * statuses, the 401 broadcast and an unreachable host.
 */
package com.zero.point.one.driver.latte_core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.UserAccountBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private HttpServer server;
    private Application app;
    // What the server last received, and what reached the callbacks
    private volatile String body;
    private volatile String contentType;
    private volatile String authkey;
    private String result;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /v1/echo answers 200, /v1/gone answers 401 and /v1/broken answers 500; all three record
        // the request the same way.
        server.createContext("/v1/echo", exchange -> answer(exchange, 200));
        server.createContext("/v1/gone", exchange -> answer(exchange, 401));
        server.createContext("/v1/broken", exchange -> answer(exchange, 500));
        server.start();
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // The host ends with a slash, so relative URLs such as "v1/echo" resolve under it.
        Latte.init(app).withApiHost("http://127.0.0.1:" + server.getAddress().getPort() + "/").configure();
        // The tests expect this value, "key-1", in each request's authkey header.
        SPUtils.getInstance().put("authkey", "key-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, int code) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the body until read no longer returns a positive count, which happens at end of
        // stream when it returns -1.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        authkey = exchange.getRequestHeaders().getFirst("authkey");
        byte[] reply = ("answer " + code).getBytes(StandardCharsets.UTF_8);
        // The declared length matches the reply exactly, for example the 10 bytes of "answer 200".
        exchange.sendResponseHeaders(code, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private RestClientBuilder builder(String url) {
        // Each callback overwrites result, so a test sees only whichever callback ran last; the
        // tests expect exactly one of them to fire.
        return RestClient.builder()
                .url(url)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        result = "success " + response;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        result = "error " + code;
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        result = "failure";
                    }
                });
    }

    // The answer arrives on OkHttp's thread and is posted to the main looper
    private void awaitResult() throws InterruptedException {
        // Waits at most 500 × 10 ms, about 5 s, and stops early once a callback has set result; it
        // does not fail by itself, so the asserts that follow report a timeout.
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postSendsTheRawJsonWithTheAuthkey() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The URL has a trailing space, and the test still expects the request to reach /v1/echo.
        builder("v1/echo ").raw("{\"id\":7}").loader(activity, LoaderStyle.BallBeatIndicator).build().post();
        // The loader dialog is already showing when post() returns, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitResult();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("success answer 200", result);
        assertEquals("{\"id\":7}", body);
        assertTrue(contentType.startsWith("application/json"));
        assertEquals("key-1", authkey);
    }

    @Test
    public void postJsonSendsTheParamsAsOneJsonObject() throws Exception {
        UserAccountBean account = new UserAccountBean();
        account.setNickName("bird");
        // A null value, a bean, an array and an int all go into one JSON object, and the null is
        // kept as an explicit JSON null, as checked below.
        builder("v1/echo").params("nsjMessageId", null).params("userAccount", account)
                .params("reportType", new String[]{"1", "3"}).params("limit", 10).build().postJson();
        awaitResult();
        assertEquals("success answer 200", result);
        JsonObject json = new JsonParser().parse(body).getAsJsonObject();
        assertTrue(json.has("nsjMessageId") && json.get("nsjMessageId").isJsonNull());
        assertEquals("bird", json.getAsJsonObject("userAccount").get("nickName").getAsString());
        assertEquals(2, json.getAsJsonArray("reportType").size());
        assertEquals(10, json.get("limit").getAsInt());
        assertEquals("key-1", authkey);
    }

    @Test
    public void uploadSendsTheFileAsMultipartPartFile() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("image-bytes".getBytes(StandardCharsets.UTF_8));
        }
        builder("v1/echo").file(file).build().upload();
        awaitResult();
        assertEquals("success answer 200", result);
        assertTrue(contentType.startsWith("multipart/form-data"));
        // The file goes out as a part named "file" that keeps its original file name.
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("image-bytes"));
        assertEquals("key-1", authkey);
    }

    @Test
    public void anErrorStatusGoesToErrorWithoutTheSessionBroadcast() throws Exception {
        // A 500 reaches onError with its status code and sends no session broadcast.
        builder("v1/broken").raw("{}").build().post();
        awaitResult();
        assertEquals("error 500", result);
        assertNull(sessionGoneBroadcast());
    }

    @Test
    public void status401BroadcastsTheSessionGoneDialogAndCallsError() throws Exception {
        builder("v1/gone").raw("{}").build().post();
        awaitResult();
        assertEquals("error 401", result);
        // A 401 both calls onError and sends the dialog broadcast carrying dialog_type 1001.
        assertEquals(1001, sessionGoneBroadcast().getIntExtra("dialog_type", 0));
    }

    @Test
    public void noAnswerGoesToFailure() throws Exception {
        int closedPort;
        // The socket is bound to a free port and closed right away, so that port is very likely to
        // refuse the connection, which should end in onFailure.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An absolute URL is used instead of the configured host.
        builder("http://127.0.0.1:" + closedPort + "/v1/echo").raw("{}")
                .loader(activity, LoaderStyle.BallSpinFadeLoaderIndicator).build().post();
        awaitResult();
        // The loader is dismissed on failure too, not only on success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("failure", result);
    }

    private Intent sessionGoneBroadcast() {
        // Returns the first recorded broadcast with the dialog action, or null if there is none.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if ("com.bird.global.dialog".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
