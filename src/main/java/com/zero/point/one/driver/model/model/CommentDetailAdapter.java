/*
 * Binds child comments to list rows: each row shows an optional horizontal image strip opening a
 * photo preview, avatar and name, a highlighted reply prefix, praise count and formatted time.
 * Tapping the edit icon or the text calls showDialog, which requires a login and offers reply plus
 * delete for the user's own comment, reply plus complain otherwise. Reply opens
 * NavCommentActivity, complain opens ReportActivity, and delete goes through deleteComment, which
 * removes the row once the server confirms. The fields dialog, bean and isSelf are rewritten on
 * each tap and read by that tap's click handler.
 */
package com.zero.point.one.driver.model.model;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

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
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.discover.CommentDetailActivity;
import com.zero.point.one.driver.main.discover.NavCommentActivity;
import com.zero.point.one.driver.main.discover.ReportActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.SpacesItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPreview;

public class CommentDetailAdapter extends BaseQuickAdapter<CommentDetailModel.EntityBean.ChildCommentBean, BaseViewHolder> {
    private ActionSheetDialog dialog;
    private AppCompatButton send;
    private PopupWindow popupWindow;
    private EditText editText;
    /**
     * Set in showDialog before the sheet opens and read by its click handler to choose delete
     * (true) or complain (false) for the second option; one field serves every row, so it reflects
     * the latest sheet opened.
     */
    private boolean isSelf = false;
    private Window window;
    /**
     * Current account read from storage on each tap; its id decides whether the tapped comment is
     * the user's own.
     */
    private UserAccountBean bean;
    /**
     * Passed through unchanged to the reply screen as detailId.
     */
    private int detailId;

    /**
     * window must belong to a CommentDetailActivity, because photo preview casts its context to
     * that type.
     */
    public CommentDetailAdapter(Window window,int detailId) {
        super(R.layout.item_comment_detail);
        this.window = window;
        this.detailId = detailId;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentDetailModel.EntityBean.ChildCommentBean item) {
        // Row 0 gets a white background and every other row #f8f8f8; showDialog also treats row 0
        // apart, sending its id as comment_id for every reply.
        if (helper.getAdapterPosition() == 0) {
            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            helper.itemView.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }
        RecyclerView view = helper.getView(R.id.rv_detail_comment_detail);
        // The strip shows only for a non-null, non-empty image list; the else branch hides it so a
        // recycled row does not keep a previous comment's images.
        if (item.getImagesAddressList() != null && item.getImagesAddressList().size() > 0) {
            List<String> images = item.getImagesAddressList();
            // A new image adapter is built on each bind, so the strip matches the current item.
            CommonAdapter<String> adapter = new CommonAdapter<String>(mContext, images, R.layout.item_comment_picture) {
                @Override
                public void convert(CommonViewHolder holder, String item) {
                    Glide.with(CommentDetailAdapter.this.mContext).load(item).apply(new RequestOptions().centerCrop()).into((AppCompatImageView) holder.getView(R.id.img_item_comment));
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            view.setLayoutManager(manager);
            // Holders are reused across binds, so the 5-unit spacing decoration is added only the
            // first time; adding it on every bind would stack the gaps.
            if (view.getItemDecorationCount() == 0) {
                view.addItemDecoration(new SpacesItemDecoration(5));
            }
            view.setVisibility(View.VISIBLE);
            view.setAdapter(adapter);
            adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int pos) {
                    PhotoPreview.builder().setShowDeleteButton(false).setCurrentItem(pos).setPhotos((ArrayList<String>) images).
                            start((CommentDetailActivity) window.getContext());
                }

                @Override
                public void onItemLongClick(View itemView, int pos) {

                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
        // Falls back to 用户 plus the user id when the nickname is empty, e.g. user 42 shows as
        // 用户42; complaintComment receives the same fallback.
        helper.setText(R.id.tv_name_item_comment_detail, TextUtils.isEmpty(item.getNickName()) ? "用户" + item.getCommentUserId() : item.getNickName());
        // No photo URL loads the placeholder directly; with a URL the image is cropped to a circle
        // and the placeholder shows only if loading fails.
        if (TextUtils.isEmpty(item.getPhotoSrc())) {
            Glide.with(mContext).load(R.mipmap.profile_portrait_placeholder).into((AppCompatImageView) helper.getView(R.id.img_portrait_item_detail));
        } else {
            Glide.with(mContext).load(item.getPhotoSrc()).apply(new RequestOptions().centerCrop().transform(new GlideCircleTransform(mContext)).error(R.mipmap.profile_portrait_placeholder)).into((AppCompatImageView) helper.getView(R.id.img_portrait_item_detail));
        }
        // commentType 1 marks a reply to another user, shown as a prefix, the reply nickname (empty
        // when the server sends none), a colon and the text.
        if (item.getCommentType() == 1) {
            String replyNickName = TextUtils.isEmpty(item.getReplyNickName()) ? "" : item.getReplyNickName();
            SpannableString string = new SpannableString("回复了@" + replyNickName + ": " + item.getCommentText());
            // The prefix 回复了@ is four characters, so the span runs from index 3, the @, to
            // nickname length + 4, exclusive: for nickname Li the text is 回复了@Li: ... and [3, 6)
            // colours @Li; an empty nickname colours only the @.
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#2B3248")), 3, replyNickName.length() + 4, 0);
            helper.setText(R.id.tv_content_item_comment_detail, string);
        } else {
            helper.setText(R.id.tv_content_item_comment_detail, item.getCommentText());
        }
        helper.setText(R.id.tv_num_praised, String.valueOf(item.getPraises()));
        // createTime is epoch milliseconds held as a string; Long.parseLong throws
        // NumberFormatException if it is null or not numeric, and the result is formatted as
        // yyyy-MM-dd HH:mm.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(Long.parseLong(item.getCreateTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("cn"))));
        // The edit icon and the comment text both open the same action sheet for this item.
        helper.getView(R.id.img_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(helper, item);
            }
        });
        helper.getView(R.id.tv_content_item_comment_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(helper, item);
            }
        });
        helper.getView(R.id.tv_content_item_comment_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(helper, item);
            }
        });
        // Tapping the user area opens the commenter's home page by user id.
        helper.getView(R.id.user_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.toOtherHomePage(mContext,item.getCommentUserId());
            }
        });

    }

    private void showDialog(BaseViewHolder helper, CommentDetailModel.EntityBean.ChildCommentBean item) {
        // Without the isLogin flag no sheet is shown; the user gets a toast and is sent to sign-in
        // instead.
        if (SPUtils.getInstance().getBoolean("isLogin")) {
            String[] options;
            // Read on every tap, so a sign-in after the list was built counts.
            bean = (UserAccountBean) SpUtil.getInstance(mContext).getObject("user_account");
            // Matching ids mean the comment is the user's own, so option 1 becomes delete;
            // otherwise it becomes complain.
            if (bean.getId() == item.getCommentUserId()) {
                 options = new String[]{"回复", "删除"};
                 isSelf = true;
            } else {
                 options = new String[]{"回复", "投诉"};
                 isSelf = false;
            }
            dialog = new ActionSheetDialog(mContext, options, null);
            dialog.isTitleShow(false);
            dialog.show();
            dialog.setOnOperItemClickL(new OnOperItemClickL() {
                @Override
                public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sheet is closed before acting, so it does not stay over the screen that
                    // is started.
                    dialog.dismiss();
                    if (position == 0) {
                        Intent intent = new Intent(mContext, NavCommentActivity.class);
                        Bundle bundle = new Bundle();
                        // comment_id always comes from row 0, not the tapped row, while
                        // relpayer_id names the tapped comment's author.
                        bundle.putInt("comment_id", getData().get(0).getId());
                        bundle.putInt("relpayer_id", item.getCommentUserId());
                        // type 1 marks a reply to a child row and type 0 a reply to row 0; the
                        // position is read at tap time.
                        if (helper.getAdapterPosition() != 0) {
                            bundle.putInt("type", 1);
                        } else {
                            bundle.putInt("type", 0);
                        }
                        bundle.putInt("detailId",detailId);
                        bundle.putString("title","回复"+item.getNickName());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else if (position == 1) {
                        if (isSelf) {
                            // Position and id are read when the option is chosen, so the row's
                            // current place in the list is passed on.
                            deleteComment(helper.getAdapterPosition(), item.getId());
                        } else {
                            complaintComment(item.getId(), item.getCommentUserId(), TextUtils.isEmpty(item.getNickName()) ? "用户" + item.getCommentUserId() : item.getNickName(), item.getCommentText(), helper.getAdapterPosition());
                        }
                    }
                }
            });
        } else {
            ToastUtils.showShort("请先登录!");
            mContext.startActivity(new Intent(mContext, SignInActivity.class));
        }
    }

    private void deleteComment(int position, int id) {
        RestClient.builder().url("v1/bbs/deleteComment").params("id", id)
                .loader(mContext, LoaderStyle.BallSpinFadeLoaderIndicator).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                BaseModel model = new Gson().fromJson(response, BaseModel.class);
                // Removal needs both the success flag and code 0000; anything else leaves the list
                // unchanged and shows the server's message.
                if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                    ToastUtils.showShort("删除评论成功!");
                    // Data and view are updated together so the RecyclerView animates just that
                    // one removal.
                    getData().remove(position);
                    notifyItemRemoved(position);
                } else {
                    ToastUtils.showShort(model.getResponseStatus().getMessage());
                }
            }
        }).failure(new IFailure() {
            // Failure and error callbacks only show a toast; the row stays in the list.
            @Override
            public void onFailure() {
                ToastUtils.showShort("删除失败!");
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showShort(msg);
            }
        }).build().postJson();

    }

    private void complaintComment(int comment_id, int targetUserId, String uesr, String title, int position) {
        // Packs the comment's id, author id, display name, text (under title_report) and row
        // position into ReportActivity's extras, with type fixed at 1.
        Intent intent = new Intent(mContext, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title_report", title);
        bundle.putInt("comment_id", comment_id);
        bundle.putInt("targetUserId", targetUserId);
        bundle.putInt("type", 1);
        bundle.putString("user_report", uesr);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

}
