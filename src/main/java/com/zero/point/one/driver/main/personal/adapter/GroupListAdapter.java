/*
 * Binds activity entries with a cover image, a numeric score, a star bar, a title and a
 * description. The score text shows the average at one decimal place. The star bar gets half the
 * average, also rounded to one decimal place. A missing average shows 0.0 and no stars.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.PostOrActivityListBean;
import com.zero.point.one.driver.view.StarBar;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GroupListAdapter extends BaseQuickAdapter<PostOrActivityListBean.DetailsPOBean.ActivitysListBean, BaseViewHolder> {

    public GroupListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostOrActivityListBean.DetailsPOBean.ActivitysListBean item) {
        AppCompatImageView ivHead = helper.getView(R.id.img_collection_activity_list);
        // The first address is used only when the list is non-null, non-empty and its first entry
        // is not blank. Otherwise Glide still gets a request with an empty string, so the view
        // never waits on an earlier row's load.
        if(item.getImagesAddressList()!=null&&!item.getImagesAddressList().isEmpty()&&!TextUtils.isEmpty(item.getImagesAddressList().get(0))){
            Glide.with(mContext).load(item.getImagesAddressList().get(0)).into(ivHead);
        } else {
            Glide.with(mContext).load("").into(ivHead);
        }
        BigDecimal average = item.getAverage();
        StarBar starBar = helper.getView(R.id.ratingBar);
        if (average!=null) {

            // HALF_EVEN rounds a tie to the even digit, so 7.25 shows as "7.2" while 7.35 shows as
            // "7.4".
            helper.setText(R.id.tv_score,average.setScale(1, BigDecimal.ROUND_HALF_EVEN).toString());
            // Half the score, rounded with HALF_DOWN. For example, 7.3 becomes 3.65, which rounds
            // down to 3.6 stars.
            starBar.setStarMark(average.divide(new BigDecimal(2),1, RoundingMode.HALF_DOWN).floatValue());
        } else {
            starBar.setStarMark(0);
            helper.setText(R.id.tv_score,"0.0");
        }
        if (!TextUtils.isEmpty(item.getDetailsName())) {
            helper.setText(R.id.tv_activity_title,item.getDetailsName());
        } else {
            helper.setText(R.id.tv_activity_title,"");
        }
        if(!TextUtils.isEmpty(item.getDescribtion())){
            helper.setText(R.id.tv_activity_content,item.getDescribtion());
        } else{
            helper.setText(R.id.tv_activity_content,"");
        }



    }
}
