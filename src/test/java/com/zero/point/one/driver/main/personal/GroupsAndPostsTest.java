/*
 * Tests the lists of routes and posts owned by a user. It covers opening a row, deleting by long
 * press through a sheet and a confirmation, drafts that only the owner sees, another user's
 * read-only list, and retrying a failed next page. Server tables are copied in setUp and restored
 * in tearDown, and tests copy or add rows to "details" in between. Each test signs in itself, as
 * user 1 for the owner's view or user 3 for a visitor, before any screen opens. Screens are
 * reached from the personal tab through fromPersonalTab, from a home page, or from a static
 * starter.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.main.discover.NavPostsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GroupsAndPostsTest {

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

    /**
     * Casts the list's adapter so tests can count its loaded data through getData, which leaves
     * out the load-more footer.
     */
    private static BaseQuickAdapter<?, ?> adapter(Activity activity, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    /** Long-presses the row, then deletes through the sheet and the confirmation. */
    private static void delete(RecyclerView rv, int position) {
        row(rv, position).performLongClick();
        // getLatestDialog is read twice: the second read finds the confirmation that the sheet's
        // delete button opened, so the order of the two lookups matters.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
    }

    /**
     * Waits for the signed-in nickname before tapping, so the entries belong to a loaded account,
     * then returns the screen the entry starts as the given class.
     */
    private static <T extends Activity> T fromPersonalTab(String entry, Class<T> screen) throws Exception {
        HomeActivity home = PersonalTesting.personalTab();
        await(() -> "阿飞".equals(PersonalTesting.text(home, R.id.tv_nickname)));
        PersonalTesting.tapEntry(home, entry);
        return AppTesting.next(home, screen);
    }

    /**
     * User 1's routes, newest first: row 0 is route 10 and opens ActionDetailActivity with
     * detailId 10; deleting row 1 removes detail 1 from the server, and back then returns
     * RESULT_OK.
     */
    @Test
    public void ownRoutesOpenAndDelete() throws Exception {
        AppTesting.signIn(1);
        GroupListActivity groups = fromPersonalTab("我创建的玩法", GroupListActivity.class);
        RecyclerView rv = groups.findViewById(R.id.rv_group);
        // user 1's routes 10 and 1, newest first
        await(() -> adapter(groups, R.id.rv_group).getData().size() == 2);
        row(rv, 0).performClick();
        Intent detail = shadowOf(groups).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10, detail.getIntExtra("detailId", 0));

        delete(rv, 1);
        await(() -> adapter(groups, R.id.rv_group).getData().size() == 1);
        assertNull(server.find("details", "id", 1));
        groups.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
    }

    @Test
    public void ownPostsWithDraftsEditAndDelete() throws Exception {
        AppTesting.signIn(1);
        // The draft is a deep copy of post 5 with a fresh id and runStatus 1, so changing it
        // leaves the fixture row alone; its later createTime puts it at row 0 of the newest-first
        // list.
        JsonObject draft = server.find("details", "id", 5).deepCopy();
        draft.addProperty("id", server.newId());
        draft.addProperty("runStatus", 1);
        draft.addProperty("createTime", 1702000000000L);
        server.table("details").add(draft);

        PostListActivity posts = fromPersonalTab("我的帖子", PostListActivity.class);
        RecyclerView rv = posts.findViewById(R.id.rv);
        // the owner sees the draft too, and may write a new post
        await(() -> adapter(posts, R.id.rv).getData().size() == 2);
        assertEquals(View.VISIBLE, posts.findViewById(R.id.img_edit).getVisibility());
        // Row 0, the draft, opens the editor with the draft's id; row 1, the published post, opens
        // the details screen instead.
        row(rv, 0).performClick();
        Intent edit = shadowOf(posts).getNextStartedActivity();
        assertEquals(NavPostsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(draft.get("id").getAsInt(), edit.getIntExtra("id", 0));
        row(rv, 1).performClick();
        assertEquals(PostDetailsActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());
        posts.findViewById(R.id.img_edit).performClick();
        assertEquals(NavPostsActivity.class.getName(), shadowOf(posts).getNextStartedActivity().getComponent().getClassName());

        // Deleting row 1 removes post 5 and leaves the draft listed.
        delete(rv, 1);
        await(() -> adapter(posts, R.id.rv).getData().size() == 1);
        assertNull(server.find("details", "id", 5));
    }

    @Test
    public void anothersPostsArePublishedOnlyAndReadOnly() throws Exception {
        // As user 3 on user 1's posts, the added draft must not appear: only post 5 is listed, the
        // edit button is gone, and a long press opens no dialog.
        AppTesting.signIn(3);
        JsonObject draft = server.find("details", "id", 5).deepCopy();
        draft.addProperty("id", server.newId());
        draft.addProperty("runStatus", 1);
        server.table("details").add(draft);

        PersonalHomePageActivity page = HomePageTest.open(1);
        page.findViewById(R.id.ll_msg).performClick();
        PostListActivity posts = AppTesting.next(page, PostListActivity.class);
        await(() -> adapter(posts, R.id.rv).getData().size() == 1);
        assertEquals(View.GONE, posts.findViewById(R.id.img_edit).getVisibility());
        // The dialog is captured before the long press; if the same one is latest afterwards, no
        // sheet was opened (two nulls also compare equal).
        Dialog shown = ShadowDialog.getLatestDialog();
        row(posts.findViewById(R.id.rv), 0).performLongClick();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    /**
     * The short screen keeps the load-more row unseen until the retry helper scrolls to it.
     */
    @Test
    @Config(qualifiers = "w400dp-h300dp")
    public void aFailedNextPageOffersARetry() throws Exception {
        AppTesting.signIn(3);
        // user 1: eleven routes and eleven posts, ten a page
        PostFixtures fixtures = new PostFixtures(server);
        for (int i = 0; i < 10; i++) {
            fixtures.plainDetail(1, 1, "帖子" + i, "#摄影#");
            fixtures.plainDetail(2, 1, "路线" + i, "#摄影#");
        }
        // The extra call with 2 gives that kind one more row than the loop adds, matching the
        // comment's eleven.
        fixtures.plainDetail(2, 1, "路线10", "#摄影#");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GroupListActivity.toGroupListActivity(from, 1, "足迹");
        GroupListActivity groups = AppTesting.next(from, GroupListActivity.class);
        await(() -> adapter(groups, R.id.rv_group).getData().size() == 10);
        // Both lists query the same path, so the routes list is finished before the posts list
        // opens and asks for it.
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/bbs/queryDetailsByUser", groups.findViewById(R.id.rv_group));

        PostListActivity.toPostListActivity(from, 1, "Ta的帖子", false);
        PostListActivity posts = AppTesting.next(from, PostListActivity.class);
        await(() -> adapter(posts, R.id.rv).getData().size() == 10);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/bbs/queryDetailsByUser", posts.findViewById(R.id.rv));
    }
}
