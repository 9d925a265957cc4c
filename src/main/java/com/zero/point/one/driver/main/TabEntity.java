/*
 * An immutable tab descriptor whose title and icon resource ids are handed to the tab layout
 * through the CustomTabEntity getters.
 */
package com.zero.point.one.driver.main;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * One tab of the home screen's bottom bar.
 */
class TabEntity implements CustomTabEntity {

    private final String title;
    /**
     * Drawable resource id for the selected state; unSelectedIcon holds the id for every other
     * state.
     */
    private final int selectedIcon;
    private final int unSelectedIcon;

    TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
