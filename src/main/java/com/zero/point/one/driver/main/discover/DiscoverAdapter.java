/*
 * Binds feed entries to a two-column list cell showing an image or text, a title, a praise count,
 * an author name, an avatar and a praise checkbox. convert fills each cell from its ResultBean and
 * writes the measured image size back into that bean, so a later bind of the same item can size
 * the cell without waiting for the image. Tapping the checkbox calls toPraise or cancelPraise,
 * which post JSON through RestClient. On success they update the bean's praisesId and count and
 * rebind the row; on any other outcome they put the checkbox back to its earlier state.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.AddPraiseResult;
import com.zero.point.one.driver.model.model.CancelPraiseResult;
import com.zero.point.one.driver.model.request.AddPraisesRequest;
import com.zero.point.one.driver.model.request.CancelPraise;
import com.zero.point.one.driver.model.response.DiscoverActionAndPostsModel;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.GlideRoundTransform;

/**
 * Each row is a ResultBean. The bean is also where the adapter stores state between binds: image
 * size, praise id and praise count.
 */
public class DiscoverAdapter extends BaseQuickAdapter<DiscoverActionAndPostsModel.DetailsPOBean.ResultBean, BaseViewHolder> {
    /**
     * Glide requests in convert are tied to this context.
     */
    private Context context;
    /**
     * Column width in pixels, worked out once when the adapter is built: half the screen width
     * after taking off 40 px. For example, a 1080 px screen gives (1080 - 40) / 2 = 520.
     */
    private int width = (ScreenUtils.getScreenWidth() - 40) / 2;

    /**
     * Starts with no data and inflates R.layout.item_find for every row.
     */
    DiscoverAdapter(Context context) {
        super(R.layout.item_find, null);
        this.context = context;
    }

    /**
     * Runs on every bind, including rebinds of recycled cells, so every view below is set in all
     * branches and none keeps another item's content.
     */
    @Override
    protected void convert(final BaseViewHolder helper, final DiscoverActionAndPostsModel.DetailsPOBean.ResultBean item) {


        // In image mode only the image view is visible. Otherwise the description text takes its
        // place.
        if (item.isHasImage()) {
            helper.getView(R.id.item_discover_img).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_content_item_discover).setVisibility(View.GONE);
            // Known size: the height is scaled to the column width. It multiplies before dividing
            // so integer division keeps the ratio, e.g. 800x1200 in a 520 px column gives 520 *
            // 1200 / 800 = 780. A reused cell may keep another item's height, so this one's is set.
            if (item.getImageWidth() > 0 && item.getImageHigh() > 0) {
                ViewGroup.LayoutParams params = helper.getView(R.id.item_discover_img).getLayoutParams();
                params.height = width * item.getImageHigh() / item.getImageWidth();
                helper.getView(R.id.item_discover_img).setLayoutParams(params);
                // The override size matches the height just set on the view, and corners are
                // rounded with a radius of 10. If the load fails, the label placeholder image is
                // shown.
                Glide.with(context)
                        .asBitmap()
                        .load(item.getImagesAddressList()[0])
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .centerCrop()
                                .override(width, width * item.getImageHigh() / item.getImageWidth())
                                //对图片进行缓存
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(context, 10))
                                .error(R.mipmap.image_label_placeholder))
                        .into((AppCompatImageView) helper.getView(R.id.item_discover_img));
            } else {
                // Size not known yet: a placeholder height of 400 to 499 px is requested. Once the
                // bitmap arrives, the real size is written back into the item, so the next bind
                // takes the known-size branch and the cell height stays the same. The target is tied
                // to the image view, so binding the cell again cancels a load still under way.
                Glide.with(context)
                        .asBitmap()
                        .load(item.getImagesAddressList()[0])
                        .apply(new RequestOptions()
                                .dontAnimate()
                                .centerCrop()
                                .override(width, ((int) (Math.random() * 100) + 400))
                                //对图片进行缓存
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .transform(new GlideRoundTransform(context, 10))
                                .error(R.mipmap.image_label_placeholder))
                        .into(new ViewTarget<AppCompatImageView, Bitmap>((AppCompatImageView) helper.getView(R.id.item_discover_img)) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The view is fetched again from the holder at the time the bitmap
                                // arrives, rather than captured when the request was made.
                                AppCompatImageView extImg = helper.getView(R.id.item_discover_img);
                                //拿到ImageView的布局参数
                                ViewGroup.LayoutParams params = extImg.getLayoutParams();
                                //计算图片显示的宽高比例
                                float ratio = (float) width / (float) resource.getWidth();
                                //以ImageView控件的宽度数ratio倍显示
                                params.height = Math.round(resource.getHeight() * ratio);
                                params.width = width;
                                extImg.setLayoutParams(params);

                                // The size written back is the scaled display size, not the source
                                // pixel size. The later known-size branch divides this height by
                                // this width, so the result comes out the same. For example, a
                                // 1040x1560 bitmap gives a ratio of 0.5, and the stored size is
                                // 520x780.
                                item.setImageWidth(params.width);
                                item.setImageHigh(params.height);
                                item.setHasImage(true);
                                extImg.setImageBitmap(resource);
                            }
                        });
            }
        } else {
            // In text mode the text view is shown only when the description is not empty, so an
            // entry with neither an image nor text shows only its title row.
            helper.getView(R.id.item_discover_img).setVisibility(View.GONE);
            helper.getView(R.id.tv_content_item_discover)
                    .setVisibility(TextUtils.isEmpty(item.getDescribtion()) ? View.GONE : View.VISIBLE);
            helper.setText(R.id.tv_content_item_discover, item.getDescribtion());

        }


        // An empty or null title is shown as an empty string.
        helper.setText(R.id.item_tv_title,
                TextUtils.isEmpty(item.getDetailsName()) ? "" : item.getDetailsName());

        // The int count is turned into a string by concatenation. Setting a bare int here would be
        // read as a resource id.
        helper.setText(R.id.item_tv_num_collected,
                item.getPraises()+"");

        // With no nickname, the name falls back to a fixed prefix followed by the entry id.
        helper.setText(R.id.item_tv_name,

                TextUtils.isEmpty(item.getNickName()) ? "用户" + item.getId() : item.getNickName());

        // A photo URL is loaded as a circle. If loading fails, the portrait placeholder is shown.
        if (!TextUtils.isEmpty(item.getPhotoSrc())) {
            Glide.with(context)
                    .load(item.getPhotoSrc())
                    .apply(RequestOptions.errorOf(R.mipmap.profile_portrait_placeholder)
                            .transform(new GlideCircleTransform(context)))
                    .into((ImageView) helper.getView(R.id.item_head_portrait));
        } else {
            // With no URL, the placeholder is loaded without the circle transform.
            Glide.with(context)
                    .load(R.mipmap.profile_portrait_placeholder)
                    .into((ImageView) helper.getView(R.id.item_head_portrait));
        }
        // The checked state comes only from praisesId: non-null means the current user has praised
        // the entry. Both cases are set so a reused cell does not keep another item's state.
        final AppCompatCheckBox checkBox = helper.getView(R.id.item_cb_collected);
        if (item.getPraisesId()!=null){
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }
        // The listener is replaced on each bind, so it always acts on the current item and holder.
        // A checkbox toggles before its click listener runs, so isChecked reports the state the
        // user just asked for.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()){
                    //点赞
                    toPraise(item,checkBox,helper);
                }else {
                    //取消点赞
                    cancelPraise(item,checkBox,helper);
                }
            }
        });
    }


    /**
     * 点赞请求
     */
    private void toPraise(final DiscoverActionAndPostsModel.DetailsPOBean.ResultBean item, final AppCompatCheckBox compatCheckBox, final BaseViewHolder helper) {
        // The body names the entry by its details id, with praise type 1.
        AddPraisesRequest requestBean = new AddPraisesRequest();
        AddPraisesRequest.PraisesRelationBean praisesRelationBean = new AddPraisesRequest.PraisesRelationBean();
        praisesRelationBean.setDetailsId(item.getId());
        praisesRelationBean.setPraisesType(1);
        requestBean.setPraisesRelation(praisesRelationBean);
        // Posts the JSON and shows a loading indicator while the request runs.
        RestClient.builder()
                .url("v1/bbs/addPraise")
                .raw(new Gson().toJson(requestBean))
                .loader(mContext, LoaderStyle.BallBeatIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty body, or JSON that parses to null, counts as a failure and
                        // unchecks the box.
                        if (TextUtils.isEmpty(response)) {
                            compatCheckBox.setChecked(false);

                            return;
                        }
                        final AddPraiseResult addPraiseResult = new Gson().fromJson(response, AddPraiseResult.class);
                        if (addPraiseResult == null) {
                            compatCheckBox.setChecked(false);

                            return;
                        }
                        // The attempt succeeds only when the status code equals the string "0000"
                        // and isSuccess is true. The returned relation id is kept because
                        // cancelPraise needs it. notifyItemChanged then rebinds the row so the
                        // count text shows the new value.
                        if ("0000".equals(addPraiseResult.getResponseStatus().getCode()) && addPraiseResult.isSuccess()) {
                            compatCheckBox.setChecked(true);
                            item.setPraisesId(addPraiseResult.getPraisesRelationId());
                            item.setPraises(item.getPraises() + 1);
                            notifyItemChanged(helper.getAdapterPosition());
                        } else {
                            // A refused request unchecks the box and shows the server's message.
                            compatCheckBox.setChecked(false);
                            ToastUtils.showShort(addPraiseResult.getResponseStatus().getMessage());
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A network failure undoes the check without showing any message.
                        compatCheckBox.setChecked(false);

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // An error undoes the check and shows the error message.
                        compatCheckBox.setChecked(false);
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * 取消点赞请求
     */
    private void cancelPraise(final DiscoverActionAndPostsModel.DetailsPOBean.ResultBean item, final AppCompatCheckBox compatCheckBox, final BaseViewHolder helper) {
        // The cancel body carries the relation id stored by toPraise or supplied with the feed,
        // along with the details id and type 1.
        CancelPraise requestBean = new CancelPraise();
        CancelPraise.PraisesRelationBean praisesRelationBean = new CancelPraise.PraisesRelationBean();
        praisesRelationBean.setDetailsId(item.getId());
        praisesRelationBean.setId(item.getPraisesId());
        praisesRelationBean.setPraisesType(1);
        requestBean.setPraisesRelation(praisesRelationBean);
        RestClient.builder()
                .url("v1/bbs/updatePraise")
                .raw(new Gson().toJson(requestBean))
                .loader(mContext, LoaderStyle.BallBeatIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Every failure path in this method puts the checkbox back to checked,
                        // which is the opposite of toPraise.
                        if (TextUtils.isEmpty(response)) {
                            compatCheckBox.setChecked(true);
                            return;
                        }
                        final CancelPraiseResult cancelPraiseResult = new Gson().fromJson(response, CancelPraiseResult.class);
                        if (cancelPraiseResult == null) {
                            compatCheckBox.setChecked(true);
                            return;
                        }
                        // On success praisesId is cleared, so the next bind shows the box
                        // unchecked, and the count goes down by one. For example, 5 becomes 4
                        // before the row is rebound.
                        if ("0000".equals(cancelPraiseResult.getResponseStatus().getCode()) && cancelPraiseResult.isSuccess()) {
                            compatCheckBox.setChecked(false);
                            item.setPraisesId(null);
                            item.setPraises(item.getPraises() - 1);
                            notifyItemChanged(helper.getAdapterPosition());
                        } else {
                            // A refused cancel keeps the praise in place and shows the server's
                            // message.
                            compatCheckBox.setChecked(true);
                            ToastUtils.showShort(cancelPraiseResult.getResponseStatus().getMessage());
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A network failure restores the checked state without showing any
                        // message.
                        compatCheckBox.setChecked(true);

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // An error restores the checked state and shows the error message.
                        compatCheckBox.setChecked(true);
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();
    }
}
