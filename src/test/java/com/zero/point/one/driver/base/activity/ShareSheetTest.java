/*
 * Drives the share sheet that a post's detail page and a user's page open, against the stub
 * server. setUp seeds a post and keeps its id. detail opens that post through
 * PostDetailsActivity.toPostDetails and waits for its content to load, and share taps a sheet item
 * by its label. fromWeChat builds the intent WeChat sends back to WXEntryActivity. Each test
 * checks both the screens and the rows the server stored, read through table and PostFixtures.row.
 */
package com.zero.point.one.driver.base.activity;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static com.zero.point.one.driver.main.personal.PostFixtures.child;
import static com.zero.point.one.driver.main.personal.PostFixtures.confirm;
import static com.zero.point.one.driver.main.personal.PostFixtures.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.discover.ReportActivity;
import com.zero.point.one.driver.main.discover.ReportSuccessActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.main.personal.PostFixtures;
import com.zero.point.one.driver.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The share sheet of TRActivity: WeChat shares reported to the server, reports of a post, blocks of a user. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private StubServer s;
    private PostFixtures f;
    private int post;

    @Before
    public void setUp() throws Exception {
        s = server();
        f = new PostFixtures(s);
        // Every test opens this post, and the server's shares and reports refer to it by this id.
        post = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
    }

    @After
    public void tearDown() {
        // App.isBlocked is static and set by the block test; clearing it keeps later tests from
        // starting blocked.
        App.isBlocked = false;
    }

    private PostDetailsActivity detail() throws Exception {
        // toPostDetails only starts the activity, so the intent is taken from the application's
        // started list and built here.
        PostDetailsActivity.toPostDetails(RuntimeEnvironment.getApplication(), post, false, "帖子", false, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PostDetailsActivity detail = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        // The content text is filled from the server's answer on another thread; waiting for it
        // ensures the post has loaded before any tap.
        await(() -> "湖边露营".equals(((TextView) detail.findViewById(R.id.tv_content)).getText().toString()));
        return detail;
    }

    /** Taps the sheet's item with the given label. */
    private static void share(String label) {
        // Only the newest popup window is searched, so the sheet must be the last one opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(R.id.rv_share);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            if (label.equals(((TextView) child(items, i, R.id.tv_path)).getText().toString())) {
                // The first row whose label matches is clicked and the search stops; if no row
                // matches, the test fails naming the label.
                child(items, i, 0).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the sheet");
    }

    /** What WeChat hands back after a share: the response and the marks the SDK checks. */
    private static Intent fromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response writes itself into the extras; the extras added below carry the fields the
        // SDK checks before it passes the response on.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 0x27000D00;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
    }

    private static java.util.List<?> rows(Activity a) {
        // Reads the adapter's data rather than its views, so rows count even when they are not
        // laid out.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter()).getData();
    }

    private JsonObject shareOf(int userId) {
        // Returns the first share stored for the user, or null while the server has stored none.
        for (JsonElement e : s.table("shares")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aShareToMomentsIsReportedWithThePostOnceWeChatAnswers() throws Exception {
        signIn(2);
        detail().findViewById(R.id.img_share).performClick();
        // Idling lets the sheet open before share looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        share("微信朋友圈");

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        // The toast comes from handling the response, so it is checked right after WXEntryActivity
        // is set up, and the activity has already finished itself by then.
        assertEquals("分享成功了", toast());
        assertTrue(wx.isFinishing());
        // The report reaches the server from another thread, so the test waits for the row; the
        // moments item is stored with shareType 3.
        await(() -> shareOf(2) != null);
        assertEquals("3", shareOf(2).get("shareType").getAsString());
        assertEquals(post, shareOf(2).get("detailsId").getAsInt());
    }

    @Test
    public void aPostIsReportedOnceWithTheReasonsTickedSignedInOnly() throws Exception {
        // Signed out, tapping share gives the sign-in toast.
        detail().findViewById(R.id.img_share).performClick();
        assertEquals("请先登录", toast());

        signIn(2);
        PostDetailsActivity detail = detail();
        detail.findViewById(R.id.img_share).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        share("举报");
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ReportActivity report = next(detail, ReportActivity.class);
        assertEquals("举报阿飞的帖子", ((TextView) report.findViewById(R.id.tv_user_report)).getText().toString());
        child(report.findViewById(R.id.rv_report), 0, 0).performClick();
        // Rows 0 and 2 are ticked, which the stored report must list as reportTypes [0,2].
        child(report.findViewById(R.id.rv_report), 2, 0).performClick();
        report.findViewById(R.id.btn_commit_report).performClick();
        await(() -> shadowOf(report).peekNextStartedActivity() != null);
        next(report, ReportSuccessActivity.class);
        assertEquals("[0,2]", f.row("reports", "detailsId", post).get("reportTypes").toString());

        // reported already: straight to the success screen
        detail.findViewById(R.id.img_share).performClick();
        // With a report already stored for this post, the sheet's report item skips the form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        share("举报");
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        next(detail, ReportSuccessActivity.class);
    }

    @Test
    public void aBlockedUsersCommentsAreHiddenUntilUnblocked() throws Exception {
        // Users 3 and 4 each comment, so the later block must hide only user 3's comment.
        f.comment(post, 3, "老周的评论", 0, 0);
        f.comment(post, 4, "晴天的评论", 0, 0);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        signIn(2);
        // 老周's page, from his avatar under the post (晴天's comment is newer, above his)
        PostDetailsActivity before = detail();
        await(() -> rows(before).size() == 2);
        // The adapter data holds the two comments while the view at index 2 is the third child, so
        // one view comes before them and index 2 is the older comment.
        child(before.findViewById(R.id.rv), 2, R.id.img_avatar).performClick();
        PersonalHomePageActivity page = next(before, PersonalHomePageActivity.class);
        await(() -> "老周".equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString()));

        page.findViewById(R.id.bt_share).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        share("拉黑");
        confirm();
        // App.isBlocked changes once the server has answered, so it marks the request as done.
        await(() -> App.isBlocked);
        assertEquals("成功拉黑", toast());
        // The block row stores the signed-in user as userId and user 3 as blackedUserId.
        assertEquals(3, f.row("blocks", "userId", 2).get("blackedUserId").getAsInt());
        PostDetailsActivity detail = detail();
        // A freshly opened detail page loads without the blocked user's comment, leaving only user
        // 4's.
        await(() -> rows(detail).size() == 1);

        page.findViewById(R.id.bt_share).performClick();
        // The earlier sheet is still the latest popup, so a non-null check is not enough; waiting
        // for isShowing ensures a sheet is up again.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        share("取消拉黑");
        confirm();
        await(() -> !App.isBlocked);
        // Unblocking removes the block row.
        assertNull(f.row("blocks", "userId", 2));
    }
}
