/*
 * Shows each post tag string in a single text view.
 */
package com.zero.point.one.driver.main.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;

public class PostTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public PostTagAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Every '#' is stripped, so "#food" shows "food"; a null tag shows empty text.
        helper.setText(R.id.tv_post_personal_tag, item != null ? item.replace("#", "") : "");
    }
}
