/*
 * Loads the target user's collected posts into one adapter and keeps it in step with server calls
 * made through RestClient. onBindView builds the views, then refresh fetches page 1. refresh and
 * loadMore both pass their parsed page to setData, the only place that writes the list and
 * advances mNextRequestPage, so the two share that counter. Praise toggling and removal from the
 * collection patch the adapter in place from their success callbacks instead of reloading the
 * list. clickPos links the long-press handler to the deletion request and its success callback.
 */
package com.zero.point.one.driver.main.personal;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.personal.adapter.CollectionPostListMultityAdapter;
import com.zero.point.one.driver.model.model.AddPraiseResult;
import com.zero.point.one.driver.model.model.CancelPraiseResult;
import com.zero.point.one.driver.model.model.CollectionActivityListBean;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.request.AddPraisesRequest;
import com.zero.point.one.driver.model.request.CancelPraise;
import com.zero.point.one.driver.model.request.UpdateCollectionRequest;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.view.SpacesItemDecoration;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the target user's collected posts in a two-column staggered grid, PAGE_SIZE per request.
 * Swipe-to-refresh reloads page 1, scrolling to the end appends the next page, a child click
 * toggles praise, an item click opens the post, and a long press removes it from the collection.
 */
public class CollectionPostListDelegate extends LatteDelegate
        implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Created once in onBindView and reused for every long press; showConfirmDialog sets its
     * content and button listeners again each time it is shown.
     */
    private AlertDialog DIALOG = null;

    private RecyclerView rv = null;
    private SwipeRefreshLayout refreshLayout = null;
    private CollectionPostListMultityAdapter mAdapter;
    private View mEmptyLayout = null;
    private static final int PAGE_SIZE = 10;
    /**
     * Page number sent with the next query. Pages start at 1; a refresh's setData makes it 2 and
     * each successful load-more's setData bumps it.
     */
    private int mNextRequestPage = 1;
    /**
     * Read from the "targetUserId" argument, 0 when absent, and sent as userId in every list
     * query.
     */
    private int targetUerId;//目标用户Id

    /**
     * Written by the long-press listener and read twice by deleteNetData: once when building the
     * request and again in its success callback to pick the row to remove.
     */
    private int clickPos = 0;//当前点击的位置


    @Override
    public Object setLayout() {
        return R.layout.delegate_collection_post_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        // The dialog must exist before any long press reaches showConfirmDialog.
        DIALOG = new AlertDialog.Builder(getContext()).create();
        targetUerId = getArguments().getInt("targetUserId", 0);

        rv = $(R.id.rv_collection_list);
        // initEmptyLayout reads rv's parent and initAdapter attaches load-more to rv, so rv must
        // be looked up first.
        initEmptyLayout();
        initRefreshLayout();
        initAdapter();

        // refresh touches mAdapter at once and refreshLayout in its callbacks, so it must run
        // after both init calls.
        onRefresh();
    }

    private void initEmptyLayout() {
        // Inflated against rv's parent with attachToRoot false, so it gets that parent's layout
        // params without being added to it; setData later hands it to the adapter as the empty
        // view.
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_commo_no_data, (ViewGroup) rv.getParent(), false);
    }

    private void initRefreshLayout() {
        refreshLayout = $(R.id.swipeLayout_collection_activity);
        RefreshUtil.initRefreshLayout(getContext(), refreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first page may be requested both here and at the end of onBindView; each call resets
        // mNextRequestPage to 1 before querying.
        onRefresh();
    }


    private void initAdapter() {
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Starts with no data; the first successful refresh fills it through setNewData.
        mAdapter = new CollectionPostListMultityAdapter(null);
        mAdapter.setEnableLoadMore(true);
        // Reaching the end of rv calls onLoadMoreRequested, which fetches the page held in
        // mNextRequestPage.
        mAdapter.setOnLoadMoreListener(this, rv);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.closeLoadAnimation();
        //条目点击
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's data holds PostsListBean items, so the cast gives the post whose
                // id opens the details screen.
                CollectionActivityListBean.DetailsPOBean.PostsListBean item = (CollectionActivityListBean.DetailsPOBean.PostsListBean) adapter.getData().get(position);
                PostDetailsActivity.toPostDetails(getContext(), item.getId(),false,"我的帖子");

            }
        });
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Kept for deleteNetData, which runs only after two more confirmations.
                clickPos = position;
                showConfirmDialog();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });
        // The value passed here is PAGE_SIZE (10), so changing the page size also changes what
        // SpacesItemDecoration receives.
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(PAGE_SIZE);
        rv.addItemDecoration(spacesItemDecoration);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(mAdapter);
    }

    /**
     * 底部列表弹窗
     */
    private void showConfirmDialog() {
        // show() comes before setContentView, so the AlertDialog's own content, set up when it is
        // first shown, does not replace the panel layout.
        DIALOG.show();
        Window window = DIALOG.getWindow();
        if (window != null) {
            //设置窗口内容
            window.setContentView(R.layout.dialog_list_panel);
            //窗口位于底部
            window.setGravity(Gravity.BOTTOM);
            //设置动画
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            //设置窗口背景透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();

            // Full width, so the panel spans the bottom of the screen.
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            //背后变暗
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            //设置黑暗度
            windowLayoutParams.dimAmount = 0.5f;
            //将属性设置给窗体
            window.setAttributes(windowLayoutParams);

            //删除
            window.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is closed first, so only the confirmation dialog stays on screen.
                    DIALOG.cancel();

                    deleteConfirm();
                }
            });
            //取消
            window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DIALOG.cancel();
                }
            });

        }
    }

    /**
     * 删除确认弹窗
     */
    private void deleteConfirm() {
        // Left button confirms and right button cancels; only the left path sends the removal
        // request.
        NormalAlertDialog dialog = new NormalAlertDialog.Builder(getContext())
                .setContentText("是否确定删除该帖子?")
                .setContentTextColor(R.color.sj_theme_color)
                .setRightButtonText("取消")
                .setLeftButtonText("确定")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        deleteNetData();
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * 删除网络数据
     *
     */
    private void deleteNetData() {
        // The row at clickPos supplies its collectionId as the relation id and its post id as
        // detailsId.
        CollectionActivityListBean.DetailsPOBean.PostsListBean item = mAdapter.getData().get(clickPos);

        UpdateCollectionRequest request = new UpdateCollectionRequest();
        UpdateCollectionRequest.CollectionRelationBean collectionRelation = new UpdateCollectionRequest.CollectionRelationBean();
        collectionRelation.setId(item.getCollectionId());
        collectionRelation.setDetailsId(item.getId());

        request.setCollectionRelation(collectionRelation);

        // Sent as a raw JSON body built with fastjson through post(), unlike the list queries,
        // which use params and postJson().
        RestClient.builder()
                .url("v1/bbs/updateCollection")
                .raw(JSON.toJSONString(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }

                        CommonResultBean responseBean = new Gson().fromJson(response, CommonResultBean.class);

                        if (responseBean == null) {
                            return;
                        }
                        // Removal needs both the "0000" code and isSuccess; otherwise the server's
                        // message is shown and the list is left as is.
                        if (responseBean.getResponseStatus().getCode().equals("0000") && responseBean.isSuccess()) {
                            ToastUtils.showShort("删除成功");
                            // Only the row is removed; the list is not refetched and
                            // mNextRequestPage keeps its value.
                            mAdapter.remove(clickPos);
                        } else {
                            ToastUtils.showShort(responseBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();

    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    private void loadMore() {
        // Same query as refresh, but currentPage is whatever setData left in mNextRequestPage:
        // after a refresh it sends 2, after one more load it sends 3.
        RestClient.builder()
                .url("v1/bbs/queryCollectionDetails")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("queryType", 1)
                .params("limit", PAGE_SIZE)
                .params("userId", targetUerId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }

                        CollectionActivityListBean responseBean = new Gson().fromJson(response, CollectionActivityListBean.class);

                        if (responseBean == null) {
                            return;
                        }
                        if (responseBean.isSuccess() && responseBean.getResponseStatus().getCode().equals("0000")) {

                            // A missing detailsPO or posts list is turned into an empty list, so
                            // setData still ends loading through loadMoreEnd.
                            if (responseBean.getDetailsPO() != null && responseBean.getDetailsPO().getPostsList() != null) {
                                setData(false, responseBean.getDetailsPO().getPostsList());
                            } else {
                                setData(false, new ArrayList());
                            }

                        } else {
                            ToastUtils.showShort(responseBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new LoadMoreFailure(mAdapter))
                .failure(new LoadMoreFailure(mAdapter))
                .build()
                .postJson();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Reset before the request is built, so this query always asks for page 1.
        mNextRequestPage = 1;
        // Load-more is off while a refresh runs, so a scroll cannot start loadMore against the
        // counter being reset; each of the three callbacks turns it back on.
        mAdapter.setEnableLoadMore(false);
        RestClient.builder()
                .url("v1/bbs/queryCollectionDetails")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("queryType", 1)
                .params("limit", PAGE_SIZE)
                .params("userId", targetUerId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner is stopped and load-more re-enabled before the body is
                        // checked, so both recover even when the response is empty.
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }

                        CollectionActivityListBean responseBean = new Gson().fromJson(response, CollectionActivityListBean.class);

                        if (responseBean == null) {
                            return;
                        }
                        if (responseBean.isSuccess() && responseBean.getResponseStatus().getCode().equals("0000")) {
                            if (responseBean.getDetailsPO() != null && responseBean.getDetailsPO().getPostsList() != null) {
                                setData(true, responseBean.getDetailsPO().getPostsList());
                            } else {
                                setData(true, new ArrayList());
                            }
                        } else {
                            ToastUtils.showShort(responseBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                    }
                })
                .build()
                .postJson();
    }

    /**
     * Page size drives the end test: a page with fewer than PAGE_SIZE items means there are no
     * more pages, so with 7 items loadMoreEnd is called, while with 10 items loadMoreComplete
     * allows another load. A refresh replaces the data; a load-more appends only when the page is
     * non-empty. loadMoreEnd receives isRefresh, which in BaseQuickAdapter hides the end-of-list
     * footer after a refresh.
     */
    private void setData(boolean isRefresh, List data) {
        // A refresh means page 1 is now shown, so the next request is page 2; a load-more adds 1,
        // even when its page came back empty.
        mNextRequestPage = isRefresh ? 2 : mNextRequestPage + 1;

        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }

        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }

        // Set after the data, so the adapter shows mEmptyLayout only when the list ends up empty.
        mAdapter.setEmptyView(mEmptyLayout);
    }



    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A non-null praisesId marks a post the user has already praised, so the click cancels it;
        // a null one sends a new praise.
        CollectionActivityListBean.DetailsPOBean.PostsListBean item = (CollectionActivityListBean.DetailsPOBean.PostsListBean) adapter.getData().get(position);
        if (item.getPraisesId()!=null){
            cancelPraise(position,item);
        }else {
            toPraise(position,item);
        }

    }



    /**
     * 点赞
     * @param position
     * @param postsListBean
     */
    private void toPraise(final int position, final CollectionActivityListBean.DetailsPOBean.PostsListBean postsListBean) {

        AddPraisesRequest request = new AddPraisesRequest();
        AddPraisesRequest.PraisesRelationBean praisesRelationBean = new AddPraisesRequest.PraisesRelationBean();
        // The post id is the only value taken from the item; the praise relation id comes back
        // from the server.
        praisesRelationBean.setDetailsId(postsListBean.getId());
        praisesRelationBean.setPraisesType(1);
        request.setPraisesRelation(praisesRelationBean);

        RestClient.builder()
                .url("v1/bbs/addPraise")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response))
                            return;

                        AddPraiseResult addPraiseResult = new Gson().fromJson(response, AddPraiseResult.class);

                        if (addPraiseResult == null) {
                            return;
                        }
                        // Success needs both the "0000" code and isSuccess; otherwise the server's
                        // message is toasted and the item is left unchanged.
                        if ("0000".equals(addPraiseResult.getResponseStatus().getCode()) && addPraiseResult.isSuccess()) {
                            //请求数据返回点赞ID
                            postsListBean.setPraisesId(addPraiseResult.getPraisesRelationId());
                            // Storing the returned relation id makes the next child click on this
                            // row go to cancelPraise.
                            postsListBean.setPraises(postsListBean.getPraises()+1);
                            // Redraws only the row at the position captured when it was clicked.
                            mAdapter.notifyItemChanged(position);

                        } else {
                            ToastUtils.showShort(addPraiseResult.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 取消点赞
     * @param position
     * @param postsListBean
     */
    private void cancelPraise(final int position, final CollectionActivityListBean.DetailsPOBean.PostsListBean postsListBean) {

        CancelPraise request = new CancelPraise();
        CancelPraise.PraisesRelationBean praisesRelationBean = new CancelPraise.PraisesRelationBean();
        praisesRelationBean.setDetailsId(postsListBean.getId());
        // The stored praisesId names the relation to cancel, so it must be the one saved by
        // toPraise or loaded with the list.
        praisesRelationBean.setId(postsListBean.getPraisesId());
        praisesRelationBean.setPraisesType(1);
        request.setPraisesRelation(praisesRelationBean);

        RestClient.builder()
                .url("v1/bbs/updatePraise")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response))
                            return;

                        CancelPraiseResult cancelPraiseResult = new Gson().fromJson(response, CancelPraiseResult.class);

                        if (cancelPraiseResult == null) {
                            return;
                        }
                        if ("0000".equals(cancelPraiseResult.getResponseStatus().getCode()) && cancelPraiseResult.isSuccess()) {
                            //成功后，ID置空
                            postsListBean.setPraisesId(null);
                            // Together with the cleared id, this flips the row back, so the next
                            // click calls toPraise.
                            postsListBean.setPraises(postsListBean.getPraises()-1);
                            mAdapter.notifyItemChanged(position);

                        } else {
                            ToastUtils.showShort(cancelPraiseResult.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }
}
