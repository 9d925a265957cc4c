/*
 * Shows a bar of tabs under a content frame, with one child fragment per tab. onCreate reads the
 * tabs from setItems in insertion order and picks the start tab. setLayout builds the frame and
 * the bar by hand, and onBindView adds every page to the frame, hiding all but the current one. A
 * tab tap then swaps which page is shown and repaints the bar; mCurrent ties these steps together
 * and survives recreation through the saved bundle.
 */
package com.zero.point.one.driver.latte_core.delegates.bottom;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content frame over a bar of tabs; each tab shows its own BottomItemDelegate and hides the others.
 */
public abstract class BaseBottomDelegateTwo extends LatteDelegate {

    private static final String KEY_CURRENT = "bottom_current";
    private final ArrayList<BottomTabBean> mTabBeans = new ArrayList<>();
    private final ArrayList<BottomItemDelegate> mDelegates = new ArrayList<>();
    private final ArrayList<View> mTabs = new ArrayList<>();
    private int mCurrent = 0;
    private OnTabSelectedListener mListener = null;

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);
    }

    /**
     * Tabs appear in the map's iteration order, which a LinkedHashMap keeps as insertion order.
     */
    public abstract LinkedHashMap<BottomTabBean, BottomItemDelegate> setItems(ItemBuilder builder);

    /** Colour ids: {unselected, selected}. */
    public abstract int[] setTabColor();

    /** One drawable per tab, in the order of setItems; its selected state marks the current tab. */
    public abstract int[] setTabBg();

    /**
     * Index of the tab shown first when there is no saved state.
     */
    public abstract int setIndexDelegate();

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved tab wins over setIndexDelegate().
        mCurrent = savedInstanceState == null
                ? setIndexDelegate() : savedInstanceState.getInt(KEY_CURRENT, setIndexDelegate());
        for (Map.Entry<BottomTabBean, BottomItemDelegate> item : setItems(ItemBuilder.builder()).entrySet()) {
            mTabBeans.add(item.getKey());
            mDelegates.add(item.getValue());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT, mCurrent);
    }

    @Override
    public Object setLayout() {
        final Context context = getContext();
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout container = new FrameLayout(context);
        container.setId(R.id.frame_bottom_container);
        // Height 0 with weight 1 lets the frame take all the height the fixed-height bar leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        final LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFFFFFFF);
        // 56 dp in pixels: at a density of 3.0 the bar is 168 px tall and each icon 84 px square.
        final int barHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        final int[] icons = setTabBg();
        mTabs.clear();
        for (int i = 0; i < mTabBeans.size(); i++) {
            final LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            final ImageView icon = new ImageView(context);
            // setTabBg() needs at least one entry per tab, or this throws
            // ArrayIndexOutOfBoundsException.
            icon.setImageResource(icons[i]);
            tab.addView(icon, new LinearLayout.LayoutParams(barHeight / 2, barHeight / 2));
            final TextView title = new TextView(context);
            title.setText(mTabBeans.get(i).getTitle());
            title.setTextSize(12);
            // The title must stay the second child, because paintTabs reads it at index 1.
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
        return root;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < mDelegates.size(); i++) {
            // A child fragment manager restored after recreation already holds the pages under
            // their tags; reusing them instead of adding fresh ones keeps each page from appearing
            // twice.
            final Fragment restored = fm.findFragmentByTag(tag(i));
            if (restored instanceof BottomItemDelegate) {
                mDelegates.set(i, (BottomItemDelegate) restored);
                continue;
            }
            ft.add(R.id.frame_bottom_container, mDelegates.get(i), tag(i));
            if (i != mCurrent) {
                ft.hide(mDelegates.get(i));
            }
        }
        // commitAllowingStateLoss does not throw when state has already been saved, though the
        // transaction is then lost on recreation.
        ft.commitAllowingStateLoss();
        paintTabs();
    }

    private void selectTab(int position) {
        // Tapping the current tab does nothing and does not call the listener.
        if (position == mCurrent) {
            return;
        }
        final int previous = mCurrent;
        getChildFragmentManager().beginTransaction()
                .show(mDelegates.get(position))
                .hide(mDelegates.get(previous))
                .commitAllowingStateLoss();
        mCurrent = position;
        paintTabs();
        if (mListener != null) {
            mListener.onTabSelected(position, previous);
        }
    }

    private void paintTabs() {
        final int[] colors = setTabColor();
        for (int i = 0; i < mTabs.size(); i++) {
            final ViewGroup tab = (ViewGroup) mTabs.get(i);
            final boolean selected = i == mCurrent;
            // ViewGroup.setSelected passes the state down to the icon, so a selector drawable from
            // setTabBg() changes with it.
            tab.setSelected(selected);
            ((TextView) tab.getChildAt(1)).setTextColor(
                    ContextCompat.getColor(getContext(), colors[selected ? 1 : 0]));
        }
    }

    private static String tag(int position) {
        // The tag depends only on position, so it is the same after recreation and
        // findFragmentByTag can match it.
        return "bottom_item_" + position;
    }
}
