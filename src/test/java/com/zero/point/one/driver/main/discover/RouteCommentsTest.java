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

    private StubServer s;
    private PostFixtures f;
    private int route;
    private JsonObject head;
    private JsonObject newest;

    @Before
    public void setUp() throws Exception {
        s = server();
        f = new PostFixtures(s);
        // 阿飞's route: 小鹿's scored comment, answered by 晴天, and a newer one of 阿飞
        route = f.detail(2, 1, "环湖骑行", "#越野#").get("id").getAsInt();
        head = f.comment(route, 2, "路线很好走，风景也很漂亮，推荐", 0, 0);
        head.addProperty("score", 8);
        f.comment(route, 4, "同感", head.get("id").getAsInt(), 0);
        newest = f.comment(route, 1, "欢迎大家来走这条路线", 0, 0);
    }

    /** The route's detail, as the routes list opens it. */
    private ActionDetailActivity route() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("type", "hot_action");
        bundle.putInt("detailId", route);
        ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        await(() -> "环湖骑行".equals(text(detail, R.id.tv_routeTitle_action_detail)));
        return detail;
    }

    private AllCommentsActivity comments(ActionDetailActivity detail) throws Exception {
        detail.findViewById(R.id.tv_all_comments_action_detail).performClick();
        AllCommentsActivity all = next(detail, AllCommentsActivity.class);
        await(() -> rows(all, R.id.rv_all_comments).size() == 2);
        return all;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<?> rows(Activity a, int id) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(id)).getAdapter()).getData();
    }

    private JsonObject comment(String text) {
        for (JsonElement e : s.table("comments")) {
            if (text.equals(e.getAsJsonObject().get("content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Taps the screen's "add" tile and hands it what the photo picker returns for one real picture. */
    private static void pickPhoto(Activity activity) throws Exception {
        child(activity.findViewById(R.id.rv_nav_comment), 0, R.id.item_img).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File file = new File(activity.getFilesDir(), "photo" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(file.getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
    }

    @Test
    public void theCommentsAThreadAndRepliesWithAPicture() throws Exception {
        signIn(3);
        AllCommentsActivity all = comments(route());
        RecyclerView list = all.findViewById(R.id.rv_all_comments);
        assertEquals("8.0", ((TextView) child(list, 1, R.id.tv_rating_item_comment)).getText().toString());
        assertEquals("同感", ((TextView) child(list, 1, R.id.tv_sub_comment_content)).getText().toString());

        // a reply to a later row answers that comment itself, with a picture
        child(list, 1, R.id.tv_content_item_comment).performClick();
        pick("回复");
        NavCommentActivity reply = next(all, NavCommentActivity.class);
        EditText input = reply.findViewById(R.id.et_comment_nav_comment);
        input.setText("说得对");
        reply.findViewById(R.id.btn_commit_nav_comment).performClick();
        assertEquals("最少输入15个字的评论哦!", toast());
        input.setText("说得对，我上个月也去了，真的很美");
        pickPhoto(reply);
        reply.findViewById(R.id.btn_commit_nav_comment).performClick();
        await(reply::isFinishing);
        JsonObject sent = comment("说得对，我上个月也去了，真的很美");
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
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 3);
        child(thread.findViewById(R.id.rv_comment_detail), 2, R.id.img_edit).performClick();
        pick("回复");
        NavCommentActivity answer = next(thread, NavCommentActivity.class);
        ((EditText) answer.findViewById(R.id.et_comment_nav_comment)).setText("晴天你好，下次一起去走走这条路线吧");
        answer.findViewById(R.id.btn_commit_nav_comment).performClick();
        await(() -> rows(thread, R.id.rv_comment_detail).size() == 4);
        assertEquals(4, comment("晴天你好，下次一起去走走这条路线吧").get("replyUserId").getAsInt());
    }

    @Test
    public void aScoredCommentFromTheRouteSignedInOnly() throws Exception {
        ActionDetailActivity detail = route();
        detail.findViewById(R.id.tv_write_comment_action_detail).performClick();
        assertEquals("请先登录", toast());
        assertEquals(SignInActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        signIn(3);
        ActionDetailActivity signedIn = route();
        signedIn.findViewById(R.id.tv_write_comment_action_detail).performClick();
        NavCommentActivity review = next(signedIn, NavCommentActivity.class);
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_startBar).getVisibility());
        ((EditText) review.findViewById(R.id.et_comment_nav_comment)).setText("骑行的路很平整，湖边风景也很好看");
        review.findViewById(R.id.btn_commit_nav_comment).performClick();
        assertEquals("请先评分哦!", toast());
        StarBar stars = review.findViewById(R.id.starBar_nav_comment);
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
        await(() -> rows(all, R.id.rv_all_comments).size() == 3);
        assertEquals("骑行的路很平整，湖边风景也很好看",
                ((TextView) child(all.findViewById(R.id.rv_all_comments), 0, R.id.tv_content_item_comment)).getText().toString());
    }

    @Test
    public void oneDeletesOnesOwnAndComplainsAboutAnothers() throws Exception {
        AllCommentsActivity all = comments(route());
        RecyclerView list = all.findViewById(R.id.rv_all_comments);
        child(list, 0, R.id.img_edit_item_comment).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());

        // signed in meanwhile, the same list offers one's own comment's delete
        signIn(1);
        child(list, 0, R.id.img_edit_item_comment).performClick();
        pick("删除");
        await(() -> rows(all, R.id.rv_all_comments).size() == 1);
        assertNull(f.row("comments", "id", newest.get("id").getAsInt()));

        child(list, 0, R.id.img_edit_item_comment).performClick();
        pick("投诉");
        ReportActivity report = next(all, ReportActivity.class);
        assertEquals("投诉小鹿的评论", text(report, R.id.tv_user_report));
        report.findViewById(R.id.btn_commit_report).performClick();
        assertEquals("请选择举报理由!", toast());
        child(report.findViewById(R.id.rv_report), 4, 0).performClick();
        report.findViewById(R.id.btn_commit_report).performClick();
        await(() -> shadowOf(report).peekNextStartedActivity() != null);
        next(report, ReportSuccessActivity.class);
        assertEquals("谩骂", f.row("complaints", "commentId", head.get("id").getAsInt()).get("remark").getAsString());
    }
}
