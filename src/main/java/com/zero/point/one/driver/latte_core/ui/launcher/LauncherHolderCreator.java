/*
 * Feeds the guide banner its pages. createHolder makes one holder per page; its createView builds
 * a full-size image view, and its UpdateUI sets the page's drawable as that view's background.
 */
package com.zero.point.one.driver.latte_core.ui.launcher;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

/**
 * Pages of the guide banner: each Integer is a drawable shown over the whole page.
 */
public class LauncherHolderCreator implements CBViewHolderCreator<Integer> {

    @Override
    public Holder<Integer> createHolder() {
        return new LauncherHolder();
    }

    private static class LauncherHolder implements Holder<Integer> {
        private AppCompatImageView mImageView = null;

        @Override
        public View createView(Context context) {
            // createView must run before UpdateUI, which uses this field.
            mImageView = new AppCompatImageView(context);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mImageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            // As a background, the drawable is stretched to fill the page rather than scaled to
            // keep its shape.
            mImageView.setBackgroundResource(data);
        }
    }
}
