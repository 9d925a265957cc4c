package com.zero.point.one.driver.main.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.PersonalListBean;

/**
 * Shows a fixed menu list in which each row has a local icon resource and a label. A null label
 * shows as empty.
 */
public class PersonalListAdapter extends BaseQuickAdapter<PersonalListBean, BaseViewHolder> {
    public PersonalListAdapter() {
        super(R.layout.item_personal_list);
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonalListBean item) {
        // getImgRes must return a valid drawable id, because an unknown id throws at bind time.
        helper.setImageResource(R.id.img_icon,item.getImgRes());
        helper.setText(R.id.tv_item_name,item.getItemName()!=null?item.getItemName():"");

    }
}
