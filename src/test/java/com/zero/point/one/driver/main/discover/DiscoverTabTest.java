/*
 * Robolectric tests of the discover tab in HomeActivity against the stub server: paging through a
 * label's posts and refreshing them, asking again after failed calls, liking and unliking a card,
 * and the screens that a card, the header, the search box and the post button open. Tests that
 * need more posts seed them through PostFixtures, then reach the tab through discover(), which
 * waits for the first label to load. posts() reads the grid adapter's data, card() returns a bound
 * row view, and settle() waits until no network call is running. Failures are injected by adding
 * an endpoint path to the server's failing set and removed before the retry.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.personal.PostFixtures;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.response.DiscoverActionAndPostsModel;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.RetrofitManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

    private StubServer s;
    private PostFixtures f;

    @Before
    public void setUp() throws Exception {
        s = server();
        // The fixtures write posts into the same server instance the app is pointed at, so seeded
        // posts show up in its answers.
        f = new PostFixtures(s);
    }

    /**
     * Opens home, switches to the discover tab (bottom position 1) and waits for its four labels
     * and the first label's two posts, so every test starts from the same grid.
     */
    private static HomeActivity discover() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CommonTabLayout tabs = home.findViewById(R.id.CommonTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        TabLayout labels = home.findViewById(R.id.tab_find);
        await(() -> labels.getTabCount() == 4 && posts(home).size() == 2);
        return home;
    }

    @SuppressWarnings("unchecked")
    private static List<DiscoverActionAndPostsModel.DetailsPOBean.ResultBean> posts(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rv_find);
        // Before the first answer the grid may have no adapter; returning an empty list lets await
        // conditions keep polling instead of failing on null.
        return rv.getAdapter() == null ? new ArrayList<>()
                : ((BaseQuickAdapter<DiscoverActionAndPostsModel.DetailsPOBean.ResultBean, ?>) rv.getAdapter()).getData();
    }

    /** The card of post `index` (the header is row 0). */
    private static View card(HomeActivity home, int index) throws Exception {
        RecyclerView rv = home.findViewById(R.id.rv_find);
        // Row 0 of the adapter is the header, so post index sits at adapter position index + 1;
        // scrolling there makes the row get bound.
        rv.scrollToPosition(index + 1);
        // A view holder exists only after the row is laid out, hence the wait before it is read.
        await(() -> rv.findViewHolderForAdapterPosition(index + 1) != null);
        return rv.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    @Test
    public void aLabelsPostsPageAndRefresh() throws Exception {
        // These ten plus the seed's one 越野 post make eleven, one more than a ten-row page, so a
        // second page is needed.
        for (int i = 0; i < 10; i++) {
            f.plainDetail(1, 3, "越野帖" + i, "#越野#");
        }
        HomeActivity home = discover();
        TabLayout labels = home.findViewById(R.id.tab_find);
        // Tab 3 is the fourth and last label.
        assertEquals("越野", labels.getTabAt(3).getText().toString());
        labels.getTabAt(3).select();
        // 11 posts of 越野, newest first, 10 a page; the end of the grid asks for the next page
        await(() -> posts(home).size() == 10 && "越野帖9".equals(posts(home).get(0).getDetailsName()));
        RecyclerView rv = home.findViewById(R.id.rv_find);
        // Reaching the last adapter row is what triggers the request for page 2.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        await(() -> posts(home).size() == 11);
        // Page 2 holds one row, the eleventh post, with id 11.
        assertEquals(11, posts(home).get(10).getId());

        f.plainDetail(1, 3, "越野新帖", "#越野#");
        // Starts a refresh of the swipe layout through the same helper RoutesTest uses.
        RoutesTest.pull((SwipeRefreshLayout) home.findViewById(R.id.discover_swipe));
        // page 1 again, from the newest
        await(() -> posts(home).size() >= 10 && "越野新帖".equals(posts(home).get(0).getDetailsName()));
    }

    @Test
    public void failedLabelsAndPagesAreAskedAgain() throws Exception {
        for (int i = 0; i < 10; i++) {
            f.plainDetail(1, 3, "越野帖" + i, "#越野#");
        }
        // the labels fail at the start; a pull asks for them again
        s.failing.add("v1/bbs/queryLabelsList");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CommonTabLayout tabs = home.findViewById(R.id.CommonTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // The discover fragment's views may be attached later than the tab click, so the test
        // waits for the swipe layout.
        await(() -> home.findViewById(R.id.discover_swipe) != null);
        // Letting the failed label call finish first keeps the pull below from overlapping it.
        settle();
        SwipeRefreshLayout swipe = home.findViewById(R.id.discover_swipe);
        // Turning the spinner on lets the test see the failed reload turn it off.
        swipe.setRefreshing(true);
        RoutesTest.pull(swipe);
        await(() -> !swipe.isRefreshing());
        s.failing.clear();
        // With the failure cleared, this pull must bring back both the labels and the first
        // label's posts.
        RoutesTest.pull(swipe);
        TabLayout labels = home.findViewById(R.id.tab_find);
        await(() -> labels.getTabCount() == 4 && posts(home).size() == 2);

        // a label's next page fails: the grid's end says so, and a tap on it asks again
        labels.getTabAt(3).select();
        await(() -> posts(home).size() == 10);
        // Only the next-page call fails from here; the first page of label 3 is already shown.
        s.failing.add("v1/bbs/queryLabelDetails");
        RecyclerView rv = home.findViewById(R.id.rv_find);
        // The last adapter position is the load-more row that follows the ten posts.
        int end = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(end);
        await(() -> "加载失败，点击重试".equals(RoutesTest.loadMoreRow(rv)));
        s.failing.clear();
        // Tapping the failure row asks for the same page again, which now succeeds with the
        // eleventh post.
        rv.findViewHolderForAdapterPosition(end).itemView.performClick();
        await(() -> posts(home).size() == 11);
    }

    /** Waits until no call to the server is under way and their answers have run. */
    private static void settle() throws Exception {
        // RetrofitManager keeps its Retrofit in a private field named retrofit; reflection reaches
        // it to get the OkHttp dispatcher that runs the app's calls.
        Field field = RetrofitManager.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) field.get(RetrofitManager.getInstance(RuntimeEnvironment.getApplication())))
                .callFactory()).dispatcher();
        // runningCallsCount reaches 0 once no call is in flight; idling the main looper then runs
        // any answers posted back to the main thread.
        await(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void likeAndUnlikeACard() throws Exception {
        HomeActivity home = discover();
        // 山路驾驶技巧 (8, by 老周) first; signed out the server refuses the like and the box clears
        CheckBox like = card(home, 0).findViewById(R.id.item_cb_collected);
        // The first tap is made while signed out.
        like.performClick();
        await(() -> !like.isChecked());
        // The refused like must leave no praise row for post 8 on the server.
        assertEquals(0, s.count("praises", "detailsId", 8));

        // Signing in without rebuilding the screen checks that the next tap uses the new session.
        signIn(2);
        // The messages table size before the like, so the like's notification can be counted and
        // found.
        int messages = s.table("messages").size();
        // The card is fetched again because the row view may have been rebound since the first
        // tap.
        card(home, 0).findViewById(R.id.item_cb_collected).performClick();
        // The praise id on the post's model is set only once the like succeeds, which makes it a
        // reliable signal to wait on.
        await(() -> posts(home).get(0).getPraisesId() != null);
        assertEquals(1, s.count("praises", "detailsId", 8));
        // 老周 is told; the message goes again, as other tests count his messages
        assertEquals(messages + 1, s.table("messages").size());
        // Index messages is the old size, so this removes exactly the row the like appended.
        s.table("messages").remove(messages);
        assertEquals("1", ((TextView) card(home, 0).findViewById(R.id.item_tv_num_collected)).getText().toString());

        // A second tap on a liked card unlikes it: the praise id goes back to null and the
        // server's row is deleted.
        card(home, 0).findViewById(R.id.item_cb_collected).performClick();
        await(() -> posts(home).get(0).getPraisesId() == null);
        assertEquals(0, s.count("praises", "detailsId", 8));
        assertFalse(((CheckBox) card(home, 0).findViewById(R.id.item_cb_collected)).isChecked());
    }

    @Test
    public void cardHeaderSearchAndNewPostOpenTheirScreens() throws Exception {
        HomeActivity home = discover();
        // Card 1 is the second post, id 5, which opens PostDetailsActivity with that id as the
        // "id" extra.
        card(home, 1).performClick();
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(5, post.getIntExtra("id", 0));

        // The header picture opens HotActionsActivity for the selected label, passed with # on
        // both sides.
        home.findViewById(R.id.img_find).performClick();
        Intent routes = shadowOf(home).getNextStartedActivity();
        assertEquals(HotActionsActivity.class.getName(), routes.getComponent().getClassName());
        assertEquals("#自驾#", routes.getStringExtra("label"));

        home.findViewById(R.id.ll_find_search).performClick();
        next(home, SearchActivity.class);

        // Signed out, the post button leads to SignInActivity; after signIn(1) the same button
        // opens NavPostsActivity.
        home.findViewById(R.id.ll_nav_post).performClick();
        next(home, SignInActivity.class);
        signIn(1);
        home.findViewById(R.id.ll_nav_post).performClick();
        assertEquals(NavPostsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
