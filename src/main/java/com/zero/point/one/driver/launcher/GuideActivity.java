/*
 * Shows a non-looping banner of three guide images as the entire content view. Tapping the last
 * image stores "is_first" as false in SPUtils, opens HomeActivity and finishes this screen.
 * initBanner relies on setLayout having already built the banner; otherwise mConvenientBanner is
 * still null.
 */
package com.zero.point.one.driver.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.blankj.utilcode.util.SPUtils;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.ui.launcher.LauncherHolderCreator;
import com.zero.point.one.driver.main.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:引导页
 */

public class GuideActivity extends TRActivity implements OnItemClickListener {

    private ConvenientBanner<Integer> mConvenientBanner = null;
    private List<Integer> INTEGERS = null;

    @Override
    public Object setLayout() {
        mConvenientBanner = new ConvenientBanner<>(this);
        return mConvenientBanner;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initBanner();
    }

    private void initBanner() {
        // Holds drawable resource ids in display order, so the last index, 2, is guide3.
        INTEGERS = new ArrayList<>();
        INTEGERS.add(R.mipmap.guide1);
        INTEGERS.add(R.mipmap.guide2);
        INTEGERS.add(R.mipmap.guide3);
        //设置图片加载器和图片集合
        mConvenientBanner.setPages(new LauncherHolderCreator(), INTEGERS)
                .setOnItemClickListener(this)
                .setCanLoop(false);
    }

    @Override
    public void onItemClick(int position) {
        // Taps on earlier pages do nothing; with three pages, only position 2 ends the guide.
        if (position == INTEGERS.size() - 1) {
            SPUtils.getInstance().put("is_first", false);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

}
