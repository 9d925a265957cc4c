/*
 * Robolectric tests of MessageDetailActivity, the list behind each entry of the message centre,
 * against the stub server. Lists are reached through the centre's entries (open) or built from the
 * centre's intent or a hand-made one; tap scrolls a row into view, idles the main looper and
 * clicks it, and read looks up a message's read flag on the server. The tests cover system
 * messages kept across visits, the screens each kind of user message opens and the marking of each
 * one as read, a tap on a deleted post, paging with a failed page, and a failed pull.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostCommentDetailsActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.model.SystemMessageModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = AppTesting.server();
    }

    private static BaseQuickAdapter<?, ?> list(Activity detail) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.rv_message)).getAdapter();
    }

    private static void tap(Activity detail, int position) {
        RecyclerView rv = detail.findViewById(R.id.rv_message);
        rv.scrollToPosition(position);
        // Idling after the scroll runs the layout that binds the row; without it the view holder
        // lookup can return null.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String toast() {
        // Returns null when no toast has been shown; otherwise reads the message TextView inside
        // the toast's own view.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private boolean read(int messageId) {
        // The app's calls reach the server off the test thread, so the flag is read while holding
        // the server's lock.
        synchronized (s) {
            return s.find("messages", "id", messageId).get("read").getAsBoolean();
        }
    }

    /**
     * Clicks a centre entry and returns the MessageDetailActivity it starts.
     */
    private Activity open(Activity centre, int entry) {
        centre.findViewById(entry).performClick();
        return next(centre, MessageDetailActivity.class);
    }

    @Test
    public void systemMessagesAreKeptAcrossVisitsAndOpenTheirPages() throws Exception {
        AppTesting.signIn(1);
        Activity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        centre.findViewById(R.id.ll_system_message).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        // Building the started intent through a controller lets the test destroy this list and
        // open the same intent again later.
        ActivityController<MessageDetailActivity> first = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup();
        await(() -> list(first.get()).getData().size() == 3);
        // Opening the system list stores the newest id, 3, under message_id.
        assertEquals(3, SPUtils.getInstance().getInt("message_id"));

        // a linked message opens its page, the others their detail
        tap(first.get(), 1);
        // A message with a link opens H5Activity with its URL under the server's base.
        assertEquals(s.base + "web/summer.html", next(first.get(), H5Activity.class).getIntent().getStringExtra("url"));
        tap(first.get(), 0);
        SystemDetailActivity detail = next(first.get(), SystemDetailActivity.class);
        assertEquals("社区公约更新", ((TextView) detail.findViewById(R.id.tv_system_detail_title)).getText().toString());
        // Destroying the first list means the second visit cannot reuse it and must rebuild from
        // what the app kept.
        first.pause().stop().destroy();

        // the server sends only what is newer than the last seen one; the app keeps the rest
        JsonObject fourth = s.table("systemMessages").get(2).getAsJsonObject().deepCopy();
        fourth.addProperty("id", 4);
        fourth.addProperty("messageTitle", "新路线上线");
        s.table("systemMessages").add(fourth);
        Activity again = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // Four rows: the three kept from the first visit plus the new one sent by the server.
        await(() -> list(again).getData().size() == 4);
        assertEquals("新路线上线", ((SystemMessageModel.DataBean.ListBean) list(again).getData().get(0)).getMessageTitle());
        assertEquals(4, SPUtils.getInstance().getInt("message_id"));
    }

    @Test
    public void userMessagesOpenTheirTargetsAndAreMarkedRead() throws Exception {
        AppTesting.signIn(1);
        ActivityController<MessageActivity> centre = Robolectric.buildActivity(MessageActivity.class).setup();
        TextView likes = centre.get().findViewById(R.id.tv_like_count);
        // A like count of 2 shows the centre has loaded.
        await(() -> "2".contentEquals(likes.getText()));

        // seed: 小鹿 commented 101 on post 5
        Activity comments = open(centre.get(), R.id.ll_comment_message);
        // Message 1 must also be marked read on the server once the comment list opens.
        await(() -> list(comments).getData().size() == 1 && read(1));
        tap(comments, 0);
        // A comment message opens PostCommentDetailsActivity with the post as detailId and the
        // comment as CommentId.
        Intent thread = shadowOf(comments).getNextStartedActivity();
        assertEquals(PostCommentDetailsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(5, thread.getIntExtra("detailId", 0));
        assertEquals(101, thread.getIntExtra("CommentId", 0));

        // three likes, newest first, the one read long ago included
        Activity likeList = open(centre.get(), R.id.ll_like_message);
        // Both unread likes, messages 2 and 3, are marked read when the list opens.
        await(() -> list(likeList).getData().size() == 3 && read(2) && read(3));
        tap(likeList, 0);
        assertEquals(5, next(likeList, PostDetailsActivity.class).getIntent().getIntExtra("id", 0));

        Activity follows = open(centre.get(), R.id.ll_follow_message);
        await(() -> list(follows).getData().size() == 1 && read(4));
        tap(follows, 0);
        // A follow message opens the sender's home page, with uid inside the "bundle" extra.
        assertEquals(4, next(follows, PersonalHomePageActivity.class).getIntent().getBundleExtra("bundle").getInt("uid"));

        // back in the centre nothing is left unread
        centre.pause().resume();
        await(() -> centre.get().<TextView>findViewById(R.id.tv_comment_count).getText().length() == 0
                && likes.getText().length() == 0
                && centre.get().<TextView>findViewById(R.id.tv_follow_count).getText().length() == 0);

        // a like that came while the list was open, for a post deleted since: the refreshed list shows it,
        // a tap says so and marks it read
        JsonObject late = s.table("messages").get(2).getAsJsonObject().deepCopy();
        // A new id, a post id absent from the seed, the current time so it sorts first, and read
        // set to false.
        late.addProperty("id", 90);
        late.addProperty("relevanceId", 999);
        late.addProperty("createTime", System.currentTimeMillis());
        late.addProperty("read", false);
        s.table("messages").add(late);
        // Reloads the likes list as a pull would, through the helper below.
        refresh(likeList);
        await(() -> list(likeList).getData().size() == 4);
        tap(likeList, 0);
        assertEquals("帖子已经被用户删除", toast());
        // No screen is started for a deleted post; the toast is all the tap shows.
        assertNull(shadowOf(likeList).getNextStartedActivity());
        await(() -> read(90));
    }

    /**
     * SwipeRefreshLayout keeps its listener in the private field mListener; calling its onRefresh
     * runs the same reload as a pull, without a gesture.
     */
    private static void refresh(Activity detail) throws Exception {
        SwipeRefreshLayout layout = detail.findViewById(R.id.message_swipe);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    @Test
    public void longListsComeInPages() throws Exception {
        // user 2 has one like; eleven more come from user 3
        for (int i = 0; i < 11; i++) {
            // Copies row 5 eleven times with ids 200 to 210, user 3 as sender and times one
            // millisecond apart, giving user 2 twelve likes in a fixed order.
            JsonObject like = s.table("messages").get(5).getAsJsonObject().deepCopy();
            like.addProperty("id", 200 + i);
            like.addProperty("sendUserId", 3);
            like.addProperty("createTime", 1700000000000L - i);
            s.table("messages").add(like);
        }
        AppTesting.signIn(2);
        Activity likes = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent().putExtra("type", 2).putExtra("title", "点赞")).setup().get();
        // The first page holds ten of the twelve.
        await(() -> list(likes).getData().size() == 10);
        RecyclerView rv = likes.findViewById(R.id.rv_message);
        // the next page fails: the list's end says so, and a tap on it asks again
        s.failing.add("v1/userMessage/queryLikeMessage");
        // With ten rows loaded, position 10 is the load-more row.
        rv.scrollToPosition(10);
        await(() -> "加载失败，点击重试".equals(RoutesTest.loadMoreRow(rv)));
        s.failing.clear();
        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        // Twelve is the ten from page 1 plus the remaining two.
        await(() -> list(likes).getData().size() == 12);
        // Message 200 being read on the server shows that likes loaded by paging are marked read
        // too.
        assertTrue(read(200));

        // a pull that fails stops its spinner
        s.failing.add("v1/userMessage/queryLikeMessage");
        SwipeRefreshLayout swipe = likes.findViewById(R.id.message_swipe);
        // The spinner is turned on so the test can see the failed reload turn it off.
        swipe.setRefreshing(true);
        refresh(likes);
        await(() -> !swipe.isRefreshing());
    }
}
