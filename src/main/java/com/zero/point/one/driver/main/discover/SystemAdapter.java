/*
 * Binds each system message row: creation time, title, content and an optional picture. The
 * picture is loaded with rounded corners of 4, and tapping it opens a one-photo preview with the
 * delete button off.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.SystemMessageModel;
import com.zero.point.one.driver.view.GlideRoundTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.iwf.photopicker.PhotoPreview;

/**
 * Describe:系统消息适配器
 */
public class SystemAdapter extends BaseQuickAdapter<SystemMessageModel.DataBean.ListBean, BaseViewHolder> {
    private Context context;

    public SystemAdapter(Context context) {
        super(R.layout.item_system_message);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMessageModel.DataBean.ListBean item) {
        // createTime must be a numeric string of epoch milliseconds, since Long.parseLong throws
        // on null or on any other text; it is shown as year-month-day hours:minutes:seconds.
        helper.setText(R.id.tv_time_system_message_detail, TimeUtils.millis2String(Long.parseLong(item.getCreateTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)));
        helper.setText(R.id.tv_title_system_message_detail, item.getMessageTitle());
        helper.setText(R.id.tv_content_system_message_detail, item.getMessageContent());
        AppCompatImageView imageView = helper.getView(R.id.img_system_message);
        // Rows are recycled, so visibility is set in both branches; otherwise a row that once
        // showed a picture would keep it.
        if (TextUtils.isEmpty(item.getImagesAddress())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.getImagesAddress()).apply(new RequestOptions().centerCrop().transform(new GlideRoundTransform(mContext, 4)).error(R.mipmap.banner_placeholder)).into(imageView);
            // The list is built for each bind and captured by the listener, so a tap previews this
            // row's picture.
            final ArrayList<String> photos = new ArrayList<>();
            photos.add(item.getImagesAddress());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The constructor's context must be a MessageDetailActivity; with any other
                    // type the cast throws when the picture is tapped.
                    PhotoPreview.builder()
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .setPhotos(photos)
                            .start((MessageDetailActivity) context);
                }
            });
        }
    }
}
