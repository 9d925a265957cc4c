package com.zero.point.one.driver.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;

import com.zero.point.one.driver.R;

public class RefreshUtil {

    public static void initRefreshLayout(Context context, SwipeRefreshLayout layout) {
        layout.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.refresh_scheme_first),
                ContextCompat.getColor(context, R.color.refresh_scheme_second),
                ContextCompat.getColor(context, R.color.refresh_scheme_third));
    }

    /**
     * offset: where the spinner comes to rest, in px from the top (for screens with a header
     * drawn over the list).
     */
    public static void initRefreshLayout(Context context, SwipeRefreshLayout layout, int offset) {
        initRefreshLayout(context, layout);
        layout.setProgressViewOffset(false, 0, offset);
    }
}
