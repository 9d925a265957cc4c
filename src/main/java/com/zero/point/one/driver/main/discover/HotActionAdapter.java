/*
 * Binds one route row for the route list: the title, the collection and pageview counts shortened
 * by change, a manually swiped picture banner with an "n/size" counter, up to five avatars of
 * users who collected the route, and a "more" button. Tapping any banner picture records the row's
 * current position in the hosting HotActionsActivity, then opens ActionDetailActivity with request
 * code 666. That activity removes the recorded row when the detail returns RESULT_OK. Tapping an
 * avatar opens that user's home page, and tapping "more" opens the interested-user list for the
 * route.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.response.HotActionsModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Rows are route list items inflated from item_route. The adapter starts without data, and the
 * hosting activity appends each loaded page with addData.
 */
public class HotActionAdapter extends BaseQuickAdapter<HotActionsModel.DataBean.ListBean, BaseViewHolder> {

    /**
     * Kept apart from the base adapter's mContext because the banner click casts it to
     * HotActionsActivity. Any other Context here fails with a ClassCastException on the first
     * banner tap.
     */
    private Context context;

    /**
     * Package-private, so only classes in this package can create it.
     */
    HotActionAdapter(Context context) {
        super(R.layout.item_route, null);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final HotActionsModel.DataBean.ListBean item) {
        helper.setText(R.id.tv_title_item_route, item.getTitle());
        // Counts pass through change, so 12345 collections are shown as "1.2W".
        helper.setText(R.id.tv_collect_num_item_route, change(item.getCollection()));
        helper.setText(R.id.tv_preview_num_item_route, change(item.getPageviews()));

        final BGABanner bannerView = helper.getView(R.id.banner_item_route);
        // The user moves between pictures by swiping. The counter below follows those swipes
        // through the page listener.
        bannerView.setAutoPlayAble(false);

        // Each banner page inflates banner_item_route, and the picture URL is loaded into its
        // image view. A failed load shows the label placeholder.
        bannerView.setAdapter(new BGABanner.Adapter<LinearLayoutCompat, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, LinearLayoutCompat itemView, @Nullable String model, int position) {
                AppCompatImageView imageView = itemView.findViewById(R.id.img_banner_item_route);

                Glide.with(mContext)
                        .load(model)
                        .apply(new RequestOptions()
                                .centerCrop()
                                .error(R.mipmap.image_label_placeholder))
                        .into(imageView);
            }
        });

        // A tap on any picture opens the same detail screen for the whole row. Which picture was
        // tapped does not matter.
        bannerView.setDelegate(new BGABanner.Delegate<LinearLayoutCompat, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, LinearLayoutCompat itemView, @Nullable String model, int position) {
                // The extras "type" and "detailId" match those built by the row click in
                // HotActionsActivity, so both paths open the same detail.
                Intent intent = new Intent(context, ActionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "hot_action");
                bundle.putInt("detailId", item.getId());
                intent.putExtras(bundle);
                ((HotActionsActivity) context).setCurPosition(helper.getAdapterPosition());
                ((HotActionsActivity) context).startActivityForResult(intent, 666);
            }
        });

        // The counter view is final so the page listener below can update it after binding.
        final AppCompatTextView hint = helper.getView(R.id.tv_indicator_item_route);


        // Without pictures the banner is emptied (a recycled row keeps the last pictures otherwise)
        // and the counter is hidden entirely.
        if (null != item.getPictureUrl() && item.getPictureUrl().size() > 0) {
            // Captured once so the listener's closure uses this row's picture count.
            final int size = item.getPictureUrl().size();
            // The row's picture list is handed to the banner as is, with no tip texts.
            bannerView.setData(R.layout.banner_item_route, item.getPictureUrl(), null);

            // With one picture the counter is INVISIBLE and keeps its space; with none it is GONE.
            if (item.getPictureUrl().size() == 1) {
                hint.setVisibility(View.INVISIBLE);
            } else {
                hint.setVisibility(View.VISIBLE);
                hint.setText("1/" + size);
            }

            // A new listener is set on every bind, so a recycled row never reports the previous
            // row's count. Example: with 3 pictures, selecting page index 2 shows "3/3".
            bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    hint.setText((position + 1) + "/" + size);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        } else {
            // An empty list clears any pictures left from a recycled row.
            bannerView.setData(R.layout.banner_item_route, new ArrayList<String>(), null);
            hint.setVisibility(View.GONE);
        }

        AppCompatImageView moreView = helper.getView(R.id.img_more_item_route);

        // Slots img1 to img5 pair with the layouts user_ll1 to user_ll5 in that order.
        AppCompatImageView userIcon1 = helper.getView(R.id.img1);
        AppCompatImageView userIcon2 = helper.getView(R.id.img2);
        AppCompatImageView userIcon3 = helper.getView(R.id.img3);
        AppCompatImageView userIcon4 = helper.getView(R.id.img4);
        AppCompatImageView userIcon5 = helper.getView(R.id.img5);

        // A null user list hides the "more" button and all slots. An empty list keeps "more"
        // visible and hides only the slots.
        if (item.getCollectionUserList() != null) {
            // 感兴趣的客户
            if (item.getCollectionUserList().size() > 0) {
                // Slot i is filled only when the list has more than i users. Users after the fifth
                // are never shown in the row.
                setUser(helper.getView(R.id.user_ll1), userIcon1, item.getCollectionUserList().get(0).getSex(),
                        item.getCollectionUserList().get(0).getPhotoSrc(), item.getCollectionUserList().get(0).getId());
            }

            if (item.getCollectionUserList().size() > 1) {
                setUser(helper.getView(R.id.user_ll2), userIcon2, item.getCollectionUserList().get(1).getSex(),
                        item.getCollectionUserList().get(1).getPhotoSrc(), item.getCollectionUserList().get(1).getId());
            }

            if (item.getCollectionUserList().size() > 2) {
                setUser(helper.getView(R.id.user_ll3), userIcon3, item.getCollectionUserList().get(2).getSex(),
                        item.getCollectionUserList().get(2).getPhotoSrc(), item.getCollectionUserList().get(2).getId());
            }

            if (item.getCollectionUserList().size() > 3) {
                setUser(helper.getView(R.id.user_ll4), userIcon4, item.getCollectionUserList().get(3).getSex(),
                        item.getCollectionUserList().get(3).getPhotoSrc(), item.getCollectionUserList().get(3).getId());
            }

            if (item.getCollectionUserList().size() > 4) {
                setUser(helper.getView(R.id.user_ll5), userIcon5, item.getCollectionUserList().get(4).getSex(),
                        item.getCollectionUserList().get(4).getPhotoSrc(), item.getCollectionUserList().get(4).getId());
            }

            // "More" is shown for any non-null list, even an empty one.
            moreView.setVisibility(View.VISIBLE);

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full interested list for this route by its id.
                    InterestedActivity.toInterestList(mContext, item.getId());
                }
            });

            // setUser already made the filled slots visible. This chain hides the unused slots a
            // recycled row may still show. Any size of five or more falls into the last branch.
            if (item.getCollectionUserList().size() == 0) {
                // 没有人
                helper.getView(R.id.user_ll1).setVisibility(View.GONE);
                helper.getView(R.id.user_ll2).setVisibility(View.GONE);
                helper.getView(R.id.user_ll3).setVisibility(View.GONE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 1) {
                // 一个人数据
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.GONE);
                helper.getView(R.id.user_ll3).setVisibility(View.GONE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 2) {
                // 2个人  第一个和第二个
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.GONE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 3) {
                // 3个人 1，2，3
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 4) {
                // 4个人 1，2，3，4
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll4).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else {
                // 5个人 1，2，3，4，5
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll4).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll5).setVisibility(View.VISIBLE);
            }

        } else {
            // With no user list, every slot is hidden so a recycled row shows no stale avatars.
            moreView.setVisibility(View.GONE);

            helper.getView(R.id.user_ll1).setVisibility(View.GONE);
            helper.getView(R.id.user_ll2).setVisibility(View.GONE);
            helper.getView(R.id.user_ll3).setVisibility(View.GONE);
            helper.getView(R.id.user_ll4).setVisibility(View.GONE);
            helper.getView(R.id.user_ll5).setVisibility(View.GONE);
        }
    }

    /**
     * Shows one avatar slot. Sex 0 picks the woman background and any other value picks the man
     * background. A null or empty photo URL shows the portrait placeholder without a request;
     * otherwise the photo is loaded circle-cropped, with the same placeholder on error. Tapping
     * opens the user's home page with the id captured at bind time.
     */
    private void setUser(LinearLayoutCompat layout, AppCompatImageView view, int sex, String photoUrl, final int uesrId) {
        layout.setVisibility(View.VISIBLE);

        if (sex == 0) {
            layout.setBackgroundResource(R.drawable.shape_woman);
        } else {
            layout.setBackgroundResource(R.drawable.shape_man);
        }

        if (TextUtils.isEmpty(photoUrl)) {
            view.setImageResource(R.mipmap.profile_portrait_placeholder);
        } else {
            Glide.with(mContext)
                    .load(photoUrl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .transform(new GlideCircleTransform(mContext))
                            .error(R.mipmap.profile_portrait_placeholder))
                    .into(view);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalHomePageActivity.toOtherHomePage(mContext, uesrId);
            }
        });
    }

    /**
     * Formats a count for display. Below 10000 it is shown as is. From 10000 up it is shown in
     * units of ten thousand with one decimal, rounded half up, plus "W": 12345 gives "1.2W" and
     * 99999 gives "10.0W".
     */
    private String change(int num) {
        String result = "";
        if (num < 10000) {
            result = String.valueOf(num);
        } else {
            // num is first divided as a double, and setScale(1) then fixes one decimal, so exactly
            // 10000 gives "1.0W".
            result = new BigDecimal(1.0 * num / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "W";
        }
        return result;
    }

}
