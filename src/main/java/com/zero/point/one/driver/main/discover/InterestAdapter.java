/*
 * Binds one user in a route's interested list: their nickname, or "用户" plus the id when there is
 * none; a circle-cropped avatar, or a placeholder when no photo URL is set; a background picked by
 * sex; and their personal sign, or a fixed default text.
 */
package com.zero.point.one.driver.main.discover;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.RouteInterestedModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

public class InterestAdapter extends BaseQuickAdapter<RouteInterestedModel.DataBean.ListBean, BaseViewHolder> {

    /**
     * Rows inflate item_list_interested.
     */
    public InterestAdapter() {
        super(R.layout.item_list_interested);
    }

    @Override
    protected void convert(BaseViewHolder helper, RouteInterestedModel.DataBean.ListBean item) {

        // A null or empty nickname falls back to a label built from the user id.
        if (TextUtils.isEmpty(item.getNickName())){
            helper.setText(R.id.tv_nickName, "用户" + item.getId());
        } else {
            helper.setText(R.id.tv_nickName, item.getNickName());
        }

        AppCompatImageView imageView = helper.getView(R.id.icon_interested);
        if (TextUtils.isEmpty(item.getPhotoSrc())){
            imageView.setImageResource(R.mipmap.profile_portrait_placeholder);
        } else {
            Glide.with(mContext)
                    .load(item.getPhotoSrc())
                    .apply(new RequestOptions()
                            .error(R.mipmap.profile_portrait_placeholder)
                            .centerCrop()
                            .transform(new GlideCircleTransform(mContext)))
                    .into(imageView);
        }

        LinearLayoutCompat layout = helper.getView(R.id.ll_interest);
        // Sex 0 picks the woman background, and any other value picks the man background.
        if (item.getSex() == 0){
            layout.setBackgroundResource(R.drawable.shape_woman);
        } else {
            layout.setBackgroundResource(R.drawable.shape_man);
        }

        // An empty or null sign shows the default sentence instead.
        helper.setText(R.id.tv_sign, TextUtils.isEmpty(item.getPersonalSign()) ? "该用户很懒,什么都没留下" : item.getPersonalSign());

    }

}
