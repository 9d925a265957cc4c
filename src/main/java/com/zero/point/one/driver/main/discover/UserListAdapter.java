/*
 * Binds each searched-user record to one row of the item_search_user layout: a circular avatar, a
 * display name, three counters and a sex icon. The base adapter calls convert once for each row it
 * shows, and every image is loaded through Glide with the Context given at construction.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.SearchUserModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

public class UserListAdapter extends BaseQuickAdapter<SearchUserModel.DataBean.ListBean,BaseViewHolder> {
    private Context context;

    public UserListAdapter(Context context) {
        // Passing null data leaves the adapter with no items until data is set later.
        super(R.layout.item_search_user,null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchUserModel.DataBean.ListBean item) {

        // A null or empty URL shows the placeholder directly, without the circle transform.
        if (!TextUtils.isEmpty(item.getAvatarUrl())) {
            Glide.with(context).load(item.getAvatarUrl()).apply(new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.profile_portrait_placeholder)
                    .transform(new GlideCircleTransform(context)))
                    .into((AppCompatImageView) helper.getView(R.id.img_portrait_search_user));

        }else {
            Glide.with(context).load(R.mipmap.profile_portrait_placeholder).into((AppCompatImageView) helper.getView(R.id.img_portrait_search_user));
        }

        // An empty nickname falls back to a fixed label followed by the id, so id 42 shows that
        // label then 42.
        helper.setText(R.id.tv_userName_search_user,TextUtils.isEmpty(item.getNickName())?"用户"+item.getId():item.getNickName());
        // Counts are made into strings first, because an int passed to setText would be taken as a
        // string resource id.
        helper.setText(R.id.tv_attention_count_search_user,item.getAttentionNumber()+ "");
        helper.setText(R.id.tv_fans_count_search_user,item.getFansNumber()+"");
        helper.setText(R.id.tv_action_count_search_user,item.getActivityNum()+"");
        // Any value other than this exact literal, null included, shows the woman icon.
        if ("男".equals(item.getSex())) {
            Glide.with(context).load(R.mipmap.personal_sex_man).into((AppCompatImageView) helper.getView(R.id.img_sex_search_user));
        }else {
            Glide.with(context).load(R.mipmap.personal_sex_woman).into((AppCompatImageView) helper.getView(R.id.img_sex_search_user));
        }
    }
}
