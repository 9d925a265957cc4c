/*
 * Binds each member to a grid cell with a name and a round avatar, for the all-members screen.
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
import com.zero.point.one.driver.model.model.AllMember;
import com.zero.point.one.driver.view.GlideCircleTransform;

public class AllMemberAdapter extends BaseQuickAdapter<AllMember.UserAccountPOsListBean, BaseViewHolder> {
    /**
     * Kept so that convert can start Glide loads.
     */
    private Context context;

    public AllMemberAdapter(Context context) {
        super(R.layout.item_member, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, AllMember.UserAccountPOsListBean item) {
        // Falls back to "用户" plus the member id when the nickname is empty, so a member with id 42
        // and no nickname shows 用户42.
        helper.setText(R.id.tv_name_item_member,
                TextUtils.isEmpty(item.getNickName()) ? "用户" + item.getId() : item.getNickName());
        // With no photo URL the placeholder is loaded as is; a URL is center-cropped and made
        // round, and if that load fails the same placeholder is shown.
        if (TextUtils.isEmpty(item.getPhotoSrc())) {
            Glide.with(context).load(R.mipmap.profile_portrait_placeholder)
                    .into((AppCompatImageView) helper.getView(R.id.img_item_member));
        } else {
            Glide.with(context).load(item.getPhotoSrc())
                    .apply(new RequestOptions().centerCrop().transform(new GlideCircleTransform(context))
                    .error(R.mipmap.profile_portrait_placeholder))
                    .into((AppCompatImageView) helper.getView(R.id.img_item_member));
        }
    }
}
