/*
 * Binds one reply row per SuperCommentBean in a comment-detail list: a circular avatar with a
 * gender badge, the nickname, the reply text, the creation time and a row background.
 * BaseQuickAdapter calls convert for each visible row, and holders are recycled, so each view it
 * touches is set again on every call. Taps on the reply icon and the avatar are not handled here
 * but registered as child clicks for the adapter's item-child click listener.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.ChildCommentListBean;
import com.zero.point.one.driver.view.GlideCircleTransform;

public class PostCommentDetailAdapter extends BaseQuickAdapter<ChildCommentListBean.SuperCommentBean, BaseViewHolder> {
    public PostCommentDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChildCommentListBean.SuperCommentBean item) {
        //头像
        AppCompatImageView imgAvatar = helper.getView(R.id.img_avatar);
        String imgUrl = "";
        // A missing photo leaves an empty path, so Glide's load fails and the circular placeholder
        // avatar stays in place.
        if (!TextUtils.isEmpty(item.getPhotoSrc())) {
            imgUrl = item.getPhotoSrc();
        }
        AppCompatTextView tv = helper.getView(R.id.shape_sex);
        //sex 0女生 1男生
        if(item.getSex() == 0){
            tv.setBackgroundResource(R.drawable.shape_woman);
        }else {
            tv.setBackgroundResource(R.drawable.shape_man);
        }
        Glide.with(mContext).load(imgUrl).apply(new RequestOptions().transform(new GlideCircleTransform(mContext)).placeholder(R.mipmap.icon_avatar_holder)).into(imgAvatar);
        //姓名
        helper.setText(R.id.tv_nickname, item.getNickName() != null ? item.getNickName() : "");
        //正文
        AppCompatTextView tvContent = helper.getView(R.id.tv_comment);
        if (!TextUtils.isEmpty(item.getReplyNickName())) {
            // SpanUtils styles the most recently appended segment, so only the "@name:  " part is
            // bold while the lead-in and the content stay regular.
            tvContent.setText(new SpanUtils().append("回复了").append("@" + item.getReplyNickName() + ":  ").setBold()
                    .append(item.getContent() != null ? item.getContent() : "").create());
        } else {
            tvContent.setText(item.getContent() != null ? item.getContent() : "");
        }
        ConstraintLayout otherCommentArea = helper.getView(R.id.cl_other_comment_area);
        // The nested comment area is hidden on every row this adapter binds.
        otherCommentArea.setVisibility(View.GONE);
        //发布时间
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime()));
        helper.addOnClickListener(R.id.img_reply);
        helper.addOnClickListener(R.id.img_avatar);
        ConstraintLayout constraintLayout = helper.getView(R.id.cl_parent_layout);
        // The row at layout position 0 gets a white background and every later row a light grey
        // one.
        if (helper.getLayoutPosition() == 0) {
            constraintLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        } else {
            constraintLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));
        }
    }
}
