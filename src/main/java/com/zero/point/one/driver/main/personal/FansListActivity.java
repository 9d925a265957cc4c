/*
 * Shows a paged list of the fans of the user whose id arrives in the launch bundle, fetched from
 * v1/userAccount/queryFansList twenty at a time. The first display and every pull-to-refresh go
 * through refresh(), which resets paging to page 1 and replaces the list. Scrolling to the end
 * calls getData(), which requests the page held in mNextRequestPage and appends it. Both paths
 * hand results to setData, which advances the page counter and decides from the page size whether
 * more pages remain. The static toFansListActivity helpers build the "bundle" extra that initViews
 * and onNewIntent read, and Back either opens HomeActivity or finishes with result code 300.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.adapter.AttentionListAdapter;
import com.zero.point.one.driver.model.model.UserAttentionListBean;
import com.zero.point.one.driver.utils.RefreshUtil;

import java.util.ArrayList;
import java.util.List;

public class FansListActivity extends TRActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private static final int PAGE_SIZE = 20;
    private static final String TAG = "AttentionDelegate";
    private AttentionListAdapter mListAdapter;
    /**
     * One-based page to request next: refresh sets it to 1 and setData adds one after each applied
     * page, so after the first refresh it holds 2.
     */
    private int mNextRequestPage = 1;
    /**
     * Id whose fans are queried; it falls back to 0 when the bundle lacks "targetUserId".
     */
    private int targetUerId = 0;
    private RecyclerView rv = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private View mEmptyLayout = null;
    private String mTitle;
    /**
     * Whether Back goes to HomeActivity; only the five-argument toFansListActivity puts "to_home".
     */
    private boolean needToHome;

    @Override
    public Object setLayout() {
        return R.layout.delegate_attention;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The launch intent must carry the "bundle" extra, as both toFansListActivity helpers do;
        // without it params is null and the reads below fail.
        Bundle params = getIntent().getBundleExtra("bundle");
        targetUerId = params.getInt("targetUserId", 0);
        needToHome = params.getBoolean("to_home", false);
        mTitle = params.getString("title", "");
        // Only a non-empty title replaces the toolbar title.
        if (!TextUtils.isEmpty(mTitle)) setToolbarTitle(mTitle);
        rv = findViewById(R.id.rv);
        // The order matters: the empty view and the adapter both need rv found first, and the
        // refresh layout must be set up before onRefresh, because the refresh callbacks stop its
        // spinner.
        initEmptyLayout();
        initAdapter();
        initRefreshLayout();
        onRefresh();
    }

    private void initEmptyLayout() {
        // rv's parent is passed only so the layout gets matching layout params; with false it is
        // not attached, and the adapter shows it later through setEmptyView.
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_commo_no_data, (ViewGroup) rv.getParent(), false);
    }

    private void refresh() {
        mNextRequestPage = 1;
        // Load-more stays off while a refresh is in flight, so a page-2 request cannot race the
        // reset to page 1; each of the three callbacks turns it back on and stops the spinner.
        mListAdapter.setEnableLoadMore(false);
        RestClient.builder()
                .url("v1/userAccount/queryFansList")
                .params("targetUserId", targetUerId)
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mListAdapter.setEnableLoadMore(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                        UserAttentionListBean attentionListBean = new Gson().fromJson(response, UserAttentionListBean.class);
                        // A null body or missing data leaves the current list as it is, but the
                        // spinner is already stopped.
                        if (attentionListBean == null) return;
                        if (attentionListBean.getData() == null) return;
                        // Only success together with code "0000" replaces the list; any other
                        // status shows the server's message and keeps the old rows.
                        if (attentionListBean.isSuccess() && attentionListBean.getResponseStatus().getCode().equals("0000")) {
                            setData(true, attentionListBean.getData().getList());
                        } else {
                            ToastUtils.showShort(attentionListBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // On failure or error the existing rows stay, and the user can pull again.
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

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mListAdapter = new AttentionListAdapter(R.layout.item_my_attention);
        mListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast relies on the adapter holding ListBean items, and the tap opens that
                // user's profile by uid.
                UserAttentionListBean.DataBean.ListBean listBean = (UserAttentionListBean.DataBean.ListBean) adapter.getData().get(position);
                PersonalHomePageActivity.toOtherHomePage(FansListActivity.this, listBean.getUid());
            }
        });
        // Binding to rv lets the adapter call onLoadMoreRequested when the list nears its end.
        mListAdapter.setOnLoadMoreListener(this, rv);
        mListAdapter.setEnableLoadMore(true);

        rv.setHasFixedSize(true);
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(mListAdapter);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMoreRequested() {
        getData();
    }

    /**
     * For example, a refresh that returns 20 rows replaces the data, moves the page to 2 and calls
     * loadMoreComplete, since 20 is not below PAGE_SIZE. A later load of 7 rows is appended, moves
     * the page to 3 and calls loadMoreEnd, which stops further loading.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
        // A null list counts as zero rows.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mListAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mListAdapter.addData(data);
            }
        }

        // isRefresh is passed as the gone flag, so when a first page is short the end footer is
        // hidden rather than shown.
        if (size < PAGE_SIZE) mListAdapter.loadMoreEnd(isRefresh);
        else mListAdapter.loadMoreComplete();
        // The empty view is set after every page, so a first page with no rows shows the no-data
        // layout.
        mListAdapter.setEmptyView(mEmptyLayout);
    }

    /**
     * Unlike refresh, an empty body, an unparsable body or a non-success status marks the load as
     * failed, so the same page can be retried. A success without a list passes an empty list, so
     * setData still ends paging.
     */
    public void getData() {
        RestClient.builder()
                .url("v1/userAccount/queryFansList")
                .params("targetUserId", targetUerId)
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            mListAdapter.loadMoreFail();
                            return;
                        }
                        UserAttentionListBean attentionListBean = new Gson().fromJson(response, UserAttentionListBean.class);
                        if (attentionListBean == null) {
                            mListAdapter.loadMoreFail();
                            return;
                        }
                        if (attentionListBean.isSuccess() && attentionListBean.getResponseStatus().getCode().equals("0000")) {
                            if (attentionListBean.getData() != null && attentionListBean.getData().getList() != null) {
                                setData(false, attentionListBean.getData().getList());
                            } else {
                                setData(false, new ArrayList());
                            }
                        } else {
                            mListAdapter.loadMoreFail();
                            ToastUtils.showShort(attentionListBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new LoadMoreFailure(mListAdapter))
                .error(new LoadMoreFailure(mListAdapter))
                .build()
                .postJson();
    }

    /**
     * @param targetUserId 要查询粉丝列表的用户id
     * @param title        页面标题
     * @param needToHome   返回时是否要启动首页
     * @param newtask      是否开新任务栈
     */
    public static void toFansListActivity(Context context, int targetUserId, String title, boolean needToHome, boolean newtask) {
        Bundle params = new Bundle();
        params.putInt("targetUserId", targetUserId);
        params.putString("title", title);
        params.putBoolean("to_home", needToHome);
        Intent intent = new Intent(context, FansListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application,
        // start this screen.
        if (newtask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("bundle", params);
        context.startActivity(intent);
    }

    /**
     * This variant puts no "to_home", so needToHome reads false and Back finishes with result 300.
     */
    public static void toFansListActivity(Context context, int targetUserId, String title) {
        Bundle params = new Bundle();
        params.putInt("targetUserId", targetUserId);
        params.putString("title", title);
        Intent intent = new Intent(context, FansListActivity.class);
        intent.putExtra("bundle", params);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle params = intent.getBundleExtra("bundle");
        // When the new intent has no bundle, the original launch bundle is reused.
        if (params == null) params = getIntent().getBundleExtra("bundle");
        targetUerId = params.getInt("targetUserId", 0);
        needToHome = params.getBoolean("to_home", false);
        mTitle = params.getString("title", "");
        // The adapter's list is cleared in place and the change is announced, so the previous
        // user's fans disappear before the new first page arrives.
        mListAdapter.getData().clear();
        mListAdapter.notifyDataSetChanged();
        mNextRequestPage = 1;
        refresh();
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // When true, HomeActivity is started before finishing. Otherwise the caller gets result
        // code 300 with an empty intent.
        if (needToHome) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            setResult(300, new Intent());
            finish();
        }
    }
}
