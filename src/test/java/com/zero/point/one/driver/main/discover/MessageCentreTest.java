/*
 * Robolectric tests of MessageActivity, the message centre, against the stub server's seeded
 * messages. The first test waits for the four unread counts, opens the likes list and checks the
 * type extra sent and the result code the centre leaves once finished. The second shows that when
 * nothing is unread and the newest system message is already seen, the centre sets that same
 * result code without any list being opened. The text helper reads a TextView's text by id.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.zero.point.one.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Before
    public void setUp() throws Exception {
        server();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUnreadCountsAndClearsTheBellOnceAListIsOpened() throws Exception {
        signIn(1);
        final Activity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();

        // seed: user 1 has 1 unread comment, 2 unread likes, 1 follow; 3 system messages, none seen yet
        await(() -> !text(activity, R.id.tv_system_count).isEmpty() && !text(activity, R.id.tv_comment_count).isEmpty()
                && !text(activity, R.id.tv_like_count).isEmpty() && !text(activity, R.id.tv_follow_count).isEmpty());
        assertEquals("3", text(activity, R.id.tv_system_count));
        assertEquals("1", text(activity, R.id.tv_comment_count));
        assertEquals("2", text(activity, R.id.tv_like_count));
        assertEquals("1", text(activity, R.id.tv_follow_count));
        // Until a list is opened the centre's result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity.findViewById(R.id.ll_like_message).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        // The likes list is opened with type 2.
        assertEquals(2, next.getIntExtra("type", -1));
        activity.finish();
        // Opening a list changes the result to 666, read here after finish.
        assertEquals(666, shadowOf(activity).getResultCode());
    }

    @Test
    public void nothingUnreadClearsTheBellWithoutOpeningAList() throws Exception {
        // user 3 has no messages and has seen system message 3, the newest
        signIn(3);
        // message_id holds the newest system message id already seen; storing 3 leaves none of the
        // three seeded ones new.
        SPUtils.getInstance().put("message_id", 3);
        final Activity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();

        // No click happens here, so the test waits for the centre to set the code itself.
        await(() -> shadowOf(activity).getResultCode() == 666);
        // An empty string, not "0", is shown when there are no unread likes.
        assertEquals("", text(activity, R.id.tv_like_count));
    }
}
