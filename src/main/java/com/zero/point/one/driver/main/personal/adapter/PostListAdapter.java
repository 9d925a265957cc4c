/*
 * Fills each card of a post list from a PostsListBean: the first image as cover, the name, a label
 * with hash marks stripped, a dotted date, view and collection counters, and a review-state
 * overlay. The run status decides which of the mask layer, the status badge and the four counter
 * views show. Text fields are reset to empty when the bean has no value, so a recycled card does
 * not keep the previous post's text.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.PostOrActivityListBean;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

public class PostListAdapter extends BaseQuickAdapter<PostOrActivityListBean.DetailsPOBean.PostsListBean, BaseViewHolder> {
    public PostListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostOrActivityListBean.DetailsPOBean.PostsListBean item) {
        //Post cover
        AppCompatImageView coverImg = helper.getView(R.id.img_post);
        String url = "";
        // Only the first image address is used; a null or empty list, or an empty first entry,
        // leaves the empty path and Glide shows the time-axis placeholder.
        if (item.getImagesAddressList() != null && !item.getImagesAddressList().isEmpty()
                && !TextUtils.isEmpty(item.getImagesAddressList().get(0))) {
            url = item.getImagesAddressList().get(0);
        }
        Glide.with(mContext).load(url).apply(new RequestOptions().placeholder(R.mipmap.place_holder_time_axis)).into(coverImg);

        //Post introduction
        if (!TextUtils.isEmpty(item.getDetailsName())) {
            helper.setText(R.id.tv_introduction, item.getDetailsName());
        } else {
            helper.setText(R.id.tv_introduction, "");
        }

        //Location label
        if (!TextUtils.isEmpty(item.getDetailsLabels())) {
            // Every '#' is removed, so "#Beach#" shows as "Beach".
            helper.setText(R.id.tv_post_location, item.getDetailsLabels().replace("#", ""));
        } else {
            helper.setText(R.id.tv_post_location, "");
        }

        //Post time
        if (!TextUtils.isEmpty(item.getCreateTime())) {
            // createTime holds epoch milliseconds as text; Long.valueOf throws
            // NumberFormatException if it is not a decimal number, and the result is formatted as
            // yyyy.MM.dd in the device time zone.
            helper.setText(R.id.tv_post_time, TimeUtils.millis2String(Long.valueOf(item.getCreateTime()),
                    new SimpleDateFormat("yyyy.MM.dd")));
        } else {
            helper.setText(R.id.tv_post_time, "");
        }

        //Number of clicks
        AppCompatTextView clickNum = helper.getView(R.id.tv_post_pageviews);
        // When the count is a number, MessageFormat applies the default locale's digit grouping,
        // so 12345 shows as "12,345" in an English locale.
        clickNum.setText(MessageFormat.format("{0}", item.getPageviews()));
        AppCompatImageView imgCollection = helper.getView(R.id.img_collection_amount);
        //Number of collection
        AppCompatTextView collectionNum = helper.getView(R.id.tv_post_collections);
        collectionNum.setText(MessageFormat.format("{0}", item.getCollections()));
        AppCompatImageView imgReading = helper.getView(R.id.img_reading_amount);
        //Mask layer
        LinearLayoutCompat maskLayer = helper.getView(R.id.ll_masking);

        //Review status
        AppCompatTextView reviewStatus = helper.getView(R.id.tv_statue);

        // Status 1 shows the mask and hides the badge but leaves the counters' visibility as the
        // last bind set it. Statuses 2 and 3 show a yellow or red badge and hide the counters, and
        // 4 hides the badge and shows the counters. Any other value changes none of these views.
        if (item.getRunStatus() == 1) {
            //检测中
            maskLayer.setVisibility(View.VISIBLE);
            reviewStatus.setVisibility(View.GONE);

        } else if (item.getRunStatus() == 2) {
            //审核中
            maskLayer.setVisibility(View.GONE);
            reviewStatus.setVisibility(View.VISIBLE);
            reviewStatus.setText("审核中");
            reviewStatus.setBackgroundResource(R.drawable.post_list_statue_yellow);

            //点击次数、收藏图标、收藏数、阅读图标
            clickNum.setVisibility(View.INVISIBLE);
            imgCollection.setVisibility(View.INVISIBLE);
            collectionNum.setVisibility(View.INVISIBLE);
            imgReading.setVisibility(View.INVISIBLE);
        } else if (item.getRunStatus() == 3) {
            //审核未过
            maskLayer.setVisibility(View.GONE);
            reviewStatus.setVisibility(View.VISIBLE);
            reviewStatus.setText("审核未通过");
            reviewStatus.setBackgroundResource(R.drawable.post_list_statue_red);

            clickNum.setVisibility(View.INVISIBLE);
            imgCollection.setVisibility(View.INVISIBLE);
            collectionNum.setVisibility(View.INVISIBLE);
            imgReading.setVisibility(View.INVISIBLE);
        } else if (item.getRunStatus() == 4) {
            //审核通过
            maskLayer.setVisibility(View.GONE);
            reviewStatus.setVisibility(View.GONE);

            //点击次数、收藏图标、收藏数、阅读图标
            clickNum.setVisibility(View.VISIBLE);
            imgCollection.setVisibility(View.VISIBLE);
            collectionNum.setVisibility(View.VISIBLE);
            imgReading.setVisibility(View.VISIBLE);
        }
    }
}
