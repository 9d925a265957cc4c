/*
 * Binds each collected activity row: title, collection and view counts, a swipe-only picture
 * banner with a page indicator, and up to five collector avatars with a more icon. convert shows
 * or hides each part explicitly in every branch, so a recycled row does not keep its previous
 * item's pictures or collectors. A banner page opens the activity's detail screen for result
 * through the hosting CollectionListActivity, the more icon opens the list of interested users,
 * and a collector slot opens that user's home page. setUser styles one collector slot, and change
 * shortens large counts.
 */
package com.zero.point.one.driver.main.personal.adapter;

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
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.main.discover.InterestedActivity;
import com.zero.point.one.driver.main.personal.CollectionListActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.model.MyCollectionRouteModel;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.math.BigDecimal;

/**
 * @desc CollectionActivityListAdapter
 */

public class CollectionActivityListAdapter extends BaseQuickAdapter<MyCollectionRouteModel.DataBeanX.ListBean, BaseViewHolder> {
    /**
     * Used only by the banner click, which casts it to CollectionListActivity; building the
     * adapter with any other Context makes that click throw ClassCastException.
     */
    private Context context;

    public CollectionActivityListAdapter(Context context) {
        // Every row inflates item_route; rows are supplied later through the base adapter's data
        // methods.
        super(R.layout.item_route);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MyCollectionRouteModel.DataBeanX.ListBean item) {
        helper.setText(R.id.tv_title_item_route, item.getTitle());
        // Counts pass through change, so 8500 shows as "8500" and 25000 as "2.5W".
        helper.setText(R.id.tv_collect_num_item_route, change(item.getCollection()));
        helper.setText(R.id.tv_preview_num_item_route, change(item.getPageviews()));
        //设置轮播
        BGABanner banner = helper.getView(R.id.banner_item_route);
        // With autoplay off, pages move only when the user swipes, and the indicator below follows
        // through onPageSelected.
        banner.setAutoPlayAble(false);
        // A new banner adapter is set on every bind; fillBannerItem loads each picture URL,
        // center-cropped, into the page's image view, with the label placeholder on error.
        banner.setAdapter(new BGABanner.Adapter<LinearLayoutCompat, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, LinearLayoutCompat itemView, @Nullable String model, int position) {
                AppCompatImageView imgBanner = itemView.findViewById(R.id.img_banner_item_route);
                Glide.with(mContext)
                        .load(model)
                        .apply(new RequestOptions().centerCrop().error(R.mipmap.image_label_placeholder))
                        .into(imgBanner);
            }
        });
        // The delegate captures this row's item, so a tap on any page opens the same detail
        // screen, keyed by item.getId() with type "hot_action"; 666 is the request code the host
        // activity receives back in onActivityResult.
        banner.setDelegate(new BGABanner.Delegate<LinearLayoutCompat, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, LinearLayoutCompat itemView, @Nullable String model, int position) {
                //跳转到活动详情界面
                Intent intent = new Intent(context, ActionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "hot_action");
                bundle.putInt("detailId", item.getId());
                intent.putExtras(bundle);
                ((CollectionListActivity) context).startActivityForResult(intent, 666);
            }
        });
        //显示当前位置
        final AppCompatTextView tvIndicator = helper.getView(R.id.tv_indicator_item_route);
        // Final so the page listener below can read it; it is assigned only in the branch that has
        // pictures.
        final int size;
        if (item.getPictureUrl() != null && item.getPictureUrl().size() > 0) {
            size = item.getPictureUrl().size();
            banner.setData(R.layout.banner_item_route, item.getPictureUrl(), null);
            // One picture needs no indicator, but INVISIBLE keeps its space in the layout, unlike
            // the GONE used when there are no pictures.
            if (item.getPictureUrl().size() == 1) {
                tvIndicator.setVisibility(View.INVISIBLE);
            } else {
                tvIndicator.setVisibility(View.VISIBLE);
                // The indicator starts on the first page: with three pictures it reads "1/3".
                tvIndicator.setText("1/" + size);
            }
            // The listener is replaced on every bind so it holds this row's size and indicator
            // view instead of a previous item's.
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is zero-based, so selecting the second of three pages gives "2/3".
                    tvIndicator.setText((position + 1) + "/" + size);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // A reused row drops the previous item's pictures.
            banner.setData(R.layout.banner_item_route, null, null);
            tvIndicator.setVisibility(View.GONE);
        }
        //更多
        final AppCompatImageView ivMore = helper.getView(R.id.img_more_item_route);
        AppCompatImageView img1 = helper.getView(R.id.img1);
        AppCompatImageView img2 = helper.getView(R.id.img2);
        AppCompatImageView img3 = helper.getView(R.id.img3);
        AppCompatImageView img4 = helper.getView(R.id.img4);
        AppCompatImageView img5 = helper.getView(R.id.img5);

        // With no collectors, all five user slots and the more icon are hidden.
        if (item.getCollectionUserList() == null || item.getCollectionUserList().isEmpty()) {
            ivMore.setVisibility(View.GONE);
            helper.getView(R.id.user_ll1).setVisibility(View.GONE);
            helper.getView(R.id.user_ll2).setVisibility(View.GONE);
            helper.getView(R.id.user_ll3).setVisibility(View.GONE);
            helper.getView(R.id.user_ll4).setVisibility(View.GONE);
            helper.getView(R.id.user_ll5).setVisibility(View.GONE);
        } else {
            // Slots are filled in list order, one per collector; a sixth collector onward has no
            // slot.
            if (item.getCollectionUserList().size() > 0) {
                setUser(helper.getView(R.id.user_ll1), img1, item.getCollectionUserList().get(0).getSex(), item.getCollectionUserList().get(0).getPhotoSrc(), item.getCollectionUserList().get(0).getId());
            }
            if (item.getCollectionUserList().size() > 1) {
                setUser(helper.getView(R.id.user_ll2), img2, item.getCollectionUserList().get(1).getSex(), item.getCollectionUserList().get(1).getPhotoSrc(), item.getCollectionUserList().get(1).getId());
            }
            if (item.getCollectionUserList().size() > 2) {
                setUser(helper.getView(R.id.user_ll3), img3, item.getCollectionUserList().get(2).getSex(), item.getCollectionUserList().get(2).getPhotoSrc(), item.getCollectionUserList().get(2).getId());
            }
            if (item.getCollectionUserList().size() > 3) {
                setUser(helper.getView(R.id.user_ll4), img4, item.getCollectionUserList().get(3).getSex(), item.getCollectionUserList().get(3).getPhotoSrc(), item.getCollectionUserList().get(3).getId());
            }
            if (item.getCollectionUserList().size() > 4) {
                setUser(helper.getView(R.id.user_ll5), img5, item.getCollectionUserList().get(4).getSex(), item.getCollectionUserList().get(4).getPhotoSrc(), item.getCollectionUserList().get(4).getId());
            }
            // The more icon appears whenever there is at least one collector, whatever the count,
            // and opens the interested-users list for this item's id.
            ivMore.setVisibility(View.VISIBLE);
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InterestedActivity.toInterestList(mContext, item.getId());
                }
            });
            // setUser only turns slots on, so this chain turns off the slots past the list's size;
            // with three collectors, user_ll1 to user_ll3 stay visible and user_ll4, user_ll5 are
            // gone. Five or more collectors reach the final branch.
            if (item.getCollectionUserList().size() == 1) {
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.GONE);
                helper.getView(R.id.user_ll3).setVisibility(View.GONE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 2) {
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.GONE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 3) {
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll4).setVisibility(View.GONE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else if (item.getCollectionUserList().size() == 4) {
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll4).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll5).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.user_ll1).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll2).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll3).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll4).setVisibility(View.VISIBLE);
                helper.getView(R.id.user_ll5).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows one collector slot and picks its background from sex: 0 gets the woman shape, every
     * other value the man shape.
     */
    private void setUser(LinearLayoutCompat vLlUser, AppCompatImageView img, int sex, String url, final int userId) {
        vLlUser.setVisibility(View.VISIBLE);
        if (sex == 0) {
            //女
            vLlUser.setBackgroundResource(R.drawable.shape_woman);
        } else {
            //男
            vLlUser.setBackgroundResource(R.drawable.shape_man);
        }
        // An empty URL sets the placeholder directly without starting a Glide load; a non-empty
        // one is center-cropped into a circle, with the same placeholder on error.
        if (TextUtils.isEmpty(url)) {
            img.setImageResource(R.mipmap.profile_portrait_placeholder);
        } else {
            Glide.with(mContext)
                    .load(url)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .transform(new GlideCircleTransform(mContext))
                            .error(R.mipmap.profile_portrait_placeholder))
                    .into(img);
        }
        // userId is captured for this bind only; the next bind of the row replaces the listener
        // with the new collector's id.
        vLlUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到他人主页
                PersonalHomePageActivity.toOtherHomePage(mContext, userId);
            }
        });
    }


    /**
     * Counts below 10000 come back as plain digits; from 10000 to 99999 the count is divided by
     * 10000 and rounded half up to one decimal with a "W" suffix, so 12345 gives 1.2345 and then
     * "1.2W".
     */
    private String change(int n) {

        double d = 0;
        if (n < 10000) {
            return String.valueOf(n);
        } else if (n < 100000) {
            d = n * 1.0 / 10000;

            return new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "W";
        }
        return "";
    }
}
