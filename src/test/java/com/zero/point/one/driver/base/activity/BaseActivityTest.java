/*
 * Checks BaseActivity's title bar and its root fragment handling through minimal subclasses.
 * PlainActivity supplies a FrameLayout whose generated id serves as the container. TabsActivity
 * loads two LatteDelegate pages into that container, and PageOne counts onLazyInitView calls so
 * the test can tell when each page was first initialized. The second test idles the main looper
 * after each change so that the fragment transactions have run before it checks.
 */
package com.zero.point.one.driver.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class PlainActivity extends BaseActivity {
        /**
         * Generated once per instance, so setLayout and TabsActivity.initViews use the same id.
         */
        final int container = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the base layout is inflated with it.
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public Object setLayout() {
            FrameLayout content = new FrameLayout(this);
            content.setId(container);
            return content;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }
    }

    public static class TabsActivity extends PlainActivity {
        final PageOne one = new PageOne();
        final PageTwo two = new PageTwo();

        @Override
        protected void initViews(Bundle savedInstanceState) {
            // Index 0 makes PageOne the shown root and adds PageTwo hidden, as the test's checks
            // expect.
            loadMultipleRootFragment(container, 0, one, two);
        }
    }

    public static class PageOne extends LatteDelegate {
        int lazyInits = 0;

        @Override
        public Object setLayout() {
            return new FrameLayout(getContext());
        }

        @Override
        public void onBindView(Bundle savedInstanceState, View rootView) {
        }

        @Override
        public void onLazyInitView(Bundle savedInstanceState) {
            lazyInits++;
        }
    }

    /**
     * A subclass, so the two pages have distinct classes while sharing PageOne's counter.
     */
    public static class PageTwo extends PageOne {
    }

    @Test
    public void titleBarShowsOnlyWithATitleAndItsArrowLeaves() {
        PlainActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        View bar = activity.findViewById(R.id.base_title_bar);
        // With no title set, the bar stays gone.
        assertEquals(View.GONE, bar.getVisibility());

        activity.setToolbarTitle("设置");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("设置", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());

        activity.findViewById(R.id.base_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rootPagesShowOneAndInitEachOnceWhenFirstShown() {
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TabsActivity activity = controller.get();
        assertSame(activity.one, activity.findFragment(PageOne.class));
        assertFalse(activity.one.isHidden());
        assertTrue(activity.two.isHidden());
        // Only the shown page has been lazily initialized; the hidden one waits until it is first
        // shown.
        assertEquals(1, activity.one.lazyInits);
        assertEquals(0, activity.two.lazyInits);

        activity.showHideFragment(activity.two, activity.one);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.one.isHidden());
        assertEquals(1, activity.two.lazyInits);

        activity.showHideFragment(activity.one, activity.two);
        // Pausing and resuming after both pages have been initialized must not run onLazyInitView
        // again, so both counts stay at 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.one.lazyInits);
        assertEquals(1, activity.two.lazyInits);
    }
}
