/*
 * Robolectric tests of the post editor (NavPostsActivity) and the route form (NavActionActivity)
 * against the stub server: publishing with a picture, saving and editing drafts, the forms' checks
 * in the order they are made, and retries after a failed upload or submit. Helpers open the
 * screens (newPost, newRoute, routes), fill them (writePost, pick, clickTag) and read results
 * back: newest() returns the single row a test added to the server's details table, and read()
 * fetches an uploaded file by URL to compare with the bytes the server stored. seedRows is the
 * table size taken before each test, so every test that publishes expects exactly one new row.
 * OfflinePing shadows the ping that NetworkUtils makes, for the route checks that need no network.
 */
package com.zero.point.one.driver.main.discover;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.next;
import static com.zero.point.one.driver.AppTesting.server;
import static com.zero.point.one.driver.AppTesting.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.PostListActivity;
import com.zero.point.one.driver.model.response.DiscoverActionAndPostsModel;
import com.zero.point.one.driver.model.response.HotActionsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPicker;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    private StubServer s;
    private int seedRows;

    @Before
    public void setUp() throws Exception {
        s = server();
        // Taken before anything is published so newest() and the failure checks can tell whether a
        // row was added.
        seedRows = s.table("details").size();
    }

    @Test
    public void newPostWithAPictureIsUploadedAndShowsOnTheDiscoverTab() throws Exception {
        signIn(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavPostsActivity nav = newPost(home);

        writePost(nav, "越野", "新的越野帖", "正文");
        nav.findViewById(R.id.btn_nav_post_apply).performClick();
        // The editor finishes with RESULT_OK only after a successful publish.
        await(nav::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nav).getResultCode());

        JsonObject post = newest();
        assertEquals("#越野#", post.get("detailsLabels").getAsString());
        assertEquals(1, post.get("userId").getAsInt());
        // The body is stored as HTML: the text as a paragraph followed by one img tag whose src is
        // the uploaded picture's URL.
        Matcher img = Pattern.compile("^<p>正文</p><img src=\"(.+)\"/>$").matcher(post.get("detailsText").getAsString());
        assertTrue(post.get("detailsText").getAsString(), img.matches());
        // The part of the src after base + "files/" is the key of the uploaded bytes on the
        // server; fetching the URL must return the same bytes.
        assertArrayEquals(s.files.get(img.group(1).substring((s.base + "files/").length())), read(img.group(1)));

        TabLayout labels = home.findViewById(R.id.tab_find);
        // Label 3 now holds the seed's one post and the new one, newest first, so the new post's
        // id leads the list.
        labels.getTabAt(3).select();
        RecyclerView posts = home.findViewById(R.id.rv_find);
        await(() -> ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData().size() == 2);
        assertEquals(post.get("id").getAsInt(), ((DiscoverActionAndPostsModel.DetailsPOBean.ResultBean)
                ((BaseQuickAdapter<?, ?>) posts.getAdapter()).getData().get(0)).getId());
    }

    @Test
    public void aPostSavedAsDraftIsEditedFromTheAuthorsPostsAndPublished() throws Exception {
        signIn(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavPostsActivity nav = newPost(home);
        writePost(nav, "露营", "草稿", "正文");
        nav.findViewById(R.id.base_back).performClick();
        // Back on a filled editor opens a dialog; its left button saves a draft, stored with
        // runStatus 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
        await(nav::isFinishing);
        JsonObject draft = newest();
        assertEquals(1, draft.get("runStatus").getAsInt());
        String html = draft.get("detailsText").getAsString();
        // Uploads so far, to show that editing uploads only the new picture.
        int uploads = s.files.size();

        tab(home, 2);
        RecyclerView menu = home.findViewById(R.id.rv_personal);
        // Row 1 of the personal tab's menu opens the author's post list.
        clickRow(menu, 1);
        PostListActivity mine = next(home, PostListActivity.class);
        RecyclerView rows = mine.findViewById(R.id.rv);
        // Both the rows and a bound holder at position 0 are needed before the first row can be
        // clicked.
        await(() -> rows.getAdapter().getItemCount() > 1 && rows.findViewHolderForAdapterPosition(0) != null);
        clickRow(rows, 0);
        NavPostsActivity edit = next(mine, NavPostsActivity.class);
        ViewGroup content = edit.findViewById(R.id.et_nav_post_content);
        EditText title = edit.findViewById(R.id.et_nav_post_title);
        // the text, then an empty field above the picture, the picture and an empty field after it
        await(() -> "草稿".contentEquals(title.getText()) && content.getChildCount() == 4);
        assertEquals("露营", ((TextView) edit.findViewById(R.id.tv_type_nav_post)).getText().toString());
        title.setText("湖边露营");
        // a new picture goes in after the text, above the one already online
        EditText text = (EditText) content.getChildAt(0);
        text.requestFocus();
        text.setSelection(text.length());
        edit.findViewById(R.id.ll_go_to_gallery).performClick();
        pick(edit);
        edit.findViewById(R.id.btn_nav_post_apply).performClick();
        await(edit::isFinishing);

        JsonObject post = newest();
        assertEquals(draft.get("id"), post.get("id"));
        assertEquals("湖边露营", post.get("detailsName").getAsString());
        // Publishing the draft keeps its id and sets runStatus to 4.
        assertEquals(4, post.get("runStatus").getAsInt());
        // the pictures keep the editor's order; the one already on the server is not uploaded again
        Matcher img = Pattern.compile("^<p>正文</p><img src=\"(.+?)\"/>(<img.*)$").matcher(post.get("detailsText").getAsString());
        assertTrue(post.get("detailsText").getAsString(), img.matches());
        // The rest must equal the draft's HTML after its text paragraph, so the old picture's tag
        // is unchanged and follows the new one.
        assertEquals(html.substring("<p>正文</p>".length()), img.group(2));
        assertEquals(uploads + 1, s.files.size());
        assertTrue(s.files.containsKey(img.group(1).substring((s.base + "files/").length())));
    }

    @Test
    public void newRouteWithItsPictureShowsInTheLabelsRoutes() throws Exception {
        signIn(2);
        // The route is filled in under 越野 by newRoute.
        NavActionActivity nav = newRoute("#越野#");
        nav.findViewById(R.id.nav_action_apply).performClick();
        await(nav::isFinishing);

        JsonObject route = newest();
        // A route is stored with detailsType 2.
        assertEquals(2, route.get("detailsType").getAsInt());
        assertEquals("#越野#", route.get("detailsLabels").getAsString());
        String picture = route.getAsJsonArray("imagesAddressList").get(0).getAsString();
        assertArrayEquals(s.files.get(picture.substring((s.base + "files/").length())), read(picture));
        HotActionsActivity routes = routes("#越野#");
        // The label's routes are the seed's one plus the new one, which comes first.
        await(() -> rows(routes).size() == 2);
        assertEquals("穿越无人区", rows(routes).get(0).getTitle());
        assertEquals(picture, rows(routes).get(0).getPictureUrl().get(0));
    }

    @Test
    public void backFromAFilledRouteSavesADraft() throws Exception {
        signIn(2);
        NavActionActivity nav = newRoute("#越野#");
        nav.findViewById(R.id.base_back).performClick();
        // As with posts, the dialog's left button saves the filled route as a draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_normal_alert_left).performClick();
        await(nav::isFinishing);

        JsonObject draft = newest();
        assertEquals("穿越无人区", draft.get("detailsName").getAsString());
        assertEquals(1, draft.get("runStatus").getAsInt());
        assertTrue(s.files.containsKey(draft.getAsJsonArray("imagesAddressList").get(0).getAsString()
                .substring((s.base + "files/").length())));
        // a draft stays out of the label's public routes
        HotActionsActivity routes = routes("#越野#");
        // Exactly one public route remains for the label, and it is not the draft.
        await(() -> !rows(routes).isEmpty());
        assertEquals(1, rows(routes).size());
        assertNotEquals("穿越无人区", rows(routes).get(0).getTitle());
    }

    @Test
    public void aRouteWhoseUploadOrSubmitFailedIsPublishedByARetry() throws Exception {
        signIn(2);
        NavActionActivity nav = newRoute("#越野#");
        View apply = nav.findViewById(R.id.nav_action_apply);
        int uploads = s.files.size();
        // the picture's upload fails: the form says so and nothing is posted
        s.failing.add("v1/fileupload/imageFileUpload");
        apply.performClick();
        await(() -> "图片上传失败,请稍后再试".equals(RoutesTest.toast()));
        // The failed upload leaves the details table at its seeded size.
        assertEquals(seedRows, s.table("details").size());
        s.failing.remove("v1/fileupload/imageFileUpload");
        // the picture is uploaded but the route refused; the retry posts it with that picture
        s.failing.add("v1/bbs/addDetails");
        // Resetting the toasts lets the wait below see only this attempt's toast.
        ShadowToast.reset();
        apply.performClick();
        await(() -> RoutesTest.toast() != null);
        // The picture went up once even though the route was refused.
        assertEquals(uploads + 1, s.files.size());
        s.failing.remove("v1/bbs/addDetails");
        apply.performClick();
        await(nav::isFinishing);
        String picture = newest().getAsJsonArray("imagesAddressList").get(0).getAsString();
        assertTrue(s.files.containsKey(picture.substring((s.base + "files/").length())));
        // The successful retry reuses the uploaded picture, so the upload count stays at one more.
        assertEquals(uploads + 1, s.files.size());
    }

    @Test
    public void postChecksAndARetryAfterAFailedUpload() throws Exception {
        signIn(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavPostsActivity nav = newPost(home);
        ViewGroup tags = nav.findViewById(R.id.tag_flow_nav_post);
        await(() -> tags.getChildCount() == 4);
        View apply = nav.findViewById(R.id.btn_nav_post_apply);

        // The active network info is kept so it can be restored after being set to null.
        ConnectivityManager net = (ConnectivityManager) nav.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Each missing field brings its own toast, in the order the editor checks them; the
        // network comes first.
        assertToast(apply, "没有网络!");
        shadowOf(net).setActiveNetworkInfo(online);
        assertToast(apply, "帖子标题不能为空!");
        ((EditText) nav.findViewById(R.id.et_nav_post_title)).setText("湖边");
        assertToast(apply, "帖子内容不能为空!");
        ViewGroup content = nav.findViewById(R.id.et_nav_post_content);
        ((EditText) content.getChildAt(0)).setText("正文");
        assertToast(apply, "请选择标签!");

        nav.findViewById(R.id.ll_go_to_gallery).performClick();
        pick(nav);
        clickTag(tags, "露营");
        // the session is gone: the upload is refused and nothing is posted
        SPUtils.getInstance().put("authkey", "expired");
        apply.performClick();
        // Waits for the progress dialog to close after the refused upload.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(seedRows, s.table("details").size());
        // signed in again, the retry uploads the picture again and posts it
        signIn(1);
        apply.performClick();
        await(nav::isFinishing);
        // find, not matches, since the body may hold more than the one picture tag.
        Matcher img = Pattern.compile("<img src=\"(.+)\"/>").matcher(newest().get("detailsText").getAsString());
        assertTrue(img.find());
        assertTrue(s.files.containsKey(img.group(1).substring((s.base + "files/").length())));
    }

    @Test
    public void aRefusedPostIsSentAgainWithAnotherPictureAndLeavesNoCompressedCopies() throws Exception {
        signIn(1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavPostsActivity nav = newPost(home);
        writePost(nav, "越野", "新的越野帖", "正文");
        View apply = nav.findViewById(R.id.btn_nav_post_apply);
        int uploads = s.files.size();
        // the picture is uploaded, the post refused
        s.failing.add("v1/forum/addOrUpdatePort");
        apply.performClick();
        // One upload done, the dialog closed and still no new row.
        await(() -> s.files.size() == uploads + 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(seedRows, s.table("details").size());

        // a second picture, and the post is sent again: both pictures are uploaded, one after the other,
        // while the main thread is busy
        s.failing.clear();
        nav.findViewById(R.id.ll_go_to_gallery).performClick();
        pick(nav);
        apply.performClick();
        // Sleeps the test thread up to 500 × 20 ms = 10 s for two more uploads (the first picture
        // again and the new one); the main looper is not run meanwhile, so these uploads have to
        // proceed off the main thread.
        for (int i = 0; i < 500 && s.files.size() < uploads + 3; i++) {
            Thread.sleep(20);
        }
        await(nav::isFinishing);
        String html = newest().get("detailsText").getAsString();
        // Splitting on the img prefix with the server base gives 3 pieces when the body holds
        // exactly two pictures.
        assertEquals(html, 3, html.split("<img src=\"" + Pattern.quote(s.base)).length);
        // Compressed copies are written to the cache dir with the compress_ prefix; none may be
        // left after publishing.
        assertEquals(0, nav.getCacheDir().list((dir, name) -> name.startsWith("compress_")).length);
    }

    @Test
    @Config(shadows = OfflinePing.class, instrumentedPackages = "com.blankj.utilcode.util")
    public void routeChecks() throws Exception {
        signIn(2);
        HotActionsActivity routes = routes("#越野#");
        routes.findViewById(R.id.ll_nav_actions).performClick();
        NavActionActivity nav = next(routes, NavActionActivity.class);
        ViewGroup tags = nav.findViewById(R.id.tag_flow);
        await(() -> tags.getChildCount() == 4);
        View apply = nav.findViewById(R.id.nav_action_apply);

        // The static flag switches what the shadowed ping reports from here on.
        OfflinePing.offline = true;
        assertToast(apply, "没有网络连接!");
        OfflinePing.offline = false;
        assertToast(apply, "请先选择图片!");
        nav.findViewById(R.id.btn_nav_action_addImg).performClick();
        pick(nav);
        assertToast(apply, "请先选择投票归类!");
        clickTag(tags, "越野");
        assertToast(apply, "标题不能为空!");
        ((EditText) nav.findViewById(R.id.nav_action_title)).setText("穿越无人区");
        assertToast(apply, "活动简介不能为空!");
        ((EditText) nav.findViewById(R.id.nav_action_description)).setText(DESCRIPTION.substring(0, 49));
        assertToast(apply, "简介内容最少输入50个字符!");
        assertEquals(seedRows, s.table("details").size());

        // offline, back leaves without offering a draft
        OfflinePing.offline = true;
        // Offline, back closes the form straight away.
        nav.findViewById(R.id.base_back).performClick();
        assertTrue(nav.isFinishing());
    }

    /** The machine without a network, as the route form's ping sees it. */
    @Implements(NetworkUtils.class)
    public static class OfflinePing {
        static boolean offline;

        @Implementation
        protected static boolean isAvailableByPing(String host) {
            return !offline;
        }
    }

    // ToastUtils shows its text in a view of its own, so the text is read from there.
    private static void assertToast(View button, String text) {
        // Resetting first ensures the toast read below comes from this click.
        ShadowToast.reset();
        button.performClick();
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(text, shown.getText().toString());
    }

    /** Opens the route form from a label's routes and fills it all in. */
    private NavActionActivity newRoute(String label) throws Exception {
        HotActionsActivity routes = routes(label);
        routes.findViewById(R.id.ll_nav_actions).performClick();
        NavActionActivity nav = next(routes, NavActionActivity.class);
        ViewGroup tags = nav.findViewById(R.id.tag_flow);
        await(() -> tags.getChildCount() == 4);
        nav.findViewById(R.id.btn_nav_action_addImg).performClick();
        pick(nav);
        // a first choice, then the category is changed
        clickTag(tags, "露营");
        // A first category, then the one wanted, so the form's final choice is label without its #
        // signs.
        clickTag(tags, label.replace("#", ""));
        ((EditText) nav.findViewById(R.id.nav_action_title)).setText("穿越无人区");
        ((EditText) nav.findViewById(R.id.nav_action_description)).setText(DESCRIPTION);
        return nav;
    }

    /**
     * At least 50 characters long, so it passes the form's minimum; its first 49 characters are
     * used to fail that check.
     */
    private static final String DESCRIPTION = "从营地出发一路向西，穿过三段沙漠和两条干河床，傍晚到达湖边，沿途没有补给，"
            + "需要自带足够的水和燃油，四驱车辆同行更安全。";

    private static HotActionsActivity routes(String label) {
        // The label goes in the "label" extra, with # on both sides.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotActionsActivity.class).putExtra("label", label);
        return Robolectric.buildActivity(HotActionsActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<HotActionsModel.DataBean.ListBean> rows(Activity routes) {
        RecyclerView rv = routes.findViewById(R.id.rv_hot_actions);
        return ((BaseQuickAdapter<HotActionsModel.DataBean.ListBean, ?>) rv.getAdapter()).getData();
    }

    private static void clickRow(RecyclerView list, int position) {
        // Measuring and laying out at 1080×1920 makes the list bind its rows, so a view holder
        // exists at position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the post editor from the discover tab, as its post button does. */
    private static NavPostsActivity newPost(HomeActivity home) {
        tab(home, 1);
        home.findViewById(R.id.ll_nav_post).performClick();
        return next(home, NavPostsActivity.class);
    }

    /** Waits for the labels, then types the title and text, picks one picture and the label. */
    private void writePost(NavPostsActivity nav, String label, String title, String text) throws Exception {
        ViewGroup tags = nav.findViewById(R.id.tag_flow_nav_post);
        await(() -> tags.getChildCount() == 4);
        ((EditText) nav.findViewById(R.id.et_nav_post_title)).setText(title);
        ViewGroup content = nav.findViewById(R.id.et_nav_post_content);
        ((EditText) content.getChildAt(0)).setText(text);
        nav.findViewById(R.id.ll_go_to_gallery).performClick();
        pick(nav);
        clickTag(tags, label);
    }

    /** Hands the screen what the photo picker returns for one real picture. */
    private static void pick(Activity activity) throws Exception {
        // The intent the screen started for the photo picker, answered below.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // nanoTime keeps file names distinct when a test picks more than one picture.
        File file = new File(activity.getFilesDir(), "photo" + System.nanoTime() + ".png");
        // A 64×48 RGB PNG with one pixel set to red, written as a real file for the screen to
        // read.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0xff0000);
        ImageIO.write(image, "png", file);
        ArrayList<String> photos = new ArrayList<>();
        photos.add(file.getAbsolutePath());
        // The result carries the file's path in the picker's KEY_SELECTED_PHOTOS list, as a real
        // pick would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos));
    }

    /**
     * Clicks the first tag whose text equals label, and throws AssertionError when none matches.
     */
    private static void clickTag(ViewGroup tags, String label) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (label.contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + label);
    }

    private JsonObject newest() {
        JsonArray details = s.table("details");
        // Asserts exactly one row was added before returning the last one.
        assertEquals(seedRows + 1, details.size());
        return details.get(details.size() - 1).getAsJsonObject();
    }

    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            // Copies until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static void tab(HomeActivity home, int position) {
        CommonTabLayout tabs = home.findViewById(R.id.CommonTabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
    }
}
