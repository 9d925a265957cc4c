/*
 * Exercises H5Activity with pages served by the stub server, with the test playing both the web
 * engine and the page's script. open builds the activity with the page's URL in the intent. engine
 * unwraps the X5WebView to the platform WebView, whose shadow records loads and evaluated script.
 * page calls a method on the bridge object registered as control through reflection, then idles
 * the main looper. nav reads a page's nav JSON from the server's webPages table, and collections
 * counts a user's stored collections of one detail.
 */
package com.zero.point.one.driver.base.activity.web;

import static com.zero.point.one.driver.AppTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.discover.NavPostsActivity;
import com.zero.point.one.driver.main.personal.AttentionListActivity;
import com.zero.point.one.driver.main.personal.FansListActivity;
import com.zero.point.one.driver.main.personal.PhotoAlbumActivity;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import server.StubServer;

/** Pages served by the server's replacement; the test plays the web engine and the page's script. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = AppTesting.server();
    }

    private ActivityController<H5Activity> open(String page) {
        // what H5Activity.toWeb puts (the banners and system messages open pages through it)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class)
                .putExtra("url", s.base + "web/" + page + ".html");
        // setup runs create, start and resume, so the page's URL has already been loaded when the
        // test reads it.
        return Robolectric.buildActivity(H5Activity.class, intent).setup();
    }

    private static android.webkit.WebView engine(Activity activity) {
        // The inner view is cast to the platform WebView so its shadow's recordings can be
        // reached.
        return (android.webkit.WebView) ((X5WebView) activity.findViewById(R.id.webview)).getView();
    }

    /** Calls the page's bridge object `control` as the page's script would. */
    private static void page(Activity activity, String method, String json) throws Exception {
        Object control = shadowOf(engine(activity)).getJavascriptInterface("control");
        // getMethod finds only public methods taking one String; setAccessible lets the call
        // through even when the bridge's own class is not public.
        Method m = control.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(control, json);
        // Bridge calls may post their work to the main thread, so idling applies it before the
        // test checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private JsonElement nav(String page) {
        for (JsonElement e : s.table("webPages")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(page)) {
                return e.getAsJsonObject().get("nav");
            }
        }
        // A page missing from the table fails the test with its name.
        throw new AssertionError(page);
    }

    private static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise reads the text of the toast's
        // standard message view.
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void opensThePageHandsItTheKeyAndGoesBackOrCloses() throws Exception {
        AppTesting.signIn(1);
        ActivityController<H5Activity> controller = open("summer");
        H5Activity activity = controller.get();
        ShadowWebView web = shadowOf(engine(activity));
        assertEquals(s.base + "web/summer.html", web.getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.tv_h5_title);
        // The title shows the loading text until a page finishes.
        assertEquals("加载中...", title.getText().toString());

        // a link on it to another site: that page is not handed the key
        engine(activity).loadUrl("https://www.example.com/");
        // The test calls onPageFinished itself, since the shadow engine loads nothing and so never
        // finishes a page.
        web.getWebViewClient().onPageFinished(engine(activity), "https://www.example.com/");
        // No script has been evaluated, so a page from another site gets no key.
        assertNull(web.getLastEvaluatedJavascript());

        engine(activity).loadUrl(s.base + "web/summer.html");
        // The key is handed over only after a finished load of the server's own page.
        web.getWebViewClient().onPageFinished(engine(activity), s.base + "web/summer.html");
        // back on the page: the title the engine reports, and the signed-in key handed to the page
        assertEquals(engine(activity).getTitle(), title.getText().toString());
        assertEquals("javascript:jsBridgeUtils.saveAuthKey(\"" + SPUtils.getInstance().getString("authkey") + "\")",
                web.getLastEvaluatedJavascript());
        // A page opened the way toWeb opens it has no close-all button.
        assertEquals(View.GONE, activity.findViewById(R.id.img_close_all).getVisibility());

        // opened again with another page, it shows that one
        controller.newIntent(new Intent(activity, H5Activity.class).putExtra("url", s.base + "web/photo.html"));
        assertEquals(s.base + "web/photo.html", web.getLastLoadedUrl());

        // back with no history left closes the page
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());

        // a banner page with jumpPage 1 also offers closing it at once
        H5Activity.bannerToWeb(activity, s.base + "web/guide.html", 1);
        H5Activity banner = AppTesting.next(activity, H5Activity.class);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.img_close_all).getVisibility());
        banner.findViewById(R.id.img_close_all).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void pageEventsOpenTheirScreens() throws Exception {
        AppTesting.signIn(1);
        H5Activity activity = open("summer").get();
        ShadowActivity shadow = shadowOf(activity);

        // Each event is read back from the started intents in order; the attention list gets the
        // signed-in user's id, 1.
        page(activity, "event", "{\"action\":\"myAttention\"}");
        Intent follows = shadow.getNextStartedActivity();
        assertEquals(AttentionListActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals(1, follows.getBundleExtra("bundle").getInt("targetUserId"));
        assertEquals("我的关注", follows.getBundleExtra("bundle").getString("title"));
        page(activity, "event", "{\"action\":\"myFans\"}");
        Intent fans = shadow.getNextStartedActivity();
        assertEquals(FansListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("我的粉丝", fans.getBundleExtra("bundle").getString("title"));
        page(activity, "event", "{\"action\":\"toPost\"}");
        assertEquals(NavPostsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page(activity, "watchUserImgs", "{\"id\":\"2\"}");
        Intent album = shadow.getNextStartedActivity();
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, album.getIntExtra("id", -1));
        page(activity, "watchUserImgs", "{\"id\":\"\"}");
        // An empty id still starts an activity, but one with no extras.
        assertNull(shadow.getNextStartedActivity().getExtras());

        // sign in from the page: once signed in, the page gets the new key and reloads itself
        page(activity, "event", "{\"action\":\"toSignIn\"}");
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Passing the sign-in result back through receiveResult runs the activity's result
        // handling, which evaluates replaceLocation on the page.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:jsBridgeUtils.replaceLocation(\"\")", shadowOf(engine(activity)).getLastEvaluatedJavascript());
    }

    @Test
    public void navBarSharesAndCollectsTheRoute() throws Exception {
        // User 3 is signed in so that the collection rows can be matched by that id.
        AppTesting.signIn(3);
        H5Activity activity = open("routes").get();
        View share = activity.findViewById(R.id.img_share);
        View collect = activity.findViewById(R.id.img_collect);

        // without WeChat, sharing only says so
        page(activity, "navAction", nav("routes").toString());
        // The routes page's nav JSON turns on both the share and the collect buttons.
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, collect.getVisibility());
        share.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请先安装微信", toast());
        // Without the WeChat package, no popup is opened at all.
        assertNull(popup());

        installWeChat();
        share.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(popup().isShowing());
        // Sharing keeps the page's id, 2, under share_id in SpUtil.
        assertEquals(2, SpUtil.getInstance(activity).getInt("share_id", 0));

        // collect, then uncollect: the server keeps and then drops user 3's collection of route 2
        collect.performClick();
        // Each toast follows the server's answer, so it is awaited before the table is read.
        await(() -> "收藏成功".equals(toast()));
        assertEquals(1, collections(3, 2));
        collect.performClick();
        await(() -> "取消成功".equals(toast()));
        // The second tap removes the same row, leaving user 3 with no collection of route 2.
        assertEquals(0, collections(3, 2));

        // the contest page's invitation opens the share sheet for its player
        popup().dismiss();
        // The popup was dismissed just before, so isShowing here shows that inviteShare opened a
        // sheet again.
        page(activity, "inviteShare", "{\"shareUrl\":\"" + s.base + "web/photo.html\",\"userInfo\":{\"id\":2,\"nickName\":\"小鹿\"}}");
        assertTrue(popup().isShowing());
    }

    private int collections(int userId, int detailId) {
        // Counts the matches rather than checking for one, so a duplicate collection would show up
        // as 2.
        int n = 0;
        for (JsonElement e : s.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsInt() == userId && c.get("detailsId").getAsInt() == detailId) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void fileChooserAnswersThePageOnceThroughThePhotoPicker() throws Exception {
        H5Activity activity = open("photo").get();
        final List<Uri[]> answers = new ArrayList<>();
        // Every value the callback receives is kept, so the test can check that it was called
        // exactly once.
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        // the page's <input type="file"> is tapped
        shadowOf(engine(activity)).getWebChromeClient().onShowFileChooser(engine(activity), callback,
                new WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return null; }
                });
        // The chooser starts the photo picker for a result under the picker's request code.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_CODE, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList("/sdcard/a.png"))));
        assertEquals(1, answers.size());
        // The selected path comes back to the page as a file URI.
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/a.png")), answers.get(0)[0]);

        // a sign-in from the page cancelled later leaves the spent callback alone
        page(activity, "event", "{\"action\":\"toSignIn\"}");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled sign-in with null data must not call the spent file callback a second time.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
    }
}
