/*
 * Wraps one RecyclerView cell and caches each view looked up by id, so repeated binds of a
 * recycled cell skip findViewById; the setters return the holder so calls chain.
 */
package com.zero.point.one.driver.commonAdapter;

import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * The view holder of CommonAdapter; looked-up views are cached by id.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** colorString as Color.parseColor reads it, e.g. "#FF2B3248". */
    public CommonViewHolder setTextColor(@IdRes int viewId, String colorString) {
        TextView view = getView(viewId);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        view.setTextColor(Color.parseColor(colorString));
        return this;
    }
}
