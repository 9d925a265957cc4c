/*
 * Shows the collected routes returned by "v1/forum/queryMyCollectionRoutePage" as a paged list
 * with swipe-to-refresh and load-more, opens an item's detail on tap, and removes a collection
 * after a long press. onBindView wires the views and calls onRefresh; refresh and loadMore post
 * the same query with a page number and hand the rows to setData, which replaces or appends them
 * and moves mNextRequestPage forward. A long press stores the row in clickPos and shows a bottom
 * panel, then a confirm dialog. deleteActivities then posts the removal and drops that row once
 * the server answers with code "0000".
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.main.personal.adapter.CollectionActivityListAdapter;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.MyCollectionRouteModel;
import com.zero.point.one.driver.model.request.UpdateCollectionRequestBean;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivityListDelegate extends LatteDelegate implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemLongClickListener, View.OnClickListener {

    private static final String TAG = "CollectionActivityListD";
    private CollectionActivityListAdapter mAdapter;
    /**
     * One dialog instance, created in onBindView and reused each time the bottom action panel is
     * shown.
     */
    private AlertDialog DIALOG = null;
    private int targetUerId;


    private static final int PAGE_SIZE = 10;
    /**
     * Server pages are 1-based. refresh() resets this to 1, a refresh's setData makes it 2 and a
     * load-more's setData adds one, so after the first page the next load-more asks for page 2.
     */
    private int mNextRequestPage = 1;

    private RecyclerView rv = null;
    private SwipeRefreshLayout refreshLayout = null;
    private View mEmptyLayout = null;

    /**
     * Set by each long press and read by deleteActivities to pick the row to remove, both for the
     * request and in the adapter.
     */
    private int clickPos = 0;//要删除的标签位置

    @Override
    public Object setLayout() {
        return R.layout.delegate_collection_post_list;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        // Created empty here; its content is replaced in showConfirmDialog each time it is shown.
        DIALOG = new AlertDialog.Builder(getContext()).create();

        // Falls back to 0 when the argument is missing.
        targetUerId = getArguments().getInt("targetUserId", 0);
        rv = $(R.id.rv_collection_list);
        // rv must be found before initEmptyLayout reads its parent, and the adapter and refresh
        // layout must exist before onRefresh, whose callbacks touch both.
        initEmptyLayout();
        initRefreshLayout();
        initAdapter();
        onRefresh();

    }

    private void initEmptyLayout() {
        // Inflated against rv's parent so its layout params fit that container, but not attached;
        // setData later hands it to the adapter as the empty view.
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_commo_no_data, (ViewGroup) rv.getParent(), false);
    }

    private void initRefreshLayout() {
        refreshLayout = $(R.id.swipeLayout_collection_activity);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        rv.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mAdapter = new CollectionActivityListAdapter(getContext());
        // Ties load-more to rv so the adapter calls onLoadMoreRequested for the next page.
        mAdapter.setOnLoadMoreListener(this, rv);
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                clickPos = position;
                showConfirmDialog();
                return true;
            }
        });
        // The fragment itself handles long presses: it records the position and shows the action
        // panel.
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are ListBean items from the query; the row's id goes to
                // ActionDetailActivity as "detailId".
                MyCollectionRouteModel.DataBeanX.ListBean item = (MyCollectionRouteModel.DataBeanX.ListBean) adapter.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("detailId", item.getId());
                Intent intent = new Intent(getContext(), ActionDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        rv.setLayoutManager(manager);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Lazy init also reloads from page 1, in addition to the onRefresh call in onBindView.
        refresh();
    }

    @Override
    public void onRefresh() {
        refresh();
    }


    private void refresh() {
        // Every refresh restarts at page 1, and load-more is disabled so a page request can't run
        // alongside it; each callback below turns it back on.
        mNextRequestPage = 1;
        mAdapter.setEnableLoadMore(false);
        RestClient.builder()
                .url("v1/forum/queryMyCollectionRoutePage")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Stops the spinner and re-enables load-more before parsing, so an empty
                        // or unparsable body still leaves the list usable.
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        MyCollectionRouteModel myCollectionRouteModel = new Gson().fromJson(response, MyCollectionRouteModel.class);
                        if (myCollectionRouteModel == null) {
                            return;
                        }

                        // Only success plus code "0000" updates the list; other codes show the
                        // server message and keep the current rows.
                        if (myCollectionRouteModel.isSuccess() && myCollectionRouteModel.getResponseStatus().getCode().equals("0000")) {
                            if (myCollectionRouteModel.getData() != null && myCollectionRouteModel.getData().getList() != null && myCollectionRouteModel.getData().getList().size() > 0) {
                                setData(true, myCollectionRouteModel.getData().getList());
                            } else {
                                // An empty result still goes through setData so the old rows are
                                // cleared and the empty view can show.
                                setData(true, new ArrayList<>());
                            }
                        } else {
                            ToastUtils.showShort(myCollectionRouteModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error and failure only end the spinner and re-enable load-more; the rows
                        // stay as they were.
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
     * Replaces the rows on refresh or appends them on load-more, then judges from the batch size
     * whether more pages exist. With PAGE_SIZE 10: a refresh of 10 rows sets the next page to 2
     * and calls loadMoreComplete; a later load-more of 3 rows appends them, sets the page to 3
     * and, since 3 < 10, calls loadMoreEnd(false) and disables load-more.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage = isRefresh ? 2 : mNextRequestPage + 1;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // Refresh replaces the rows even when data is empty, so stale rows disappear.
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }


        // A short batch means the last page. After a load-more the end footer stays visible and
        // load-more is switched off until the next refresh turns it back on.
        if (size < PAGE_SIZE) {
            // 第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
            mAdapter.setEnableLoadMore(isRefresh);
        } else {
            // A full page means another may follow, so the footer returns to its idle state for
            // the next request.
            mAdapter.loadMoreComplete();
        }


//        给adapter设置无数据显示view
        mAdapter.setEmptyView(mEmptyLayout);
    }


    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the load-more row is reached.
        loadMore();
    }


    /**
     * Only a success response updates the list here; mNextRequestPage advances inside setData. A
     * failed page makes the load-more row offer a retry.
     */
    private void loadMore() {
        // Sends mNextRequestPage as currentPage; unlike refresh it neither resets the page nor
        // touches the refresh spinner.
        RestClient.builder()
                .url("v1/forum/queryMyCollectionRoutePage")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        MyCollectionRouteModel myCollectionRouteModel = new Gson().fromJson(response, MyCollectionRouteModel.class);
                        if (myCollectionRouteModel == null) {
                            return;
                        }


                        if (myCollectionRouteModel.isSuccess() && myCollectionRouteModel.getResponseStatus().getCode().equals("0000")) {
                            if (myCollectionRouteModel.getData() != null && myCollectionRouteModel.getData().getList() != null && myCollectionRouteModel.getData().getList().size() > 0) {
                                setData(false, myCollectionRouteModel.getData().getList());
                            } else {
                                // An empty page still goes through setData, which advances the
                                // page and, being shorter than PAGE_SIZE, ends load-more.
                                setData(false, new ArrayList<>());
                            }
                        } else {
                            ToastUtils.showShort(myCollectionRouteModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new LoadMoreFailure(mAdapter))
                .failure(new LoadMoreFailure(mAdapter))
                .build()
                .postJson();
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Returning true marks the long press as handled.
        clickPos = position;
        showConfirmDialog();
        return true;
    }

    private void showConfirmDialog() {
        // The dialog is shown before its window is configured: setContentView then replaces the
        // AlertDialog's own content, which is installed on first show.
        DIALOG.show();
        Window window = DIALOG.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_list_panel);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags replaces all window flags with dim-behind; with dimAmount this
            // shades the screen at half strength behind the full-width bottom panel.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            // Listeners are bound on every show because setContentView installs new button views
            // each time.
            window.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel closes before the second dialog opens, so deletion needs two
                    // confirmations.
                    DIALOG.cancel();
                    deleteConfirm();
                }
            });
            window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DIALOG.cancel();
                }
            });
        }
    }

    private void deleteConfirm() {
        new NormalAlertDialog.Builder(getContext())
                .setContentText("是否确定删除该活动?")
                .setContentTextColor(R.color.sj_theme_color)
                .setRightButtonText("取消")
                .setLeftButtonText("确定")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        // Starts the delete request and closes the dialog at once; the row is
                        // removed only when the server replies.
                        deleteActivities();
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // Removes the row only from the adapter; no request is sent.
                mAdapter.remove(clickPos);
                break;
            case R.id.btn_cancel:
                DIALOG.cancel();
                break;
            default:
                break;
        }
    }

    private void deleteActivities() {
        // Reads the row at clickPos from the adapter's current data; its collectionId becomes the
        // relation id and its id the detailsId.
        MyCollectionRouteModel.DataBeanX.ListBean item = mAdapter.getData().get(clickPos);
        UpdateCollectionRequestBean requestBean = new UpdateCollectionRequestBean();
        UpdateCollectionRequestBean.CollectionRelationBean collectionRelationBean = new UpdateCollectionRequestBean.CollectionRelationBean();
        collectionRelationBean.setId(item.getCollectionId());
        collectionRelationBean.setDetailsId(item.getId());
        requestBean.setCollectionRelation(collectionRelationBean);
        RestClient.builder()
                .url("v1/bbs/updateCollection")
                .raw(JSONObject.toJSONString(requestBean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean commonResultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (commonResultBean == null) {
                            return;
                        }
                        // Only success with code "0000" removes the row at clickPos; an empty or
                        // unparsable reply changes nothing.
                        if (commonResultBean.isSuccess() && commonResultBean.getResponseStatus().getCode().equals("0000")) {
                            mAdapter.remove(clickPos);
                            ToastUtils.showShort("删除成功");
                        } else {
                            ToastUtils.showShort(commonResultBean.getResponseStatus().getMessage());
                        }

                    }
                })
                .build()
                .post();
    }

}
