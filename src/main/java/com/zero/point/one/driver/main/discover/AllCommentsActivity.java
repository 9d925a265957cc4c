/*
 * Lists the comments on one detail id, newest first by create_time, ten per request, and opens a
 * comment's detail screen on tap. initViews reads detailId, sets up the adapter, empty view and
 * load-more listener, then asks for the first page; getComment is the one loader for first load,
 * load-more and refresh. A broadcast receiver registered in onCreate for the sub-comment and
 * report actions wipes the list, resets curPage to 1 and reloads, and onDestroy unregisters it.
 * The activity also adds itself to ActivityCollector on create and removes itself on destroy.
 */
package com.zero.point.one.driver.main.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.BaseActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CommentModel;
import com.zero.point.one.driver.utils.ActivityCollector;

public class AllCommentsActivity extends BaseActivity {

    private CommentAdapter commentAdapter;
    /**
     * 当前页码
     */
    private int curPage = 1;
    /**
     * Set from the intent in initViews and reused for every request and every item tap; -1 when
     * the extra is missing.
     */
    private int detailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        IntentFilter filter = new IntentFilter("com.bird.sub_comment_success");
        filter.addAction("com.bird.report_success");
        registerReceiver(receiver, filter);
    }

    /**
     * Built as an instance field when the activity is constructed, so it already exists when
     * onCreate registers it even though it is declared below.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the rows and restarting at page 1 keeps the reload from appending onto old
            // comments or starting from a later page.
            commentAdapter.getData().clear();
            commentAdapter.notifyDataSetChanged();
            curPage = 1;
            getComment(detailId);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate; leaving it registered past onDestroy would
        // leak the activity.
        unregisterReceiver(receiver);
        ActivityCollector.removeActivity(this);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_all_comments;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("全部评论");
        detailId = getIntent().getIntExtra("detailId", -1);
        Log.e("detail--id", "" + detailId);
        // Created before the first getComment call so the response callbacks have an adapter to
        // write to.
        commentAdapter = new CommentAdapter(this, detailId);
        RecyclerView rvAllComments = findViewById(R.id.rv_all_comments);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAllComments.setLayoutManager(manager);
        rvAllComments.setAdapter(commentAdapter);
        View view = LayoutInflater.from(this).inflate(R.layout.no_data_layout,
                (ViewGroup) rvAllComments.getParent(), false);
        view.setLayoutParams(view.getLayoutParams());
        commentAdapter.setEmptyView(view);
        // Load-more requests the current curPage. It advances only after a full page, so after an
        // error a tap on the load-more row requests the same page again.
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getComment(detailId);
            }
        }, rvAllComments);
        getComment(detailId);
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the parent detail id together with the tapped comment's id and its
                // author's id.
                CommentDetailActivity.toDetailActivity(AllCommentsActivity.this,
                        detailId,
                        commentAdapter.getData().get(position).getId(),
                        commentAdapter.getData().get(position).getCommentUserId());
            }
        });
    }

    /**
     * Static entry point; the detail id put here is what initViews reads back, with -1 as its
     * default.
     */
    public static void ToAllComments(Context context, int detailId) {
        Intent intent = new Intent(context, AllCommentsActivity.class);
        Log.e("detail--id", "" + detailId);
        intent.putExtra("detailId", detailId);
        context.startActivity(intent);
    }

    private void getComment(int detailId) {
        // Posts the query as JSON with a loading spinner shown during the call; each page holds 10
        // comments.
        RestClient.builder()
                .url("v1/bbs/queryCommentsList")
                .params("detailId", detailId) // 传递一条动态的id
                .params("currentPage", curPage) //当前页码
                .params("limit", 10) //每页的条数
                .params("isPaging", true) //是否分页
                .params("orderBy", "create_time") //排序字段
                .params("sort", " desc")  //按照时间从新到旧排序
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        CommentModel commentModel = new Gson().fromJson(response,
                                CommentModel.class);
                        if (commentModel.isSuccess()
                                && "0000".equals(commentModel.getResponseStatus().getCode())) {
                            if (commentModel.getCommentsList() == null
                                    || commentModel.getCommentsList().size() == 0) {
                                // An empty reply shows the empty view and ends load-more,
                                // whichever page it arrives on.
                                commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                                commentAdapter.loadMoreEnd();
                            } else {
                                commentAdapter.addData(commentModel.getCommentsList());
                                // A full page keeps load-more open and advances curPage: 10 rows
                                // on page 1 make the next request page 2, while 3 rows end
                                // load-more.
                                if (commentModel.getCommentsList().size() >= 10) {
                                    commentAdapter.loadMoreComplete();
                                    curPage++;
                                } else {
                                    commentAdapter.loadMoreEnd();
                                }
                            }
                        } else {
                            // A reply that is not a success shows the empty view and the server's
                            // message, and curPage stays where it was.
                            commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                            ToastUtils.showShort(commentModel.getResponseStatus()
                                    .getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // The error and failure paths differ only in the toast text: each marks
                        // the load as failed and shows the empty view.
                        ToastUtils.showShort(msg);
                        commentAdapter.loadMoreFail();
                        commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("出错啦");
                        commentAdapter.loadMoreFail();
                        commentAdapter.getEmptyView().setVisibility(View.VISIBLE);
                    }
                })
                .build()
                .postJson();
    }


}
