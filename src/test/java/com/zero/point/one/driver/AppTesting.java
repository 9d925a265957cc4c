package com.zero.point.one.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.utils.SpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.StubServer;

/** The app under test against the server's replacement, started once on a free port of this machine. */
public final class AppTesting {

    private static StubServer server;

    private AppTesting() {
    }

    /**
     * Starts the server if needed (from its seed), points the app at it and forgets what an earlier test stored. The
     * manifest's normal permissions are granted, as an install grants them.
     */
    public static StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        server.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost(server.base).configure();
        SPUtils.getInstance().clear();
        SpUtil.getInstance(RuntimeEnvironment.getApplication()).clear();
        return server;
    }

    /** Stores what a sign-in stores: the session's authkey, the login flag and the account. */
    public static void signIn(int userId) {
        SPUtils.getInstance().put("authkey", server.newSession(userId));
        SPUtils.getInstance().put("isLogin", true);
        SpUtil.getInstance(RuntimeEnvironment.getApplication())
                .putObject("user_account", new Gson().fromJson(server.user(userId), UserAccountBean.class));
    }

    /**
     * Runs the main looper until the condition holds (answers come back on other threads). The condition is checked
     * under the server's lock, which its calls change its tables under, so that it may read them.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (server != null ? server : AppTesting.class) {
                if (condition.call()) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
