/*
 * Binds a flat list of comments with a circle-cropped avatar, nickname, formatted time and text.
 * The more-operations icon and the avatar are child click targets, so the adapter's listener
 * decides what a tap does.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.PostCommentsBean;
import com.zero.point.one.driver.view.GlideCircleTransform;

public class PostCommentAdapter extends BaseQuickAdapter<PostCommentsBean.CommentsListBean, BaseViewHolder> {
    public PostCommentAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostCommentsBean.CommentsListBean item) {
        AppCompatImageView ivAvatar = helper.getView(R.id.img_avatar);
        // A null or empty photo address is passed as an empty string, and the avatar placeholder
        // stands in for the image.
        String avatarUrl = !TextUtils.isEmpty(item.getPhotoSrc()) ? item.getPhotoSrc() : "";
        Glide.with(mContext).load(avatarUrl).apply(new RequestOptions().placeholder(R.mipmap.icon_avatar_holder).transform(new GlideCircleTransform(mContext))).into(ivAvatar);
        helper.setText(R.id.tv_nickname, item.getNickName() != null ? item.getNickName() : "");
        // createTime is read as epoch milliseconds and formatted with TimeUtils' default pattern.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime()));
        helper.setText(R.id.tv_comment,item.getCommentText()!=null?item.getCommentText():"");
        // These are registered on every bind, so the adapter's child click listener gets the
        // tapped view and this row's position.
        helper.addOnClickListener(R.id.img_more_operation);
        helper.addOnClickListener(R.id.img_avatar);

    }
}
