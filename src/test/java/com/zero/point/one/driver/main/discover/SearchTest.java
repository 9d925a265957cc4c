/*
 * Robolectric tests drive the search screen and its result screen against the server from
 * AppTesting.server(), reading results mostly from each list's adapter data and using laid-out
 * rows only where a row must be clicked. The helpers open a result screen for a query, count a
 * list's items, read the posts adapter's data, and measure and lay out a list so that its view
 * holders exist. Every test waits with await for loads that finish later, then checks visibility,
 * started intents, the stored history, and paging with failure and retry. JUnit builds a new
 * instance for each test, so details starts empty every time.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.main.personal.PostFixtures;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.response.HotActionsModel;
import com.zero.point.one.driver.model.response.SearchResultModel;
import com.zero.point.one.driver.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private StubServer s;
    private PostFixtures f;
    /**
     * Holds the objects returned by f.plainDetail in creation order, so assertions can take a
     * post's id by index: in the second test, indices 0-2 are 路线1-3 and 3-10 are 路上见闻1-8.
     */
    private final List<JsonObject> details = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = server();
        f = new PostFixtures(s);
    }

    /**
     * The query goes in the "content" extra, and setup() takes the screen through create, start
     * and resume, so it is showing before the caller waits on its lists.
     */
    private static SearchResultActivity results(String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("content", content);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    /**
     * Returns -1 while the list has no adapter yet, so a wait for a count of 0 or more cannot pass
     * before the screen has bound a list.
     */
    private static int count(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private static List<SearchResultModel.DetailsPOBean.ResultBean> posts(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_related_post);
        return rv.getAdapter() == null ? new ArrayList<>()
                : ((BaseQuickAdapter<SearchResultModel.DetailsPOBean.ResultBean, ?>) rv.getAdapter()).getData();
    }

    /**
     * Measures at exactly 480 px wide and at most 4000 px tall, then lays out at the measured
     * height, so the list binds holders for the rows that fit. Without this,
     * findViewHolderForAdapterPosition can return null.
     */
    private static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, rv.getMeasuredHeight());
        return rv;
    }

    /**
     * Fails with a NullPointerException if the position has no bound holder after layout, for
     * example a row below the 4000 px limit.
     */
    private static View row(Activity a, int id, int position) {
        return laidOut(a, id).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void hotLabelsAndTheHistoryKeptAcrossTheResultScreen() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        ViewGroup hot = search.findViewById(R.id.tag_flow_search_hot);
        // The four hot labels arrive from the server later, hence the wait. The history block
        // starts hidden because no search has been stored yet.
        await(() -> hot.getChildCount() == 4);
        assertEquals("自驾", ((TextView) hot.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.constrain_search_history).getVisibility());

        ((EditText) search.findViewById(R.id.search_content)).setText("露营");
        search.findViewById(R.id.ll_search).performClick();
        // Robolectric records the started intent but does not open the next screen, so the test
        // pauses the search screen and builds the result screen from that intent itself.
        controller.pause();
        ActivityController<SearchResultActivity> result = Robolectric.buildActivity(SearchResultActivity.class,
                shadowOf(search).getNextStartedActivity()).setup();
        SearchResultActivity a = result.get();
        // 露营: two routes and a post of the label
        await(() -> count(a, R.id.recycler_hot_activity) == 2 && posts(a).size() == 1);

        ((EditText) a.findViewById(R.id.search_content)).setText("阿飞");
        a.findViewById(R.id.ll_search).performClick();
        await(() -> count(a, R.id.recycler_related_user) == 1);
        // users found after a search without users are shown, and so are routes after one without routes
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler_related_user).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recycler_hot_activity).getVisibility());
        ((EditText) a.findViewById(R.id.search_content)).setText("露营");
        a.findViewById(R.id.ll_search).performClick();
        await(() -> count(a, R.id.recycler_hot_activity) == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycler_hot_activity).getVisibility());
        // The result screen is torn down before the search screen resumes, because the history
        // checks below read what resuming shows.
        result.pause().stop().destroy();

        // back on the search screen, both searches are in the history
        controller.resume();
        // Each query is kept once with the newest first: 露营 was searched again after 阿飞, so it
        // moves ahead of 阿飞 and is not listed twice.
        assertEquals(Arrays.asList("露营", "阿飞"), SpUtil.getInstance(search).getList("history_search"));
        assertEquals(2, ((ViewGroup) search.findViewById(R.id.tag_flow_search_history)).getChildCount());
    }

    @Test
    public void aSearchShowsUsersRoutesAndPostsWithMore() throws Exception {
        // Twelve users with ids 901-912, whose nicknames all contain 路, so the users list needs
        // its "more" page.
        for (int i = 1; i <= 12; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("id", 900 + i);
            u.addProperty("nickName", "路人" + i);
            u.addProperty("sex", "1");
            s.table("users").add(u);
        }
        for (int i = 1; i <= 3; i++) {
            details.add(f.plainDetail(2, 3, "路线" + i, "#越野#"));
        }
        for (int i = 1; i <= 8; i++) {
            details.add(f.plainDetail(1, 3, "路上见闻" + i, "#越野#"));
        }
        SearchResultActivity a = results("路");
        // users 路人1-12, routes 路线1-3 and 一路向南, posts 路上见闻1-8 and 山路驾驶技巧: three of each shown, the
        // posts 8 a page (the whole list is laid out in the scroll view, so the next page follows at once)
        await(() -> count(a, R.id.recycler_related_user) == 3 && count(a, R.id.recycler_hot_activity) == 3
                && posts(a).size() == 9);
        // The ninth item is the first one on the second page. With the eight new posts filling
        // page one, it is the older matching post, id 8.
        assertEquals(8, posts(a).get(8).getId());
        assertEquals("路线3", ((TextView) row(a, R.id.recycler_hot_activity, 0)
                .findViewById(R.id.item_name_hot_activity)).getText().toString());

        row(a, R.id.recycler_related_user, 0).performClick();
        // The first user row is 路人1 (900 + 1), and its id is passed as "uid" inside the "bundle"
        // extra.
        assertEquals(901, shadowOf(a).getNextStartedActivity().getBundleExtra("bundle").getInt("uid"));
        row(a, R.id.recycler_hot_activity, 0).performClick();
        // details.get(2) is 路线3, the newest route, and it heads the routes list, as checked above.
        assertEquals(details.get(2).get("id").getAsInt(),
                shadowOf(a).getNextStartedActivity().getIntExtra("detailId", 0));
        row(a, R.id.recycler_related_post, 0).performClick();
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        // details.get(10) is 路上见闻8, the last post created, and it heads the posts list.
        assertEquals(details.get(10).get("id").getAsInt(), post.getIntExtra("id", 0));


        a.findViewById(R.id.result_related_user_more).performClick();
        UserListActivity userList = next(a, UserListActivity.class);
        RecyclerView userRows = userList.findViewById(R.id.rv_user_list);
        // The full user list loads 10 per page, so the 12 users come as 10 and then 2.
        await(() -> ((BaseQuickAdapter<?, ?>) userRows.getAdapter()).getData().size() == 10);
        // the second page fails: its row offers a retry, which loads it
        s.failing.add("v1/userAccount/queryUsersByNickName");
        userRows.scrollToPosition(userRows.getAdapter().getItemCount() - 1);
        await(() -> "加载失败，点击重试".equals(RoutesTest.loadMoreRow(userRows)));
        s.failing.remove("v1/userAccount/queryUsersByNickName");
        userRows.findViewHolderForAdapterPosition(userRows.getAdapter().getItemCount() - 1).itemView.performClick();
        await(() -> ((BaseQuickAdapter<?, ?>) userRows.getAdapter()).getData().size() == 12);

        a.findViewById(R.id.ll_result_more).performClick();
        HotActionsActivity routes = next(a, HotActionsActivity.class);
        RecyclerView routeList = routes.findViewById(R.id.rv_hot_actions);
        // The full routes list holds all four. The fourth is the older route with id 12, after the
        // three new ones, and the label navigation is hidden when the list is opened from a
        // search.
        await(() -> ((BaseQuickAdapter<?, ?>) routeList.getAdapter()).getData().size() == 4);
        assertEquals(12, ((HotActionsModel.DataBean.ListBean) ((BaseQuickAdapter<?, ?>) routeList.getAdapter())
                .getData().get(3)).getId());
        assertEquals(View.GONE, routes.findViewById(R.id.ll_nav_actions).getVisibility());

        // a new search starts from its own first page; an empty next page ends the list
        ((EditText) a.findViewById(R.id.search_content)).setText("路上见闻");
        a.findViewById(R.id.ll_search).performClick();
        // 路上见闻 matches exactly the eight new posts, one full page of 8, so the request for the
        // next page comes back empty and the footer shows the end text.
        await(() -> posts(a).size() == 8
                && "没有更多数据了".equals(RoutesTest.loadMoreRow(laidOut(a, R.id.recycler_related_post))));

        // the next page of posts fails on the network: its row offers a retry, the routes stay
        SearchResultActivity b = results("路");
        // The loop is bounded at 500 rounds, so if the first page never arrives the test falls
        // through after about 10 s of 20 ms sleeps, instead of hanging.
        for (int i = 0; posts(b).size() < 8 && i < 500; i++) {
            // one task at a time, so that the network goes before the next page is asked for
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Once the first eight posts are in, the API host is moved to an address where requests
        // fail on the network. The next-page request then fails while the routes already shown
        // stay visible.
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost("http://127.0.0.1:1/").configure();
        await(() -> "加载失败，点击重试".equals(RoutesTest.loadMoreRow(laidOut(b, R.id.recycler_related_post))));
        assertEquals(View.VISIBLE, b.findViewById(R.id.recycler_hot_activity).getVisibility());
        // The host is restored before the retry row, at position 8 after the eight posts, is
        // clicked. That click then loads the ninth post.
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost(s.base).configure();
        row(b, R.id.recycler_related_post, 8).performClick();
        await(() -> posts(b).size() == 9);
    }

    @Test
    public void noResultOffersHotLabelsAndEmptyOrOfflineSearchesStop() throws Exception {
        SearchResultActivity a = results("没有这个");
        ViewGroup tags = a.findViewById(R.id.tag_no_result);
        // No match shows the no-result view and waits for its four hot labels.
        await(() -> a.findViewById(R.id.ll_no_result).getVisibility() == View.VISIBLE && tags.getChildCount() == 4);
        // a hot label searches again
        tags.getChildAt(1).performClick();
        await(() -> a.findViewById(R.id.swipe).getVisibility() == View.VISIBLE
                && count(a, R.id.recycler_hot_activity) == 2);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The box is empty, so the click only shows the toast and starts nothing.
        search.findViewById(R.id.ll_search).performClick();
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        // the keyboard's search action alike, with blanks only
        ShadowToast.reset();
        EditText box = search.findViewById(R.id.search_content);
        box.setText("  ");
        // Blanks alone are refused like an empty box. This goes through the editor's search action
        // rather than the button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        // Neither refused search was stored: the history key is still absent, so getList returns
        // null and not an empty list.
        assertEquals(null, SpUtil.getInstance(search).getList("history_search"));

        // offline: the no-network view; its refresh searches once the network is back
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back. Setting it to null makes the
        // app see no connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchResultActivity offline = results("露营");
        View refresh = offline.findViewById(R.id.btn_refresh);
        // isShown is true only if the button and every ancestor are visible, so this proves the
        // no-network view is on screen.
        assertTrue(refresh.isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        refresh.performClick();
        // After the network is back, the refresh runs the query, which gives the same two routes
        // and one post as the first test's 露营 search.
        await(() -> count(offline, R.id.recycler_hot_activity) == 2 && posts(offline).size() == 1);
    }
}
