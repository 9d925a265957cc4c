/*
 * Binds each collected post row: an optional cover image whose height is fitted to the image's
 * proportions, a title whose line limit depends on whether there is a cover, the author's circular
 * avatar and nickname, the praise count and a praise icon. Taps on the praise icon are not handled
 * here; they are registered as child clicks for the adapter's owner.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.CollectionActivityListBean;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.GlideRoundTransform;

/**
 * @desc 我的收藏 文章帖子 适配器
 */

public class CollectionPostListAdapter extends BaseQuickAdapter<CollectionActivityListBean.DetailsPOBean.PostsListBean, BaseViewHolder> {
    public CollectionPostListAdapter(int layoutResId) {
        // The row layout is chosen by the caller.
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, CollectionActivityListBean.DetailsPOBean.PostsListBean item) {
        AppCompatTextView tvTitle = helper.getView(R.id.item_tv_title);
        // Only the first address is used as the cover, and only when the list exists, is non-empty
        // and that entry is not empty.
        if (item.getImagesAddressList() != null && !item.getImagesAddressList().isEmpty() && !TextUtils.isEmpty(item.getImagesAddressList().get(0))) {
            String itemFindImgurl = item.getImagesAddressList().get(0);
            // SIZE_ORIGINAL asks Glide for the image at full size, and the resource strategy
            // caches the transformed result on disk, with corners rounded by GlideRoundTransform
            // at 5.
            Glide.with(mContext)
                    .load(itemFindImgurl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .dontAnimate()
                            .centerCrop()
                            .transform(new GlideRoundTransform(mContext, 5))
                            .placeholder(R.mipmap.image_label_placeholder)
                            .override(Target.SIZE_ORIGINAL))
                    // Tied to the row's view, so a rebind cancels the load of the post shown before.
                    .into(new DrawableImageViewTarget(helper.getView(R.id.item_find_img)) {
                        // The view's height is set from the image's proportions at the view's
                        // current width: for an inner width of 1000 and a 500 by 300 image, scale
                        // is 2.0 and the height becomes 600 plus top and bottom padding.
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            //将imageview大小动态设置为图片的大小
                            AppCompatImageView itemFindImg = helper.getView(R.id.item_find_img);
                            ViewGroup.LayoutParams layoutParams = itemFindImg.getLayoutParams();
                            int viewWidth = itemFindImg.getWidth() - itemFindImg.getPaddingLeft() - itemFindImg.getPaddingRight();
                            float scale = (float) viewWidth / resource.getIntrinsicWidth();
                            int viewHeight = Math.round(scale * resource.getIntrinsicHeight()) + itemFindImg.getPaddingTop() + itemFindImg.getPaddingBottom();
                            layoutParams.height = viewHeight;
                            itemFindImg.setLayoutParams(layoutParams);
                            itemFindImg.setImageDrawable(resource);
                        }
                    });
            // Two title lines with a cover and four without, so rows without an image give the
            // title more room.
            tvTitle.setMaxLines(2);
        } else {
            // A reused row drops the previous post's picture and any load still on its way.
            Glide.with(mContext).clear((ImageView) helper.getView(R.id.item_find_img));
            tvTitle.setMaxLines(4);
        }

        if (!TextUtils.isEmpty(item.getDetailsName())) {
            tvTitle.setText(item.getDetailsName());
        } else {
            tvTitle.setText("");
        }

        //头像
        AppCompatImageView itemFindAvatar = helper.getView(R.id.img_avatar);
        String avUrl = TextUtils.isEmpty(item.getPhotoSrc()) ? "" : item.getPhotoSrc();
        Glide.with(mContext)
                .load(avUrl)
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform(mContext))
                        .placeholder(R.mipmap.icon_avatar_holder))
                .into(itemFindAvatar);
        //用户昵称
        if (!TextUtils.isEmpty(item.getNickName())) {
            helper.setText(R.id.item_tv_name, item.getNickName());
        } else {
            helper.setText(R.id.item_tv_name, "");
        }

        //设置点赞数
        helper.setText(R.id.item_tv_num_collected, "" + item.getPraises());
        AppCompatImageView imgPraise = helper.getView(R.id.img_praise);
        //是否点赞
        if (item.getPraisesId() != null) {
            // A non-null praisesId selects the pressed praise icon; null selects the normal one.
            imgPraise.setBackgroundResource(R.mipmap.tab_praise_btn_per);
        } else {
            imgPraise.setBackgroundResource(R.mipmap.tab_praise_btn_nor);
        }
        //设置item内部子控件点击事件
        helper.addOnClickListener(R.id.img_praise);
    }
}
