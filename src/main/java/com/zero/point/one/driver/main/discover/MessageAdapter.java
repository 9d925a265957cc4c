/*
 * Binds one message row of the like and follow lists: a circular avatar, the sender's name, the
 * text and the send time. Missing values get fallbacks.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.response.UserMessageModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Describe:点赞和关注消息适配器
 */
public class MessageAdapter extends BaseQuickAdapter<UserMessageModel.DataBean.ListBean, BaseViewHolder> {

    public MessageAdapter(Context context) {
        super(R.layout.item_message);
        // The context is set here so that convert can hand it to Glide and to
        // GlideCircleTransform.
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserMessageModel.DataBean.ListBean item) {
        AppCompatImageView avatar = helper.getView(R.id.img_avatar);
        // An empty photo URL shows the placeholder directly, and a load that fails also ends on
        // the placeholder.
        if (TextUtils.isEmpty(item.getPhotoSrc())) {
            avatar.setImageResource(R.mipmap.profile_portrait_placeholder);
        } else {
            Glide.with(mContext).load(item.getPhotoSrc())
                    .apply(new RequestOptions().centerCrop().transform(new GlideCircleTransform(mContext))
                            .error(R.mipmap.profile_portrait_placeholder))
                    .into(avatar);
        }
        // A blank nickname falls back to "用户" plus the sender id, so sender 7 shows "用户7".
        helper.setText(R.id.tv_nickname, TextUtils.isEmpty(item.getNickName()) ? "用户" + item.getSendUserId() : item.getNickName());
        helper.setText(R.id.tv_message, item.getMessage());
        // createTime holds epoch milliseconds as a string and is shown as minutes; Long.parseLong
        // throws on any text that is not a number.
        helper.setText(R.id.tv_time, TextUtils.isEmpty(item.getCreateTime()) ? ""
                : TimeUtils.millis2String(Long.parseLong(item.getCreateTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)));
    }
}
