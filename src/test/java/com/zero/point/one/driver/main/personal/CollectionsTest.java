/*
 * Robolectric tests of the collections screen (CollectionListActivity), which has a posts tab and
 * a routes tab, each a fragment with its own list. The helpers find a tab's fragment among the
 * activity's fragments, and its RecyclerView inside that fragment's view. collectTen adds newer
 * collections to the stub server so that the lists run past one page. The tests cover opening and
 * removing a collected post, paging on after a failed page, a pull-to-refresh that stops when the
 * network is unreachable, and route rows showing only their own pictures. Server state is
 * snapshotted before each test and restored after it.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.model.model.CollectionActivityListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.bgabanner.BGABanner;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CollectionsTest {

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

    private static RecyclerView list(CollectionListActivity activity, Class<? extends Fragment> tab) {
        // Returns the first fragment of the given class. The fragment's view must already exist,
        // or the lookup of the list fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_collection_list);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private static int rows(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    private static <T extends Fragment> T tab(CollectionListActivity activity, Class<T> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return tab.cast(f);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** User 1's collections, opened as the personal tab opens them. */
    private static CollectionListActivity open() {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionListActivity.class)
                .putExtra("bundle", bundle);
        return Robolectric.buildActivity(CollectionListActivity.class, intent).setup().get();
    }

    /** User 1 collects ten more of the type, newer than the seed's collections. */
    private void collectTen(int type) {
        PostFixtures f = new PostFixtures(server);
        for (int i = 0; i < 10; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", server.newId());
            // Each collection points at a new post built by PostFixtures of the given type: type 1
            // for the posts tab, type 2 for the routes tab.
            c.add("detailsId", f.plainDetail(type, 3, "收藏" + i, "#自驾#").get("id"));
            c.addProperty("userId", 1);
            // The times are one millisecond apart and after the seed's, so the ten come first,
            // newest first, in a fixed order.
            c.addProperty("createTime", 1702000000000L + i);
            server.table("collections").add(c);
        }
    }

    /** Lets both first loads of a tab (at its binding and at its first showing) answer. */
    private static void settle() throws Exception {
        // Ten rounds of a 30 ms sleep and an idle main looper give the background answers about
        // 300 ms to post back. The paging step that follows therefore starts only after both first
        // loads.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void collectedPostsOpenAndRemove() throws Exception {
        AppTesting.signIn(1);
        HomeActivity home = PersonalTesting.personalTab();
        // Waits for the profile to load, so the entry can be tapped.
        await(() -> "阿飞".equals(PersonalTesting.text(home, R.id.tv_nickname)));
        PersonalTesting.tapEntry(home, "我的收藏");
        CollectionListActivity collections = AppTesting.next(home, CollectionListActivity.class);

        // user 1 collected post 3, then post 7
        RecyclerView posts = list(collections, CollectionPostListDelegate.class);
        await(() -> rows(posts) == 2);
        // Newest first: row 0 is post 7, collected after post 3.
        row(posts, 0).performClick();
        Intent post = shadowOf(collections).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(7, post.getIntExtra("id", 0));
        // A long press offers removal. The delete button opens a confirmation, and its left button
        // confirms it.
        row(posts, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
        await(() -> rows(posts) == 1);
        // Collection row 541 is gone from the server as well as from the list.
        assertNull(server.find("collections", "id", 541));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void collectedPostsPageOnAfterFailures() throws Exception {
        collectTen(1);
        AppTesting.signIn(1);
        CollectionListActivity collections = open();
        RecyclerView posts = list(collections, CollectionPostListDelegate.class);
        // 12 collected posts, 10 a page
        await(() -> rows(posts) == 10);
        settle();
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/bbs/queryCollectionDetails", posts);
        // the seed's two, the oldest collections, come on page 2
        await(() -> rows(posts) == 12);
        // Index 11, the last row, is post 3, the older of the seed's two.
        assertEquals(3, ((CollectionActivityListBean.DetailsPOBean.PostsListBean)
                ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData().get(11)).getId());

        // a pull while the network is down stops spinning
        SwipeRefreshLayout swipe = tab(collections, CollectionPostListDelegate.class).getView()
                .findViewById(R.id.swipeLayout_collection_activity);
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost("http://127.0.0.1:1/").configure();
        // Sets the spinner on as a pull would, then calls onRefresh directly, so the spinner can
        // only stop if the failed request turns it off.
        swipe.setRefreshing(true);
        tab(collections, CollectionPostListDelegate.class).onRefresh();
        await(() -> !swipe.isRefreshing());
        // Restored by hand, since tearDown restores only the server's data.
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost(server.base).configure();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void collectedRoutesPageOnAfterAFailureAndShowTheirOwnPictures() throws Exception {
        // Ten new route collections plus the seed's one make 11, one more than a page.
        collectTen(2);
        AppTesting.signIn(1);
        CollectionListActivity collections = open();
        // the tab is picked, and pulled before its page is in
        ((RadioButton) collections.findViewById(R.id.bt_collection_activity)).setChecked(true);
        // Runs the tab switch now, so the routes fragment exists before tab() looks for it.
        collections.getSupportFragmentManager().executePendingTransactions();
        tab(collections, CollectionActivityListDelegate.class).onRefresh();
        RecyclerView routes = list(collections, CollectionActivityListDelegate.class);
        // 11 collected routes, 10 a page
        await(() -> rows(routes) == 10);
        settle();
        PersonalTesting.nextPageFailsThenLoadsOnRetry(server, "v1/forum/queryMyCollectionRoutePage", routes);
        // the seed's pictured route 2, the oldest collection, comes on page 2
        await(() -> rows(routes) == 11);
        BGABanner pictured = row(routes, 10).findViewById(R.id.banner_item_route);
        // Route 2 has a single picture, so its banner shows one item.
        assertEquals(1, pictured.getItemCount());

        // scrolled back up, rows shown before show the pictureless routes again
        for (int i = 9; i >= 0; i--) {
            // The ten added routes have no pictures, so a row that is rebound must not keep route
            // 2's banner item.
            assertEquals(0, ((BGABanner) row(routes, i).findViewById(R.id.banner_item_route)).getItemCount());
        }
    }
}
