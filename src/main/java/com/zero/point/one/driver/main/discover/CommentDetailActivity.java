/*
 * Shows one head comment followed by its child comments, which are paged from the server. The
 * activity reads detailId and comment_id from its intent. getComments then posts a query for page
 * curPage with limit rows, newest first. Page 1 rebuilds the head comment as a child bean and puts
 * it at index 0 ahead of the children; later pages only append children. Pull-to-refresh and the
 * broadcast receiver both reset curPage to 1, clear the adapter and reload, while load-more
 * requests the current curPage. The receiver is registered in initViews and unregistered in
 * onDestroy, alongside the ActivityCollector add and remove.
 */
package com.zero.point.one.driver.main.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.model.CommentDetailAdapter;
import com.zero.point.one.driver.model.model.CommentDetailModel;
import com.zero.point.one.driver.utils.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends TRActivity {
    //当前所在帖子的detailId
    private int detailId;
    //当前评论的标识
    private int commentId;
    //当前的页以及每一页的条目
    private int curPage = 1,limit = 10;
    private CommentDetailAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityCollector here and unregisters in onDestroy, so the collector's
        // list tracks this activity's lifetime.
        ActivityCollector.addActivity(this);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run first: the adapter below needs detailId, and the first getComments call needs
        // commentId.
        initData();

        setToolbarTitle("评论详情");

        //初始化swipRefreshLayout  在滑动时刷新
        swipeRefreshLayout = findViewById(R.id.swipe_comment_detail);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Rows are cleared before the reload, so page 1 starts again with the head comment
                // at index 0.
                curPage = 1;
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                getComments();
            }
        });

        //初始化recycler的adapter 配置layoutManager监听事件刷新列表
        RecyclerView recyclerView = findViewById(R.id.rv_comment_detail);
        LinearLayoutManager layoutManager = new LinearLayoutManager(CommentDetailActivity.this);
        //竖直方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //set它的manager
        recyclerView.setLayoutManager(layoutManager);
        // The adapter takes the window and the post id.
        adapter = new CommentDetailAdapter(getWindow(), detailId);
        recyclerView.setAdapter(adapter);

        // Each load-more request fetches curPage, which a successful earlier page has already
        // advanced.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getComments();
            }
        }, recyclerView);
        // First request, which fetches page 1.
        getComments();

        //注册广播
        IntentFilter filter = new IntentFilter("com.bird.sub_comment_success");
        // One receiver handles both the new-sub-comment and the report-success actions.
        filter.addAction("com.bird.report_success");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initViews.
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        //注销广播
        unregisterReceiver(receiver);
    }

    /**
     * 获取传递过来的detailId, commentId
     */
    private void initData(){
        //获取Bundle
        Bundle bundle = getIntent().getExtras();
        // Without extras, both ids stay 0.
        if(bundle != null){
            detailId = bundle.getInt("detailId");
            commentId = bundle.getInt("comment_id");
        }
    }

    /**传递过来了当前评论的 commentID
     *
     * @param context
     * @param detailId  详情帖id
     * @param commentId
     * @param commentUserId
     */
    public static void toDetailActivity(Context context, int detailId,int commentId,int commentUserId){
        // Also puts targetUserId, which initData does not read.
        Bundle bundle = new Bundle();
        bundle.putInt("detailId",detailId);
        bundle.putInt("targetUserId",commentUserId);
        bundle.putInt("comment_id",commentId);
        Intent intent = new Intent(context,CommentDetailActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 获取评论
     */
    private void getComments(){
        // curPage is the next page to request; only responses that add rows advance it, and page 1
        // always does.
        RestClient.builder()
            .url("v1/bbs/queryChildCommentsList")
            .params("commentId",commentId)//comment的标识
            .params("currentPage",curPage)//请求的数据页数
            .params("isPaging",true)//是否分页
            .params("limit",limit)//每页的数据条目
            .params("orderBy", "create_time")//按创建时间
            .params("sort", " desc")//降序
            .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
            .success(new ISuccess() {
                @Override
                public void onSuccess(String response) {
                    CommentDetailModel commentDetailModel = new Gson().fromJson(response,CommentDetailModel.class);
                    // A null model or entity closes the screen, whichever page was requested.
                    if(commentDetailModel == null || commentDetailModel.getEntity() == null){
                        ToastUtils.showShort("未请求到数据!");
                        finish();
                        return;
                    }
                    if(commentDetailModel.isSuccess() && "0000".equals(commentDetailModel.getResponseStatus().getCode())){
                        // Only the page-1 path stops the refresh spinner here; load-more pages
                        // leave it alone.
                        if( curPage == 1){//刷新操作
                            swipeRefreshLayout.setRefreshing(false);
                            //初始化Entity 主评论信息赋值
                            CommentDetailModel.EntityBean.ChildCommentBean bean = new CommentDetailModel.EntityBean.ChildCommentBean();
                            bean.setNickName(TextUtils.isEmpty(commentDetailModel.getEntity().getNickName())?"用户"+commentDetailModel.getEntity().getCommentUserId():commentDetailModel.getEntity().getNickName());//昵称
                            bean.setPhotoSrc(commentDetailModel.getEntity().getPhotoSrc());//头像URL
                            bean.setCommentText(commentDetailModel.getEntity().getCommentText());//正文
                            bean.setCreateTime(commentDetailModel.getEntity().getCreateTime());//创建时间
                            bean.setPraises(commentDetailModel.getEntity().getPraises());//点赞数
                            bean.setId(commentDetailModel.getEntity().getId());//主评论标识
                            bean.setCommentUserId(commentDetailModel.getEntity().getCommentUserId());//评论用户ID
                            bean.setCommentId(commentDetailModel.getEntity().getCommentId());
                            bean.setRelpyUserId(commentDetailModel.getEntity().getRelpyUserId());//回复用户ID
                            bean.setId(commentDetailModel.getEntity().getId());//主评论ID
                            // Images are copied only when present, otherwise the bean keeps its
                            // own default.
                            if(commentDetailModel.getEntity().getImagesAddressList() != null){
                                bean.setImagesAddressList(commentDetailModel.getEntity().getImagesAddressList());//主评论的图片list
                            }
                            //主评论和子评论数组
                            List commentList = new ArrayList<>();
                            commentList.add(bean);//主评论放在第一位
                            if(commentDetailModel.getChildList() != null && commentDetailModel.getChildList().size() > 0){
                                commentList.addAll(commentDetailModel.getChildList());
                            }else{
                                // With no children on page 1, load-more is disabled, and only the
                                // head comment shows.
                                adapter.setEnableLoadMore(false);
                            }
                            adapter.addData(commentList);
                            //填充完adapter后 curPage++
                            curPage++;
                            // A full page, such as 10 of 10, allows another load, while fewer rows
                            // end loading.
                            if(commentDetailModel.getChildList() != null && commentDetailModel.getChildList().size() >= limit){
                                adapter.loadMoreComplete();
                            }else{
                                adapter.loadMoreEnd();
                            }
                        }else{  //load相关操作
                            // On later pages, an empty result ends loading without advancing
                            // curPage. A short page, such as 4 of 10, appends its rows and then
                            // ends.
                            if(commentDetailModel.getChildList() != null && commentDetailModel.getChildList().size() > 0){
                                adapter.addData(commentDetailModel.getChildList());
                                curPage++;
                                if(commentDetailModel.getChildList().size() < limit){
                                    adapter.loadMoreEnd();
                                }else{
                                    adapter.loadMoreComplete();
                                }
                            }else{
                                //加载完了
                                adapter.loadMoreEnd();
                            }
                        }
                    }else{
                        // When the status code is not "0000", the server's message is shown and
                        // the list is unchanged.
                        ToastUtils.showShort(commentDetailModel.getResponseStatus().getMessage());
                    }
                }
            })
            .failure(new IFailure() {
                @Override
                public void onFailure() {
                    // Stops the spinner and marks load-more as failed. curPage is unchanged, so a
                    // retry fetches the same page again.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreFail();
                    ToastUtils.showShort("出错啦");
                }
            })
            .error(new IError() {
                @Override
                public void onError(int code, String msg) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.loadMoreFail();
                    ToastUtils.showShort(msg);
                }
            })
            .build()
            .postJson();
    }


    /**
     * 添加评论成功/投诉成功的广播接收者
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //投诉的是主评论时关闭页面
            if ("com.bird.report_success".equals(intent.getAction()) && intent.getIntExtra("position",-1) == 0) {
                finish();
                return;
            }
            // Every other broadcast, including a report on a child, reloads from page 1.
            curPage = 1;
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            getComments();
        }
    };
}
