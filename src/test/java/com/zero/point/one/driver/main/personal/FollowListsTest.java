/*
 * Drives the follow and fan lists of the personal area against the stub server, signed in as user
 * 1. setUp takes a deep copy of every server table before signing in, and tearDown puts it back,
 * so follow rows that a test adds or removes don't reach the next test. Each test reaches a list
 * in one of two ways: by tapping a count on the home page opened through HomePageTest.open, or
 * through the list activity's static starter. Rows arrive asynchronously, so each test waits on
 * the adapter with await before checking the row buttons and the server's follows table.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.row;
import static com.zero.point.one.driver.main.personal.PersonalTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FollowListsTest {

    /**
     * Shared stub server from AppTesting; follows() reads its "follows" table and the paging test
     * adds rows to that table.
     */
    private StubServer server;
    /**
     * Copy of all tables taken in setUp, which tearDown hands to restore.
     */
    private JsonObject before;

    @Before
    public void setUp() throws Exception {
        server = AppTesting.server();
        before = PersonalTesting.snapshot(server);
        // The tests run as user 1, and the lists' button labels depend on who is signed in.
        AppTesting.signIn(1);
    }

    @After
    public void tearDown() {
        PersonalTesting.restore(server, before);
    }

    /**
     * Scans the follows table and returns true on the first row linking userId to targetUserId; an
     * empty table gives false. This checks that a button tap reached the server, not only that the
     * label changed.
     */
    private boolean follows(int userId, int targetUserId) {
        for (JsonElement e : server.table("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userId").getAsInt() == userId && f.get("targetUserId").getAsInt() == targetUserId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Label of the follow-state button on the row at that adapter position; row() scrolls there
     * and idles the main looper first, so rows below the screen can be read too.
     */
    private static String button(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.bt_attention_state);
    }

    /**
     * From user 1's own page, taps the follow count, toggles the first row off and on while
     * checking the server row (1, 4) each time, then taps the row and expects that user's page.
     */
    @Test
    public void followsListFollowsFromARowAndOpensItsPage() throws Exception {
        PersonalHomePageActivity home = HomePageTest.open(1);
        home.findViewById(R.id.ll_attention).performClick();
        AttentionListActivity list = AppTesting.next(home, AttentionListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        // user 1 follows 4, then (earlier) 2, who follows back
        await(() -> rv.getAdapter().getItemCount() >= 2 && "晴天".equals(text(row(rv, 0), R.id.tv_nickname)));
        assertEquals("取消关注", button(rv, 0));
        assertEquals("互相关注", button(rv, 1));

        // Each tap is followed by an await on the new label, because the request and the relabel
        // are asynchronous; checking follows() only after that keeps the assertion from running
        // before the server has changed.
        row(rv, 0).findViewById(R.id.bt_attention_state).performClick();
        await(() -> "+关注".equals(button(rv, 0)));
        assertFalse(follows(1, 4));
        row(rv, 0).findViewById(R.id.bt_attention_state).performClick();
        await(() -> "取消关注".equals(button(rv, 0)));
        assertTrue(follows(1, 4));

        row(rv, 0).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(PersonalHomePageActivity.class.getName(), page.getComponent().getClassName());
        // The target id travels inside a Bundle extra named "bundle", not as a plain int extra.
        assertEquals(4, page.getBundleExtra("bundle").getInt("uid"));
    }

    /**
     * On the fans list, the first fan isn't followed back, so its button offers to follow; the
     * second fan is mutual. The test then checks where back leads for the two ways the list is
     * started.
     */
    @Test
    public void fansListAndWhereBackGoes() throws Exception {
        PersonalHomePageActivity home = HomePageTest.open(1);
        home.findViewById(R.id.ll_fans).performClick();
        FansListActivity fans = AppTesting.next(home, FansListActivity.class);
        RecyclerView rv = fans.findViewById(R.id.rv);
        // followed by 3, then (earlier) by 2, whom user 1 follows back
        await(() -> rv.getAdapter().getItemCount() >= 2 && "老周".equals(text(row(rv, 0), R.id.tv_nickname)));
        assertEquals("+关注", button(rv, 0));
        assertEquals("互相关注", button(rv, 1));

        // a push opens the list on a new task, and back goes home; a later ordinary start goes back where it came from
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The two trailing true flags select the start that the comment above calls a push.
        FansListActivity.toFansListActivity(from, 1, "我的粉丝", true, true);
        FansListActivity pushed = AppTesting.next(from, FansListActivity.class);
        pushed.onBackPressed();
        // The next activity the pushed list starts must be HomeActivity.
        AppTesting.next(pushed, HomeActivity.class);

        fans.onBackPressed();
        // Drains every intent the ordinary list started and checks that none targets HomeActivity;
        // an intent without a component is compared as null, so it passes.
        for (Intent i; (i = shadowOf(fans).getNextStartedActivity()) != null; ) {
            assertFalse(HomeActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
        // Back on the ordinary list sets result code 300 for its caller.
        assertEquals(300, shadowOf(fans).getResultCode());
    }

    /**
     * With a 300dp-tall screen only part of a page fits, so the load-more row hasn't been shown
     * yet when nextPageFailsThenLoadsOnRetry starts, as that helper requires.
     */
    @Test
    @Config(qualifiers = "w400dp-h300dp")
    public void aFailedNextPageOffersARetryAndANewTargetDropsTheOldRows() throws Exception {
        // user 1 follows 3 and is followed by 4 nineteen times more: 21 rows in each list, 20 a page
        for (int i = 0; i < 19; i++) {
            // Each pass adds one row where 1 follows 3 and one where 4 follows 1: 19 passes give
            // 19 new rows per list, 38 rows in all.
            for (int[] f : new int[][]{{1, 3}, {4, 1}}) {
                JsonObject row = new JsonObject();
                // newId keeps the added rows from clashing with fixture ids.
                row.addProperty("id", server.newId());
                row.addProperty("userId", f[0]);
                row.addProperty("targetUserId", f[1]);
                // The create times rise with i, so the new rows have distinct, ordered times.
                row.addProperty("createTime", 1600000000000L + i);
                server.table("follows").add(row);
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AttentionListActivity.toAttentionListActivity(from, 1, "关注");
        AttentionListActivity follows = AppTesting.next(from, AttentionListActivity.class);
        RecyclerView followsRv = follows.findViewById(R.id.rv);
        // The first page holds 20 of the 21 rows; the helper then fails the next page once and
        // loads the 21st row on retry.
        await(() -> ((BaseQuickAdapter<?, ?>) followsRv.getAdapter()).getData().size() == 20);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/userAccount/queryAttentionList", followsRv);

        FansListActivity.toFansListActivity(from, 1, "粉丝");
        // Built through an ActivityController from the started intent, so that newIntent can later
        // be delivered to this same instance.
        ActivityController<FansListActivity> fans = Robolectric.buildActivity(FansListActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        RecyclerView fansRv = fans.get().findViewById(R.id.rv);
        await(() -> ((BaseQuickAdapter<?, ?>) fansRv.getAdapter()).getData().size() == 20);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/userAccount/queryFansList", fansRv);

        // another user's fans, whose page fails: none of user 1's fans stays on show
        server.failing.add("v1/userAccount/queryFansList");
        Bundle other = new Bundle();
        other.putInt("targetUserId", 2);
        fans.newIntent(new Intent(from, FansListActivity.class).putExtra("bundle", other));
        AppTesting.await(() -> true);
        for (int i = 0; i < fansRv.getChildCount(); i++) {
            // Every child must lack a nickname view, which also holds if the list shows no
            // children at all.
            assertEquals(null, fansRv.getChildAt(i).findViewById(R.id.tv_nickname));
        }
    }
}
