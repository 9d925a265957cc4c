/*
 * Robolectric tests drive the WeChat pay flow from end to end. A web page's JavaScript bridge asks
 * the stub server for an order, the app hands a PayReq to App.api, and WXPayEntryActivity later
 * receives WeChat's result intent and decides what the page and the user are told. setUp reports a
 * WeChat package as installed and swaps the static App.api for a recording proxy; tearDown puts
 * the real one back. fromWeChat builds result intents that pass the SDK's check, while toast and
 * order read back what the user and the server saw.
 */
package com.zero.point.one.driver.base.activity.web;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import server.PayRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayTest {

    /**
     * Comes from AppTesting.server(); its base URL serves the shop page, and its payOrders table
     * is what order() searches.
     */
    private StubServer server;
    private IWXAPI realApi;
    /**
     * Each request handed to App.api.sendReq during a test, in call order; a refused order must
     * leave it empty.
     */
    private final List<BaseReq> sentToWeChat = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = server();
        // WeChat installed, and its side of App.api recorded
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // With a package named com.tencent.mm installed in the shadow package manager, the app
        // sees WeChat as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // App.api is static, so the real instance is kept here and restored in tearDown; otherwise
        // the proxy would stay in place for later tests.
        realApi = App.api;
        // A dynamic proxy over IWXAPI: sendReq calls are recorded, any method returning boolean
        // answers true so checks and sends look successful, and all other methods return null.
        App.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sentToWeChat.add((BaseReq) args[0]);
            }
            return method.getReturnType() == boolean.class ? true : null;
        });
    }

    @After
    public void tearDown() {
        App.api = realApi;
    }

    @Test
    public void pageBuysGoodsAndIsToldOnceTheServerHasTheOrderPaid() throws Exception {
        signIn(1);
        // The page loads the shop from the stub server, and setup() takes the activity through
        // create, start and resume before the bridge is used.
        H5Activity page = Robolectric.buildActivity(H5Activity.class,
                new Intent().putExtra("url", server.base + "worldBoy/shop")).setup().get();
        WebView web = systemWebView(page);
        // getJavascriptInterface returns a plain Object, so the bridge registered as "control" is
        // invoked by reflection.
        Object control = shadowOf(web).getJavascriptInterface("control");
        // Commodity 1 at a count of 3 gives an order amount of 30, which matches the price field
        // and is checked below as tradeAmount.
        control.getClass().getMethod("toWXPay", String.class).invoke(control,
                "{\"price\":30,\"nsjUserId\":4,\"playerId\":7,\"returnUrl\":\"/worldBoy/userDetail?playerId=7\",\"commodityCount\":3,\"commodityId\":1}");

        // the server made an unpaid order of 3 × 10 and the app handed WeChat its prepay data
        await(() -> !sentToWeChat.isEmpty());
        // The app stores the new order's trade number under "trade_infor" before calling WeChat,
        // and that number is the key for order() and markPaid.
        String tradeNo = SPUtils.getInstance().getString("trade_infor");
        JsonObject order = order(tradeNo);
        assertEquals(30, order.get("tradeAmount").getAsInt());
        assertEquals(4, order.get("missWorldUserId").getAsInt());
        PayReq req = (PayReq) sentToWeChat.get(0);
        assertEquals(order.get("prepayId").getAsString(), req.prepayId);
        // The PayReq must carry the server's prepayId and the fixed package value "Sign=WXPay".
        assertEquals("Sign=WXPay", req.packageValue);

        // WeChat says OK, but the payment service has no payment yet: the page is not told
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup().get();
        // The entry activity finishes as soon as it has handled a result, whatever the outcome.
        assertTrue(result.isFinishing());
        // Fifty rounds of 20 ms, about one second in total, with the main looper idled each round,
        // so any status check the activity started has time to come back before the test asserts
        // that nothing happened.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // String.valueOf turns a null result, meaning nothing was evaluated yet, into "null" so
        // that contains does not throw.
        assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("replaceHistory"));
        assertNotEquals("支付成功！", toast());

        // With the order now marked paid in the payment service, a second OK result from WeChat
        // should succeed.
        PayRoutes.markPaid(server, tradeNo);
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK)).setup();
        await(() -> "支付成功！".equals(toast()));
        // The page is told to replace its history with the returnUrl from the request and a
        // purchaseNum of 30, the same figure as the order amount.
        assertEquals("javascript:jsBridgeUtils.replaceHistory('/worldBoy/userDetail?playerId=7','{\"purchaseNum\":30}')",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessage() throws Exception {
        signIn(1);
        H5Activity page = Robolectric.buildActivity(H5Activity.class,
                new Intent().putExtra("url", server.base + "worldBoy/shop")).setup().get();
        // the page's other pay bridge, asked for goods the shop does not have
        new Js2Interation(page).toWXPay("{\"price\":20,\"nsjUserId\":4,\"commodityCount\":1,\"commodityId\":2}");
        await(() -> "商品不存在".equals(toast()));
        // A refused order never reaches WeChat.
        assertTrue(sentToWeChat.isEmpty());
    }

    @Test
    public void cancelledAndFailedPaymentsShowTheirMessageOnce() throws Exception {
        ActivityController<WXPayEntryActivity> result =
                Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        // ERR_USER_CANCEL maps to "用户取消支付", and that toast is shown at once during setup.
        assertEquals("用户取消支付", toast());
        assertTrue(result.get().isFinishing());

        // a result handed to the running activity (paused, new intent, resumed, as the system does) is handled once
        result.pause().newIntent(fromWeChat(BaseResp.ErrCode.ERR_SENT_FAILED)).resume();
        assertEquals("支付失败", toast());
        // A count of exactly 2 shows that resuming did not repeat the first result and that the
        // new intent produced one toast of its own.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** The text of the latest toast (ToastUtils shows it in a view of its own). */
    static String toast() {
        // Returns null while no toast has been shown, so await conditions can compare against it
        // safely.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private JsonObject order(String tradeNo) {
        // Linear scan of the payOrders rows by tradeNo; if nothing matches, an AssertionError
        // fails the test and names the trade number it looked for.
        for (JsonElement e : server.table("payOrders")) {
            if (e.getAsJsonObject().get("tradeNo").getAsString().equals(tradeNo)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no order " + tradeNo);
    }

    /** The system WebView inside the page's X5 view, which holds what the page was told. */
    private static WebView systemWebView(H5Activity page) {
        return (WebView) ((X5WebView) page.findViewById(R.id.webview)).getView();
    }

    /** The Intent WeChat sends back with a pay result, as the SDK's handleIntent checks it. */
    private static Intent fromWeChat(int errCode) throws Exception {
        // toBundle writes errCode into the extras that the entry activity reads back through the
        // SDK.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // content, sdk and pkg go both into the checksum and into the extras below, so changing
        // one without the other makes the check fail.
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = 0x27000D00;
        String pkg = "com.tencent.mm";
        byte[] md5 = MessageDigest.getInstance("MD5").digest((content + sdk + pkg + "mMcShCsTr").substring(1, 9).getBytes(StandardCharsets.UTF_8));
        // The explicit component sends the intent straight to WXPayEntryActivity.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", String.format("%032x", new BigInteger(1, md5)).getBytes(StandardCharsets.UTF_8));
    }
}
