/*
 * Shows user tags as list rows, with each tag's '#' characters removed.
 */
package com.zero.point.one.driver.main.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;

/**
 * Shows one user tag per row, without its '#' marks.
 */
public class FlexTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public FlexTagAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Every '#' is removed, so "#road#" becomes "road"; a null tag shows as empty.
        helper.setText(R.id.tv_user_tag, item != null ? item.replace("#", "") : "");
    }
}
