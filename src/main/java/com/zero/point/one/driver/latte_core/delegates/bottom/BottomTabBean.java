package com.zero.point.one.driver.latte_core.delegates.bottom;

public final class BottomTabBean {

    private final CharSequence mTitle;

    /** The tab draws setTabBg()'s drawable, so the icon text is not shown. */
    public BottomTabBean(CharSequence icon, CharSequence title) {
        this.mTitle = title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
