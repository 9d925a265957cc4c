package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.main.personal.PersonalTesting.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void collectedPostsOpenAndRemove() throws Exception {
        AppTesting.signIn(1);
        HomeActivity home = PersonalTesting.personalTab();
        await(() -> "阿飞".equals(PersonalTesting.text(home, R.id.tv_nickname)));
        PersonalTesting.tapEntry(home, "我的收藏");
        CollectionListActivity collections = AppTesting.next(home, CollectionListActivity.class);

        // user 1 collected post 3, then post 7
        RecyclerView posts = list(collections, CollectionPostListDelegate.class);
        await(() -> rows(posts) == 2);
        row(posts, 0).performClick();
        Intent post = shadowOf(collections).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(7, post.getIntExtra("id", 0));
        row(posts, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
        await(() -> rows(posts) == 1);
        assertNull(server.find("collections", "id", 541));
    }
}
