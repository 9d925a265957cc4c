/*
 * Robolectric tests driving one post's comment screens against a stub server: the whole comment
 * list, the thread under one comment, and the complaint screens. setUp seeds a post by user 1 with
 * an oldest top-level comment by user 3 (head), a reply to it by user 4 (reply), and seven newer
 * top-level comments by user 2, then signs in as user 2. That gives the post eight top-level
 * comments, exactly one page. Each test opens the post through detail() and follows the started
 * intents screen by screen, either with next or by building the activity itself. It acts through
 * list rows, bottom sheets and the comment dialog, then checks both the adapters' data and the
 * server's tables.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static com.zero.point.one.driver.main.personal.PostFixtures.child;
import static com.zero.point.one.driver.main.personal.PostFixtures.pick;
import static com.zero.point.one.driver.main.personal.PostFixtures.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.ChildCommentListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostCommentsTest {

    /**
     * The stub server that the fixtures write to and the screens read from; tests read its tables
     * after each action.
     */
    private StubServer s;
    private PostFixtures f;
    private int post;
    /**
     * Being the oldest top-level comment, head sits in the last row of every list ordered newest
     * first.
     */
    private JsonObject head;
    /**
     * User 4's answer to head; the second test complains about it once the reader's own reply is
     * gone.
     */
    private JsonObject reply;

    @Before
    public void setUp() throws Exception {
        s = server();
        f = new PostFixtures(s);
        // 阿飞's post: 老周's comment, answered by 晴天, under seven comments of 小鹿
        post = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
        head = f.comment(post, 3, "风景真美", 0, 0);
        reply = f.comment(post, 4, "我也想去", head.get("id").getAsInt(), 0);
        // These comments are made after head, so they are newer and fill the first page ahead of
        // it.
        for (int i = 1; i <= 7; i++) {
            f.comment(post, 2, "评论" + i, 0, 0);
        }
        // As user 2, the reader owns the seven comments and any comment the tests send.
        signIn(2);
    }

    /**
     * Starts the detail the way the lists do, builds the activity from the intent caught by the
     * shadow application, and returns only once the first page of eight comments has arrived.
     */
    private PostDetailsActivity detail() throws Exception {
        PostDetailsActivity.toPostDetails(RuntimeEnvironment.getApplication(), post, false, "帖子", false, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PostDetailsActivity detail = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        await(() -> rows(detail, R.id.rv).size() == 8);
        return detail;
    }

    /**
     * Reads the data list behind a list's adapter, which holds the comments only and no other
     * rows.
     */
    private static List<?> rows(android.app.Activity a, int id) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(id)).getAdapter()).getData();
    }

    @Test
    public void theWholeListRepliesAndOpensAThreadWhereRepliesNameWhomTheyAnswer() throws Exception {
        // In the detail list the comments begin at position 1, so position 9 follows the eight of
        // them; its first child opens the whole list.
        PostDetailsActivity detail = detail();
        ((ViewGroup) child(detail.findViewById(R.id.rv), 9, 0)).getChildAt(0).performClick();
        PostAllCommentListActivity all = next(detail, PostAllCommentListActivity.class);
        await(() -> rows(all, R.id.rv_comment_list).size() == 8);
        RecyclerView list = all.findViewById(R.id.rv_comment_list);
        // 老周's comment is the oldest: the last row
        child(list, 7, 0).performClick();
        pick("回复");
        send(all, "什么时候去的");
        // Head now has two replies, user 4's and the new one, and its row's remaining-count label
        // reads one more comment.
        await(() -> s.count("comments", "parentId", head.get("id").getAsInt()) == 2
                && "还有1条评论>".equals(((TextView) child(list, 7, R.id.tv_remain_count)).getText().toString()));

        child(list, 7, R.id.tv_remain_count).performClick();
        // Tapping the remaining-count label opens head's thread.
        PostCommentDetailsActivity thread = next(all, PostCommentDetailsActivity.class);
        // The thread holds three rows: head and its two replies.
        await(() -> rows(thread, R.id.rv).size() == 3);
        // the head, then its replies newest first: 晴天's is the last row; answering it names 晴天
        child(thread.findViewById(R.id.rv), 2, 0).performClick();
        pick("回复");
        send(thread, "一起去吧");
        // The new answer is head's third reply, so the thread shows four rows, and as the newest
        // reply it is row 1, just under head.
        await(() -> s.count("comments", "parentId", head.get("id").getAsInt()) == 3 && rows(thread, R.id.rv).size() == 4);
        ChildCommentListBean.SuperCommentBean local = (ChildCommentListBean.SuperCommentBean) rows(thread, R.id.rv).get(1);
        assertEquals("晴天", local.getReplyNickName());
        // The loop keeps the last comments row with the sent text, which must record user 4 as the
        // one answered.
        JsonObject answer = null;
        for (com.google.gson.JsonElement e : s.table("comments")) {
            if ("一起去吧".equals(e.getAsJsonObject().get("content").getAsString())) {
                answer = e.getAsJsonObject();
            }
        }
        assertEquals(4, answer.get("replyUserId").getAsInt());
    }

    @Test
    public void inAThreadOneDeletesOnesOwnAndComplainsAboutAnothers() throws Exception {
        // This reply to head is by the signed-in user, so the thread shows head, this newest reply
        // at row 1, and user 4's reply at row 2.
        JsonObject mine = f.comment(post, 2, "我的回复", head.get("id").getAsInt(), 0);
        PostDetailsActivity detail = detail();
        // Position 8 is head's row in the detail list, the eighth comment after position 0;
        // tapping its replies area opens the thread.
        child(detail.findViewById(R.id.rv), 8, R.id.cl_other_comment_area).performClick();
        // The controller is kept so that the intent the complaint screens send back can later be
        // delivered to this same thread.
        ActivityController<PostCommentDetailsActivity> controller = Robolectric.buildActivity(
                PostCommentDetailsActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        PostCommentDetailsActivity thread = controller.get();
        await(() -> rows(thread, R.id.rv).size() == 3);
        RecyclerView rv = thread.findViewById(R.id.rv);

        // Row 1 is the reader's own reply, so the sheet offers delete.
        child(rv, 1, 0).performClick();
        pick("删除");
        await(() -> rows(thread, R.id.rv).size() == 2);
        assertNull(f.row("comments", "id", mine.get("id").getAsInt()));

        // Row 1 is now user 4's reply, someone else's, so the sheet offers complain.
        child(rv, 1, 0).performClick();
        pick("投诉");
        ComplainActivity complain = next(thread, ComplainActivity.class);
        // Committing with no reason chosen only shows the empty-complaint toast.
        complain.findViewById(R.id.commit).performClick();
        assertEquals("举报内容不能为空", PostFixtures.toast());
        RecyclerView reasons = complain.findViewById(R.id.rv);
        // Two reasons are chosen, at positions 1 and 4; the stored remark joins their texts with a
        // comma, in list order.
        child(reasons, 1, 0).performClick();
        child(reasons, 4, 0).performClick();
        complain.findViewById(R.id.commit).performClick();
        // The complaint screen starts its next activity only after the server has answered, so the
        // complaint row can be read afterwards.
        await(() -> shadowOf(complain).peekNextStartedActivity() != null);
        assertEquals("色情低俗,谩骂", f.row("complaints", "commentId", reply.get("id").getAsInt()).get("remark").getAsString());

        ComplainSuccessActivity done = next(complain, ComplainSuccessActivity.class);
        done.findViewById(R.id.btn_confirm_repost_success).performClick();
        // Confirming on the success screen starts the thread screen again.
        Intent back = shadowOf(done).getNextStartedActivity();
        assertEquals(PostCommentDetailsActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands that intent to the existing thread, which then shows a single row.
        controller.newIntent(back);
        assertEquals(1, rows(thread, R.id.rv).size());
    }

    @Test
    @Config(qualifiers = "w400dp-h300dp")
    public void aFailedNextPageOffersARetryInTheWholeListAndInAThread() throws Exception {
        // nine top-level comments and nine replies to 老周's, eight a page
        f.comment(post, 2, "评论8", 0, 0);
        // These eight replies answer user 3 and are newer than user 4's, so head has nine replies,
        // one more than a page of eight.
        for (int i = 1; i <= 8; i++) {
            f.comment(post, 2, "回复" + i, head.get("id").getAsInt(), 3);
        }
        PostDetailsActivity detail = detail();
        ((ViewGroup) child(detail.findViewById(R.id.rv), 9, 0)).getChildAt(0).performClick();
        PostAllCommentListActivity all = next(detail, PostAllCommentListActivity.class);
        await(() -> rows(all, R.id.rv_comment_list).size() == 8);
        // The same failing-next-page and retry check runs on the whole list's paging request here
        // and on the thread's below.
        PersonalTesting.nextPageFailsThenLoadsOnRetry(s, "v1/forum/queryCommentPage", all.findViewById(R.id.rv_comment_list));

        // The thread is built straight from an intent that carries the post id, head's id and
        // head's author, without going through the lists.
        PostCommentDetailsActivity thread = Robolectric.buildActivity(PostCommentDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostCommentDetailsActivity.class)
                        .putExtra("detailId", post)
                        .putExtra("CommentId", head.get("id").getAsInt())
                        .putExtra("CommentUserId", 3)).setup().get();
        // the head and the newest eight replies
        await(() -> rows(thread, R.id.rv).size() == 9);
        PersonalTesting.nextPageFailsThenLoadsOnRetry(s, "v1/forum/queryCommentDetailPage", thread.findViewById(R.id.rv));
    }
}
