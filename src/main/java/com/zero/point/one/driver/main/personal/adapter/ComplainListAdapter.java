/*
 * Lists complaint reasons, each with a tick that toggles when the whole row is tapped. The choice
 * is stored on each ComplainBean, so callers read the selected reasons from the data list, not
 * from the views.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.ComplainBean;

public class ComplainListAdapter extends BaseQuickAdapter<ComplainBean, BaseViewHolder> {
    public ComplainListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ComplainBean item) {
        final AppCompatImageView checkBox = helper.getView(R.id.checkBox_report);
        // The tick comes from the item on every bind, so a recycled row shows this item's state
        // and not the state of the one it showed before.
        checkBox.setSelected(item.isSelected());
        // The listener is replaced on each bind and holds this row's item and checkBox.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                checkBox.setSelected(item.isSelected());
            }
        });

        helper.setText(R.id.tv_title,item.getTitle()!=null?item.getTitle():"");

    }
}
