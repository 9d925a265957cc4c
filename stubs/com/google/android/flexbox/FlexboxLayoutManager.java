/*
 * Stand-in for Flexbox (com.google.android.flexbox), served only for AndroidX, which the support
 * RecyclerView cannot take: a layout manager that places the items left to right in lines, starting
 * a new line when wrapping is on and the next item does not fit. It lays out every item and does
 * not scroll; the RecyclerView takes the height of the lines.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private int flexWrap = FlexWrap.WRAP;
    private int alignItems = AlignItems.STRETCH;
    // 0: items start at the left of their line
    private int justifyContent = 0;

    public FlexboxLayoutManager(Context context) {
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    /** Lines run left to right (FlexDirection.ROW), the only direction the app sets. */
    public void setFlexDirection(int flexDirection) {
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = outerWidth(child);
            if (flexWrap == FlexWrap.WRAP && !line.isEmpty() && lineWidth + width > maxWidth) {
                top += layoutLine(line, lineWidth, top, maxWidth);
                line.clear();
                lineWidth = 0;
            }
            line.add(child);
            lineWidth += width;
        }
        if (!line.isEmpty()) {
            layoutLine(line, lineWidth, top, maxWidth);
        }
    }

    /** Places one line of items at top and returns its height. */
    private int layoutLine(List<View> line, int lineWidth, int top, int maxWidth) {
        int height = 0;
        for (View child : line) {
            height = Math.max(height, outerHeight(child));
        }
        float gap = justifyContent == JustifyContent.SPACE_AROUND ? Math.max(0, maxWidth - lineWidth) / (float) line.size() : 0;
        float x = getPaddingLeft() + gap / 2;
        for (View child : line) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (alignItems == AlignItems.STRETCH && outerHeight(child) < height) {
                int insets = getDecoratedMeasuredHeight(child) - child.getMeasuredHeight();
                child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin - insets, View.MeasureSpec.EXACTLY));
            }
            int left = Math.round(x);
            layoutDecoratedWithMargins(child, left, top, left + outerWidth(child), top + outerHeight(child));
            x += outerWidth(child) + gap;
        }
        return height;
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }
}
