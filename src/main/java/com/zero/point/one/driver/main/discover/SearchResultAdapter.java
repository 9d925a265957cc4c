/*
 * Fills each related-post row from one search result: a cover image, the title, the collection and
 * view counts, the author name with a round avatar, and the labels with every "#" removed. Missing
 * text falls back to fixed strings instead of staying blank.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.response.SearchResultModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

/**
 * Describe:搜索结果Adapter
 */

public class SearchResultAdapter extends BaseQuickAdapter<SearchResultModel.DetailsPOBean.ResultBean, BaseViewHolder> {
    private Context context;

    SearchResultAdapter(Context context) {
        // Passing null data starts the adapter with no rows; results are added later.
        super(R.layout.item_related_post, null);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, SearchResultModel.DetailsPOBean.ResultBean item) {
        if (item.getImagesAddressList() != null && item.getImagesAddressList().length > 0) {
            // Only the first image address is used; with none, the placeholder itself is loaded
            // fit-centered rather than relying on the error image.
            Glide.with(context).load(item.getImagesAddressList()[0]).apply(new RequestOptions().centerCrop().error(R.mipmap.image_label_placeholder)).into((ImageView) helper.getView(R.id.img_related_post));
        } else {
            Glide.with(context).load(R.mipmap.image_label_placeholder).apply(new RequestOptions().fitCenter()).into((ImageView) helper.getView(R.id.img_related_post));
        }
        helper.setText(R.id.title_related_post, TextUtils.isEmpty(item.getDetailsName()) ? "null" : item.getDetailsName());
        // Adding "" turns the count into text, so the setText overload that treats an int as a
        // string resource id is not chosen.
        helper.setText(R.id.tv_num_collected, item.getCollections() + "");
        helper.setText(R.id.tv_num_seed, item.getPageviews() + "");
        // A missing nickname becomes a fixed prefix followed by the item id.
        helper.setText(R.id.userName_related_post, TextUtils.isEmpty(item.getNickName()) ? "用户" + item.getId() : item.getNickName());
        if (!TextUtils.isEmpty(item.getPhotoSrc())) {
            Glide.with(context).load(item.getPhotoSrc()).apply(new RequestOptions().transform(new GlideCircleTransform(context)).error(R.mipmap.profile_portrait_placeholder)).into((ImageView) helper.getView(R.id.img_portrait));
        } else {
            Glide.with(context).load(R.mipmap.profile_portrait_placeholder).into((ImageView) helper.getView(R.id.img_portrait));
        }
        helper.setText(R.id.tv_label, TextUtils.isEmpty(item.getDetailsLabels()) ? "null" : item.getDetailsLabels().replace("#", ""));
    }

}
