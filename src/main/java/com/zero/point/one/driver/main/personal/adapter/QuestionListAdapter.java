/*
 * Shows each question string in a row's text view.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;

public class QuestionListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public QuestionListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Null or empty strings skip setText, leaving the view's text as it was, whether from the
        // layout or an earlier bind.
        if (!TextUtils.isEmpty(item)) {
            helper.setText(R.id.tv_question, item);
        }
    }
}
