/*
 * Stand-in for Flexbox (com.google.android.flexbox), served only for AndroidX, which the support
 * RecyclerView cannot take: the JustifyContent value the app sets on FlexboxLayoutManager.
 */
package com.google.android.flexbox;

public interface JustifyContent {
    /** The free space of a line goes evenly around its items. */
    int SPACE_AROUND = 4;
}
