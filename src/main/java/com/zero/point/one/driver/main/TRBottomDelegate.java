/*
 * Configures a bottom-tab container with three tabs mapped to the index, discover and personal
 * delegates, plus tab colours and background drawables, and starts on tab 0. It registers itself
 * as tab listener in onCreate. Selecting tab 2 while the stored "isLogin" flag is false opens
 * SignInActivity on top.
 */
package com.zero.point.one.driver.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.delegates.bottom.BaseBottomDelegateTwo;
import com.zero.point.one.driver.latte_core.delegates.bottom.BottomItemDelegate;
import com.zero.point.one.driver.latte_core.delegates.bottom.BottomTabBean;
import com.zero.point.one.driver.latte_core.delegates.bottom.ItemBuilder;
import com.zero.point.one.driver.main.discover.DiscoverDelegate;
import com.zero.point.one.driver.main.index.IndexDelegate;
import com.zero.point.one.driver.main.personal.PersonalDelegate;
import com.zero.point.one.driver.sign.SignInActivity;
import com.blankj.utilcode.util.SPUtils;
import com.zero.point.one.driver.utils.SpUtil;

import java.util.LinkedHashMap;

public class TRBottomDelegate extends BaseBottomDelegateTwo implements BaseBottomDelegateTwo.OnTabSelectedListener {

    @Override
    public LinkedHashMap<BottomTabBean, BottomItemDelegate> setItems(ItemBuilder builder) {
        // LinkedHashMap keeps insertion order, so tab positions follow the put order: index 0,
        // discover 1, personal 2. setTabBg must list its drawables in that same order.
        final LinkedHashMap<BottomTabBean, BottomItemDelegate> items = new LinkedHashMap<>();
        items.put(new BottomTabBean("",getString(R.string.index)),new IndexDelegate());
        items.put(new BottomTabBean("",getString(R.string.discover)),new DiscoverDelegate());
        items.put(new BottomTabBean("",getString(R.string.personal)),new PersonalDelegate());
        return builder.addItems(items).build();
    }

    @Override
    public int[] setTabColor() {
        // Both entries use the same theme colour, so the tab colour looks the same in either state
        // this pair may stand for.
        return new int[]{R.color.sj_theme_color, R.color.sj_theme_color};
    }

    @Override
    public int[] setTabBg() {
        return new int[]{R.drawable.bottem_item_tab_index,
                R.drawable.bottem_item_tab_discover,
                R.drawable.bottem_item_tab_personal};
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this registration onTabSelected is never called, and the sign-in redirect would
        // not happen.
        setOnTabSelectedListener(this);
    }

    @Override
    public int setIndexDelegate() {
        return 0;
    }

    @Override
    public void onTabSelected(int position, int prePosition) {
        // Position 2 is the personal tab by the put order in setItems. prePosition is ignored, and
        // a missing isLogin key counts as logged out.
        if(position == 2){
            if(!SPUtils.getInstance().getBoolean("isLogin",false)){
                startActivity(new Intent(getContext(),SignInActivity.class));
            }
        }
    }

}
