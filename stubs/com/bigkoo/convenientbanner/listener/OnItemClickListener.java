/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves: a tap on a
 * banner page, with the position of its item.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
