/*
 * Lists routes for a label taken from the intent, page by page, in a pull-to-refresh list.
 * initViews first pings the configured host; if it can't be reached, only the no-network view with
 * its refresh button is shown. Otherwise initView builds the list and requests page 1.
 * onRefreshData posts the current page and label to v1/forum/queryRouteList, appends any returned
 * rows and advances curPage. Pull-to-refresh clears the list and restarts at page 1, and load-more
 * asks for the next page. A detail opened from a row or banner uses request code 666, and a
 * RESULT_OK result removes the row stored in curPosition.
 */
package com.zero.point.one.driver.main.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.blankj.utilcode.util.NetworkUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.blankj.utilcode.util.SPUtils;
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
import com.zero.point.one.driver.model.request.HotActionsRequest;
import com.zero.point.one.driver.model.response.HotActionsModel;
import com.zero.point.one.driver.sign.SignInActivity;

public class HotActionsActivity extends TRActivity implements View.OnClickListener {

    private HotActionAdapter actionAdapter;

    /**
     * Its spinner is stopped on every response, failure and error.
     */
    private SwipeRefreshLayout layout;

    /**
     * The 1-based page the next request asks for. It advances only after a successful page that
     * has rows.
     */
    private int curPage = 1;

    /**
     * Inflated from a ViewStub. A stub can inflate only once, so a later attempt throws and the
     * catch shows the view kept from the first inflation again.
     */
    private View noNetView;

    /**
     * Given to the adapter whenever a request brings no rows; tapping it repeats the request for
     * the current page.
     */
    private View emptyView;

    /**
     * From the "label" extra, "" by default; sent as the request's labels filter.
     */
    private String labelName;

    /**
     * Row index of the last opened detail, set by a row click or by the adapter's banner click.
     */
    private int curPosition = 0;

    /**
     * From the "isResult" extra. When true, the navigation bar is hidden.
     */
    private boolean isResult = false;

    /**
     * Must be called before the detail starts, or onActivityResult removes the wrong row.
     */
    public void setCurPosition(int position) {
        this.curPosition = position;
    }

    @Override
    public Object setLayout() {
        return R.layout.hot_actions_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initView is skipped while offline; it runs later from onClick once the refresh button
        // finds the network.
        if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))){
            // 如果没网络
            try {
                noNetView = ((ViewStub)findViewById(R.id.hot_action_no_net)).inflate();

            } catch (Exception e){
                noNetView.setVisibility(View.VISIBLE);
            }

            final AppCompatButton refresh = noNetView.findViewById(R.id.btn_refresh);
            refresh.setOnClickListener(this);

            return;
        }

        initView();

    }

    private void initView() {

        // Without extras, labelName stays null and isResult stays false.
        if (getIntent().getExtras() != null){
            labelName = getIntent().getExtras().getString("label", "");
            isResult = getIntent().getExtras().getBoolean("isResult", false);
        }

        AppCompatTextView tvTitle = findViewById(R.id.tv_action_list);
        if (isResult){
            tvTitle.setText("路线");
        } else {
            tvTitle.setText("路线");
        }

        final RecyclerView recyclerView = findViewById(R.id.rv_hot_actions);

        layout = findViewById(R.id.swipeLayout);

        // 显示出来刷新状态
        layout.setRefreshing(true);

        final ConstraintLayout back = findViewById(R.id.back_constrain);
        back.setOnClickListener(this);

        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // A new adapter is created on every initView call, including calls from the refresh
        // button. Load-more stays off here and is switched on after its listener is set.
        actionAdapter = new HotActionAdapter(this);
        actionAdapter.setEnableLoadMore(false);
        actionAdapter.disableLoadMoreIfNotFullPage(recyclerView);

        // Inflated against the list's parent for layout params but not attached; the adapter shows
        // it when needed.
        emptyView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, (ViewGroup) recyclerView.getParent(), false);
        LinearLayoutCompat noDataLayout = emptyView.findViewById(R.id.ll_no_data);

        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshData(labelName);
            }
        });

        recyclerView.setAdapter(actionAdapter);

        // The new list starts again from page 1.
        curPage = 1;
        // Requests page 1 with the label from the intent.
        onRefreshData(labelName);

        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If the network is down on pull, the rows stay, the no-network view is shown and
                // the spinner stops.
                if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))){
                    // 如果没网络
                    try {
                        ViewStub stub = findViewById(R.id.hot_action_no_net);
                        noNetView = stub.inflate();
                    } catch (Exception e){
                        noNetView.setVisibility(View.VISIBLE);
                    }

                    final AppCompatButton refresh = noNetView.findViewById(R.id.btn_refresh);
                    refresh.setOnClickListener(HotActionsActivity.this);
                    layout.setRefreshing(false);

                    return;
                }

                // Page and rows are reset before the request, so the response fills the list from
                // page 1 instead of adding to the old rows.
                curPage = 1;
                actionAdapter.getData().clear();
                actionAdapter.notifyDataSetChanged();
                onRefreshData(labelName);
            }
        });

        actionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(HotActionsActivity.this, ActionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "hot_action");
                // Uses the clicked row's id. curPosition lets onActivityResult remove this row
                // later.
                bundle.putInt("detailId", actionAdapter.getData().get(position).getId());
                intent.putExtras(bundle);
                curPosition = position;
                startActivityForResult(intent, 666);
            }
        });

        actionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // curPage was already advanced by the last successful page, so this asks for the
                // next one.
                onRefreshData(labelName);
            }
        }, recyclerView);

        LinearLayoutCompat navLayout = findViewById(R.id.ll_nav_actions);

        if (isResult){
            navLayout.setVisibility(View.GONE);
        } else {
            navLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // The user counts as signed in if the "isLogin" flag is true or a non-empty
                // "authkey" is stored; otherwise the sign-in screen opens instead.
                if (SPUtils.getInstance().getBoolean("isLogin", false) || !TextUtils.isEmpty(SPUtils.getInstance().getString("authkey")))  {
                    Intent intent = new Intent(HotActionsActivity.this, NavActionActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HotActionsActivity.this, SignInActivity.class);
                    startActivity(intent);
                }
                }
            });
        }

        actionAdapter.setEnableLoadMore(true);

    }

    /**
     * Posts the Gson JSON of curPage and label with a loading indicator. Success, failure and
     * error callbacks all update the spinner and load-more state. The rows shown change only when
     * a successful page has data.
     */
    private void onRefreshData(String label) {

        final HotActionsRequest request = new HotActionsRequest();
        request.setCurrentPage(curPage);
        request.setLabels(label);

        RestClient.builder()
                .url("v1/forum/queryRouteList")
                .raw(new Gson().toJson(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (layout.isRefreshing()){
                            // 设置是否需要刷新状态
                            layout.setRefreshing(false);
                        }

                        // An empty body shows the empty view and leaves curPage unchanged, so a
                        // retry asks for the same page.
                        if (TextUtils.isEmpty(response)){
                            ToastUtils.showLong("返回的数据是null");
                            actionAdapter.setEmptyView(emptyView);
                            actionAdapter.setEnableLoadMore(true);
                            return;
                        }

                        final HotActionsModel model = new Gson().fromJson(response, HotActionsModel.class);

                        if (model == null){
                            ToastUtils.showLong("返回的数据是null");
                            actionAdapter.setEmptyView(emptyView);
                            actionAdapter.setEnableLoadMore(true);
                            return;
                        }

                        // A page counts as successful only when isSuccess is true and the status
                        // code is "0000".
                        if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                            if (model.getData() != null && model.getData().getList() != null && model.getData().getList().size() > 0){
                                curPage ++;

                                // Example: page 1 returns 10 rows with total 25, so curPage
                                // becomes 2, and 10 is not 25, so more can load. Page 3 returns 5
                                // rows, so paging ends.
                                actionAdapter.addData(model.getData().getList());

                                // Checked after the increment, so curPage - 1 pages are loaded. A page
                                // under 10 rows, or (curPage - 1)*10 equal to total, ends paging.
                                // Otherwise more may be loaded.
                                if (model.getData().getList().size() >= 10 && (curPage - 1) * 10 != model.getData().getTotal()) {
                                    actionAdapter.loadMoreComplete();
                                } else {
                                    actionAdapter.loadMoreEnd();
                                }
                            } else {
                                // Success with no rows: curPage stays, and the empty view is
                                // shown.
                                actionAdapter.setEmptyView(emptyView);
                                actionAdapter.setEnableLoadMore(true);
                            }

                        } else {
                            // On a failed status, load-more is marked failed and the server
                            // message is shown.
                            actionAdapter.setEmptyView(emptyView);
                            actionAdapter.setEnableLoadMore(true);
                            actionAdapter.loadMoreFail();
                            ToastUtils.showShort(model.getResponseStatus().getMessage());
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A transport failure leaves curPage unchanged, so a load-more retry asks
                        // for the same page.
                        layout.setRefreshing(false);
                        actionAdapter.loadMoreFail();
                        ToastUtils.showShort("请求失败");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        layout.setRefreshing(false);
                        actionAdapter.loadMoreFail();
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * The refresh button checks the network again. When the network is back, it hides the
     * no-network view and rebuilds the list from page 1 through initView. back_constrain leaves
     * the screen.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_refresh){
            if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))){
                try {
                    noNetView = ((ViewStub)findViewById(R.id.hot_action_no_net)).inflate();
                } catch (Exception e){
                    noNetView.setVisibility(View.VISIBLE);
                }
            } else {
                // 页面处于显示的状态
                if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }

                initView();
            }
        } else if (v.getId() == R.id.back_constrain){
            onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 matches both detail launches. On RESULT_OK the stored row is removed and curPosition
        // returns to 0.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK){
            actionAdapter.remove(curPosition);
            curPosition = 0;
        }
    }
}
