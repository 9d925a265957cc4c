/*
 * Binds a post's top-level comments with avatar, nickname, text and time, plus an area that
 * previews one reply. The area shows when the comment has a reply object and a non-zero reply
 * count. When there is more than one reply, it also tells how many others remain. The avatar,
 * reply icon, preview area and remaining-count text are all child click targets for the adapter's
 * listener.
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
import com.zero.point.one.driver.model.model.CommentsOnPostModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.text.MessageFormat;

public class PostAllCommentListAdapter extends BaseQuickAdapter<CommentsOnPostModel.DataBean.ListBean, BaseViewHolder> {
    public PostAllCommentListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentsOnPostModel.DataBean.ListBean item) {
        AppCompatImageView ivAvatar = helper.getView(R.id.img_avatar);
        String avatarUrl = !TextUtils.isEmpty(item.getPhotoSrc()) ? item.getPhotoSrc() : "";
        Glide.with(mContext).load(avatarUrl).apply(new RequestOptions().transform(new GlideCircleTransform(mContext)).placeholder(R.mipmap.icon_avatar_holder)).into(ivAvatar);
        helper.setText(R.id.tv_nickname, item.getNickName() != null ? item.getNickName() : "");
        helper.setText(R.id.tv_comment, item.getContent() != null ? item.getContent() : "");
        ConstraintLayout constraintLayout = helper.getView(R.id.cl_other_comment_area);
        if (item.getChildCommentNum() != 0 && item.getCommentVO() != null) {
            constraintLayout.setVisibility(View.VISIBLE);
        } else {
            constraintLayout.setVisibility(View.GONE);
        }
        AppCompatTextView tvComment = helper.getView(R.id.tv_other_comment);
        AppCompatTextView tvRemainCount = helper.getView(R.id.tv_remain_count);
        // The remaining count leaves out the one reply in the preview. For example,
        // childCommentNum 4 puts 3 in the text.
        if (item.getCommentVO() != null && item.getChildCommentNum() > 1) {
            tvRemainCount.setVisibility(View.VISIBLE);
            tvRemainCount.setText(MessageFormat.format("还有{0}条评论>", item.getChildCommentNum() - 1));
            // With several replies, the preview shows the replier's name, then the reply-to name
            // if there is one, then a colon and the content. The first part is coloured dark and
            // the content grey.
            tvComment.setText(new SpanUtils().append(MessageFormat.format("{0} ", item.getCommentVO().getNickName() != null ? item.getCommentVO().getNickName() : "")).setForegroundColor(Color.parseColor("#FF2B3248"))
                    .append(MessageFormat.format("{0} :", item.getCommentVO().getReplyNickName() != null ? " 回复了@ " + item.getCommentVO().getReplyNickName() : "")).append(item.getCommentVO().getContent() != null ? " " + item.getCommentVO().getContent() : "")
                    .setForegroundColor(Color.parseColor("#FF666666")).create());
        } else if (item.getCommentVO() != null && item.getChildCommentNum() == 1) {
            tvRemainCount.setVisibility(View.GONE);
            // With exactly one reply there is no count and no reply-to name, just the name, a
            // colon and the content.
            tvComment.setText(new SpanUtils().append(MessageFormat.format("{0}: ", item.getCommentVO().getNickName() != null ? item.getCommentVO().getNickName() : "")).setForegroundColor(Color.parseColor("#FF2B3248"))
                    .append(item.getCommentVO().getContent() != null ? item.getCommentVO().getContent() : "").setForegroundColor(Color.parseColor("#FF666666")).create());
        } else {
            // In every other case the preview area was already hidden above, so the reply text is
            // left as it was.
            tvRemainCount.setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.tv_remain_count);
        // createTime is read as epoch milliseconds and formatted with TimeUtils' default pattern.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime()));
        helper.addOnClickListener(R.id.img_reply);
        helper.addOnClickListener(R.id.cl_other_comment_area);
        helper.addOnClickListener(R.id.img_avatar);

    }
}
