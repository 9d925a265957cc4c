/*
 * Robolectric tests of the home tab inside HomeActivity, run against the server from
 * AppTesting.server(), whose tables some tests edit before the activity is built. They check where
 * banners and pictures lead, how label tabs filter the route strip, and how hot users come in
 * batches of three and start again on refresh. They also check how the message bell shows unseen
 * messages and how the offline retry view behaves. Helpers find the IndexDelegate fragment's view,
 * tap a list row after scrolling to it and idling the main looper so its holder exists, and tell
 * pictures apart by sampling one pixel.
 */
package com.zero.point.one.driver.main.index;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.discover.MessageActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import cn.bingoogolapple.bgabanner.BGABanner;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IndexDelegateTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = AppTesting.server();
    }

    /**
     * Returns the view of the first IndexDelegate among the activity's fragments. If none is
     * attached, it fails the test with an AssertionError.
     */
    private static View index(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexDelegate) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    /**
     * Scrolls and then idles the main looper so the list binds the row. Without the idle, the
     * holder can be null and the click throws.
     */
    private static void tap(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void bannersOpenTheirPagesOrDetails() throws Exception {
        // the third one has no link set
        s.table("banners").get(2).getAsJsonObject().remove("jumpUrl");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BGABanner banner = home.findViewById(R.id.viewpager_index1);
        await(() -> banner.getItemCount() == 3);

        // a full address opens as it is (the server's page); a path is a page of the web site, here a
        // post's, with a button that closes it at once
        banner.setCurrentItem(0);
        banner.getItemView(0).performClick();
        H5Activity page = next(home, H5Activity.class);
        assertEquals(s.base + "web/summer.html", page.getIntent().getStringExtra("url"));
        banner.setCurrentItem(1);
        banner.getItemView(1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        // The second banner's path is joined to API.H5_BASIC_URL, and is_need_delete asks for the
        // button that closes the page.
        assertEquals(API.H5_BASIC_URL + "postingDetail?id=2", detail.getStringExtra("url"));
        assertTrue(detail.getBooleanExtra("is_need_delete", false));
        banner.setCurrentItem(2);
        banner.getItemView(2).performClick();
        assertEquals(API.H5_TOURISM, next(home, H5Activity.class).getIntent().getStringExtra("url"));

        // the two pictures under it open theirs
        View sub = index(home).findViewById(R.id.index_img1);
        // The picture's listener is waited for, because a click before it is set starts nothing.
        await(() -> sub.hasOnClickListeners());
        sub.performClick();
        assertEquals(s.base + "web/guide.html", next(home, H5Activity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void labelsShowTheirRoutesAndHotUsersComeInTurns() throws Exception {
        // three more routes of 自驾 make five: the strip then ends in a "more" cell
        for (int i = 0; i < 3; i++) {
            JsonObject route = s.find("details", "id", 1).deepCopy();
            route.addProperty("id", 9001 + i);
            s.table("details").add(route);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout labels = home.findViewById(R.id.tab_layout_index);
        RecyclerView routes = home.findViewById(R.id.rv_label);
        RecyclerView users = home.findViewById(R.id.rv_hot_user);
        // Counts users whose userType is 1. With 5 such users, batch = min(3, 5 - 3) = 2; with 7
        // or more, it is capped at 3.
        int hot = 0;
        for (JsonElement e : s.table("users")) {
            hot += e.getAsJsonObject().has("userType") && e.getAsJsonObject().get("userType").getAsInt() == 1 ? 1 : 0;
        }
        // the next batch: the fourth hot user (晴天) and up to two after it
        final int batch = Math.min(3, hot - 3);
        await(() -> labels.getTabCount() == 4 && routes.getAdapter().getItemCount() == 6 && users.getAdapter().getItemCount() == 3);

        tap(routes, 0);
        // The first route is detail 1, and it opens in PostDetailsActivity with its id in the "id"
        // extra.
        assertEquals(1, next(home, PostDetailsActivity.class).getIntent().getIntExtra("id", 0));
        labels.getTabAt(2).select();
        // 摄影 has one route, 雪山脚下
        assertEquals(1, routes.getAdapter().getItemCount());
        labels.getTabAt(0).select();

        // "换一批" shows the next ones, with their hobbies
        View change = home.findViewById(R.id.tv_index_change);
        change.performClick();
        // Idling lets the adapter update run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(batch, users.getAdapter().getItemCount());
        assertEquals("晴天", firstName(users));
        TagFlowLayout tags = users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hot_user_flow);
        assertEquals("摄影", ((TextView) tags.getChildAt(0).findViewById(R.id.item_type)).getText().toString());
        tap(users, 0);
        // 晴天, the fourth hot user, has id 4, passed as "uid" inside the "bundle" extra.
        assertEquals(4, next(home, PersonalHomePageActivity.class).getIntent().getBundleExtra("bundle").getInt("uid"));

        // pulled to refresh, it starts again from the first three, each once
        SwipeRefreshLayout swipe = home.findViewById(R.id.index_swipe);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // which has the same effect as a pull but needs no touch gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // After the refresh the first three users return, and the next batch again starts at 晴天.
        // So the refresh reset the batch position instead of carrying on from it.
        await(() -> users.getAdapter().getItemCount() == 3 && labels.getTabCount() == 4 && routes.getAdapter().getItemCount() == 6);
        change.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(batch, users.getAdapter().getItemCount());
        assertEquals("晴天", firstName(users));

        // the strip's "more" cell is the jump to the discover tab
        tap(routes, 5);
        // Tapping the "more" cell switches the bottom tabs to index 1.
        assertEquals(1, ((CommonTabLayout) home.findViewById(R.id.CommonTabLayout)).getCurrentTab());
    }

    @Test
    public void withNoLabelsTheRestOfTheTabStillShows() throws Exception {
        // Every label row is removed, so the label request returns nothing.
        while (s.table("labels").size() > 0) {
            s.table("labels").remove(0);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView users = home.findViewById(R.id.rv_hot_user);
        BGABanner banner = home.findViewById(R.id.viewpager_index1);
        await(() -> users.getAdapter().getItemCount() == 3 && banner.getItemCount() == 3);
        // After the other sections have loaded, the test gives any late label response 300 ms and
        // a looper idle before it asserts that no tab was added.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((TabLayout) home.findViewById(R.id.tab_layout_index)).getTabCount());
    }

    private static String firstName(RecyclerView users) {
        // Scrolls to the top and idles, so holder 0 exists even if the list was scrolled before.
        users.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_hot_user_name)).getText().toString();
    }

    @Test
    public void bellSignsInOrOpensTheMessageCentreAndIsClearedAfter() throws Exception {
        HomeActivity out = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Signed out, the bell opens the sign-in screen instead of the message centre.
        out.findViewById(R.id.img_message).performClick();
        next(out, SignInActivity.class);

        // signed in, with system messages not seen yet
        AppTesting.signIn(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView bell = home.findViewById(R.id.img_message);
        // The two icons must differ at the sampled pixel, or the colour checks below would pass
        // either way.
        assertTrue(colour(R.mipmap.nav_message_icon) != colour(R.mipmap.non_message));
        await(() -> colour(bell) == colour(R.mipmap.nav_message_icon));
        bell.performClick();
        ShadowActivity.IntentForResult centre = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MessageActivity.class.getName(), centre.intent.getComponent().getClassName());
        // The test hands MessageActivity's result back to home with request code 666. The bell is
        // then expected to switch to non_message.
        shadowOf(home).receiveResult(centre.intent, 666, null);
        await(() -> colour(bell) == colour(R.mipmap.non_message));
    }

    /** The placeholder art is one colour a picture: the bell's colour tells which picture it shows. */
    private static int colour(ImageView v) {
        // Samples pixel (10, 10). A drawable that is not a bitmap gives 0.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(10, 10) : 0;
    }

    private static int colour(int mipmap) {
        // Decodes the resource and samples the same pixel, so it can be compared with
        // colour(ImageView).
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), mipmap).getPixel(10, 10);
    }

    @Test
    public void offlineShowsTheNoNetViewUntilARetryFindsTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The current network info is saved first so it can be restored. Null makes the app see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View retry = index(home).findViewById(R.id.btn_refresh);
        // The retry button's parent is the no-network view. A retry while still offline leaves it
        // showing.
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        retry.performClick();
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network restored, the retry loads the tab. Once three hot users appear, the
        // no-network view is gone.
        retry.performClick();
        RecyclerView users = home.findViewById(R.id.rv_hot_user);
        await(() -> users.getAdapter() != null && users.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
    }
}
