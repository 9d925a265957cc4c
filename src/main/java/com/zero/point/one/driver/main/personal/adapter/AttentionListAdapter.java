/*
 * Binds each row of a followed-users list and lets the user follow or unfollow straight from the
 * row. convert fills nickname, circular avatar, sex icon, signature and a button whose look comes
 * from the row's attention type (0, 1 or 2). A tap reads the row's current type, operateState
 * picks the follow or cancel-follow endpoint, and changeAttentionState posts the row's uid through
 * RestClient with a loading spinner. A reply that parses and passes both success checks flips the
 * type in the adapter's own list and redraws just that row, which runs convert again and restyles
 * the button; otherwise the server message is toasted.
 */
package com.zero.point.one.driver.main.personal.adapter;

import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.MdAttentionStateResultBean;
import com.zero.point.one.driver.model.model.UserAttentionListBean;
import com.zero.point.one.driver.view.GlideCircleTransform;

import java.util.List;

/**
 * @desc RecyclerView Adapter
 */
public class AttentionListAdapter extends BaseQuickAdapter<UserAttentionListBean.DataBean.ListBean, BaseViewHolder> {
    private static final String TAG = "AttentionListAdapter";

    public AttentionListAdapter(int resId) {
        // Rows use the item_my_attention layout; no list is passed in here, so rows arrive later
        // through the base adapter's data methods.
        super(R.layout.item_my_attention, null);
    }

    @Override
    protected void convert(final BaseViewHolder helper, UserAttentionListBean.DataBean.ListBean item) {
        //用户昵称
        if (!TextUtils.isEmpty(item.getNickName())) {
            helper.setText(R.id.tv_nickname, item.getNickName());
        } else {
            // Clearing to an empty string keeps a recycled row from showing the previous user's
            // nickname.
            helper.setText(R.id.tv_nickname, "");
        }
        //头像
        AppCompatImageView imageAvatar = helper.getView(R.id.img_avatar);
        // A null address is passed on as an empty string; the circle transform and avatar
        // placeholder are requested either way.
        String url = item.getImageAddress() == null ? "" : item.getImageAddress();
        Glide.with(mContext)
                .load(url)
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform(mContext))
                        .placeholder(R.mipmap.icon_avatar_holder))
                .into(imageAvatar);
        //设置性别
        AppCompatImageView imgSex = helper.getView(R.id.img_sex);
        // Only the strings "1" and "0" set a sex icon; any other value, including empty, leaves
        // the background as it was.
        if (!TextUtils.isEmpty(item.getSex()) && item.getSex().equals("1")) {
            //性别
            imgSex.setBackgroundResource(R.mipmap.personal_sex_man);
        } else if (!TextUtils.isEmpty(item.getSex()) && item.getSex().equals("0")) {
            imgSex.setBackgroundResource(R.mipmap.personal_sex_woman);
        }
        //设置个人标签
        if (!TextUtils.isEmpty(item.getPersonalSign())) {
            helper.setText(R.id.tv_signature, item.getPersonalSign());
        } else {
            helper.setText(R.id.tv_signature, "");
        }
        //设置关注状态
        AppCompatButton btAttentionSate = helper.getView(R.id.bt_attention_state);
        //是否关注该粉丝，0未关注1已关注2互相关注
        if (item.getAttentionType() == 0) {
            // Type 0 gets the filled theme button offering to follow; types 1 and 2 show unfollow
            // and mutual-follow text, and any other value leaves the button as it was.
            btAttentionSate.setBackgroundResource(R.drawable.shape_theme_color_corner13);
            btAttentionSate.setText("+关注");
            btAttentionSate.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (item.getAttentionType() == 1) {
            btAttentionSate.setBackgroundResource(R.drawable.shape_white_corner13);
            btAttentionSate.setText("取消关注");
            btAttentionSate.setTextColor(Color.parseColor("#FFBDBDBD"));
        } else if (item.getAttentionType() == 2) {
            btAttentionSate.setBackgroundResource(R.drawable.shape_sliver_gray_corner13);
            btAttentionSate.setText("互相关注");
            btAttentionSate.setTextColor(Color.parseColor("#FFFFFF"));
        }
        //点击切换关注状态
        btAttentionSate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it matches the row's current place after rows above it are added or removed.
                operateState(helper.getLayoutPosition());
            }
        });
    }

    //根据item位置操作对应关注状态
    private void operateState(int pos) {
        // Example: a row with type 2 goes to the cancel endpoint just like type 1; a type other
        // than 0, 1 or 2 sends no request.
        int state = getData().get(pos).getAttentionType();
        //0未关注1已关注2互相关注
        if (state == 0) {
            changeAttentionState("v1/userAccount/attentionUser", pos);
        } else if (state == 1 || state == 2) {
            changeAttentionState("v1/userAccount/cancelAttentionUser", pos);
        }
    }

    //关注以及取消关注
    private void changeAttentionState(String url, final int pos) {
        final List<UserAttentionListBean.DataBean.ListBean> data = getData();
        RestClient.builder()
                .url(url)
                .params("followedUid", data.get(pos).getUid())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty body, or one that Gson turns into null, ends here with no
                        // message and no change to the row.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        MdAttentionStateResultBean result = new Gson().fromJson(response, MdAttentionStateResultBean.class);
                        if (result == null) {
                            return;
                        }
                        // Both the bean's success flag and the status code "0000" are required
                        // before the local state changes.
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals("0000")) {
                            // The new type comes from the local one, not from the reply: 1 or 2
                            // becomes 0, and 0 becomes 1, so a fresh follow always shows as 1
                            // rather than 2.
                            if (data.get(pos).getAttentionType() == 1 || data.get(pos).getAttentionType() == 2) {
                                //已关注或已互相关注变为未关注
                                data.get(pos).setAttentionType(0);
                                // notifyItemChanged redraws only this row, sending it back through
                                // convert to restyle the button.
                                notifyItemChanged(pos);

                            } else if (data.get(pos).getAttentionType() == 0) {
                                //已关注
                                data.get(pos).setAttentionType(1);
                                notifyItemChanged(pos);

                            }
                        } else {
                            // On a rejected reply the row keeps its old type and the server's
                            // message is shown as a short toast.
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(mContext, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .postJson();
    }
}
