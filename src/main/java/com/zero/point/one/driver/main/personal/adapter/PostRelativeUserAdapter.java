/*
 * Binds each related-user row: a circular avatar, the nickname and a wrapping list of the user's
 * labels. Every call to convert builds a new FlexboxLayoutManager and FlexTagAdapter for the row's
 * nested RecyclerView and hands it the label list. The tags shown therefore come only from the
 * current item, not from the user previously bound to the recycled holder.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.PostDetailsBean;
import com.zero.point.one.driver.view.GlideCircleTransform;

public class PostRelativeUserAdapter extends BaseQuickAdapter<PostDetailsBean.UserAccountPOsListBean, BaseViewHolder> {
    public PostRelativeUserAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, PostDetailsBean.UserAccountPOsListBean item) {
        AppCompatImageView avatarImg = helper.getView(R.id.img_avatar);
        String url = "";
        // A missing photo leaves an empty path, and Glide then shows the placeholder avatar.
        if (!TextUtils.isEmpty(item.getPhotoSrc())) {
            url = item.getPhotoSrc();
        }
        Glide.with(mContext).load(url).apply(new RequestOptions().placeholder(R.mipmap.icon_avatar_holder).transform(new GlideCircleTransform(mContext))).into(avatarImg);
        helper.setText(R.id.tv_username, item.getNickName() != null ? item.getNickName() : "");
        RecyclerView tagRecycler = helper.getView(R.id.rv_tag);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(mContext);
        FlexTagAdapter flexTagAdapter = new FlexTagAdapter(R.layout.item_user_tag);
        // Tags flow left to right and wrap onto new lines. Each tag is stretched to its line's
        // cross size, and free space is spread equally around the tags.
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_AROUND);
        tagRecycler.setLayoutManager(flexboxLayoutManager);
        tagRecycler.setAdapter(flexTagAdapter);
        flexTagAdapter.setNewData(item.getLabelsList());

    }
}
