/*
 * Tests the personal tab of HomeActivity. Signed out, an entry leads to sign-in; signed in, the
 * header shows the nickname and counts, and entries open the fans list and the profile. The header
 * reloads after the profile returns OK or after a broadcast announces a changed account, and
 * sharing one's own page sends a WeChat card. Tables are copied before each test and restored
 * after it, undoing the nickname and signature edits.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.sign.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class PersonalTabTest {

    private StubServer server;
    private JsonObject before;

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        before = PersonalTesting.snapshot(server);
    }

    @After
    public void tearDown() {
        PersonalTesting.restore(server, before);
    }

    @Test
    public void signedOutAnEntryAsksForSignIn() throws Exception {
        HomeActivity home = PersonalTesting.personalTab();
        PersonalTesting.tapEntry(home, "我的帖子");
        // The tapped entry must start SignInActivity next.
        AppTesting.next(home, SignInActivity.class);
    }

    @Test
    public void headerCountsEntriesAndRefreshesAfterTheProfileOrABind() throws Exception {
        AppTesting.signIn(1);
        HomeActivity home = PersonalTesting.personalTab();
        // user 1 follows 2 and 4, is followed by 2 and 3, and has published one post
        await(() -> "阿飞".equals(text(home, R.id.tv_nickname)) && "1".equals(text(home, R.id.tv_post_num)));
        assertEquals("2", text(home, R.id.tv_attention_num));
        assertEquals("2", text(home, R.id.tv_fans_num));

        PersonalTesting.tapEntry(home, "我的粉丝");
        Intent fans = shadowOf(home).getNextStartedActivity();
        assertEquals(FansListActivity.class.getName(), fans.getComponent().getClassName());
        // The fans list gets the target id inside the "bundle" extra.
        assertEquals(1, fans.getBundleExtra("bundle").getInt("targetUserId"));

        PersonalTesting.tapEntry(home, "个人信息");
        // Peeking leaves the intent queued for AppTesting.next, and the peeked intent is reused in
        // receiveResult so the tab gets the result for that request.
        Intent started = shadowOf(home).peekNextStartedActivity();
        ProfileActivity profile = AppTesting.next(home, ProfileActivity.class);
        ((EditText) profile.findViewById(R.id.et_nickname)).setText("飞哥");
        profile.findViewById(R.id.tv_save).performClick();
        // The profile finishes once its save is answered, so the server check that follows sees
        // the new nickname.
        await(profile::isFinishing);
        assertEquals("飞哥", server.user(1).get("nickName").getAsString());
        // RESULT_OK is handed to the tab explicitly, and the header reloads on that result.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, null);
        // the cached account shows at once; the reload is waited for so that its answer can't come last
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_personal);
        await(() -> "飞哥".equals(text(home, R.id.tv_nickname)) && !swipe.isRefreshing());

        // a WeChat bind or phone bind announces the changed account
        server.user(1).addProperty("personalSign", "绑好了");
        home.sendBroadcast(new Intent("com.bird.wx_user"));
        await(() -> "绑好了".equals(text(home, R.id.tv_signature)));
    }

    @Test
    public void sharesOnesOwnPage() throws Exception {
        AppTesting.signIn(1);
        List<BaseReq> sent = PersonalTesting.weChat();
        HomeActivity home = PersonalTesting.personalTab();
        await(() -> "阿飞".equals(text(home, R.id.tv_nickname)));
        PersonalTesting.tapEntry(home, "分享主页");
        PersonalTesting.tapSheetItem("微信好友");
        // the avatar is fetched for the card before it goes to WeChat
        await(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // The card links to user 1's page, and its title is built from the nickname.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("othersHome/1"));
        assertEquals("阿飞的个人主页", req.message.title);
    }
}
