/*
 * Builds a fragment's root view from setLayout() and lets the subclass wire it up in onBindView
 * before the fragment manager attaches it. The view is kept so $ can find child views later.
 */
package com.zero.point.one.driver.latte_core.delegates;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zero.point.one.driver.latte_core.ui.loader.LatteLoader;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * A fragment whose view comes from setLayout() (a layout id or a View) and is handed to onBindView.
 */
public abstract class LatteDelegate extends SupportFragment {

    private View mRootView = null;

    public abstract Object setLayout();

    public abstract void onBindView(@Nullable Bundle savedInstanceState, View rootView);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Object layout = setLayout();
        if (layout instanceof Integer) {
            // attachToRoot is false because the fragment manager adds the view to the container
            // itself.
            mRootView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            mRootView = (View) layout;
        } else {
            throw new ClassCastException("setLayout() must return a layout id or a View");
        }
        onBindView(savedInstanceState, mRootView);
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int viewId) {
        // Null before onCreateView has run; the cast is unchecked, so a wrong view type fails at
        // the caller.
        return mRootView == null ? null : (T) mRootView.findViewById(viewId);
    }

    public void dismissDialog() {
        // Dismisses every loader LatteLoader has open, not only one this fragment started.
        LatteLoader.stopLoading();
    }
}
