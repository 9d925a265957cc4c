/*
 * Binds collected posts into one of two row layouts, chosen by each item's type. Type 0 shows only
 * the description. Type 1 shows the first image, with its height worked out so it fills the row's
 * width. Both types then run the same binding for the title, avatar, nickname, praise count and
 * praise icon, so both layouts need those views. The praise icon is registered as a child click
 * target, which leaves the praise action to the adapter's listener.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.CollectionActivityListBean;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.util.List;

public class CollectionPostListMultityAdapter extends BaseMultiItemQuickAdapter<CollectionActivityListBean.DetailsPOBean.PostsListBean, BaseViewHolder> {
    public CollectionPostListMultityAdapter(List<CollectionActivityListBean.DetailsPOBean.PostsListBean> data) {
        super(data);
        // The numbers here must match what item.getItemType() returns: 0 picks the text-only
        // layout and 1 the image layout.
        addItemType(0, R.layout.item_collection_post_only_text);
        addItemType(1, R.layout.item_collection_post);
    }

    @Override
    protected void convert(final BaseViewHolder helper, CollectionActivityListBean.DetailsPOBean.PostsListBean item) {
        switch (item.getItemType()) {
            case 0:
                helper.setText(R.id.item_tv_content,item.getDescribtion()!=null?item.getDescribtion():"");
                break;

            case 1:
                // Only the first address is ever shown. A null list or a blank first entry makes
                // the load run with an empty string instead.
                String url=item.getImagesAddressList()!=null&&!TextUtils.isEmpty(item.getImagesAddressList().get(0))?item.getImagesAddressList().get(0):"";
                Glide.with(mContext)
                        .load(url)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).dontAnimate().centerCrop().placeholder(R.mipmap.image_label_placeholder).override(Target.SIZE_ORIGINAL))
                        // Tied to the row's view, so a rebind cancels the load of the post shown before.
                        .into(new DrawableImageViewTarget(helper.getView(R.id.item_find_img)) {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                AppCompatImageView imageView = helper.getView(R.id.item_find_img);
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                // The image keeps its aspect ratio at the view's inner width. For
                                // example, a 1000x500 image in a view with 600 inner pixels gives
                                // scale 0.6 and a content height of 300, plus top and bottom
                                // padding.
                                int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                                float scale = (float) vw / resource.getIntrinsicWidth();
                                int vh = Math.round(resource.getIntrinsicHeight() * scale) + imageView.getPaddingTop() + imageView.getPaddingBottom();
                                params.height = vh;
                                imageView.setLayoutParams(params);
                                imageView.setImageDrawable(resource);

                            }
                        });
            // Case 1 has no break, so it runs on into default, which does nothing. Both types then
            // reach the shared binding below.
            default:
                break;

        }
        helper.setText(R.id.item_tv_title,item.getDetailsName()!=null?item.getDetailsName():"");
        AppCompatImageView ivAvatar = helper.getView(R.id.img_avatar);
        // A null or empty photo address is passed as an empty string, and the avatar placeholder
        // stands in for the image.
        String avatarUrl = TextUtils.isEmpty(item.getPhotoSrc()) ? "" : item.getPhotoSrc();
        Glide.with(mContext).load(avatarUrl).apply(new RequestOptions().transform(new GlideCircleTransform(mContext)).placeholder(R.mipmap.icon_avatar_holder)).into(ivAvatar);
        if (!TextUtils.isEmpty(item.getNickName())) {
            helper.setText(R.id.item_tv_name, item.getNickName());
        } else {
            helper.setText(R.id.item_tv_name, "");
        }
        // Adding "" turns the count into text, because a bare int passed to setText would be read
        // as a string resource id.
        helper.setText(R.id.item_tv_num_collected,item.getPraises()+"");
        AppCompatImageView imgPraise = helper.getView(R.id.img_praise);

        // A non-null praise id picks the pressed icon. Every bind sets one of the two backgrounds,
        // so a recycled row never keeps the icon of the previous post.
        if (item.getPraisesId()!=null) {
            imgPraise.setBackgroundResource(R.mipmap.tab_praise_btn_per);
        } else {
            imgPraise.setBackgroundResource(R.mipmap.tab_praise_btn_nor);
        }
        helper.addOnClickListener(R.id.img_praise);

    }


}
