package com.zero.point.one.driver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.main.personal.FansListActivity;
import com.zero.point.one.driver.main.personal.PostCommentDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push SDK is a stand-in: the test sends the broadcast it sends when a notification is tapped. */
@RunWith(RobolectricTestRunner.class)
public class BirdJPushReceiverTest {

    @Before
    public void setUp() throws Exception {
        AppTesting.server();
    }

    private static Intent tapped(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extra));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTappedNotificationOpensTheScreenItNames() {
        AppTesting.signIn(1);
        // a new follower: the own fans list
        Intent fans = tapped("{\"messageType\":\"4\",\"relevanceId\":\"2\"}");
        assertEquals(FansListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(1, fans.getBundleExtra("bundle").getInt("targetUserId"));
        assertTrue((fans.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(FansListActivity.class, fans).setup();

        // a comment or reply: its thread under the post, with back leading home
        Intent thread = tapped("{\"messageType\":\"6\",\"rootId\":\"101\",\"detailId\":\"5\"}");
        assertEquals(PostCommentDetailsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(5, thread.getIntExtra("detailId", 0));
        assertEquals(101, thread.getIntExtra("CommentId", 0));
        assertTrue(thread.getBooleanExtra("go_home", false));
        Robolectric.buildActivity(PostCommentDetailsActivity.class, thread).setup();
    }

    @Test
    public void aNotificationWithNothingToOpenOpensNothing() {
        // no payload in the extras
        assertNull(tapped(null));
        // a new follower while no one is signed in
        assertNull(tapped("{\"messageType\":\"4\",\"relevanceId\":\"2\"}"));
    }
}
