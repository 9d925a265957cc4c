/*
 * Lists hobby strings, each with a delete icon registered as a child click target. The adapter's
 * listener then gets the row position of each delete tap.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;

public class HobbyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HobbyAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.addOnClickListener(R.id.img_delete);
        // Text is set only for non-empty entries.
        if(!TextUtils.isEmpty(item)){
            helper.setText(R.id.tv_hobby,item);
        }
    }
}
