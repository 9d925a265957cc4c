/*
 * Robolectric tests that drive the launcher, guide and home screens against the stub server
 * started before each test. The first test takes a fresh launch through the three-page guide into
 * HomeActivity, then launches again and expects to land on HomeActivity directly. The other tests
 * switch the bottom tabs through the private tab helper and use AppTesting.await to wait for the
 * server's data on the index, discover and personal tabs. Each test builds its own activities, so
 * the server call in setUp is the only setup they share.
 */
package com.zero.point.one.driver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.launcher.GuideActivity;
import com.zero.point.one.driver.launcher.LauncherActivity;
import com.zero.point.one.driver.model.response.DiscoverActionAndPostsModel;

import com.zero.point.one.driver.main.personal.PostFixtures;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the counts asserted below (four labels, three hot users on a
        // page) come from the data this server holds.
        AppTesting.server();
    }

    @Test
    public void firstRunWalksTheGuideIntoHomeAndTheNextRunGoesHome() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A first launch is expected to start GuideActivity, which next hands back as the started
        // activity.
        GuideActivity guide = AppTesting.next(launcher, GuideActivity.class);
        ViewPager pager = PostFixtures.find(guide.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last of the three pages (index 2) without animation, so its view can be
        // reached at once.
        pager.setCurrentItem(2, false);
        // The pager only has page views after a layout pass, so the clicks wait for them.
        AppTesting.await(() -> pager.getChildCount() > 0);
        // Every child is clicked instead of one chosen view, because a ViewPager's child order
        // need not follow page order; the click that leads on must start HomeActivity.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        AppTesting.next(guide, HomeActivity.class);
        assertTrue(guide.isFinishing());

        // The second launch in the same test sees what the first run left behind and must go
        // straight to HomeActivity.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AppTesting.next(again, HomeActivity.class);
    }

    @Test
    public void eachTabShowsWhatTheServerHolds() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout labels = home.findViewById(R.id.tab_layout_index);
        RecyclerView hotUsers = home.findViewById(R.id.rv_hot_user);
        // three of the four hot users at a time, with "换一批" for the rest
        AppTesting.await(() -> labels.getTabCount() == 4 && hotUsers.getAdapter().getItemCount() == 3);
        assertEquals("自驾", labels.getTabAt(0).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_index_change).getVisibility());

        // Position 1 of the bottom bar is the discover tab.
        tab(home, 1);
        TabLayout discoverLabels = home.findViewById(R.id.tab_find);
        RecyclerView posts = home.findViewById(R.id.rv_find);
        // the posts of the first label (自驾), newest first: 山路驾驶技巧 and 周末自驾去古镇
        AppTesting.await(() -> discoverLabels.getTabCount() == 4 && posts.getAdapter() instanceof BaseQuickAdapter
                && ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData().size() == 2);
        // Id 8 in the first row confirms the newest-first order of the first label's posts.
        assertEquals(8, ((DiscoverActionAndPostsModel.DetailsPOBean.ResultBean)
                ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData().get(0)).getId());

        tab(home, 2);
        // Signed out, the personal tab (position 2) shows its sign-in button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_sign_in).getVisibility());
    }

    @Test
    public void signedInPersonalTabShowsTheAccount() throws Exception {
        // Signing in before the activity is built means its first load already runs with user 2's
        // session.
        AppTesting.signIn(2);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab(home, 2);
        TextView nickname = home.findViewById(R.id.tv_nickname);
        // contentEquals compares with the CharSequence directly and simply stays false while the
        // nickname is still empty.
        AppTesting.await(() -> "小鹿".contentEquals(nickname.getText()));
        assertEquals(View.GONE, home.findViewById(R.id.bt_sign_in).getVisibility());
    }

    /**
     * The bottom bar's first child holds the tab views; clicking the one at position switches tabs
     * as a tap would (0 index, 1 discover, 2 personal in these tests).
     */
    private static void tab(HomeActivity home, int position) {
        CommonTabLayout tabs = home.findViewById(R.id.CommonTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }
}
