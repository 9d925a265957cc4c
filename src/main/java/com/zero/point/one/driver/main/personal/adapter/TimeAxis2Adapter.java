/*
 * Binds time-axis entries in a layout that splits the creation time into separate day, month and
 * clock fields. These sit next to the entry type, title, text and the first picture with rounded
 * corners. The axis type picks the caption: 1 for a post, 2 for a footprint and 3 for a photo.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.TimeAxisListBean;
import com.zero.point.one.driver.view.GlideRoundTransform;

public class TimeAxis2Adapter extends BaseQuickAdapter<TimeAxisListBean.TimeAxisPOListBean, BaseViewHolder> {
    public TimeAxis2Adapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeAxisListBean.TimeAxisPOListBean item) {
        AppCompatTextView tvType = helper.getView(R.id.tv_post_type);
        // Types other than 1, 2 and 3 leave the caption as the layout or an earlier bind set it.
        if (item.getAxisType() == 1) {
            tvType.setText("发布了 帖子");
        } else if (item.getAxisType() == 2) {
            tvType.setText("发布了 足迹");
        } else if (item.getAxisType() == 3) {
            tvType.setText("发布了 照片");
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
        // Only the first picture is loaded; without one, Glide gets an empty path and shows the
        // small placeholder.
        if (item.getPicturesList() != null && !item.getPicturesList().isEmpty()
                && !TextUtils.isEmpty(item.getPicturesList().get(0))) {
            url = item.getPicturesList().get(0);
        }
        Glide.with(mContext).load(url).apply(new RequestOptions().placeholder(R.mipmap.placeholder_image_small).transform(new GlideRoundTransform(mContext))).into(imgPost);

        if (!TextUtils.isEmpty(item.getCreateTime())) {
            // The offsets below rely on millis2String's default "yyyy-MM-dd HH:mm:ss" layout:
            // characters 8-9 are the day and 5-6 the month. Dropping the last three characters
            // (":ss") from the final eight leaves "HH:mm". An empty createTime leaves all three
            // fields as they were.
            String timeString = TimeUtils.millis2String(Long.valueOf(item.getCreateTime()));
            helper.setText(R.id.tv_day, String.format("%s日", timeString.substring(8, 10)));
            helper.setText(R.id.tv_month, String.format("%s月", timeString.substring(5, 7)));
            helper.setText(R.id.tv_time, timeString.substring(timeString.length() - 8, timeString.length() - 3));
        }
    }
}
