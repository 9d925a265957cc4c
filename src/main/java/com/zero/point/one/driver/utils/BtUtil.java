package com.zero.point.one.driver.utils;

import android.view.View;

public class BtUtil {

    /**
     * A disabled button is also made unclickable and drawn half transparent.
     */
    public static void changeBtState(View button, boolean enabled) {
        button.setEnabled(enabled);
        button.setClickable(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }
}
