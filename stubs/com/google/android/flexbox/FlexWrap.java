/*
 * Stand-in for Flexbox (com.google.android.flexbox), served only for AndroidX, which the support
 * RecyclerView cannot take: the FlexWrap value the app sets on FlexboxLayoutManager.
 */
package com.google.android.flexbox;

public interface FlexWrap {
    /** Items that do not fit start a new line. */
    int WRAP = 1;
}
