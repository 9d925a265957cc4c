/*
 * Robolectric tests of the account-settings screens, run against a stub server. Each test signs in
 * a fresh copy of user 1 that has its own phone number, drives the activities by clicks and typed
 * text, and checks both the screen text and the user row. The test keeps that row by reference, so
 * it sees the server's later changes to it. setUp snapshots the server and installs WeChat before
 * each test, and tearDown undoes both, so one test's binding or phone change never reaches the
 * next.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.sign.SignInTest.requestSmsCode;
import static com.zero.point.one.driver.sign.SignInTest.smsCode;
import static com.zero.point.one.driver.sign.SignInTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.sign.SignInTest;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Static, yet set again in every setUp from AppTesting.server(), so each test reads the server
     * that its own snapshot was taken from.
     */
    private static StubServer server;
    /**
     * Server state taken before the test changed anything; tearDown hands it to restore.
     */
    private JsonObject before;

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        // The snapshot is taken before any row is added, so restore also removes the fresh account
        // that the test adds.
        before = SignInTest.snapshot(server);
        // Paired with uninstallWeChat in tearDown, so the install does not outlive the test.
        SignInTest.installWeChat();
    }

    @After
    public void tearDown() {
        SignInTest.uninstallWeChat();
        SignInTest.restore(server, before);
    }

    /** A signed-in account of its own (a copy of user 1 with another phone), so that changing it touches no seed user. */
    static JsonObject signInFreshAccount(StubServer server, String phone) {
        // The deep copy keeps the new row from sharing nested objects with user 1. Editing the new
        // account therefore leaves user 1 unchanged. The object returned is the one put into the
        // table, which is why later assertions on it show what the server wrote.
        JsonObject user = server.user(1).deepCopy();
        // Replaces the id copied from user 1, so the server sees two distinct users.
        user.addProperty("id", server.newId());
        user.addProperty("mobilePhone", phone);
        server.table("users").add(user);
        AppTesting.signIn(user.get("id").getAsInt());
        return user;
    }

    /**
     * Reads the view as a TextView, so the id must belong to a TextView or a subclass of it.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, the way the screen's own code would later read it after a user had
     * typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void changesThePhoneAfterCheckingTheOldOne() throws Exception {
        JsonObject user = signInFreshAccount(server, "13700000011");
        // Opened through the settings screen, so the account screen starts from the very intent
        // that SettingsActivity builds.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.cl_account).performClick();
        ActivityController<AccountSettingActivity> accountScreen = Robolectric.buildActivity(AccountSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        AccountSettingActivity account = accountScreen.get();
        // The number is masked so that the first three and the last four digits stay: 13700000011
        // shows as 137****0011.
        assertEquals("137****0011", text(account, R.id.tv_value));

        account.findViewById(R.id.tv_state_phone).performClick();
        // Pausing now lets the resume at the end show the new number, which the screen displays
        // once it comes back.
        accountScreen.pause();
        VerifySelfPhoneActivity verify = next(account, VerifySelfPhoneActivity.class);
        // A number that is not the account's own is refused with a toast, and the flow stays on
        // the verify screen.
        type(verify, R.id.et_phone_num, "13700000012");
        verify.findViewById(R.id.bt_next).performClick();
        await(() -> "原手机号不正确".equals(toast()));
        type(verify, R.id.et_phone_num, "13700000011");
        verify.findViewById(R.id.bt_next).performClick();
        // The check of the old number goes through the server, so the next screen starts only
        // after its answer comes back.
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        BindNewPhoneActivity bind = next(verify, BindNewPhoneActivity.class);

        String phone = "13700000013";
        // Fills in the new number and the image code, sends the request, and waits for the given
        // sent-toast.
        requestSmsCode(server, bind, R.id.et_bind_new_phone_number, R.id.et_bind_phone_image_verifyCode,
                R.id.tv_bind_new_send_verifyCode, phone, "验证码已发送");
        // a wrong SMS code shows the code error and changes nothing
        type(bind, R.id.et_bind_new_phone_verifyCode, smsCode(server, phone).equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_bind_new_phone).performClick();
        await(() -> bind.findViewById(R.id.tv_img_code_error).getVisibility() == View.VISIBLE);
        // The rejected code left the server row on the old number.
        assertEquals("13700000011", user.get("mobilePhone").getAsString());

        type(bind, R.id.et_bind_new_phone_verifyCode, smsCode(server, phone));
        bind.findViewById(R.id.btn_bind_new_phone).performClick();
        await(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals(phone, user.get("mobilePhone").getAsString());
        // The account cached in SpUtil under "user_account" is updated as well, not only the
        // server row.
        assertEquals(phone, ((UserAccountBean) SpUtil.getInstance(bind).getObject("user_account")).getMobilePhone());
        accountScreen.resume();
        // After the resume the masked new number appears: 13700000013 shows as 137****0013.
        assertEquals("137****0013", text(account, R.id.tv_value));
    }

    @Test
    public void bindsWeChatThroughItsAnswerAndUnbindsIt() throws Exception {
        JsonObject user = signInFreshAccount(server, "13700000021");
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals("去绑定", text(account, R.id.tv_state_wx));
        account.findViewById(R.id.tv_state_wx).performClick();
        // Started for a result, so the same intent must be handed back to receiveResult below for
        // the answer to match the request.
        Intent toBind = shadowOf(account).getNextStartedActivityForResult().intent;
        ActivityController<GoWXBindActivity> go = Robolectric.buildActivity(GoWXBindActivity.class, toBind).setup();
        go.get().findViewById(R.id.btn_bind_wx).performClick();
        // The click stores "bind" under "bind_type" before the WeChat answer arrives.
        assertEquals("bind", SPUtils.getInstance().getString("bind_type"));

        // Stands in for WeChat's reply: WXEntryActivity is started with the sign-in intent for
        // openid "o-lake".
        Robolectric.buildActivity(WXEntryActivity.class, SignInTest.weChatSignIn("o-lake")).setup();
        await(() -> go.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(go.get()).getResultCode());
        // Robolectric does not carry a finished activity's result back on its own, so the test
        // delivers RESULT_OK to the account screen itself.
        shadowOf(account).receiveResult(toBind, Activity.RESULT_OK, null);
        assertEquals("已绑定", text(account, R.id.tv_state_wx));
        assertTrue(user.get("whetherToBindWeiXin").getAsBoolean());
        // The wechatUsers row for the openid now points at the fresh account.
        assertEquals(user.get("id").getAsInt(), SignInTest.row(server, "wechatUsers", "openid", "o-lake").get("userId").getAsInt());

        account.findViewById(R.id.tv_state_wx).performClick();
        // A tap on a bound account asks for confirmation first, and the left button confirms the
        // unbinding.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
        await(() -> "去绑定".equals(text(account, R.id.tv_state_wx)));
        assertFalse(user.get("whetherToBindWeiXin").getAsBoolean());
        // Unbinding resets the openid row's userId to 0 rather than removing the row.
        assertEquals(0, SignInTest.row(server, "wechatUsers", "openid", "o-lake").get("userId").getAsInt());
        assertFalse(((UserAccountBean) SpUtil.getInstance(account).getObject("user_account")).getWhetherToBindWeiXin());
    }

    @Test
    public void opensWithoutACachedAccount() throws Exception {
        JsonObject user = signInFreshAccount(server, "13700000031");
        // With no cached account, the WeChat state shows as not bound, and a tap on the phone
        // leads to BindPhoneActivity instead of the verify-then-rebind flow.
        SpUtil.getInstance(RuntimeEnvironment.getApplication()).putObject("user_account", null);
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals("去绑定", text(account, R.id.tv_state_wx));
        // the phone counts as unverified: it is bound on the binding screen
        account.findViewById(R.id.tv_state_phone).performClick();
        BindPhoneActivity bind = next(account, BindPhoneActivity.class);
        String phone = "13700000032";
        requestSmsCode(server, bind, R.id.et_bind_phone_number, R.id.et_bind_phone_img_verifyCode,
                R.id.tv_bind_phone_getCode, phone, "短信发送成功!");
        type(bind, R.id.et_bind_phone_verifyCode, smsCode(server, phone));
        bind.findViewById(R.id.btn_bind_phone).performClick();
        await(bind::isFinishing);
        assertEquals(phone, user.get("mobilePhone").getAsString());
    }
}
