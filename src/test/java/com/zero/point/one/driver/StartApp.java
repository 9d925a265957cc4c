/*
 * Drives one start-up walk through the app on a 360x640dp screen. The launcher starts the guide,
 * the guide's last page is shown and every attached page is clicked until the home screen starts,
 * and then the home screen's second and third tabs are tapped. After each screen, show prints the
 * activity's name and the texts of visible, non-empty TextViews found by a depth-first walk, then
 * renders the decor view into a PNG. AppTesting.server runs first because it resets the server and
 * points the app at it before any activity is built.
 */
package com.zero.point.one.driver;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.zero.point.one.driver.launcher.GuideActivity;
import com.zero.point.one.driver.launcher.LauncherActivity;
import com.zero.point.one.driver.main.HomeActivity;

import com.zero.point.one.driver.main.personal.PostFixtures;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a phone would, against the server's replacement: the launcher, the guide (its last picture
 * tapped), then the home screen's three tabs. Prints each screen's activity and visible texts and writes a
 * screenshot of each to target/screenshots/. Not one of the tests; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTesting.server();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        GuideActivity guide = AppTesting.next(launcher, GuideActivity.class);
        show(guide, "1-guide");
        ViewPager pager = PostFixtures.find(guide.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // The pager may have no attached children until the main looper runs, so await idles it
        // until at least one page exists.
        AppTesting.await(() -> pager.getChildCount() > 0);
        // Every attached child is clicked, not just the current one, so the last page's handler is
        // reached without knowing which child index holds it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        HomeActivity home = AppTesting.next(guide, HomeActivity.class);
        // The sleep gives requests on other threads time to answer; await with an always-true
        // condition then idles the main looper once, so their results are applied before the
        // screenshot.
        Thread.sleep(1500);
        AppTesting.await(() -> true);
        show(home, "2-home");
        CommonTabLayout tabs = home.findViewById(R.id.CommonTabLayout);
        // Index 0 is unused because the first tab is already showing; the loop starts at 1 and
        // reads these names by tab index.
        String[] names = {"", "3-discover", "4-personal"};
        for (int tab = 1; tab < 3; tab++) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
            Thread.sleep(1500);
            AppTesting.await(() -> true);
            show(home, names[tab]);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getName() + "\n");
        texts(root, sb);
        System.out.print(sb);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
        // or height, so the activity must be set up and laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // mkdirs creates target/screenshots on the first run; its result is not checked, so a
        // failure only shows when the stream opens.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void texts(View v, StringBuilder sb) {
        // isShown is false when the view or any ancestor is not visible, so hidden views and all
        // their descendants are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = "";
            try {
                // Views without an id get no suffix, and a runtime id has no resource entry and
                // throws, which leaves the suffix empty.
                id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Resources.NotFoundException ignored) {
                // a generated id
            }
            sb.append("  ").append(((TextView) v).getText()).append(id).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
