/*
 * Binds comment-message rows in a list: BaseQuickAdapter calls convert for each row it shows or
 * reuses, and convert fills that row from one CommentMessageModel list entry. It loads two
 * circular avatars with Glide, sets names, a formatted time and two sex badges, then lays out the
 * comment text by message type. Every view convert touches is reset on each bind, so a recycled
 * row never keeps another entry's values. Two click listeners, replaced on every bind, open the
 * sender's home page and the post's detail screen.
 */
package com.zero.point.one.driver.main.discover;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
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
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.model.CommentMessageModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageCommentAdapter extends BaseQuickAdapter<CommentMessageModel.DataBean.ListBean, BaseViewHolder> {
    public MessageCommentAdapter() {
        // Every row is inflated from this one layout; all view ids used in convert must exist in
        // it.
        super(R.layout.item_comment_message_detail);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CommentMessageModel.DataBean.ListBean item) {
        // This avatar shows the author's photo, while imgIcon below shows the sender's photo.
        AppCompatImageView imgUser = helper.getView(R.id.img_user_message_detail);
        // A null or empty URL shows the placeholder after cancelling the row's earlier load, so a
        // late load of a reused row can't cover it. The error() placeholder covers URLs that fail
        // to load.
        if (TextUtils.isEmpty(item.getAuthorPhotoSrc())) {
            Glide.with(mContext).clear(imgUser);
            imgUser.setImageResource(R.mipmap.profile_portrait_placeholder);
        } else {
            Glide.with(mContext).load(item.getAuthorPhotoSrc())
                    .apply(new RequestOptions().centerCrop().transform(new GlideCircleTransform(mContext))
                            .error(R.mipmap.profile_portrait_placeholder))
                    .into(imgUser);
        }
        helper.setText(R.id.tv_title_message_detail, item.getDetailsName());
        helper.setText(R.id.tv_name_message_detail, item.getAuthorNickName());
        AppCompatImageView imgIcon = helper.getView(R.id.img_icon_message_detail);
        // The listener is set again on each bind and captures the final item, so a reused row
        // opens the home page of the sender it currently shows, not an earlier one.
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.toOtherHomePage(mContext,item.getSendUserId());
            }
        });
        // Same clear-then-placeholder handling as the author avatar, for the same recycling
        // reason.
        if (TextUtils.isEmpty(item.getPhotoSrc())) {
            Glide.with(mContext).clear(imgIcon);
            imgIcon.setImageResource(R.mipmap.profile_portrait_placeholder);
        } else {
            Glide.with(mContext).load(item.getPhotoSrc())
                    .apply(new RequestOptions().centerCrop().transform(new GlideCircleTransform(mContext))
                            .error(R.mipmap.profile_portrait_placeholder))
                    .into(imgIcon);
        }
        helper.setText(R.id.tv_nickName_message_detail, item.getNickName());
        // createTime must be a decimal string of epoch milliseconds, since Long.parseLong throws
        // on null or non-digit text. The pattern yields a zero-padded 24-hour timestamp such as
        // 2020-03-05 14:07:09.
        helper.setText(R.id.tv_time_message_detail, TimeUtils.millis2String(Long.parseLong(item.getCreateTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)));
        AppCompatTextView tvCommentSex = helper.getView(R.id.tv_comment_sex);
        // Only the value 0 picks the woman badge; every other value, known or not, gets the man
        // badge.
        if (item.getSex() == 0) {
            tvCommentSex.setBackgroundResource(R.drawable.shape_woman);
        } else {
            tvCommentSex.setBackgroundResource(R.drawable.shape_man);
        }
        AppCompatTextView tvSexUser = helper.getView(R.id.tv_sex_user);
        // Same rule as above, applied to the author rather than the sender.
        if (item.getAuthorSex()==0) {
            tvSexUser.setBackgroundResource(R.drawable.shape_woman);
        } else {
            tvSexUser.setBackgroundResource(R.drawable.shape_man);
        }

        // Type 0 is a plain comment; types 1 and 2 are replies that also show the quoted comment
        if (item.getMessageType() == 0) {
            helper.setText(R.id.tv_comment_message_detail,item.getMessage());
            helper.<AppCompatTextView>getView(R.id.tv_subComment_message).setVisibility(View.GONE);
            // and the layout's own backgrounds, which a reply row swaps
            helper.getView(R.id.constrain_sub).setBackgroundColor(Color.parseColor("#ffF6F7F8"));
            helper.getView(R.id.ll_message_detail).setBackgroundColor(Color.TRANSPARENT);
        }else if (item.getMessageType()==1||item.getMessageType()==2){
            // Backgrounds are swapped relative to type 0, so each branch must set both views or a
            // recycled row keeps the other type's colours.
            ConstraintLayout constrainSub = helper.getView(R.id.constrain_sub);
            LinearLayoutCompat llMessage = helper.getView(R.id.ll_message_detail);
            constrainSub.setBackgroundColor(Color.parseColor("#ffffffff"));
            llMessage.setBackgroundColor(Color.parseColor("#ffF6F7F8"));
            AppCompatTextView tvSubComment = helper.getView(R.id.tv_subComment_message);
            tvSubComment.setVisibility(View.VISIBLE);
            // With reply nickname Ann and quoted text hi, this reads @Ann:hi.
            tvSubComment.setText("@" + item.getSubclassReplyNicKName() + ":" + item.getSubclassReply());
            // The main line repeats the same nickname after a fixed prefix, followed by this
            // message's own text rather than the quoted one.
            helper.setText(R.id.tv_comment_message_detail, "回复" + "@" + item.getSubclassReplyNicKName() + ":" + item.getMessage());
        }
        // Tapping anywhere in the sub-area opens the post; getPostId() is narrowed with intValue()
        // before it is passed on.
        helper.getView(R.id.constrain_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailsActivity.toPostDetails(mContext,item.getPostId().intValue(),false,"帖子详情");
            }
        });
    }
}
