/*
 * Gives every RecyclerView item the same inset on all four sides.
 */
package com.zero.point.one.driver.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space px around every item.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each neighbour adds its own inset, so with space 8 items sit 16px apart but only 8px
        // from the list edges.
        outRect.set(space, space, space, space);
    }
}
