/*
 * Shows the activities that one user created, fetched page by page from
 * "v1/bbs/queryDetailsByUser" with queryType 2 and the user id taken from the "bundle" extra.
 * Pull-to-refresh and the first load request page 1 and replace the list, while load-more requests
 * mNextRequestPage and appends to it. setData advances that page counter and tells the adapter
 * whether more pages may follow. A tap opens ActionDetailActivity for a result and drops the
 * tapped row when it returns RESULT_OK. A long press opens a bottom panel and then a confirm
 * dialog, posts an update with isDeleted set, and removes the row when the server accepts it;
 * choosePos and curPosition carry the row index from each gesture to its later callback.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.main.personal.adapter.GroupListAdapter;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.PostOrActivityListBean;
import com.zero.point.one.driver.model.request.UpdateDetailsRequest;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends TRActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemLongClickListener {
    /**
     * Sent as "limit", and also the full-page size: any page with fewer than 10 items makes
     * setData end load-more.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * 1-based number of the next page to ask for. refresh() resets it to 1 and every setData call
     * adds one, so after a full first page it is 2.
     */
    private int mNextRequestPage = 1;

    private RecyclerView rv = null;
    private SwipeRefreshLayout refreshLayout = null;
    private GroupListAdapter mAdapter;
    /**
     * 是否是自己创建的
     */
    private boolean isSelf;

    private int targetUerId;
    /**
     * Created once in initViews and shown again for each long press; its window content is set in
     * showConfirmDialog.
     */
    private AlertDialog DIALOG = null;
    /**
     * Inflated against the list's parent for layout params but not attached; setData hands it to
     * the adapter as the empty view.
     */
    private View mEmptyLayout = null;

    private String mTitle;

    /**
     * Row index of the last long press. delete() reads it when it builds the request and again
     * when the success callback removes the row.
     */
    private int choosePos;

    /**
     * Row index of the last tap, kept until the detail screen returns to onActivityResult.
     */
    private int curPosition = 0;

    @Override
    public Object setLayout() {
        return R.layout.delegate_group;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("我创建的玩法");
        // The bundle is used without a null check, so the activity needs the "bundle" extra that
        // both toGroupListActivity methods add.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        targetUerId = bundle.getInt("targetUserId", 0);
        // Neither launcher below puts "is_self", so it stays false when started through them.
        isSelf = bundle.getBoolean("is_self", false);
        mTitle = bundle.getString("title", "");
        DIALOG = new AlertDialog.Builder(this).create();

        rv = findViewById(R.id.rv_group);

        // A non-empty "title" extra replaces the default toolbar title set above.
        if (!TextUtils.isEmpty(mTitle)) {
            setToolbarTitle(mTitle);
        }

        // Order matters: the empty layout needs rv for its parent, and onRefresh uses both
        // mAdapter and refreshLayout, so it must run after both are set up.
        initEmptyLayout();

        initAdapter();

        initRefreshLayout();

        // The first page loads through the same path as pull-to-refresh.
        onRefresh();
    }

    private void initEmptyLayout() {
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_commo_no_data, (ViewGroup) rv.getParent(), false);

    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.swipeLayout_group);
        RefreshUtil.initRefreshLayout(this, refreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        rv.setHasFixedSize(true);
        mAdapter = new GroupListAdapter(R.layout.item_collection_activity_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mAdapter.setOnItemLongClickListener(this);
        // Stores the tapped position and opens the detail with request code 666; onActivityResult
        // removes that row if the detail reports RESULT_OK.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PostOrActivityListBean.DetailsPOBean.ActivitysListBean bean = (PostOrActivityListBean.DetailsPOBean.ActivitysListBean) adapter.getData().get(position);
                Intent intent = new Intent(GroupListActivity.this, ActionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "group_list");
                bundle.putInt("detailId", bean.getId());
                intent.putExtras(bundle);
                curPosition = position;
                startActivityForResult(intent, 666);
            }
        });
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(this, rv);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        choosePos = position;
        showConfirmDialog();
        // Returning true marks the long press as handled.
        return true;
    }

    private void showConfirmDialog() {
        // The panel layout is set on the window after show(), so it replaces the dialog's own
        // content and the delete and cancel buttons can be found in it.
        DIALOG.show();

        final Window window = DIALOG.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_list_panel);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            // ColorDrawable(0) is fully transparent. The flags field is overwritten with
            // FLAG_DIM_BEHIND alone, and dimAmount 0.5 darkens the screen behind the panel by
            // half.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            window.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel closes first, and the second dialog asks again before anything is
                    // sent.
                    DIALOG.cancel();
                    deleteConfirm();
                }
            });

            window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DIALOG.cancel();
                }
            });
        }
    }

    private void deleteConfirm() {
        // The left button "确定" confirms and calls delete(); the right button "取消" only dismisses.
        new NormalAlertDialog.Builder(this).setContentText("是否确定删除该活动?")
                .setContentTextColor(R.color.sj_theme_color)
                .setRightButtonText("取消")
                .setLeftButtonText("确定")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                        delete();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    private void delete() {
        // choosePos indexes the adapter's current data, so the id comes from the row that was
        // long-pressed.
        PostOrActivityListBean.DetailsPOBean.ActivitysListBean bean = mAdapter.getData().get(choosePos);
        final UpdateDetailsRequest request = new UpdateDetailsRequest();
        final UpdateDetailsRequest.DetailBean detailBean = new UpdateDetailsRequest.DetailBean();
        request.setDetail(detailBean);
        // The activity is deleted by sending an update of its detail with isDeleted true and its
        // id.
        detailBean.setIsDeleted(true);
        detailBean.setId(bean.getId());

        RestClient.builder()
                .url("v1/bbs/updateDetails")
                .raw(JSONObject.toJSONString(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean == null) {
                            return;
                        }

                        // Success needs both isSuccess() and code "0000". The row removed is
                        // whatever sits at choosePos when the response arrives.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            mAdapter.remove(choosePos);
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 matches the code used by the item click. On RESULT_OK the tapped row is removed and
        // curPosition falls back to 0.
        if (requestCode == 666 && resultCode == RESULT_OK) {
            mAdapter.remove(curPosition);
            curPosition = 0;
        }
    }

    private void refresh() {
        // Load-more is switched off while page 1 loads, so both requests never run at once; every
        // callback below switches it on again.
        mNextRequestPage = 1;
        mAdapter.setEnableLoadMore(false);
        RestClient.builder()
                .url("v1/bbs/queryDetailsByUser")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .params("queryType", 2)
                .params("userId", targetUerId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner stops and load-more returns before the response is checked,
                        // so an empty or unparsable reply still leaves the list usable.
                        refreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);

                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        PostOrActivityListBean bean = new Gson().fromJson(response, PostOrActivityListBean.class);
                        if (bean == null) {
                            return;
                        }

                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {

                            if (bean.getDetailsPO() != null && bean.getDetailsPO().getActivitysList() != null) {
                                setData(true, bean.getDetailsPO().getActivitysList());
                            } else {
                                // A missing list counts as an empty page: setNewData gets an empty
                                // list, load-more ends and the empty view is set.
                                setData(true, new ArrayList<PostOrActivityListBean.DetailsPOBean.ActivitysListBean>());
                            }

                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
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
     * mNextRequestPage is not changed here; only setData advances it, so a failed page is asked
     * for again with the same number.
     */
    private void loadMore() {
        RestClient.builder()
                .url("v1/bbs/queryDetailsByUser")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .params("queryType", 2)
                .params("userId", targetUerId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            // An empty or unparsable reply marks the load as failed in the adapter
                            // instead of ending paging.
                            mAdapter.loadMoreFail();
                            return;
                        }
                        PostOrActivityListBean bean = new Gson().fromJson(response, PostOrActivityListBean.class);
                        if (bean == null) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            if (bean.getDetailsPO() != null && bean.getDetailsPO().getActivitysList() != null) {
                                setData(false, bean.getDetailsPO().getActivitysList());
                            } else {
                                setData(false, new ArrayList<PostOrActivityListBean.DetailsPOBean.ActivitysListBean>());
                            }

                        } else {
                            mAdapter.loadMoreFail();
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new LoadMoreFailure(mAdapter))
                .failure(new LoadMoreFailure(mAdapter))
                .build()
                .postJson();
    }

    /**
     * Example: refresh returns 10 items, so the page becomes 2 and loadMoreComplete keeps paging
     * open; the next load returns 4, so the page becomes 3 and loadMoreEnd(false) ends paging with
     * the end view shown. A refresh with 3 items calls loadMoreEnd(true).
     */
    private void setData(boolean isRefresh, List data) {
        // The counter advances even for an empty page.
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }

        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
        // The empty view is set again on every call, after the data has been replaced or appended.
        mAdapter.setEmptyView(mEmptyLayout);
    }

    /**
     * Starts the list with the default title; the variant below also passes a title.
     */
    public static void toGroupListActivity(Context context, int targetUserId) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    public static void toGroupListActivity(Context context, int targetUserId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        bundle.putString("title", title);
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // When is_self was set, back reports RESULT_OK to the caller before finishing; otherwise
        // back behaves as usual.
        if (isSelf) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressedSupport();
        }
    }
}
