/*
 * Binds time-axis entries with the type caption, title, text, first picture and full creation
 * time. A delete button is offered only on entries whose axis user id equals the id of the account
 * passed to the constructor. That account is kept for the adapter's lifetime, so a null account
 * hides delete on every row. Only the row at layout position 1 shows the top area instead of the
 * vertical line.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.TimeAxisListBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.view.GlideRoundTransform;

public class TimeAxisAdapter extends BaseQuickAdapter<TimeAxisListBean.TimeAxisPOListBean, BaseViewHolder> {

    /**
     * Account given at construction and compared on each bind against the entry's axis user id.
     */
    private UserAccountBean accountBean;

    public TimeAxisAdapter(int layoutResId, UserAccountBean accountBean) {
        super(layoutResId);
        this.accountBean = accountBean;
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeAxisListBean.TimeAxisPOListBean item) {
        // Captions follow the same mapping of 1, 2 and 3 to post, footprint and photo; other types
        // leave the caption untouched.
        if (item.getAxisType() == 1) {
            helper.setText(R.id.tv_post_type, "发布了 帖子");
        } else if (item.getAxisType() == 2) {
            helper.setText(R.id.tv_post_type, "发布了 足迹");
        } else if (item.getAxisType() == 3) {
            helper.setText(R.id.tv_post_type, "发布了 照片");
        }

        if (!TextUtils.isEmpty(item.getDescribtion())) {
            helper.setText(R.id.tv_post_title, item.getDescribtion());
        } else {
            helper.setText(R.id.tv_post_title, "");
        }
        if (!TextUtils.isEmpty(item.getText())) {
            helper.setText(R.id.tv_post_content, item.getText());
        } else {
            helper.setText(R.id.tv_post_content, "");
        }
        AppCompatImageView imgPost = helper.getView(R.id.img_post);
        String url = "";
        if (item.getPicturesList() != null && !item.getPicturesList().isEmpty()
                && !TextUtils.isEmpty(item.getPicturesList().get(0))) {
            url = item.getPicturesList().get(0);
        }
        // The first picture is loaded with rounded corners and the larger time-axis placeholder;
        // no picture means an empty path and the placeholder stays.
        Glide.with(mContext).load(url).apply(new RequestOptions().placeholder(R.mipmap.place_holder_time_axis).transform(new GlideRoundTransform(mContext))).into(imgPost);

        if (!TextUtils.isEmpty(item.getCreateTime())) {
            // Shows the full timestamp in millis2String's default pattern; non-numeric text makes
            // Long.valueOf throw.
            String timeString = TimeUtils.millis2String(Long.valueOf(item.getCreateTime()));
            helper.setText(R.id.tv_time, timeString);
        }

        if (accountBean != null && accountBean.getId() == item.getAxisUserId()) {//不是自己的屏蔽删除按钮

            helper.getView(R.id.bt_delete).setVisibility(View.VISIBLE);
            // Both branches set visibility and clickability because a recycled holder may come
            // from the other case. Only the owner branch registers the button as a child click, so
            // its taps reach the adapter's item-child click listener.
            helper.getView(R.id.bt_delete).setClickable(true);
            helper.addOnClickListener(R.id.bt_delete);

        } else {
            helper.getView(R.id.bt_delete).setVisibility(View.INVISIBLE);
            helper.getView(R.id.bt_delete).setClickable(false);
        }


        ConstraintLayout cl_top = helper.getView(R.id.cl_top);
        AppCompatTextView tv_vertical_line = helper.getView(R.id.tv_vertical_line);

        // getLayoutPosition counts any header views added to the adapter, so position 1 is the
        // second row of the RecyclerView, not necessarily the second item. That row alone shows
        // the top area and hides the connecting line.
        if (helper.getLayoutPosition() != 1) {
            cl_top.setVisibility(View.GONE);
            tv_vertical_line.setVisibility(View.VISIBLE);
        } else {
            cl_top.setVisibility(View.VISIBLE);
            tv_vertical_line.setVisibility(View.GONE);
        }
    }
}
