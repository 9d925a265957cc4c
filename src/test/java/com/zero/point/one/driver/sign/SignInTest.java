/*
 * Robolectric tests of signing in: by phone with a captcha and SMS code, through the new-user
 * guide, and through WeChat with phone binding. Also holds static helpers that the other test
 * classes use. setUp copies the server's data and replaces App.api with a proxy that records each
 * request sent to WeChat, and tearDown undoes both. weChatSignIn builds the reply WeChat would
 * send and needs installWeChat to have run and a SendAuth.Req to have been sent first. The phone
 * helpers read captchas, SMS codes and users straight from the server's tables.
 */
package com.zero.point.one.driver.sign;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.BindPhoneActivity;
import com.zero.point.one.driver.main.personal.NewGuideHobbyActivity;
import com.zero.point.one.driver.main.personal.NewGuideNickNameActivity;
import com.zero.point.one.driver.main.personal.NewGuidePersonalInfoActivity;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.net.API;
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
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static StubServer server;
    private JsonObject before;
    /**
     * The App.api found before the proxy was installed, put back by uninstallWeChat.
     */
    private static IWXAPI realApi;
    /** What the app handed WeChat (WeChat is installed, its side of App.api records). */
    public static final List<BaseReq> SENT_TO_WECHAT = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        before = snapshot(server);
        installWeChat();
    }

    @After
    public void tearDown() {
        uninstallWeChat();
        restore(server, before);
    }

    /** The server's tables, for {@link #restore}: a test leaves no account or code behind for the next. */
    public static JsonObject snapshot(StubServer server) {
        // The deep copy is taken under the server object's lock, the same lock restore takes.
        // Later writes to db do not change it.
        synchronized (server) {
            return server.db.deepCopy();
        }
    }

    public static void restore(StubServer server, JsonObject snapshot) {
        synchronized (server) {
            // Keys are copied first, because removing while iterating the live key set would
            // throw. db is emptied in place rather than replaced, so the server keeps the same
            // object.
            for (String key : new ArrayList<>(server.db.keySet())) {
                server.db.remove(key);
            }
            for (java.util.Map.Entry<String, JsonElement> e : snapshot.entrySet()) {
                // The snapshot's own elements go back into db, so one snapshot serves for a single
                // restore.
                server.db.add(e.getKey(), e.getValue());
            }
        }
    }

    public static void uninstallWeChat() {
        App.api = realApi;
    }

    /** WeChat installed; App.api records what the app sends it. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package so the package manager reports WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        SENT_TO_WECHAT.clear();
        realApi = App.api;
        App.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // Only sendReq is recorded. Every method that returns boolean answers true,
                    // and every other method returns null.
                    if (method.getName().equals("sendReq")) {
                        SENT_TO_WECHAT.add((BaseReq) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? true : null;
                });
    }

    /**
     * Shared by all tests in the JVM and never reset, so each code produced is unique.
     */
    private static int codes;

    /**
     * The Intent WeChat sends back after a sign-in, sent through the SDK's own channel, with a fresh code that the
     * server's stand-in maps to the openid.
     */
    public static Intent weChatSignIn(String openid) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // e.g. the first call in the JVM with "o-river" gives "wx:o-river:1".
        resp.code = "wx:" + openid + ":" + (++codes);
        // The reply carries the state of the last SendAuth.Req the app sent. Calling this with
        // nothing sent, or with another request type last, throws.
        resp.state = ((SendAuth.Req) SENT_TO_WECHAT.get(SENT_TO_WECHAT.size() - 1)).state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // Sending starts an activity. Its intent is taken and checked to target WXEntryActivity
        // before it is returned.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of the latest toast (the app's toasts show their text in a view of their own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown. Otherwise the text comes from the message TextView inside
        // the toast's view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    public static boolean showedToast(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Scans every toast shown so far, not just the latest one. contentEquals compares
            // against any CharSequence, including styled text.
            if (text.contentEquals(((TextView) toast.getView().findViewById(android.R.id.message)).getText())) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the screen's captcha, types its code as read off the server, and asks for the SMS code. */
    public static void requestSmsCode(StubServer server, Activity activity, int phoneField, int captchaField,
                                      int sendButton, String phone, String sent) throws Exception {
        // Waits until a dialog exists and is no longer showing, which is taken as the captcha
        // having loaded.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The newest captcha row belongs to the screen that just loaded.
        JsonObject captcha = last(server.table("captchas"));
        ((EditText) activity.findViewById(phoneField)).setText(phone);
        ((EditText) activity.findViewById(captchaField)).setText(captcha.get("code").getAsString());
        activity.findViewById(sendButton).performClick();
        await(() -> sent.equals(toast()));
    }

    /** The SMS code the gateway's stand-in last sent to the phone. */
    public static String smsCode(StubServer server, String phone) {
        JsonObject sms = row(server, "smsCodes", "mobilePhone", phone);
        // Uses the first row in table order whose mobilePhone matches; null if there is none.
        return sms == null ? null : sms.get("code").getAsString();
    }

    public static JsonObject row(StubServer server, String table, String key, String value) {
        for (JsonElement e : server.table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            // Rows without the key or with JSON null are skipped. Values are compared as strings,
            // so a numeric id matches its decimal text.
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject last(com.google.gson.JsonArray table) {
        // The last element; an empty table throws.
        return table.get(table.size() - 1).getAsJsonObject();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newPhoneSignsInAndWalksTheGuideIntoHome() throws Exception {
        SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
        String phone = "13900000101";
        requestSmsCode(server, sign, R.id.et_sign_in_phone_num, R.id.edit_sign_in, R.id.tv_sign_get_verifyCode, phone, "短信验证码已发送");
        // Once the code is sent, the send button stays locked.
        assertFalse(sign.findViewById(R.id.tv_sign_get_verifyCode).isClickable());

        type(sign, R.id.edit_sign_in_mobile_captcha, smsCode(server, phone));
        sign.findViewById(R.id.bt_login).performClick();
        await(() -> shadowOf(sign).peekNextStartedActivity() != null);
        // a new account: its session stored, the push alias set, and no nickname yet, so the guide
        JsonObject user = row(server, "users", "mobilePhone", phone);
        // The stored authkey maps to the new user's id in the server's sessions.
        assertEquals(user.get("id").getAsInt(), (int) server.sessions.get(SPUtils.getInstance().getString("authkey")));
        // The push alias is the user id as a string.
        assertEquals(user.get("id").getAsString(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("jpush_stand_in", 0).getString("alias", null));
        // isLogin is set only when the guide is complete, as the final check shows.
        assertFalse(SPUtils.getInstance().getBoolean("isLogin"));
        NewGuideNickNameActivity nick = next(sign, NewGuideNickNameActivity.class);

        type(nick, R.id.et_nick_name, "山野");
        nick.findViewById(R.id.bt_next).performClick();
        await(() -> shadowOf(nick).peekNextStartedActivity() != null);
        NewGuidePersonalInfoActivity info = next(nick, NewGuidePersonalInfoActivity.class);
        info.findViewById(R.id.rt_woman).performClick();
        info.findViewById(R.id.ll_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(info, R.id.et_signature, "山里有风");
        info.findViewById(R.id.bt_next).performClick();
        await(() -> shadowOf(info).peekNextStartedActivity() != null);
        NewGuideHobbyActivity hobby = next(info, NewGuideHobbyActivity.class);

        ViewGroup tags = hobby.findViewById(R.id.tag_flow_layout_hobbies);
        await(() -> tags.getChildCount() == 6);
        // Tapping index 1 a second time gives the duplicate toast. Indexes 1 and 3 are saved as
        // "#摄影#,#徒步#".
        tags.getChildAt(1).performClick();
        tags.getChildAt(1).performClick();
        assertEquals("不能重复选择标签", toast());
        tags.getChildAt(3).performClick();
        hobby.findViewById(R.id.bt_complete).performClick();
        await(() -> shadowOf(hobby).peekNextStartedActivity() != null);
        UserAccountBean cached = (UserAccountBean) SpUtil.getInstance(hobby).getObject("user_account");
        assertEquals("山野", cached.getNickName());
        assertEquals("#摄影#,#徒步#", cached.getHobbies());
        next(hobby, HomeActivity.class);

        assertEquals("山野", user.get("nickName").getAsString());
        // The rt_woman choice is stored as sex "0".
        assertEquals("0", user.get("sex").getAsString());
        assertEquals("山里有风", user.get("personalSign").getAsString());
        assertEquals("#摄影#,#徒步#", user.get("hobbies").getAsString());
        assertTrue(SPUtils.getInstance().getBoolean("isLogin"));
    }

    @Test
    public void theCaptchaIsTheServersDrawingAndBadInputIsRefused() throws Exception {
        SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        JsonObject captcha = last(server.table("captchas"));
        // Fetches the captcha image over HTTP from the image endpoint, using the captcha's token,
        // to show it is drawn by the server.
        BufferedImage picture = ImageIO.read(new URL(String.format(API.GET_IMAGE_CODE_DRAWBLE, captcha.get("token").getAsString())));
        assertEquals(100, picture.getWidth());

        // an empty phone is refused before any call
        sign.findViewById(R.id.bt_login).performClick();
        // The empty phone gets a field error and no request is made.
        assertEquals("请输入正确的手机号", ((EditText) sign.findViewById(R.id.et_sign_in_phone_num)).getError().toString());

        // a wrong captcha: the server's message, no code sent
        String phone = "13800000001";
        type(sign, R.id.et_sign_in_phone_num, phone);
        type(sign, R.id.edit_sign_in, "zzzz");
        sign.findViewById(R.id.tv_sign_get_verifyCode).performClick();
        await(() -> "图形验证码错误".equals(toast()));
        assertNull(smsCode(server, phone));

        // a wrong SMS code: the server's message, nobody signed in
        type(sign, R.id.edit_sign_in, captcha.get("code").getAsString());
        sign.findViewById(R.id.tv_sign_get_verifyCode).performClick();
        await(() -> "短信验证码已发送".equals(toast()));
        // Picks a code that cannot be the real one: 111111 if the real code is 000000, otherwise
        // 000000.
        type(sign, R.id.edit_sign_in_mobile_captcha, smsCode(server, phone).equals("000000") ? "111111" : "000000");
        sign.findViewById(R.id.bt_login).performClick();
        await(() -> "短信验证码错误".equals(toast()));
        // No authkey is stored and no screen is started.
        assertEquals("", SPUtils.getInstance().getString("authkey"));
        assertNull(shadowOf(sign).peekNextStartedActivity());
    }

    @Test
    public void guideRefusesAnEmptyNickname() throws Exception {
        AppTesting.signIn(1);
        NewGuideNickNameActivity nick = Robolectric.buildActivity(NewGuideNickNameActivity.class).setup().get();
        type(nick, R.id.et_nick_name, "   ");
        // Whitespace only keeps the button disabled. performClick still calls the listener, so the
        // server's own check is reached.
        assertFalse(nick.findViewById(R.id.bt_next).isClickable());
        // and the server refuses one too
        nick.findViewById(R.id.bt_next).performClick();
        await(() -> "昵称不能为空".equals(toast()));
        // The server kept the old nickname and the guide did not move on.
        assertEquals("阿飞", server.user(1).get("nickName").getAsString());
        assertNull(shadowOf(nick).peekNextStartedActivity());
    }

    @Test
    public void weChatSignInBindsAPhoneThenSignsStraightIn() throws Exception {
        SignInActivity sign = Robolectric.buildActivity(SignInActivity.class).setup().get();
        sign.findViewById(R.id.img_sign_in_wechat).performClick();
        // The first recorded request asks WeChat for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) SENT_TO_WECHAT.get(0)).scope);

        // a WeChat identity with no account: bind a phone
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, weChatSignIn("o-river")).setup();
        await(() -> shadowOf(entry.get()).peekNextStartedActivity() != null);
        BindPhoneActivity bind = next(entry.get(), BindPhoneActivity.class);
        // The bind screen is told it was opened from sign-in.
        assertEquals("login", bind.getIntent().getStringExtra("from"));
        String phone = "13900000202";
        // an HTTP error unlocks the button for another try
        server.failing.add("v1/smsController/sendVerifyCode");
        type(bind, R.id.et_bind_phone_number, phone);
        // The captcha value does not matter here, because the failing path answers with an error
        // first.
        type(bind, R.id.et_bind_phone_img_verifyCode, "0000");
        bind.findViewById(R.id.tv_bind_phone_getCode).performClick();
        assertFalse(bind.findViewById(R.id.tv_bind_phone_getCode).isClickable());
        await(() -> bind.findViewById(R.id.tv_bind_phone_getCode).isClickable());
        server.failing.remove("v1/smsController/sendVerifyCode");
        requestSmsCode(server, bind, R.id.et_bind_phone_number, R.id.et_bind_phone_img_verifyCode, R.id.tv_bind_phone_getCode, phone, "短信发送成功!");
        type(bind, R.id.et_bind_phone_verifyCode, smsCode(server, phone));
        bind.findViewById(R.id.btn_bind_phone).performClick();
        await(() -> shadowOf(bind).peekNextStartedActivity() != null);
        next(bind, HomeActivity.class);
        JsonObject user = row(server, "users", "mobilePhone", phone);
        // The new account's nickname ends with the last four characters of "o-river".
        assertEquals("微信用户iver", user.get("nickName").getAsString());
        assertTrue(user.get("whetherToBindWeiXin").getAsBoolean());
        assertEquals(user.get("id").getAsInt(), (int) server.sessions.get(SPUtils.getInstance().getString("authkey")));
        assertTrue(SPUtils.getInstance().getBoolean("isLogin"));

        // signed out, the same WeChat signs straight in; a response reaching the live entry is handled once
        SPUtils.getInstance().put("authkey", "");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // home's permission request
        entry.pause().newIntent(weChatSignIn("o-river")).resume();
        await(() -> shadowOf(entry.get()).peekNextStartedActivity() != null);
        next(entry.get(), HomeActivity.class);
        // Waiting and idling gives a second handling of the same reply time to show its error
        // toast. The assertions below check that it did not happen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(showedToast("微信未获得授权!"));
        // The new session belongs to the same account that was bound above.
        assertEquals(user.get("id").getAsInt(), (int) server.sessions.get(SPUtils.getInstance().getString("authkey")));
    }
}
