/*
 * An icon-only tab for a bottom bar: a FrameLayout holding one centred 27dp ImageView whose tint
 * switches between the primary colour when selected and the unselected tab colour otherwise. The
 * caller passes the icon resource to a constructor and later assigns a position with
 * setTabPosition; the tab at position 0 marks itself selected at that point, while other tabs keep
 * the unselected tint set in init.
 */
package com.zero.point.one.driver.view.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zero.point.one.driver.R;

public class BottomBarTab extends FrameLayout {
    private Context mContext;
    private ImageView mIcon;

    /**
     * Stays -1 until setTabPosition is called, so getTabPosition returns -1 for a tab not yet
     * placed.
     */
    private int mTabPosition = -1;

    public BottomBarTab(Context context, @DrawableRes int icon) {
        this(context, null, icon);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int icon) {
        this(context, attrs, 0,icon);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr,int icon) {
        super(context, attrs, defStyleAttr);
        init(context, icon);
    }

    private void init(Context context, int icon) {
        mContext = context;

        TypedArray ta = context.obtainStyledAttributes(new int[] {R.attr.selectableItemBackgroundBorderless});
        setBackgroundDrawable(ta.getDrawable(0));
        ta.recycle();

        mIcon = new ImageView(context);
        // Converts 27dp to pixels for the current screen, e.g. 54 px at density 2.0, truncated by
        // the int cast.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,27, getResources().getDisplayMetrics());
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.gravity = Gravity.CENTER;
        mIcon.setImageResource(icon);
        mIcon.setLayoutParams(iconParams);
        mIcon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
        addView(mIcon);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }else{
            mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.tab_unselect));
        }
    }

    public void setTabPosition(int position) {
        mTabPosition = position;

        // Only position 0 is selected here; other positions keep whatever state they already have.
        if (position == 0) {
            setSelected(true);
        }
    }

    public int getTabPosition() {
        return mTabPosition;
    }

}
