/*
 * Shows a report or complaint screen: it reads the caller's extras, lists fixed reason labels in a
 * two-column grid, tracks which ones the user taps, and posts the choice to one of two endpoints.
 * When the extra "type" is 1, the target is treated as a comment, and the chosen labels go as a
 * comma-joined remark to the comment-block endpoint. Otherwise the chosen reason indices go with
 * the post id to the report endpoint. On a successful reply either path opens the success screen
 * and closes this one. A non-"0000" code, a failure or an error only shows a toast.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.response.ReportResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 举报
 */

public class ReportActivity extends TRActivity {
    /**
     * Read from the same "type" extra as Fromtype but with default 3; of its values, only 4
     * changes the header text, to name an activity instead of a post.
     */
    private int type;//用户举报来源id
    private int detailId;
    private String str_title = "", str_user = "";
    private AppCompatTextView tv_title, user;
    private List<String> reasons = new ArrayList<>();
    /**
     * Indices of the tapped reasons as decimal strings, in tap order; sent as the reportType array
     * and used to test whether anything is selected.
     */
    private LinkedList<String> reasonType = new LinkedList<>();
    /**
     * Labels of the tapped reasons, toggled in step with reasonType; joined into the remark for
     * comment complaints.
     */
    private LinkedList<String> reasonRemark = new LinkedList<>();
    private AppCompatButton btn_commet;
    private CommonAdapter adapter;
    private RecyclerView rv_report;
    /**
     * Fromtype comes from the same "type" extra as type but defaults to -1, and the value 1
     * selects the comment-complaint path; position is echoed back in the success broadcast.
     */
    private int commentId, commentUserId, Fromtype, position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_report;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run before the adapter and titles are built, because they read reasons, str_title,
        // str_user and Fromtype filled here.
        initData();
        tv_title = findViewById(R.id.tv_title_report);
        user = findViewById(R.id.tv_user_report);
        btn_commet = findViewById(R.id.btn_commit_report);
        rv_report = findViewById(R.id.rv_report);
        // The submit path reads the selection only from reasonType and reasonRemark, which the
        // item click listener below fills; this binding only sets each check box's label.
        adapter = new CommonAdapter<String>(this, reasons, R.layout.item_report) {
            @Override
            public void convert(CommonViewHolder holder, String item) {
                CheckBox view = holder.getView(R.id.checkBox_report);
                view.setText(item);
            }
        };
        rv_report.setAdapter(adapter);
        // Two-column grid whose onMeasure measures every item and adds up their sizes, so the list
        // is sized from its items.
        rv_report.setLayoutManager(new GridLayoutManager(this, 2) {
            // Scratch buffer reused for each item: [0] holds the width plus horizontal margins and
            // [1] the height plus vertical margins.
            private int[] mMeasuredDimension = new int[2];

            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                                  int widthSpec, int heightSpec) {

                final int widthMode = View.MeasureSpec.getMode(widthSpec);
                final int heightMode = View.MeasureSpec.getMode(heightSpec);
                final int widthSize = View.MeasureSpec.getSize(widthSpec);
                final int heightSize = View.MeasureSpec.getSize(heightSpec);

                int width = 0;
                int height = 0;
                int itemCount = getItemCount();

                // If measuring an item throws IndexOutOfBoundsException, the buffer still holds
                // the previous item's size, and that size is added again.
                for (int i = 0; i < itemCount; i++) {
                    //测量每一个itemView
                    try {
                        measureScrapChild(recycler, i,
                                widthSpec,
                                View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                                mMeasuredDimension);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }


                    // In vertical orientation, seven items of height 48 including margins give
                    // height 7 * 48 = 336, and the width comes from the first item.
                    if (this.getOrientation() == HORIZONTAL) {
                        //所有itemView的宽度+计算总宽度
                        width = width + mMeasuredDimension[0];
                        if (i == 0) {
                            //第一个item占用高度,相信item的高度都一样，我们认为所有item的高度一样
                            height = mMeasuredDimension[1];
                        }
                    } else {
                        //所有itemView高度计算总高度
                        height = height + mMeasuredDimension[1];
                        if (i == 0) {
                            width = mMeasuredDimension[0];
                        }
                    }
                }
                switch (widthMode) {
                    case View.MeasureSpec.EXACTLY:
                        width = widthSize;
                    case View.MeasureSpec.AT_MOST:
                    case View.MeasureSpec.UNSPECIFIED:
                }

                // With EXACTLY, the parent's height replaces the summed height; AT_MOST and
                // UNSPECIFIED keep the sum as it is.
                switch (heightMode) {
                    case View.MeasureSpec.EXACTLY:
                        height = heightSize;
                    case View.MeasureSpec.AT_MOST:
                    case View.MeasureSpec.UNSPECIFIED:
                }

                //最终确定RecycleView尺寸
                setMeasuredDimension(widthSpec, height);
            }

            private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                           int heightSpec, int[] measuredDimension) {
                // getViewForPosition binds the item from the adapter; recycleView afterwards
                // returns it to the pool so the real layout pass can reuse it.
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                    //这里假定竖直方向布局，那么它的高度就是实际尺寸
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                    //完成itemView的测量,以便后面计算
                    view.measure(widthSpec, childHeightSpec);
                    //把itemView占用的尺寸记录下来，这对于最后我们决定RecycleView自身高度有重要作用
                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

                    //回收itemView
                    recycler.recycleView(view);
                }
            }
        });
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each tap toggles the index: tapping item 2 adds "2", and a second tap removes it
                // again.
                if (reasonType.contains("" + position)) {
                    reasonType.remove("" + position);
                } else {
                    reasonType.add("" + position);
                }
                // Labels are toggled by value; neither reason list holds a label twice, so this
                // list stays in step with reasonType.
                if (reasonRemark.contains(reasons.get(position))) {
                    reasonRemark.remove(reasons.get(position));
                } else {
                    reasonRemark.add(reasons.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Only the complaint path renames the submit button; the report path keeps the button text
        // from the layout.
        if (Fromtype == 1) {
            setToolbarTitle("投诉");
            btn_commet.setText("投诉");
        } else {
            setToolbarTitle("举报");
        }
        tv_title.setText(str_title);
        SpannableString spannableString;
        if (Fromtype == 1) {
            spannableString = new SpannableString("投诉" + str_user + "的评论");
        } else if (type == 4) {
            spannableString = new SpannableString("举报" + str_user + "的活动");
        } else {
            spannableString = new SpannableString("举报" + str_user + "的帖子");
        }
        // The two-character prefix is skipped so the color covers exactly the user name: for a
        // three-character name the span runs from 2 to 5.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFBB04")), 2,
                str_user.length() + 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        user.setText(spannableString);
        btn_commet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths need at least one reason; this check on reasonType also keeps the
                // remark built in complaintComment from being empty.
                if (reasonType.size() == 0) {
                    ToastUtils.showShort("请选择举报理由!");
                    return;
                }
                if (Fromtype == 1) {
                    complaintComment(commentId, commentUserId);
                    return;
                }
                // The array is sized to the list, so toArray fills it in tap order, e.g.
                // ["0","3"].
                String[] array = new String[reasonType.size()];
                RestClient.builder()
                        .url("v1/bbs/report")
                        .params("bbsId", detailId)
                        .params("reportType", reasonType.toArray(array))
                        .loader(ReportActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                ReportResponse reportResponse = new Gson().fromJson(response, ReportResponse.class);
                                // Both isSuccess and the code "0000" are required; otherwise the
                                // server's message is shown and the screen stays open with the
                                // selection kept.
                                if (reportResponse.isSuccess() && "0000".equals(reportResponse.getResponseStatus().getCode())) {
                                    ToastUtils.showShort("举报成功!");
                                    startActivity(new Intent(ReportActivity.this, ReportSuccessActivity.class));
                                    finish();
                                } else {
                                    ToastUtils.showShort(reportResponse.getResponseStatus().getMessage());
                                }
                            }
                        })
                        .failure(new IFailure() {
                            @Override
                            public void onFailure() {
                                // Failure and error only toast, so the user can submit the same
                                // selection again.
                                ToastUtils.showShort("请求失败!");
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
        });
    }

    /**
     * Fills the fields from the extras and picks one of two seven-label reason lists; without
     * extras Fromtype stays 0, so the report list is used.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            str_title = extras.getString("title_report");
            str_user = extras.getString("user_report");
            type = extras.getInt("type", 3);
            detailId = extras.getInt("detailId");
            commentId = extras.getInt("comment_id");
            commentUserId = extras.getInt("targetUserId");
            // Same key as type, so a caller passing 1 gets type 1 and the complaint path; a
            // missing key gives type 3 and Fromtype -1.
            Fromtype = extras.getInt("type", -1);
            position = extras.getInt("position", -1);
        }
        if (Fromtype == 1) {
            reasons.add("垃圾营销");
            reasons.add("色情低俗");
            reasons.add("反动言论");
            reasons.add("恶意谣言");
            reasons.add("谩骂");
            reasons.add("欺诈信息");
            reasons.add("违法信息");
        } else {
            reasons.add("垃圾营销");
            reasons.add("不实信息");
            reasons.add("有害信息");
            reasons.add("违法信息");
            reasons.add("淫秽信息");
            reasons.add("人身攻击我");
            reasons.add("抄袭我的内容");
        }
    }

    //评论投诉
    private void complaintComment(final int commentId, int uid) {
        StringBuilder remarks = new StringBuilder();
        for (int i = 0; i < reasonRemark.size(); i++) {
            remarks.append(reasonRemark.get(i) + ",");
        }
        // Each label is followed by a comma and the last comma is cut: labels at indices 0 and 2
        // give "垃圾营销,反动言论". An empty selection would give an end index of -1, which the submit
        // check rules out.
        String reason = remarks.toString().substring(0, remarks.length() - 1);
        RestClient.builder()
                .url("v1/bbs/addCommentBlock")
                .params("cid", commentId)
                .params("uid", uid)
                .params("remark", reason)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                            if (Fromtype == 1) {
                                ToastUtils.showShort("投诉成功");
                                // Broadcasts the action with the item's position so a listening
                                // screen can act on that entry; position is -1 when the caller did
                                // not pass it.
                                Intent intent = new Intent("com.bird.report_success");
                                intent.putExtra("position", position);
                                sendBroadcast(intent);
                                startActivity(new Intent(ReportActivity.this, ReportSuccessActivity.class));
                                finish();
                            } else {
                                ToastUtils.showShort("举报成功");
                            }
                        } else {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("请求失败!");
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
}
