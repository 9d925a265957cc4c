/*
 * Gathers tab-to-page entries into one insertion-ordered map that a bottom bar reads in order.
 */
package com.zero.point.one.driver.latte_core.delegates.bottom;

import java.util.LinkedHashMap;

/**
 * Collects the tabs of a bottom bar in order.
 */
public final class ItemBuilder {

    private final LinkedHashMap<BottomTabBean, BottomItemDelegate> mItems = new LinkedHashMap<>();

    static ItemBuilder builder() {
        return new ItemBuilder();
    }

    public ItemBuilder addItems(LinkedHashMap<BottomTabBean, BottomItemDelegate> items) {
        // A tab object already present keeps its first position but takes the new page.
        mItems.putAll(items);
        return this;
    }

    public LinkedHashMap<BottomTabBean, BottomItemDelegate> build() {
        return mItems;
    }
}
