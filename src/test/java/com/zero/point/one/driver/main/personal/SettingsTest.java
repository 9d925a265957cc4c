/*
 * Robolectric tests of the settings screen and the screens it opens: identity certification, cache
 * clearing, the about page, feedback, the version check, sign-out, a call made after the session
 * is gone, and hobby editing. Each test signs in on its own, either as a seeded account or as a
 * fresh phone account through AccountSettingsTest. SignInTest's snapshot and restore wrap every
 * test, so fresh accounts, sessions and feedback rows are removed afterwards. Assertions read the
 * server's tables and sessions as well as the screens, to prove that each action reached the
 * server.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.main.personal.AccountSettingsTest.signInFreshAccount;
import static com.zero.point.one.driver.main.personal.AccountSettingsTest.text;
import static com.zero.point.one.driver.sign.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.sign.SignInTest;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;
    private JsonObject before;

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        // Copied before the test signs in, so the fresh accounts and sessions it creates are gone
        // after tearDown.
        before = SignInTest.snapshot(server);
    }

    @After
    public void tearDown() {
        SignInTest.restore(server, before);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses the left button of the latest dialog. In these flows that button accepts, which
     * means clearing the cache or signing out.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
    }

    @Test
    public void certifiesTheAccountAndShowsItAfter() throws Exception {
        // The returned row is read again after the certification commit, so the check below sees
        // what the server changed.
        JsonObject user = signInFreshAccount(server, "13700000031");
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        assertEquals("去认证", text(settings, R.id.tv_authentication_state));
        settings.findViewById(R.id.tv_authentication_state).performClick();
        // Settings is paused while certification is on top and resumed afterwards. The state label
        // is therefore checked after the screen comes back to the front.
        screen.pause();
        CertificationActivity cert = next(settings, CertificationActivity.class);
        type(cert, R.id.et_name, "张三");
        type(cert, R.id.et_id_num, "11010519491231002X");
        cert.findViewById(R.id.bt_commit).performClick();
        await(cert::isFinishing);
        assertTrue(user.get("isIdentityVerified").getAsBoolean());

        screen.resume();
        assertEquals("已认证", text(settings, R.id.tv_authentication_state));
        // Once the account is verified, the label shows the verified text and tapping it does
        // nothing.
        assertFalse(settings.findViewById(R.id.tv_authentication_state).isClickable());
    }

    @Test
    public void clearsTheCacheOpensAboutAndSendsFeedback() throws Exception {
        AppTesting.signIn(3);
        // A 2048-byte file is the only cache content, so the size shows as 2048 / 1024 = "2.0KB".
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiles.bin"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("2.0KB", text(settings, R.id.tv_cache_size));
        settings.findViewById(R.id.cl_clear_cache).performClick();
        confirm();
        assertEquals("0B", text(settings, R.id.tv_cache_size));
        // Clearing removes every entry in the cache directory, not only the displayed total.
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);

        settings.findViewById(R.id.cl_about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), about.getComponent().getClassName());
        // About opens the web screen with the about-us URL in the "url" extra.
        assertEquals(API.H5_ABOUT_US, about.getStringExtra("url"));

        settings.findViewById(R.id.cl_customer_service).performClick();
        SearchFeedbackActivity feedback = next(settings, SearchFeedbackActivity.class);
        type(feedback, R.id.et_content, "地图加载太慢");
        feedback.findViewById(R.id.bt_submit).performClick();
        await(feedback::isFinishing);
        JsonArray all = server.table("feedbacks");
        // The newest feedback row is the last one. Its userId of 3 shows that the session of the
        // account signed in above was used.
        JsonObject sent = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("地图加载太慢", sent.get("content").getAsString());
        assertEquals(3, sent.get("userId").getAsInt());
    }

    @Test
    public void versionCheckOffersTheNewerVersion() throws Exception {
        AppTesting.signIn(3);
        // The installed versionName is set in the package manager before the screen is built,
        // because the screen reads the version while it is set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.0";
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1.0.0", text(settings, R.id.tv_version));
        settings.findViewById(R.id.cl_version).performClick();
        // The dialog appears only after the server answers the version check, so the test waits
        // for it.
        await(() -> ShadowDialog.getLatestDialog() instanceof NormalAlertDialog);
        // the newest of the server's versions, not the installed one
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("有推荐更新版本 v_1.1.0", ((TextView) offer.findViewById(R.id.tv_normal_alert_content)).getText().toString());
    }

    @Test
    public void signOutEndsTheSessionClearsTheStoresAndLandsOnTheFirstTab() throws Exception {
        AppTesting.signIn(2);
        // The authkey is read before sign-out, so the test can check afterwards that the server
        // dropped this session.
        String authkey = SPUtils.getInstance().getString("authkey");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        CommonTabLayout tabs = home.get().findViewById(R.id.CommonTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        home.pause();
        // Drops the starts that home queued during setup, so they cannot be mistaken for the
        // intents checked later.
        shadowOf(home.get()).clearNextStartedActivities();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_logout).performClick();
        confirm();
        // home comes a second after the server's answer
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(settings).peekNextStartedActivity() != null;
        });
        Intent toHome = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        assertFalse(server.sessions.containsKey(authkey));
        // Sign-out leaves an empty authkey, isLogin false and no cached account, besides ending
        // the server session.
        assertEquals("", SPUtils.getInstance().getString("authkey"));
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
        assertNull(SpUtil.getInstance(settings).getObject("user_account"));

        // The intent is delivered to the existing home and home is resumed, which resets it to tab
        // 0.
        home.newIntent(toHome).resume();
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void aCallWhoseSessionIsGoneLeadsToSignIn() throws Exception {
        AppTesting.signIn(2);
        // Removing the session makes the server reject the next call, as if the account had signed
        // out on another device.
        server.sessions.remove(SPUtils.getInstance().getString("authkey")); // signed out elsewhere
        SearchFeedbackActivity feedback = Robolectric.buildActivity(SearchFeedbackActivity.class).setup().get();
        type(feedback, R.id.et_content, "还在吗");
        feedback.findViewById(R.id.bt_submit).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof NormalAlertDialog);
        // The single-button dialog leads to sign-in with is_to_home_activity set, so a later
        // sign-in returns to home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_single).performClick();
        Intent toSignIn = shadowOf(feedback).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        assertTrue(toSignIn.getBooleanExtra("is_to_home_activity", false));
    }

    @Test
    public void changesHobbiesWithoutTakingOneTwice() throws Exception {
        JsonObject user = signInFreshAccount(server, "13700000041"); // hobbies #自驾#,#摄影#
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.rl_md_hobby).performClick();
        MdPersonalHobbiesActivity hobbies = next(profile, MdPersonalHobbiesActivity.class);
        ViewGroup tags = hobbies.findViewById(R.id.tag_flow_layout_hobbies);
        // Six tags load. Tapping index 0 gives the duplicate toast, which shows the account
        // already has it. Index 2 is appended, so the saved value becomes #自驾#,#摄影#,#露营#.
        await(() -> tags.getChildCount() == 6);
        tags.getChildAt(0).performClick();
        assertEquals("不能重复选择标签", toast());
        tags.getChildAt(2).performClick();
        hobbies.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(hobbies).getResultCode());
        // The server is polled because the hobbies are sent after the back press.
        await(() -> "#自驾#,#摄影#,#露营#".equals(user.get("hobbies").getAsString()));
    }
}
