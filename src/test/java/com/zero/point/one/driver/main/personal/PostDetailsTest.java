/*
 * Robolectric tests of the post detail screen against a stub server, which each test seeds through
 * PostFixtures. Each test opens a post the way the lists do. It then waits on adapter data or
 * shown text until the asynchronous answers arrive. Next it acts through clicks, bottom sheets and
 * the comment dialog. Finally it checks what the screen shows and what the server's tables hold.
 * Besides the reader's own actions, the tests cover the author's view, a signed-out reader, a
 * failed details request, and one screen reused for a second post through a new intent.
 */
package com.zero.point.one.driver.main.personal;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static com.zero.point.one.driver.main.personal.PostFixtures.child;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    /**
     * A fresh stub server is made for each test in setUp, so the tests share no rows.
     */
    private StubServer s;
    private PostFixtures f;

    @Before
    public void setUp() throws Exception {
        s = server();
        f = new PostFixtures(s);
    }

    /** The post's detail as the lists open it (PostDetailsActivity.toPostDetails). */
    private PostDetailsActivity open(int id) {
        // toPostDetails starts the activity from the application, so the intent is caught by the
        // shadow application and built into a real activity; nothing here waits for an answer.
        PostDetailsActivity.toPostDetails(RuntimeEnvironment.getApplication(), id, false, "帖子", false, true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The adapter behind a list; its getData holds only the data items.
     */
    private static BaseQuickAdapter<?, ?> adapter(Activity a, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    @Test
    public void showsThePostAndPagesItsComments() throws Exception {
        JsonObject post = f.detail(1, 1, "湖边露营", "#摄影#");
        int id = post.get("id").getAsInt();
        // i % 3 spreads the nine comments over users 3, 4 and 2 in turn (i=1 gives user 3, i=3
        // gives user 2), one more than a page of eight.
        for (int i = 1; i <= 9; i++) {
            f.comment(id, 2 + i % 3, "评论" + i, 0, 0);
        }
        PostDetailsActivity detail = open(id);
        // Only the first page of eight arrives, though nine comments exist.
        await(() -> adapter(detail, R.id.rv).getData().size() == 8);
        assertEquals("湖边露营", text(detail, R.id.tv_content));
        assertEquals("阿飞", text(detail, R.id.tv_username));
        // The fixture sets seven views, so the shown 8 means opening the detail counted one more
        // view.
        assertEquals("8", text(detail, R.id.tv_pageviews));
        // The comment count shows the total, 9, not the eight loaded.
        assertEquals("9", text(detail, R.id.tv_comments));
        // newest first; the label; the users whose hobbies hold the label (晴天, not the author)
        assertEquals("评论9", ((com.zero.point.one.driver.model.model.CommentsOnPostModel.DataBean.ListBean)
                adapter(detail, R.id.rv).getData().get(0)).getContent());
        // The label "#摄影#" gives one label chip.
        assertEquals(1, adapter(detail, R.id.rv_personal_tag).getData().size());
        java.util.List<Integer> related = new java.util.ArrayList<>();
        for (Object u : adapter(detail, R.id.rv_user).getData()) {
            related.add(((com.zero.point.one.driver.model.model.PostDetailsBean.UserAccountPOsListBean) u).getId());
        }
        assertTrue(related.contains(4) && !related.contains(1));

        // a full page offers the whole list, which pages on
        RecyclerView rv = detail.findViewById(R.id.rv);
        ((android.view.ViewGroup) child(rv, 9, 0)).getChildAt(0).performClick();
        // Position 9, past the eight comments that begin at position 1, opened the whole list.
        PostAllCommentListActivity all = next(detail, PostAllCommentListActivity.class);
        await(() -> adapter(all, R.id.rv_comment_list).getData().size() == 8);
        // Laying out position 8, the row after the eighth comment, brings the list's end into
        // view, and the next page then adds the ninth comment.
        child(all.findViewById(R.id.rv_comment_list), 8, 0);
        await(() -> adapter(all, R.id.rv_comment_list).getData().size() == 9);
    }

    @Test
    public void aReaderCommentsLikesCollectsRepliesAndDeletes() throws Exception {
        // User 4 reads user 1's post, so the comment it sends is its own but the post is not.
        signIn(4);
        int id = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
        PostDetailsActivity detail = open(id);
        // the details, then the first comment page, have answered
        await(() -> "赞 0".equals(text(detail, R.id.tv_praise_count)) && loadMoreEnded(detail));

        // Sending with the field empty only shows the empty-comment toast.
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals("评论内容不能为空", PostFixtures.toast());
        ((TextView) detail.findViewById(R.id.et_comment)).setText("真好看");
        detail.findViewById(R.id.tv_send).performClick();
        // The post had no comments, so a single row means the new comment is listed.
        await(() -> adapter(detail, R.id.rv).getData().size() == 1);
        // The first comments row of this post is the new one, stored with the reader as its
        // author.
        JsonObject mine = f.row("comments", "detailsId", id);
        assertEquals("真好看", mine.get("content").getAsString());
        assertEquals(4, mine.get("userId").getAsInt());

        // Each tap on the like icon toggles it: the count goes to 1 and back to 0, and the second
        // tap removes the praise row.
        detail.findViewById(R.id.img_praise).performClick();
        await(() -> "赞 1".equals(text(detail, R.id.tv_praise_count)));
        detail.findViewById(R.id.img_praise).performClick();
        await(() -> "赞 0".equals(text(detail, R.id.tv_praise_count)));
        assertNull(f.row("praises", "detailsId", id));
        // Collect toggles the same way, confirmed by its toast and by the collections row
        // appearing for user 4 and then going.
        detail.findViewById(R.id.img_collect).performClick();
        await(() -> "收藏成功".equals(PostFixtures.toast()));
        assertEquals(4, f.row("collections", "detailsId", id).get("userId").getAsInt());
        detail.findViewById(R.id.img_collect).performClick();
        await(() -> "取消成功".equals(PostFixtures.toast()));
        assertNull(f.row("collections", "detailsId", id));

        // one's own comment: reply (the sheet or the row's reply icon) and delete
        RecyclerView rv = detail.findViewById(R.id.rv);
        // Position 1 is the first and only comment, the reader's own, so its sheet offers reply.
        child(rv, 1, 0).performClick();
        PostFixtures.pick("回复");
        PostFixtures.send(detail, "谢谢");
        // replies() reads the first row, whose count changes only after the list reloads from page
        // 1 following the reply.
        await(() -> f.row("comments", "parentId", mine.get("id").getAsInt()) != null && replies(detail) == 1);
        // The row's reply icon opens the comment dialog directly, without the sheet.
        child(rv, 1, R.id.img_reply).performClick();
        PostFixtures.send(detail, "再补充一句");
        await(() -> s.count("comments", "parentId", mine.get("id").getAsInt()) == 2 && replies(detail) == 2);
        child(rv, 1, 0).performClick();
        PostFixtures.pick("删除");
        // Deleting the comment empties the list, and no comments row for this post remains on the
        // server.
        await(() -> adapter(detail, R.id.rv).getData().isEmpty());
        assertNull(f.row("comments", "detailsId", id));

        // the author's avatar opens the author's page, where one follows
        detail.findViewById(R.id.img_avatar).performClick();
        // The avatar is the author's, user 1's, not the reader's.
        PersonalHomePageActivity author = next(detail, PersonalHomePageActivity.class);
        await(() -> "阿飞".equals(text(author, R.id.tv_title)));
        // Follows of user 1 are counted before the tap, so the check holds whatever the seed
        // already holds.
        int fans = s.count("follows", "targetUserId", 1);
        author.findViewById(R.id.tv_attention).performClick();
        await(() -> s.count("follows", "targetUserId", 1) == fans + 1);
    }

    @Test
    public void theAuthorDeletesThePost() throws Exception {
        // Signed in as user 1, the author, the collect icon asks to delete the post.
        signIn(1);
        int id = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
        PostDetailsActivity detail = open(id);
        await(() -> "湖边露营".equals(text(detail, R.id.tv_content)));
        detail.findViewById(R.id.img_collect).performClick();
        // Confirming the dialog deletes the post; the screen then finishes with RESULT_OK and the
        // details row is gone.
        PostFixtures.confirm();
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNull(f.row("details", "id", id));
    }

    @Test
    public void signedOutOneReadsButNeitherWritesNorOpensTheSheet() throws Exception {
        // No one is signed in for this test.
        int id = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
        for (int i = 1; i <= 8; i++) {
            f.comment(id, 2, "评论" + i, 0, 0);
        }
        PostDetailsActivity detail = open(id);
        await(() -> adapter(detail, R.id.rv).getData().size() == 8);
        ((TextView) detail.findViewById(R.id.et_comment)).setText("真好看");
        // With text typed but no sign-in, sending asks the reader to log in.
        detail.findViewById(R.id.tv_send).performClick();
        // The server still holds only the eight seeded comments.
        assertEquals("请先登录", PostFixtures.toast());
        assertEquals(8, s.count("comments", "detailsId", id));

        RecyclerView rv = detail.findViewById(R.id.rv);
        ((android.view.ViewGroup) child(rv, 9, 0)).getChildAt(0).performClick();
        // The whole list still opens for a signed-out reader.
        PostAllCommentListActivity all = next(detail, PostAllCommentListActivity.class);
        await(() -> adapter(all, R.id.rv_comment_list).getData().size() == 8);
        // Clearing the toasts means the check below can only see a toast from the row tap, not the
        // earlier one from sending.
        ShadowToast.reset();
        child(all.findViewById(R.id.rv_comment_list), 0, 0).performClick();
        assertEquals("请先登录", PostFixtures.toast());
    }

    /** Whether the comment list's load-more has come to its end, as a short comment page leaves it (setData). */
    private static boolean loadMoreEnded(Activity a) throws ReflectiveOperationException {
        // mLoadMoreStatus and STATUS_END are non-public fields of the library's adapter, read by
        // reflection; STATUS_END is static, hence getInt(null).
        Field status = BaseQuickAdapter.class.getDeclaredField("mLoadMoreStatus");
        Field end = BaseQuickAdapter.class.getDeclaredField("STATUS_END");
        status.setAccessible(true);
        end.setAccessible(true);
        return status.getInt(adapter(a, R.id.rv)) == end.getInt(null);
    }

    /** The replies that the first row of the comment list counts: a reply reloads the list from page 1. */
    private static int replies(Activity a) {
        return ((com.zero.point.one.driver.model.model.CommentsOnPostModel.DataBean.ListBean)
                adapter(a, R.id.rv).getData().get(0)).getChildCommentNum();
    }

    @Test
    public void shareAndTheAvatarWaitForTheDetails() throws Exception {
        signIn(4);
        int id = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
        // From here on, every request to the details endpoint fails, so the screen never gets the
        // post's details.
        s.failing.add("v1/bbs/queryDetails");
        PostDetailsActivity detail = open(id);
        // the failed answer has reached the screen: its loader is gone
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Without details, the share tap opens no popup and the avatar tap starts no activity, as
        // the two assertions check.
        detail.findViewById(R.id.img_share).performClick();
        detail.findViewById(R.id.img_avatar).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void anotherPostOpenedOnTheSameScreenShowsItsOwnFooter() throws Exception {
        // Two posts by user 1, each given eight comments: by user 2 on the first and by user 3 on
        // the second.
        int first = f.detail(1, 1, "湖边露营", "#摄影#").get("id").getAsInt();
        int second = f.detail(1, 2, "山顶日出", "#摄影#").get("id").getAsInt();
        for (int i = 1; i <= 8; i++) {
            f.comment(first, 2, "评论" + i, 0, 0);
            f.comment(second, 3, "留言" + i, 0, 0);
        }
        // The controller is kept so the second post's intent can be delivered to this same
        // activity.
        PostDetailsActivity.toPostDetails(RuntimeEnvironment.getApplication(), first, false, "帖子", false, true);
        org.robolectric.android.controller.ActivityController<PostDetailsActivity> controller = Robolectric.buildActivity(
                PostDetailsActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        PostDetailsActivity detail = controller.get();
        await(() -> adapter(detail, R.id.rv).getData().size() == 8);

        PostDetailsActivity.toPostDetails(RuntimeEnvironment.getApplication(), second, false, "帖子", false, true);
        // newIntent hands the second post's intent to the open screen, which must swap in the
        // second post's content and comments.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The second post's newest comment in row 0, with eight rows in all, shows the list was
        // reloaded rather than added to.
        await(() -> "山顶日出".equals(text(detail, R.id.tv_content)) && adapter(detail, R.id.rv).getData().size() == 8
                && "留言8".equals(
                ((com.zero.point.one.driver.model.model.CommentsOnPostModel.DataBean.ListBean)
                        adapter(detail, R.id.rv).getData().get(0)).getContent()));
        // the full page offers the whole list of this post's comments
        ((android.view.ViewGroup) child(detail.findViewById(R.id.rv), 9, 0)).getChildAt(0).performClick();
        // The row at position 9, built for the second post, starts the whole list.
        assertEquals(PostAllCommentListActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
