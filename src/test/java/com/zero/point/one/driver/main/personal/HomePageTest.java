/*
 * Tests the personal home page as opened for another user or for oneself. It covers header counts
 * and tags, the timeline rows that open pictures, posts and routes, follow toggling, hiding a
 * timeline entry, and the share sheet's WeChat, block and unblock items. It also covers an unknown
 * user, sharing while signed out, and paging retry on this page and on OtherHomePageActivity.
 * open() is static and package-visible because the other tests of this package reuse it. Tables
 * are copied before each test and restored after it, which undoes the follows, blocks,
 * hiddenTimeAxis and details writes.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.row;
import static com.zero.point.one.driver.main.personal.PersonalTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPreviewActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomePageTest {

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

    /** The page as every caller opens it, through toOtherHomePage. */
    static PersonalHomePageActivity open(int uid) {
        // A plain Activity launches the page through toOtherHomePage, and the page is built from
        // that launcher's next started intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomePageActivity.toOtherHomePage(from, uid);
        return AppTesting.next(from, PersonalHomePageActivity.class);
    }

    private static BaseQuickAdapter<?, ?> timeline(Activity page) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) page.findViewById(R.id.rv_personal)).getAdapter();
    }

    /**
     * Consumes the next started intent, so calls must come in the same order as the taps that
     * started activities.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Taps the left button of the latest dialog, which these tests use to confirm an action.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
    }

    @Test
    public void anothersPageShowsHeaderTimelineAndFollows() throws Exception {
        // User 3 follows user 1, so the follow button starts in its followed state.
        AppTesting.signIn(3);
        PersonalHomePageActivity page = open(1);
        RecyclerView rv = page.findViewById(R.id.rv_personal);
        // user 1: 2 follows, 2 fans, 1 post; six timeline entries, five a page, the second page loaded on scrolling
        await(() -> "阿飞".equals(text(page, R.id.tv_nickname)) && timeline(page).getData().size() == 6);
        assertEquals("2", text(page, R.id.tv_attention_count));
        assertEquals("2", text(page, R.id.tv_fans_count));
        assertEquals("1", text(page, R.id.tv_groups_count));
        ViewGroup tags = page.findViewById(R.id.tagFlowLayout);
        assertEquals(2, tags.getChildCount());
        assertEquals("自驾", ((TextView) tags.getChildAt(0)).getText().toString());

        // newest first: three picture uploads, route 10, post 5, route 1
        row(rv, 1).performClick();
        assertEquals(PhotoPreviewActivity.class.getName(), started(page));
        row(rv, 5).performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(5, post.getIntExtra("id", 0));
        row(rv, 6).performClick();
        assertEquals(ActionDetailActivity.class.getName(), started(page));
        // On another user's page the delete button is present but hidden.
        assertEquals(View.INVISIBLE, row(rv, 1).findViewById(R.id.bt_delete).getVisibility());

        // user 3 follows user 1: unfollow, then follow again
        assertEquals("已关注", text(page, R.id.tv_attention));
        page.findViewById(R.id.tv_attention).performClick();
        // Waits for both the label and the fan count, since each changes only once the server
        // answers.
        await(() -> "去关注".equals(text(page, R.id.tv_attention)) && "1".equals(text(page, R.id.tv_fans_count)));
        page.findViewById(R.id.tv_attention).performClick();
        await(() -> "已关注".equals(text(page, R.id.tv_attention)) && "2".equals(text(page, R.id.tv_fans_count)));

        page.findViewById(R.id.ll_attention).performClick();
        assertEquals(AttentionListActivity.class.getName(), started(page));
        page.findViewById(R.id.ll_fans).performClick();
        assertEquals(FansListActivity.class.getName(), started(page));
        page.findViewById(R.id.ll_msg).performClick();
        Intent posts = shadowOf(page).getNextStartedActivity();
        // The posts list gets the target id as a plain int extra, and is_self is false for a
        // visitor.
        assertEquals(1, posts.getIntExtra("targetUserId", 0));
        assertFalse(posts.getBooleanExtra("is_self", true));
    }

    @Test
    public void ownPageDeletesAnEntry() throws Exception {
        AppTesting.signIn(4);
        // On one's own page the follow button is gone and each entry carries a delete button.
        PersonalHomePageActivity page = open(4);
        RecyclerView rv = page.findViewById(R.id.rv_personal);
        // user 4: a picture upload, route 9, posts 7 and 3
        await(() -> timeline(page).getData().size() == 4);
        assertEquals(View.GONE, page.findViewById(R.id.tv_attention).getVisibility());
        // Row 2 is the second entry, route 9, since position 0 comes before the entries.
        row(rv, 2).findViewById(R.id.bt_delete).performClick();
        confirm();
        await(() -> timeline(page).getData().size() == 3);
        // The hidden entry shows up as a hiddenTimeAxis row with id 9, and the count stays at 3
        // after a refresh, so the server keeps the entry out.
        assertEquals(9, server.table("hiddenTimeAxis").get(0).getAsJsonObject().get("id").getAsInt());
        page.onRefresh();
        await(() -> timeline(page).getData().size() == 3);
    }

    @Test
    public void theSheetSharesBlocksAndUnblocks() throws Exception {
        AppTesting.signIn(3);
        // weChat() marks WeChat as installed and replaces App.api with a proxy that records every
        // request passed to sendReq.
        List<BaseReq> sent = PersonalTesting.weChat();
        PersonalHomePageActivity page = open(2);
        await(() -> "小鹿".equals(text(page, R.id.tv_nickname)));

        page.findViewById(R.id.bt_share).performClick();
        // The sheet appears asynchronously, so the test waits for a popup before tapping an item
        // in it.
        await(() -> shadowOf(page.getApplication()).getLatestPopupWindow() != null);
        PersonalTesting.tapSheetItem("微信好友");
        await(() -> !sent.isEmpty());
        // The expected link is the homepage format filled with user id 2.
        assertEquals(String.format(Locale.CHINA, API.H5_SHARE_HOMEPAGE, 2),
                ((WXWebpageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).webpageUrl);

        page.findViewById(R.id.bt_share).performClick();
        PersonalTesting.tapSheetItem("拉黑");
        confirm();
        await(() -> server.count("blocks", "userId", 3) == 1);
        page.findViewById(R.id.bt_share).performClick();
        // the sheet asks the server again, which now says blocked
        await(() -> {
            try {
                PersonalTesting.tapSheetItem("取消拉黑");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        confirm();
        await(() -> server.count("blocks", "userId", 3) == 0);
    }

    @Test
    public void anUnknownUserAndASignedOutShare() throws Exception {
        // User 999 isn't in the fixtures; toast() also reads toasts that show their own view.
        open(999);
        await(() -> "用户不存在".equals(PersonalTesting.toast()));

        PersonalHomePageActivity page = open(2);
        await(() -> "小鹿".equals(text(page, R.id.tv_nickname)));
        page.findViewById(R.id.bt_share).performClick();
        // Signed out, share opens sign-in instead of the sheet.
        assertEquals(SignInActivity.class.getName(), started(page));
        assertEquals("请先登录!", PersonalTesting.toast());

        // the other home page shares nothing signed out either
        PersonalTesting.weChat();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OtherHomePageActivity.toOtherHomePage(from, 2);
        OtherHomePageActivity other = AppTesting.next(from, OtherHomePageActivity.class);
        // The null check comes first because text() would fail on a missing view before the
        // nickname loads.
        await(() -> other.findViewById(R.id.tv_nickname) != null && "小鹿".equals(text(other, R.id.tv_nickname)));
        // Clears the earlier sign-in toast so that it can't satisfy the assertion below.
        ShadowToast.reset();
        other.findViewById(R.id.bt_share).performClick();
        assertEquals("请先登录!", PersonalTesting.toast());
    }

    @Test
    @Config(qualifiers = "w400dp-h300dp")
    public void aFailedNextPageOffersARetryOnBothPages() throws Exception {
        AppTesting.signIn(3);
        // user 1: seven timeline entries, five a page here, six on the other page
        new PostFixtures(server).plainDetail(1, 1, "湖边露营", "#摄影#");
        PersonalHomePageActivity page = open(1);
        await(() -> timeline(page).getData().size() == 5);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/bbs/queryTimeAxis", page.findViewById(R.id.rv_personal));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        OtherHomePageActivity.toOtherHomePage(from, 1);
        OtherHomePageActivity other = AppTesting.next(from, OtherHomePageActivity.class);
        // This page loads six entries per page, so the retry brings it from 6 to 7.
        await(() -> timeline(other).getData().size() == 6);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/bbs/queryTimeAxis", other.findViewById(R.id.rv_personal));
        assertEquals(7, timeline(other).getData().size());
    }
}
