/*
 * Shows a paged list of the users followed by the user whose id arrives in the launching Intent,
 * using pull-to-refresh for page 1 and the adapter's load-more for later pages. Both paths post
 * the same request, built from mNextRequestPage and PAGE_SIZE, and pass a successful page to
 * setData, which advances the page counter and decides whether more pages remain. refresh turns
 * load-more off while it runs, and each of its callbacks turns it back on, so load-more cannot
 * fire during a refresh. initViews builds the empty view, adapter and refresh layout before
 * calling onRefresh, since the callbacks use all three.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.personal.adapter.AttentionListAdapter;
import com.zero.point.one.driver.model.model.UserAttentionListBean;
import com.zero.point.one.driver.utils.RefreshUtil;

import java.util.ArrayList;
import java.util.List;

public class AttentionListActivity extends TRActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private AttentionListAdapter mListAdapter;
    /**
     * Page number sent as currentPage on the next request; refresh resets it to 1 and each
     * successful page adds one.
     */
    private int mNextRequestPage = 1;
    private RecyclerView rv = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Id of the user whose follow list is shown, read from the bundle; 0 when the key is missing.
     */
    private int targetUerId = 0;
    private View mEmptyLayout = null;
    private boolean isSelf; //是否是自己的关注
    private String mTitle;

    private static final int PAGE_SIZE = 20;
    private static final String TAG = "AttentionListActivity";

    @Override
    public Object setLayout() {
        return R.layout.delegate_attention;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Both static launchers store their values in a Bundle under the "bundle" extra, which is
        // read back here.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        isSelf = bundle.getBoolean("is_self", false);
        targetUerId = bundle.getInt("targetUserId", 0);
        mTitle = bundle.getString("title", "");
        // With a missing or empty title, the toolbar title is not set here.
        if (!TextUtils.isEmpty(mTitle)) {
            setToolbarTitle(mTitle);
        }
        rv = findViewById(R.id.rv);
        initEmptyLayout();
        initAdapter();
        initRefreshLayout();

        onRefresh();
    }

    private void initEmptyLayout() {
        // Inflated against the RecyclerView's parent for its layout params but not attached;
        // setData hands it to the adapter as the empty view.
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_commo_no_data, (ViewGroup) rv.getParent(), false);
    }

    private void initAdapter() {
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mListAdapter = new AttentionListAdapter(R.layout.item_my_attention);
        mListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row's bean is taken from the adapter's data at that position, and
                // its uid opens that user's home page.
                UserAttentionListBean.DataBean.ListBean listBean = (UserAttentionListBean.DataBean.ListBean) adapter.getData().get(position);
                PersonalHomePageActivity.toOtherHomePage(AttentionListActivity.this, listBean.getUid());
            }
        });
        // Tying load-more to rv lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        mListAdapter.setOnLoadMoreListener(this, rv);
        mListAdapter.setEnableLoadMore(true);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(mListAdapter);

    }

    public void getData() {
        RestClient.builder()
                .url("v1/userAccount/queryAttentionList")
                .params("targetUserId", targetUerId)
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i(TAG, "onSuccess: " + response);
                        // An empty body or a null parse result fails the load before any field is
                        // read.
                        if (TextUtils.isEmpty(response)) {
                            mListAdapter.loadMoreFail();
                            return;
                        }
                        UserAttentionListBean userAttentionListBean = new Gson().fromJson(response, UserAttentionListBean.class);
                        if (userAttentionListBean == null) {
                            mListAdapter.loadMoreFail();
                            return;
                        }
                        // A reply that is not a success with code "0000" leaves mNextRequestPage
                        // unchanged and fails the load, so a retry asks for the same page.
                        if (userAttentionListBean.isSuccess() && userAttentionListBean.getResponseStatus().getCode().equals("0000")) {
                            // A successful reply with no data or no list is treated as an empty
                            // page, which ends load-more through setData.
                            if (userAttentionListBean.getData() != null && userAttentionListBean.getData().getList() != null) {
                                setData(false, userAttentionListBean.getData().getList());
                            } else {
                                setData(false, new ArrayList<UserAttentionListBean.DataBean.ListBean>());
                            }
                        } else {
                            mListAdapter.loadMoreFail();
                            ToastUtils.showShort(userAttentionListBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new LoadMoreFailure(mListAdapter))
                .error(new LoadMoreFailure(mListAdapter))
                .build()
                .postJson();
    }


    private void setData(boolean isRefresh, List data) {
        // The counter advances for every successful page, even an empty one; refresh sends page 1
        // and leaves the counter at 2, so the first load-more asks for page 2.
        mNextRequestPage++;
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces all rows; a load-more appends them, and an empty page adds
            // nothing.
            mListAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mListAdapter.addData(data);
            }
        }

        // A short page means no more pages remain: with PAGE_SIZE 20, a page of 20 rows keeps
        // load-more open, while 15 or 0 rows end it.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mListAdapter.loadMoreEnd(isRefresh);
        } else {
            mListAdapter.loadMoreComplete();
        }

        // Set on each successful page; the adapter shows it only while its data list is empty.
        mListAdapter.setEmptyView(mEmptyLayout);
    }

    private void refresh() {
        // Reset before the request is built, so currentPage is sent as 1.
        mNextRequestPage = 1;
        // Load-more stays off until one of the three callbacks below turns it back on.
        mListAdapter.setEnableLoadMore(false);
        RestClient.builder()
                .url("v1/userAccount/queryAttentionList")
                .params("targetUserId", targetUerId)
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        Log.i(TAG, "onSuccess:  " + response);
                        // The spinner and load-more are restored first, so they recover even when
                        // the reply cannot be used and the method returns early.
                        mListAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);

                        UserAttentionListBean userAttentionListBean = new Gson().fromJson(response, UserAttentionListBean.class);
                        if (userAttentionListBean == null) return;
                        if (userAttentionListBean.isSuccess() && userAttentionListBean.getResponseStatus().getCode().equals("0000")) {
                            if (userAttentionListBean.getData() != null && userAttentionListBean.getData().getList() != null) {
                                setData(true, userAttentionListBean.getData().getList());
                            } else {
                                setData(true, new ArrayList<UserAttentionListBean.DataBean.ListBean>());
                            }
                        } else {
                            // A reply that is not a success keeps the current rows and only shows
                            // the server's message.
                            ToastUtils.showShort(userAttentionListBean.getResponseStatus().getMessage());
                        }

                    }
                })
                .failure(new IFailure() {
                    // A transport failure and a server error both only restore the spinner and
                    // load-more; the rows already shown stay as they were.
                    @Override
                    public void onFailure() {
                        mListAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mListAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .postJson();
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        RefreshUtil.initRefreshLayout(this, mSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onLoadMoreRequested() {
        getData();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Opens the list for the given user id with no title, so the toolbar title is not set.
     */
    public static void toAttentionListActivity(Context context, int targetUserId) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        Intent intent = new Intent(context, AttentionListActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the two-argument launcher, but also passes a title for the toolbar.
     */
    public static void toAttentionListActivity(Context context, int targetUserId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        bundle.putString("title", title);
        Intent intent = new Intent(context, AttentionListActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // When the list belongs to the current user, back returns RESULT_OK to a caller that
        // started this screen for a result; otherwise the default back handling applies.
        if (isSelf){//自己的关注列表，返回RESULT_OK
            setResult(RESULT_OK);
            finish();
        }else {
            super.onBackPressedSupport();
        }

    }
}
