/*
 * Robolectric tests that drive a route's comment screens against a stub server: the list of
 * top-level comments, the reply thread, the reply form with pictures, the scored review form, and
 * deleting or complaining about a comment. Each test gets a fresh server from `setUp`, which seeds
 * one route with three comments: user 2's scored top-level comment, user 4's reply to it, and a
 * later top-level comment by user 1. The helpers `route()` and `comments()` open the screens the
 * way a user reaches them and wait for their asynchronous loads. `comment(text)` and `f.row` then
 * check what the app stored on the server. Failures are injected by adding request paths to the
 * server's `failing` set, and later clearing them.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static com.zero.point.one.driver.main.personal.PostFixtures.child;
import static com.zero.point.one.driver.main.personal.PostFixtures.pick;
import static com.zero.point.one.driver.main.personal.PostFixtures.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.personal.PostFixtures;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.view.StarBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreviewActivity;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RouteCommentsTest {

    /**
     * Server state shared by the helpers and the tests: its tables, the `failing` paths and the
     * uploaded `files` are read directly in the assertions.
     */
    private StubServer s;
    private PostFixtures f;
    /**
     * Id of the seeded route, read from the detail row the fixture returns. Every screen here is
     * opened with it as `detailId`.
     */
    private int route;
    /**
     * The seeded top-level comment. Its id is the parent that replies must carry, and the
     * complaint test looks it up by `commentId`.
     */
    private JsonObject head;
    /**
     * The later top-level comment by user 1. It lists first, is the one user 1 may delete, and is
     * the thread opened directly with no replies.
     */
    private JsonObject newest;

    @Before
    public void setUp() throws Exception {
        s = server();
        f = new PostFixtures(s);
        // 阿飞's route: 小鹿's scored comment, answered by 晴天, and a newer one of 阿飞
        route = f.detail(2, 1, "环湖骑行", "#越野#").get("id").getAsInt();
        // A 0 in the fourth place makes a top-level comment; the later calls pass the head's id
        // there to add replies, and a user id in the fifth place as the user answered.
        head = f.comment(route, 2, "路线很好走，风景也很漂亮，推荐", 0, 0);
        head.addProperty("score", 8);
        // Reply by user 4 under the head. It shows as the head row's sub-comment and as a thread
        // row that can be answered by name.
        f.comment(route, 4, "同感", head.get("id").getAsInt(), 0);
        // Created last, so it takes list row 0 and the head moves to row 1, which the row indexes
        // in the tests rely on.
        newest = f.comment(route, 1, "欢迎大家来走这条路线", 0, 0);
    }

    /** The route's detail, as the routes list opens it. */
    private ActionDetailActivity route() throws Exception {
        // The same extras the routes list passes: a `type` string and the route id under
        // `detailId`.
        Bundle bundle = new Bundle();
        bundle.putString("type", "hot_action");
        bundle.putInt("detailId", route);
        ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        // The detail loads asynchronously, so the title is polled before any click. Without this,
        // the clicks would hit an empty screen.
        await(() -> "环湖骑行".equals(text(detail, R.id.tv_routeTitle_action_detail)));
        return detail;
    }

    private AllCommentsActivity comments(ActionDetailActivity detail) throws Exception {
        // Two rows, because only the two top-level comments are list rows. User 4's reply is
        // nested inside the head's row.
        detail.findViewById(R.id.tv_all_comments_action_detail).performClick();
        AllCommentsActivity all = next(detail, AllCommentsActivity.class);
        await(() -> rows(all, R.id.rv_all_comments).size() == 2);
        return all;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<?> rows(Activity a, int id) {
        // `getData()` is the adapter's list of models, so the count ignores view-only rows such as
        // the load-more row.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(id)).getAdapter()).getData();
    }

    private JsonObject comment(String text) {
        // Linear scan of the server's comment table by exact content. It returns the first match,
        // or null when nothing was stored, which `assertNull` relies on.
        for (JsonElement e : s.table("comments")) {
            if (text.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps the screen's "add" tile and hands it what the photo picker returns for `count` real pictures. */
    private static void pickPhoto(Activity activity, int count) throws Exception {
        // Item 0 of the form's picture grid is the add tile whose click starts the picker.
        child(activity.findViewById(R.id.rv_nav_comment), 0, R.id.item_img).performClick();
        // The picker intent is taken first because `receiveResult` delivers the result to the
        // request that started it.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // `nanoTime` keeps the file names distinct when several pictures are written in one
            // call.
            File file = new File(activity.getFilesDir(), "photo" + System.nanoTime() + ".png");
            // A real 64×48 PNG is written, so the code that reads and uploads the picture gets a
            // decodable file.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getAbsolutePath());
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
    }

    @Test
    public void theCommentsAThreadAndRepliesWithAPicture() throws Exception {
        // User 3 wrote none of the seeded comments, so the sheet offers a reply.
        signIn(3);
        AllCommentsActivity all = comments(route());
        RecyclerView list = all.findViewById(R.id.rv_all_comments);
        // Row 1 is the head, whose score of 8 is shown as "8.0".
        assertEquals("8.0", ((TextView) child(list, 1, R.id.tv_rating_item_comment)).getText().toString());
        assertEquals("同感", ((TextView) child(list, 1, R.id.tv_sub_comment_content)).getText().toString());

        // a reply to a later row answers that comment itself, with a picture
        child(list, 1, R.id.tv_content_item_comment).performClick();
        pick("回复");
        NavCommentActivity reply = next(all, NavCommentActivity.class);
        EditText input = reply.findViewById(R.id.et_comment_nav_comment);
        input.setText("说得对");
        reply.findViewById(R.id.btn_commit_nav_comment).performClick();
        // A text under 15 characters is refused with a toast, and nothing is sent; the longer text
        // below passes.
        assertEquals("最少输入15个字的评论哦!", toast());
        input.setText("说得对，我上个月也去了，真的很美");
        pickPhoto(reply, 1);
        reply.findViewById(R.id.btn_commit_nav_comment).performClick();
        // The form finishes only after the upload and the post succeed, so waiting here makes the
        // server row exist.
        await(reply::isFinishing);
        JsonObject sent = comment("说得对，我上个月也去了，真的很美");
        // Replying from a list row attaches to that comment: the parent is the head and
        // `replyUserId` is 0 because no user is named.
        assertEquals(head.get("id"), sent.get("parentId"));
        assertEquals(0, sent.get("replyUserId").getAsInt());
        assertEquals(1, sent.getAsJsonArray("images").size());

        // the list reloads: the newest reply shows, with its picture, which opens the preview
        await(() -> rows(all, R.id.rv_all_comments).size() == 2
                && "还有1条评论>>".equals(((TextView) child(list, 1, R.id.tv_remain_sub_comment)).getText().toString()));
        RecyclerView pictures = (RecyclerView) child(list, 1, R.id.rv_sub_comment);
        child(pictures, 0, 0).performClick();
        assertEquals(PhotoPreviewActivity.class.getName(),
                shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // the thread: the head, then its replies; answering 晴天's names 晴天
        child(list, 1, 0).performClick();
        CommentDetailActivity thread = next(all, CommentDetailActivity.class);
        // Head plus two replies. Row 2 is user 4's, as the `replyUserId` of 4 asserted below
        // confirms.
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 3);
        child(thread.findViewById(R.id.rv_comment_detail), 2, R.id.img_edit).performClick();
        pick("回复");
        NavCommentActivity answer = next(thread, NavCommentActivity.class);
        ((EditText) answer.findViewById(R.id.et_comment_nav_comment)).setText("晴天你好，下次一起去走走这条路线吧");
        answer.findViewById(R.id.btn_commit_nav_comment).performClick();
        // The thread reloads after the answer is sent, which gives a fourth row.
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 4);
        assertEquals(4, comment("晴天你好，下次一起去走走这条路线吧").get("replyUserId").getAsInt());
    }

    @Test
    public void reloadedAndReboundRowsAReplyToAGoneUserAndAFailedPage() throws Exception {
        int headId = head.get("id").getAsInt();
        // The head gets a picture on the server, so its row and the thread header have a picture
        // grid to decorate.
        head.getAsJsonArray("images").add(s.base + "files/c1.png");
        // Nine more replies, plus the seeded one and the one below, make 11, one more than the
        // thread's first page.
        for (int i = 0; i < 9; i++) {
            f.comment(route, 3, "第" + i + "条回复", headId, 0);
        }
        // the newest reply, with a picture, answers a user who is gone
        f.comment(route, 4, "他说得对", headId, 99).getAsJsonArray("images").add(s.base + "files/c2.png");
        AllCommentsActivity all = comments(route());
        RecyclerView list = all.findViewById(R.id.rv_all_comments);
        child(list, 0, 0);
        // a reply sent elsewhere reloads the shown list; a row bound again keeps its pictures' spacing
        all.sendBroadcast(new Intent("com.bird.sub_comment_success"));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> rows(all, R.id.rv_all_comments).size() == 2);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        // Binding the same holder a second time must not add a second spacing decoration; both
        // grids still count 1.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(1, ((RecyclerView) row.itemView.findViewById(R.id.rv_item_comment)).getItemDecorationCount());
        assertEquals(1, ((RecyclerView) row.itemView.findViewById(R.id.rv_sub_comment)).getItemDecorationCount());

        // the thread: the head, then 10 of its 11 replies, the newest first
        child(list, 1, 0).performClick();
        CommentDetailActivity thread = next(all, CommentDetailActivity.class);
        RecyclerView replies = thread.findViewById(R.id.rv_comment_detail);
        // Head plus the first 10 of the 11 replies.
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 11);
        // With user 99 gone, nothing follows the "@".
        assertEquals("回复了@: 他说得对", ((TextView) child(replies, 1, R.id.tv_content_item_comment_detail)).getText().toString());
        row = replies.findViewHolderForAdapterPosition(0);
        replies.getAdapter().bindViewHolder(row, 0);
        assertEquals(1, ((RecyclerView) row.itemView.findViewById(R.id.rv_detail_comment_detail)).getItemDecorationCount());
        // the next page fails; a tap on the list's end asks again
        s.failing.add("v1/bbs/queryChildCommentsList");
        // Position 11 is the load-more row after the 11 data rows; scrolling there asks for the
        // next page, which fails.
        replies.scrollToPosition(11);
        await(() -> "加载失败，点击重试".contentEquals(((TextView) child(replies, 11, 0)).getText()));
        // The failure is cleared before the tap, so the retry succeeds and brings the 11th reply:
        // head plus 11 gives 12 rows.
        s.failing.clear();
        child(replies, 11, 0).performClick();
        child(replies, 11, 0);
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 12);
    }

    @Test
    public void aThreadWithoutRepliesReloadsWhenOneIsSent() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("detailId", route);
        // Opens the thread of the newest comment directly; it has no replies, so the list holds
        // only the head.
        bundle.putInt("comment_id", newest.get("id").getAsInt());
        CommentDetailActivity thread = Robolectric.buildActivity(CommentDetailActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        RecyclerView replies = thread.findViewById(R.id.rv_comment_detail);
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 1);
        child(replies, 0, 0);
        // The reply is written straight to the server, so only the broadcast below can make the
        // thread reload.
        f.comment(route, 2, "我也想去", newest.get("id").getAsInt(), 0);
        thread.sendBroadcast(new Intent("com.bird.sub_comment_success"));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 2);
        assertEquals("我也想去", ((TextView) child(replies, 1, R.id.tv_content_item_comment_detail)).getText().toString());
    }

    @Test
    public void aRefusedReplyIsSentAgainWithItsPicturesOnce() throws Exception {
        signIn(3);
        AllCommentsActivity all = comments(route());
        child(all.findViewById(R.id.rv_all_comments), 1, R.id.tv_content_item_comment).performClick();
        pick("回复");
        NavCommentActivity reply = next(all, NavCommentActivity.class);
        ((EditText) reply.findViewById(R.id.et_comment_nav_comment)).setText("说得对，我上个月也去了，真的很美");
        pickPhoto(reply, 2);
        // Baseline count of uploaded files; the asserts that follow count relative to it.
        int uploads = s.files.size();
        s.failing.add("v1/bbs/addComment");
        reply.findViewById(R.id.btn_commit_nav_comment).performClick();
        // Both pictures upload before the refused post, and the progress dialog closes after the
        // failure.
        await(() -> s.files.size() == uploads + 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(comment("说得对，我上个月也去了，真的很美"));

        // sent again: both pictures are uploaded, one after the other, while the main thread is busy
        s.failing.clear();
        reply.findViewById(R.id.btn_commit_nav_comment).performClick();
        // The test thread sleeps for up to 500 × 20 ms = 10 s until two more uploads arrive,
        // instead of polling through the UI.
        for (int i = 0; i < 500 && s.files.size() < uploads + 4; i++) {
            Thread.sleep(20);
        }
        await(reply::isFinishing);
        // Exactly two images are stored, so the pictures from the refused attempt are not attached
        // a second time.
        assertEquals(2, comment("说得对，我上个月也去了，真的很美").getAsJsonArray("images").size());
        // No temporary `compress_` files are left in the cache directory after sending.
        assertEquals(0, reply.getCacheDir().list((dir, name) -> name.startsWith("compress_")).length);
    }

    @Test
    public void aScoredCommentFromTheRouteSignedInOnly() throws Exception {
        ActionDetailActivity detail = route();
        // Signed out, writing a comment shows a toast and starts the sign-in screen instead of the
        // form.
        detail.findViewById(R.id.tv_write_comment_action_detail).performClick();
        assertEquals("请先登录", toast());
        assertEquals(SignInActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signIn(3);
        // A new detail screen after signing in, so the screen reads the signed-in state when it
        // starts.
        ActionDetailActivity signedIn = route();
        signedIn.findViewById(R.id.tv_write_comment_action_detail).performClick();
        NavCommentActivity review = next(signedIn, NavCommentActivity.class);
        // Coming from the route, the form shows the star bar for a score.
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_startBar).getVisibility());
        ((EditText) review.findViewById(R.id.et_comment_nav_comment)).setText("骑行的路很平整，湖边风景也很好看");
        review.findViewById(R.id.btn_commit_nav_comment).performClick();
        // Text alone is refused until a score is given.
        assertEquals("请先评分哦!", toast());
        StarBar stars = review.findViewById(R.id.starBar_nav_comment);
        // An `ACTION_UP` at three quarters of the bar's width; the test expects it to set the
        // score shown as "8.0".
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stars.getWidth() * 0.75f, 1, 0));
        assertEquals("8.0", text(review, R.id.tv_num_nav_comment));
        review.findViewById(R.id.btn_commit_nav_comment).performClick();
        await(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertEquals(8, comment("骑行的路很平整，湖边风景也很好看").get("score").getAsInt());

        // back on the route, the comments open with the new one on top
        shadowOf(signedIn).receiveResult(shadowOf(signedIn).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        AllCommentsActivity all = next(signedIn, AllCommentsActivity.class);
        // The two seeded top-level comments plus the new one, with the new one first.
        await(() -> rows(all, R.id.rv_all_comments).size() == 3);
        assertEquals("骑行的路很平整，湖边风景也很好看",
                ((TextView) child(all.findViewById(R.id.rv_all_comments), 0, R.id.tv_content_item_comment)).getText().toString());
    }

    @Test
    public void oneDeletesOnesOwnAndComplainsAboutAnothers() throws Exception {
        AllCommentsActivity all = comments(route());
        RecyclerView list = all.findViewById(R.id.rv_all_comments);
        // Signed out, the edit icon leads to sign-in.
        child(list, 0, R.id.img_edit_item_comment).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // signed in meanwhile, the same list offers one's own comment's delete
        signIn(1);
        child(list, 0, R.id.img_edit_item_comment).performClick();
        pick("删除");
        await(() -> rows(all, R.id.rv_all_comments).size() == 1);
        // The comment is also removed from the server table, not only from the list.
        assertNull(f.row("comments", "id", newest.get("id").getAsInt()));

        // After the delete, row 0 is user 2's head; it belongs to someone else, so the sheet
        // offers a complaint.
        child(list, 0, R.id.img_edit_item_comment).performClick();
        pick("投诉");
        ReportActivity report = next(all, ReportActivity.class);
        assertEquals("投诉小鹿的评论", text(report, R.id.tv_user_report));
        report.findViewById(R.id.btn_commit_report).performClick();
        assertEquals("请选择举报理由!", toast());
        // Picks the fifth reason (index 4); its text is what the stored complaint's `remark` must
        // hold.
        child(report.findViewById(R.id.rv_report), 4, 0).performClick();
        report.findViewById(R.id.btn_commit_report).performClick();
        // The report is sent asynchronously, so the wait runs until the next screen is started.
        await(() -> shadowOf(report).peekNextStartedActivity() != null);
        next(report, ReportSuccessActivity.class);
        assertEquals("谩骂", f.row("complaints", "commentId", head.get("id").getAsInt()).get("remark").getAsString());
    }
}
