/*
 * Stand-in for Flexbox (com.google.android.flexbox), served only for AndroidX, which the support
 * RecyclerView cannot take: the AlignItems value the app sets on FlexboxLayoutManager.
 */
package com.google.android.flexbox;

public interface AlignItems {
    /** Items take the height of their line. */
    int STRETCH = 4;
}
