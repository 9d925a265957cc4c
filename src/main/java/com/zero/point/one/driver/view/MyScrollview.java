package com.zero.point.one.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports the direction of each scroll: scrollUp when the content moves up
 * (scrollY grows), scrollDown when it moves back.
 */
public class MyScrollview extends ScrollView {

    public interface ScrollListener {
        void scrollUp();

        void scrollDown();
    }

    private ScrollListener listener;

    public MyScrollview(Context context) {
        super(context);
    }

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        if (t > oldt) {
            listener.scrollUp();
        } else if (t < oldt) {
            listener.scrollDown();
        }
    }
}
