/*
 * Runs a local HTTP server on a free port with two canned JSON answers, points Latte at it and
 * stores an authkey in SPUtils before each test, then checks three things: SpUtil storage read
 * back through a new instance, a Retrofit callback delivered on the main looper, and a multipart
 * upload read as a blocking Observable. The server's handler records the last request's authkey
 * header and body in two shared AtomicReferences, which the tests read once their call has
 * finished.
 */
package com.zero.point.one.driver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.request.SmsRequest;
import com.zero.point.one.driver.model.response.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class UtilsStoreAndNetTest {

    /**
     * Equality by id and name lets assertEquals match a Bean read back from storage against a
     * newly built one; equal beans share an id, so hashCode agrees with equals.
     */
    public static class Bean implements Serializable {
        String name;
        int id;

        Bean(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Bean && ((Bean) o).id == id && ((Bean) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    private HttpServer server;
    /**
     * The handler runs on the server's own thread while the test reads on its thread, so the
     * values pass through AtomicReferences.
     */
    private final AtomicReference<String> seenAuthkey = new AtomicReference<>();
    private final AtomicReference<String> seenBody = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/smsController/sendVerifyCode", answer(
                "{\"success\":true,\"exception\":false,\"responseStatus\":{\"code\":\"0000\",\"message\":\"sent\"}}"));
        server.createContext("/v1/fileupload/imageFileUpload", answer("{\"url\":\"http://127.0.0.1/p.png\"}"));
        server.start();
        // The host is built from the port actually bound, so the server must be created first; the
        // trailing slash is needed because Retrofit requires base URLs to end in one.
        Latte.init(RuntimeEnvironment.getApplication())
                .withApiHost("http://127.0.0.1:" + server.getAddress().getPort() + "/").configure();
        // Stored before any call runs; both network tests expect this value back as the authkey
        // request header.
        SPUtils.getInstance().put("authkey", "key-42");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private HttpHandler answer(final String json) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst gives null when the header is absent, so a request without it leaves
                // null here.
                seenAuthkey.set(exchange.getRequestHeaders().getFirst("authkey"));
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at the end of the body, keeping the whole request
                // for the assertions.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                seenBody.set(new String(body.toByteArray(), StandardCharsets.UTF_8));
                byte[] out = json.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The exact byte count is given, so the response goes out with a fixed
                // Content-Length; closing the stream in the try block ends the exchange.
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        };
    }

    @Test
    public void objectsAndListsComeBackAsTheirOwnClasses() {
        Application app = RuntimeEnvironment.getApplication();
        // Values are written through the shared instance and read through a new SpUtil, so the
        // asserts check what was stored, not a field of the writing object.
        SpUtil.getInstance(app).putObject("user_account", new Bean("Tom", 7));
        SpUtil.getInstance(app).putList("history_search", Arrays.asList("lake", "hill"));

        SpUtil fresh = new SpUtil(app);
        assertEquals(new Bean("Tom", 7), fresh.getObject("user_account"));
        List<String> history = fresh.getList("history_search");
        assertEquals(Arrays.asList("lake", "hill"), history);
        // A key that was never written gives null, not an empty list.
        assertNull(fresh.getList("message_list"));

        fresh.clear();
        // After clear, a further new instance also finds nothing.
        assertNull(new SpUtil(app).getObject("user_account"));
    }

    @Test
    public void callAnswersOnTheMainThreadWithTheParsedModelAndSendsTheAuthkey() throws Exception {
        SmsRequest request = new SmsRequest();
        request.setMobilePhone("13800000000");
        final AtomicReference<BaseModel> body = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        RetrofitManager.getInstance(RuntimeEnvironment.getApplication()).createReq(Api.class)
                .getSmsCode(request).enqueue(new Callback<BaseModel>() {
                    @Override
                    public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        thread.set(Thread.currentThread());
                        body.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<BaseModel> call, Throwable t) {
                        thread.set(Thread.currentThread());
                    }
                });
        // Polls for up to 10 seconds; every 20 ms it idles Robolectric's main looper so that a
        // callback posted there can run. The loop ends as soon as onResponse or onFailure records
        // a thread, and a failure leaves body null, so assertNotNull then fails.
        long end = System.currentTimeMillis() + 10000;
        while (thread.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The callback must have run on the main looper's thread, not on the network thread.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertNotNull(body.get());
        assertTrue(body.get().isSuccess());
        assertEquals("sent", body.get().getResponseStatus().getMessage());
        assertEquals("key-42", seenAuthkey.get());
        // The body is passed as the assert message so a failure shows what was sent; the request
        // must carry the phone number as a JSON field.
        assertTrue(seenBody.get(), seenBody.get().contains("\"mobilePhone\":\"13800000000\""));
    }

    @Test
    public void uploadIsAMultipartFilePartAnsweredAsAnObservable() {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", "p.png",
                RequestBody.create(MediaType.parse("multipart/form-data"), new byte[]{1, 2, 3}));
        // toBlocking().first() waits for the Observable's first item and throws if it ends with an
        // error or emits nothing.
        Result result = RetrofitManager.getInstance(RuntimeEnvironment.getApplication()).createReq(Api.class)
                .upLoadFile(part).toBlocking().first();
        assertEquals("http://127.0.0.1/p.png", result.getUrl());
        // The multipart body must carry the part's Content-Disposition with the field name and
        // file name given above.
        assertTrue(seenBody.get().contains("name=\"file\"; filename=\"p.png\""));
        assertEquals("key-42", seenAuthkey.get());
    }
}
