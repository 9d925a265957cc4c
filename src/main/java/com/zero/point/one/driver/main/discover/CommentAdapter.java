/*
 * Binds each head comment of a post into an item_comment row: the author name with an id fallback,
 * a round avatar, the score as a number and as half-value stars, the text, time and likes, a
 * horizontal picture strip, and a preview of the first child comment with a count of the rest.
 * Tapping the avatar or the child's name opens that user's home page. Tapping the text or the edit
 * icon goes through showDialog, which checks the login flag and reloads the stored account. It
 * then offers reply plus delete on the user's own comment, or reply plus complaint on anyone
 * else's. Reply and complaint start NavCommentActivity or ReportActivity with bundle extras.
 * Delete posts to the server and removes the row only when the response reports success. The
 * isSelf and bean fields are written by showDialog just before the menu opens, and its click
 * handler reads them back.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.BaseActivity;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.CommentModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.SpacesItemDecoration;
import com.zero.point.one.driver.view.StarBar;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPreview;

/**
 * 对应item_comment列表
 */

public class CommentAdapter extends BaseQuickAdapter<CommentModel.CommentsListBean, BaseViewHolder> {
    //是否是本人
    private boolean isSelf = false;
    //当前登录的用户账号信息
    private UserAccountBean bean;
    //评论所属帖子的id
    private int detailId;

    /**
     * This is kept apart from mContext because the picture previews cast it to BaseActivity. The
     * adapter must be built with an activity of that type.
     */
    private Context context;
    /**
     * Holds the sheet most recently opened by showDialog so that its item listener can dismiss it;
     * every tap that opens a menu replaces it.
     */
    private ActionSheetDialog dialog;

    //构造函数
    public CommentAdapter(Context context, int detailId) {
        //填充R.layout.item_comment
        super(R.layout.item_comment, null);
        //detailId为当前帖子的id
        this.detailId = detailId;
        //在图片点击预览时要用到
        this.context = context;
    }

    /**
     * Runs for each bound row, and rows are recycled, so every listener and visibility here must
     * be set again on each bind. createTime must be a millisecond count written as decimal text,
     * because Long.parseLong throws on anything else.
     */
    @Override
    protected void convert(BaseViewHolder helper, CommentModel.CommentsListBean item) {

        // 主评论昵称  如果为空则设置为用户xx  否则设置为服务器返回的昵称
        helper.setText(R.id.tv_name_item_comment, TextUtils.isEmpty(item.getNickName())?"用户"+item.getCommentUserId():item.getNickName());
        //头像   ImageView对应R.id.img_portrait_item_comment
        final AppCompatImageView img = helper.getView(R.id.img_portrait_item_comment);
        // The listener captures the item of this bind, so a recycled view opens the home page of
        // the user it currently shows.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到这条评论发表者的主页personalhomepage
                PersonalHomePageActivity.toOtherHomePage(CommentAdapter.this.mContext,item.getCommentUserId());
            }
        });
        // A null or empty photo source loads the placeholder, and both branches load into img, so
        // a picture left over from a recycled row is always replaced.
        if (!TextUtils.isEmpty(item.getPhotoSrc())) {
            //使用glide载入头像
            Glide.with(mContext).load(item.getPhotoSrc()).apply(new RequestOptions()
                .centerCrop()//中心强制裁剪
                .dontAnimate()//禁止动画
                .transform(new GlideCircleTransform(mContext)))//转换成圆形头像
                .into(img);//导入到R.id.img_portrait_item_comment对应的img里
        } else {
            //如果为空  则把默认的图像导入到该img上
            Glide.with(mContext).load(R.mipmap.profile_portrait_placeholder).into(img);
        }

        //评分
        helper.setText(R.id.tv_rating_item_comment, String.valueOf(item.getScore()));
        //评分除以2作为星级展示
        //保留一位小数，四舍五入
        BigDecimal score = new BigDecimal(item.getScore()).divide(new BigDecimal(2), 1, BigDecimal.ROUND_HALF_UP);

        final StarBar starBar = helper.getView(R.id.startBar_item_comment);
        //设置该条评论子评论的监听事件
        helper.getView(R.id.tv_sub_comment_userName).setOnClickListener(new View.OnClickListener() {
            // The child comment is read when the name is tapped, not when the row is bound.
            @Override
            public void onClick(View v) {
                //跳转到该条评论子评论人的个人主页
                PersonalHomePageActivity.toOtherHomePage(CommentAdapter.this.mContext,item.getChildComment().getCommentUserId());
            }
        });

        //设置该条评论的监听事件
        helper.getView(R.id.tv_content_item_comment).setOnClickListener(new View.OnClickListener() {
            // Opens the same menu as the edit icon below, so the reply, delete and complaint
            // choices are reachable from either view.
            @Override
            public void onClick(View v) {
                //弹出对话框进行回复/删除/投诉相关评论
                showDialog(helper,item);
            }
        });
        // The stars show half the score, rounded half-up to one decimal; for example, a score of 7
        // gives 3.5 stars and 10 gives 5.0.
        starBar.setStarMark(score.floatValue());

        //主评论正文
        helper.setText(R.id.tv_content_item_comment, item.getCommentText());
        //主评论时间 转换成yyyy-MM-dd HH:mm形式
        helper.setText(R.id.tv_time_item_comment, TimeUtils.millis2String(Long.parseLong(item.getCreateTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("cn"))));
        //主评论点赞数
        helper.setText(R.id.tv_num_praised_item_comment, String.valueOf(item.getPraises()));
        AppCompatImageView editBtn = helper.getView(R.id.img_edit_item_comment);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(helper,item);
            }
        });
        //主评论图片区域
        RecyclerView picRecycler = helper.getView(R.id.rv_item_comment);
        // A null or empty list hides the strip; otherwise a new CommonAdapter over the same list
        // is built on every bind.
        if (item.getImagesAddressList() == null || item.getImagesAddressList().size() == 0) {
            //没有图片  隐藏图片区
            picRecycler.setVisibility(View.GONE);
        } else {
            //获取图片区中的所有图片URL/LOCATION
            final List<String> images = item.getImagesAddressList();
            // Each URL is loaded center-cropped into the image view of item_comment_picture.
            CommonAdapter<String> imgAdapter = new CommonAdapter<String>(mContext, images, R.layout.item_comment_picture) {
                @Override
                public void convert(CommonViewHolder vHolder, String picUrl) {
                    //载入图片
                    Glide.with(CommentAdapter.this.mContext).load(picUrl).apply(new RequestOptions().centerCrop()
                    ).into((AppCompatImageView) vHolder.getView(R.id.img_item_comment));
                }
            };
            // The layout manager is replaced on each bind, so the strip always scrolls
            // horizontally, whatever it held before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            picRecycler.setLayoutManager(layoutManager);
            // Decorations stay on a recycled RecyclerView across binds; without this check, every
            // rebind would add another 5-unit spacing.
            if (picRecycler.getItemDecorationCount() == 0) {
                picRecycler.addItemDecoration(new SpacesItemDecoration(5));
            }
            // The strip must be made visible explicitly, because a recycled row may have been
            // hidden by the empty-list branch.
            picRecycler.setVisibility(View.VISIBLE);
            picRecycler.setAdapter(imgAdapter);
            imgAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {//放大查看图片
                    // Opens the preview at the tapped picture with deletion turned off. The cast
                    // succeeds only if the model's list is an ArrayList, and start needs the
                    // constructor's context to be a BaseActivity.
                    PhotoPreview.builder()
                        .setShowDeleteButton(false)
                        .setCurrentItem(position)
                        .setPhotos((ArrayList<String>) images)
                        .start((BaseActivity) CommentAdapter.this.context);
                }

                @Override//对于评论图片区的图片不提供长按事件
                public void onItemLongClick(View view, int position) {
                }

            });
        }

        //查看评论的子children comment
        if (item.getSonComments() == 0) {
            //如果该条评论子评论数量为0  直接隐藏R.id.sub_comment_constrain
            helper.getView(R.id.sub_comment_constrain).setVisibility(View.GONE);
            //如果有子评论
        } else if (item.getChildComment() != null) {
            // The child area is shown only when the child count is nonzero and a child body is
            // present; a nonzero count with no body falls through to the hiding branch at the end.
            RecyclerView childCommentRV = helper.getView(R.id.rv_sub_comment);
            //该条评论里的子评论不为空且有图片
            if (item.getChildComment().getImagesAddressList() != null
                && item.getChildComment().getImagesAddressList().size() > 0) {
                //显示图片区
                childCommentRV.setVisibility(View.VISIBLE);
                //获取子评论的图片路径
                final List<String> images = item.getChildComment().getImagesAddressList();
                //每张图片使用item_comment_picture布局
                CommonAdapter<String> imgAdapter = new CommonAdapter<String>(mContext, images, R.layout.item_comment_picture) {
                    @Override
                    public void convert(CommonViewHolder vHolder, String picUrl) {
                        //载入图片
                        Glide.with(CommentAdapter.this.mContext).load(picUrl).apply(new RequestOptions()
                            .centerCrop())
                            .into((AppCompatImageView) vHolder.getView(R.id.img_item_comment));
                    }
                };
                // The child's strip repeats the head comment's setup: a horizontal manager on each
                // bind and a single spacing decoration.
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                childCommentRV.setLayoutManager(layoutManager);
                // Same guard as for the head strip, which keeps decorations from stacking on a
                // recycled view.
                if (childCommentRV.getItemDecorationCount() == 0) {
                    childCommentRV.addItemDecoration(new SpacesItemDecoration(5));
                }
                // Visibility was already set before the adapter was built, so only the adapter and
                // listener remain to attach.
                childCommentRV.setAdapter(imgAdapter);
                imgAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {//放大查看图片
                        // The preview takes the child's own picture list, so the positions match
                        // the child strip and not the head comment's.
                        PhotoPreview.builder()
                            .setShowDeleteButton(false)
                            .setCurrentItem(position)
                            .setPhotos((ArrayList<String>) images)
                            .start((BaseActivity) CommentAdapter.this.context);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
            } else {
                // Hides pictures a recycled row may still show from an earlier child that had
                // images.
                childCommentRV.setVisibility(View.GONE);
            }

            // Shown explicitly, because a recycled row may have been hidden by one of the two
            // hiding branches.
            helper.getView(R.id.sub_comment_constrain).setVisibility(View.VISIBLE);

            // The label counts children beyond the one shown. For example, 4 children gives
            // "还有3条评论>>", and exactly 1 hides the label.
            if (item.getSonComments() == 1) {
                //该评论只有一条子评论 隐藏剩余评论数
                helper.getView(R.id.tv_remain_sub_comment).setVisibility(View.GONE);
            } else {
                //显示还有xx条评论
                helper.getView(R.id.tv_remain_sub_comment).setVisibility(View.VISIBLE);
                //显示还有*条评论>>
                helper.setText(R.id.tv_remain_sub_comment, "还有" + (item.getSonComments() - 1) + "条评论>>");
            }
            //显示子评论发表者的昵称
            helper.setText(R.id.tv_sub_comment_userName,
                (TextUtils.isEmpty(item.getChildComment().getNickName())?"用户"+item.getChildComment().getCommentUserId():item.getChildComment().getNickName())+": ");
            // Type 1 prefixes "回复了 @" and the replied-to nickname; any other type shows the text
            // alone.
            if (item.getChildComment().getCommentType() == 1) {
                //如果是回复  显示 回复了 @* ：正文
                helper.setText(R.id.tv_sub_comment_content, "回复了 @" + item.getChildComment().getReplyNickName() + ":  " + item.getChildComment().getCommentText());
            } else {
                //否则只显示子评论内容
                helper.setText(R.id.tv_sub_comment_content, item.getChildComment().getCommentText());
            }
        } else {//有子评论数但没有子评论内容 隐藏子评论区
            // Covers a nonzero child count that arrives without a child body.
            helper.getView(R.id.sub_comment_constrain).setVisibility(View.GONE);
        }


    }
    /**
     * 此对话框为 回复  删除/投诉   dialog
     * @param helper  当前viewholder
     * @param item    当前item
     */
    private void showDialog(final BaseViewHolder helper, final CommentModel.CommentsListBean item) {
        //检查是否已登录
        if (SPUtils.getInstance().getBoolean("isLogin")) {
            // The menu depends on whether the stored account's id equals the comment's author id.
            String[] items;
            // Read on every tap, so a sign-in after the list was built counts.
            bean = (UserAccountBean) SpUtil.getInstance(mContext).getObject("user_account");
            // Sets isSelf together with the items, so the handler below knows whether entry 1
            // means delete or complaint.
            if (bean.getId() == item.getCommentUserId()) {//如果该评论是本人的评论  选项： 回复、删除
                items = new String[]{"回复", "删除"};
                isSelf =true;
            } else { //如果该评论不是本人的评论  选项： 回复、投诉
                items = new String[]{"回复", "投诉"};
                isSelf =false;
            }
            // The sheet has no extra title; the listener is attached after show, and it is in
            // place before any entry can be tapped.
            dialog = new ActionSheetDialog(mContext,items,null);
            dialog.isTitleShow(false);
            dialog.show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                //点击对应区域
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet is dismissed before acting, so it is gone before any new activity
                    // starts or a delete request goes out.
                    dialog.dismiss();
                    //点击回复  跳转到NavCommentActivity
                    if(position == 0){
                        // The reply screen receives the comment id, its author, type 0, the post
                        // id and a title; NavCommentActivity must read these same keys, including
                        // "relpayer_id" as it is spelled.
                        Intent intent = new Intent(mContext,NavCommentActivity.class);
                        Bundle mBundle = new Bundle();
                        //传递comment编号 所属具体帖子以及标题昵称
                        mBundle.putInt("comment_id",item.getId());
                        mBundle.putInt("relpayer_id",item.getCommentUserId());
                        // every row here is a head comment, so the reply answers it (type 0)
                        mBundle.putInt("type",0);
                        mBundle.putInt("detailId",detailId);
                        // The title falls back to 用户 plus the author's id when the nickname is
                        // empty.
                        mBundle.putString("title","回复"+(TextUtils.isEmpty(item.getNickName())?"用户"+item.getCommentUserId():item.getNickName()));
                        // Logs the same title that is put into the bundle.
                        Log.e("string--","回复"+(TextUtils.isEmpty(item.getNickName())?"用户"+item.getCommentUserId():item.getNickName())) ;
                        intent.putExtras(mBundle);
                        //启动NavCommentActivity
                        mContext.startActivity(intent);
                    }
                    //如果点击了删除/投诉
                    else  if(position == 1) {
                        //如果删除
                        if(isSelf){
                            // The position is read when the entry is tapped, so it is the row's
                            // current adapter position, not the one it had when bound.
                            deleteComment(helper.getAdapterPosition(),item.getId());
                        }
                        //如果投诉
                        else{
                            // The complaint receives the author name with the same "用户"+id
                            // fallback used for display.
                            complaintComment(item.getId(),item.getCommentUserId(),TextUtils.isEmpty(item.getNickName())?"用户"+item.getCommentUserId():item.getNickName(),item.getCommentText());
                        }

                    }

                }
            });
        }else {    //未登录情况
            // When not logged in, no menu is built; the user gets a toast and is sent to
            // SignInActivity.
            ToastUtils.showShort("请先登录!");
            mContext.startActivity(new Intent(mContext, SignInActivity.class));
        }
    }

    /**
     * 删除当前评论
     */
    private void deleteComment(final int position, int id){
        // Posts the comment id as JSON while a spinner is shown. The row changes only on a success
        // flag together with status code "0000".
        RestClient.builder()
            .url("v1/bbs/deleteComment")
            .params("id",id)
            .loader(mContext, LoaderStyle.BallSpinFadeLoaderIndicator)
            .success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                    if(baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())){
                        ToastUtils.showShort("删除评论成功!");
                        // The item is removed from the data before notifyItemRemoved, so the list
                        // and the adapter agree when the removal animates.
                        getData().remove(position);
                        notifyItemRemoved(position);
                    }else {
                        // Any other outcome shows the server's message and leaves the list
                        // untouched.
                        ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                    }
                }
            })
            .failure(new IFailure() {
                @Override
                public void onFailure() {
                    // Failure means no usable response arrived; errors with a code and message are
                    // handled below.
                    ToastUtils.showShort("删除失败!");
                }
            })
            .error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    ToastUtils.showShort(msg);
                }
            })
            .build()
            .postJson();
    }

    /**
     * 投诉当前评论
     * @param id
     */
    private void complaintComment(int id, int targetUserId,String userNme,String commentText){
        // Starts ReportActivity with type 1, the comment text as the report title, and the comment
        // id, author id and author name.
        Intent intent = new Intent(mContext, ReportActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("title_report",commentText);
        mBundle.putInt("comment_id",id);
        mBundle.putInt("targetUserId",targetUserId);
        mBundle.putInt("type",1);
        mBundle.putString("user_report",userNme);
        intent.putExtras(mBundle);
        mContext.startActivity(intent);
    }
}
