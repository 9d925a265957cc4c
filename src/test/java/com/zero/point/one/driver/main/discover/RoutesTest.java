/*
 * Robolectric tests of the routes screens against a stub server: the paged list of routes for a
 * label, the route detail with its interested users, the full members grid, marking interest, and
 * deleting or reporting a route. `routes(label)` builds the list screen for one label. `rows`
 * reads the adapter's models, and `loadMoreRow` reads the text of the list's last row to follow
 * paging and retry. `pull` runs the pull-to-refresh listener directly. Offline cases point the
 * app's API host at an unreachable address through `Latte.init` and then point it back at the
 * stub. Tests that change the seeded tables restore them or add their own rows.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.personal.PostFixtures;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.response.HotActionsModel;
import com.zero.point.one.driver.sign.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    private StubServer s;
    private PostFixtures f;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server and fixtures for each test. The seeded rows, such as route 1 with
        // three interested users, come from the server itself.
        s = server();
        f = new PostFixtures(s);
    }

    private static HotActionsActivity routes(String label) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotActionsActivity.class);
        // The label is the only extra; it picks which routes the list asks for.
        intent.putExtra("label", label);
        return Robolectric.buildActivity(HotActionsActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<HotActionsModel.DataBean.ListBean> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_hot_actions);
        // The cast is unchecked because the adapter's model type is not kept at runtime.
        // `getData()` holds only the route models, not the load-more row.
        return ((BaseQuickAdapter<HotActionsModel.DataBean.ListBean, ?>) rv.getAdapter()).getData();
    }

    /** What a pull on the list does. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // A pull gesture is not simulated. The private listener field is read by reflection and
        // called, so `isRefreshing` changes only when the test sets it itself.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The load-more row's text, once the list's end is laid out. */
    static String loadMoreRow(RecyclerView rv) {
        // The last adapter position is the load-more row. It yields null until that row is laid
        // out, so callers poll it with `await`.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        return h == null || !(h.itemView instanceof TextView) ? null : ((TextView) h.itemView).getText().toString();
    }

    @Test
    public void aLabelsRoutesPageRefreshAndOpen() throws Exception {
        // 18 routes are added here; the count of 20 in the comment below includes two seeded
        // routes with this label.
        for (int i = 0; i < 18; i++) {
            f.plainDetail(2, 3, "自驾路线" + i, "#自驾#");
        }
        HotActionsActivity a = routes("#自驾#");
        // 20 routes of the label, newest first, 10 a page
        await(() -> rows(a).size() == 10);
        // The last route added is the newest, so it heads page 1.
        assertEquals("自驾路线17", rows(a).get(0).getTitle());
        RecyclerView rv = a.findViewById(R.id.rv_hot_actions);
        // a route no one is interested in shows no avatars
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // The row for a route with no interested users hides its avatar strip.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_ll1).getVisibility());
        // the second page, although 10 rows are half of the 20
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        await(() -> rows(a).size() == 20);
        // the seed's 川西环线 last, with its three interested users
        assertEquals(1, rows(a).get(19).getId());
        assertEquals(3, rows(a).get(19).getCollection());
        assertEquals(3, rows(a).get(19).getCollectionUserList().size());

        // A 21st route is added, and a row view from before the reload is kept so it can be tapped
        // mid-reload.
        f.plainDetail(2, 3, "新路线", "#自驾#");
        View shown = rv.getChildAt(0);
        pull((SwipeRefreshLayout) a.findViewById(R.id.swipeLayout));
        // a row tapped while the list reloads opens nothing
        shown.performClick();
        // Rows start the detail for a result, so nothing started for a result proves the tap was
        // ignored.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // page 1 again, newest first, and the next pages as the end comes into view
        await(() -> {
            // The scroll is repeated on each poll, so every loaded page brings the end into view
            // and asks for the next page until all 21 rows are in.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return rows(a).size() == 21 && "新路线".equals(rows(a).get(0).getTitle());
        });

        rv.scrollToPosition(0);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the tapped row's route id as `detailId`.
        assertEquals(rows(a).get(0).getId(), detail.getIntExtra("detailId", 0));

        // a new route needs a signed-in user
        a.findViewById(R.id.ll_nav_actions).performClick();
        next(a, SignInActivity.class);
        signIn(3);
        a.findViewById(R.id.ll_nav_actions).performClick();
        assertEquals(NavActionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheNoNetViewAndRetryLoads() throws Exception {
        // 255.255.255.255 fails the app's ping at once and sends nothing off this machine
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost("http://255.255.255.255:1/").configure();
        HotActionsActivity a = routes("#露营#");
        View retry = a.findViewById(R.id.btn_refresh);
        assertTrue(retry.isShown());

        Latte.init(RuntimeEnvironment.getApplication()).withApiHost(s.base).configure();
        retry.performClick();
        // The test expects two routes for this label in the seed.
        await(() -> rows(a).size() == 2);
        // The retry button's parent is the no-network view, which is hidden once data loads.
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
    }

    @Test
    public void failedLoadsStopTheSpinnerAndAreAskedAgain() throws Exception {
        for (int i = 0; i < 18; i++) {
            f.plainDetail(2, 3, "自驾路线" + i, "#自驾#");
        }
        HotActionsActivity a = routes("#自驾#");
        await(() -> rows(a).size() == 10);
        RecyclerView rv = a.findViewById(R.id.rv_hot_actions);
        SwipeRefreshLayout layout = a.findViewById(R.id.swipeLayout);
        // the second page fails: its row offers a retry, which loads it
        s.failing.add("v1/forum/queryRouteList");
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        await(() -> "加载失败，点击重试".equals(loadMoreRow(rv)));
        // The failure is removed before the tap, so the retry loads page 2 and the list reaches 20
        // rows.
        s.failing.remove("v1/forum/queryRouteList");
        rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.performClick();
        await(() -> rows(a).size() == 20);

        // a pull while offline shows the no-network view and stops the spinner; its retry loads page 1
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost("http://255.255.255.255:1/").configure();
        // The spinner is turned on by hand, because `pull` does not set it.
        layout.setRefreshing(true);
        pull(layout);
        // Checked at once: offline, the spinner stops during the pull call itself, with no wait.
        assertFalse(layout.isRefreshing());
        Latte.init(RuntimeEnvironment.getApplication()).withApiHost(s.base).configure();
        a.findViewById(R.id.btn_refresh).performClick();
        // The retry reloads from page 1, so the list drops back to 10 rows with the newest first.
        await(() -> rows(a).size() == 10);
        assertEquals("自驾路线17", rows(a).get(0).getTitle());

        // a pull that fails stops the spinner too
        s.failing.add("v1/forum/queryRouteList");
        layout.setRefreshing(true);
        pull(layout);
        // A failing request stops the spinner later, so this check waits for it.
        await(() -> !layout.isRefreshing());
    }

    @Test
    public void allMembersPageOnAndAFailedPageIsAskedAgain() throws Exception {
        // Users 901–941 each mark route 2, which adds 41 collections to route 2's seeded one.
        for (int i = 1; i <= 41; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("id", 900 + i);
            u.addProperty("nickName", "组员" + i);
            u.addProperty("sex", "1");
            s.table("users").add(u);
            JsonObject c = new JsonObject();
            c.addProperty("id", 9000 + i);
            c.addProperty("detailsId", 2);
            c.addProperty("userId", 900 + i);
            s.table("collections").add(c);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionAllMemberActivity.class);
        intent.putExtra("detailId", 2);
        ActionAllMemberActivity a = Robolectric.buildActivity(ActionAllMemberActivity.class, intent).setup().get();
        RecyclerView grid = a.findViewById(R.id.rv_all_member);
        // 42 members, 40 a page: the second page fails, and its row's retry loads it
        await(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 40);
        s.failing.add("v1/bbs/queryCollectionsUsers");
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        await(() -> "加载失败，点击重试".equals(loadMoreRow(grid)));
        s.failing.remove("v1/bbs/queryCollectionsUsers");
        // After the failure is removed, a tap on the retry row loads the last 2 members.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        await(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 42);
    }

    @Test
    public void detailShowsTheRouteAndItsPeopleAndMarksInterest() throws Exception {
        signIn(3);
        // A copy of the collections table, put back at the end because this test changes it.
        JsonArray before = s.table("collections").deepCopy();
        int views = s.find("details", "id", 1).get("pageviews").getAsInt();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class);
        intent.putExtra("detailId", 1);
        ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
        TextView title = a.findViewById(R.id.tv_routeTitle_action_detail);
        await(() -> "川西环线".contentEquals(title.getText()));
        // Opening the detail counts one more view.
        assertEquals(String.valueOf(views + 1), text(a, R.id.tv_previews_action_detail));
        // The expected date uses the same pattern and default time zone as the screen, so the
        // check holds in any zone.
        assertEquals("发布于：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1700086400000L)),
                text(a, R.id.tv_publish_time));
        assertEquals("3人感兴趣", text(a, R.id.tv_user_action_detail));
        CheckBox box = a.findViewById(R.id.cb_action_detail);
        // User 3 already marks route 1 in the seed, so the box starts checked.
        assertTrue(box.isChecked());

        // newest interest first: 晴天 (4), 老周 (3), 小鹿 (2), then "more"
        RecyclerView strip = a.findViewById(R.id.rv_interested_user);
        // Three avatars plus the "more" item.
        await(() -> strip.getChildCount() == 4);
        strip.getChildAt(0).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(PersonalHomePageActivity.class.getName(), home.getComponent().getClassName());
        // The user id travels inside a nested bundle extra named "bundle".
        assertEquals(4, home.getBundleExtra("bundle").getInt("uid"));
        strip.getChildAt(3).performClick();
        InterestedActivity interested = next(a, InterestedActivity.class);
        RecyclerView list = interested.findViewById(R.id.rv_interested);
        await(() -> list.getAdapter().getItemCount() >= 3
                && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 3);

        // all members, from the count
        a.findViewById(R.id.tv_user_action_detail).performClick();
        ActionAllMemberActivity members = next(a, ActionAllMemberActivity.class);
        RecyclerView grid = members.findViewById(R.id.rv_all_member);
        await(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 3);

        // undo the interest, then mark it again: the server keeps and counts it
        box.performClick();
        await(() -> "取消成功".equals(toast()));
        // Unmarking removes user 3's row on the server (3 → 2); marking again adds one back (→ 3).
        assertEquals(2, s.count("collections", "detailsId", 1));
        box.performClick();
        await(() -> "收藏成功".equals(toast()));
        assertTrue(box.isChecked());
        assertEquals(3, s.count("collections", "detailsId", 1));
        // the collections as they were, in their order, for other tests
        while (s.table("collections").size() > 0) {
            s.table("collections").remove(0);
        }
        s.table("collections").addAll(before);
    }

    @Test
    public void theAuthorDeletesARouteFromTheListsDetail() throws Exception {
        // A route by user 2 with the same label as one seeded route, so the list shows two rows.
        JsonObject mine = f.plainDetail(2, 2, "我的路线", "#越野#");
        signIn(2);
        HotActionsActivity list = routes("#越野#");
        await(() -> rows(list).size() == 2);
        RecyclerView rv = list.findViewById(R.id.rv_hot_actions);
        await(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail is built from the intent the list started for a result, so its result can be
        // handed back to the list below.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
        CheckBox box = a.findViewById(R.id.cb_action_detail);
        // For the route's author, the interest box becomes a delete button once the detail has
        // loaded.
        await(() -> "删除".contentEquals(box.getText()));

        box.performClick();
        // The left button of the confirmation dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
        await(a::isFinishing);
        assertNull(s.find("details", "id", mine.get("id").getAsInt()));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Handing the OK result back to the list removes the deleted route. It is checked without
        // waiting, and leaves only route 4.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(1, rows(list).size());
        assertEquals(4, rows(list).get(0).getId());
    }

    @Test
    public void theSheetReportsTheRouteAndSignedOutAsksForASignIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class);
        intent.putExtra("detailId", 2);
        ActionDetailActivity out = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
        await(() -> "1人感兴趣".equals(text(out, R.id.tv_user_action_detail)));
        CheckBox box = out.findViewById(R.id.cb_action_detail);
        box.performClick();
        // Signed out, a tap does not mark interest. Both this box and the menu image go to
        // sign-in, and the server count stays at 1.
        assertFalse(box.isChecked());
        next(out, SignInActivity.class);
        out.findViewById(R.id.img_pop_action_detail).performClick();
        next(out, SignInActivity.class);
        assertEquals(1, s.count("collections", "detailsId", 2));

        // signed in, the sheet's report names the route and its author (小鹿)
        signIn(3);
        ActionDetailActivity a = Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
        await(() -> "草原星空营地".equals(text(a, R.id.tv_routeTitle_action_detail)));
        a.findViewById(R.id.img_pop_action_detail).performClick();
        RecyclerView sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_share);
        // The popup is not laid out in the test, so the sheet is measured and laid out by hand at
        // 480 px wide before its items exist as children.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 480, sheet.getMeasuredHeight());
        assertEquals(3, sheet.getChildCount());
        // The third of the three sheet items is the report entry.
        sheet.getChildAt(2).performClick();
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        ReportActivity report = next(a, ReportActivity.class);
        assertEquals("草原星空营地", report.getIntent().getStringExtra("title_report"));
        assertEquals("小鹿", report.getIntent().getStringExtra("user_report"));
        // The report screen gets the route title, the author's name and type 4.
        assertEquals(4, report.getIntent().getIntExtra("type", 0));
    }

    /** The latest toast's text (ToastUtils shows it in a view of its own). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the text inside the toast's own view.
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
