/*
 * Stand-in for Flexbox (com.google.android.flexbox), served only for AndroidX, which the support
 * RecyclerView cannot take: the FlexDirection value the app sets on FlexboxLayoutManager.
 */
package com.google.android.flexbox;

public interface FlexDirection {
    /** Items run left to right. */
    int ROW = 0;
}
