/*
 * Lists, ten per page, the users that the route collection list returns for one route, whose
 * detailId arrives through toInterestList. initViews wires the list, item taps, load-more and
 * pull-to-refresh, then fetches page 1. getData is the one fetch path: it posts the current page,
 * appends the rows, and then either advances curPage and reopens load-more or ends it. A refresh
 * resets curPage to 1 and empties the list before fetching, so a new page 1 is never appended to
 * old rows.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.model.RouteInterestedModel;
import com.zero.point.one.driver.net.API;

/**
 * Describe:收藏了一条路线的全部用户
 */
public class InterestedActivity extends TRActivity {
    private SwipeRefreshLayout refreshLayout;
    private InterestAdapter adapter;
    private int detailId;
    /**
     * The next page to request, counted from 1; it only advances after a full page that stays
     * below the total.
     */
    private int curPage = 1;

    /**
     * detailId travels as an int extra; initViews reads it back as -1 when the extra is absent.
     */
    public static void toInterestList(Context context, int detailId) {
        Intent intent = new Intent(context, InterestedActivity.class);
        intent.putExtra("detailId", detailId);
        context.startActivity(intent);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_interested;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("感兴趣的人");
        detailId = getIntent().getIntExtra("detailId", -1);
        refreshLayout = findViewById(R.id.swipe_interested);
        RecyclerView recyclerView = findViewById(R.id.rv_interested);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InterestAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // The position indexes the adapter's data, so the home page that opens belongs to
                // that row's user id.
                PersonalHomePageActivity.toOtherHomePage(InterestedActivity.this, adapter.getData().get(position).getId());
            }
        });
        // Load-more fetches curPage, which the previous successful page has already advanced.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        }, recyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                curPage = 1;
                // Clearing the list before the fetch keeps page 1 from being appended after the
                // old rows.
                adapter.setNewData(null);
                getData();
            }
        });
        getData();
    }

    private void getData() {
        // The limit of 10 sent here must match the 10 in the success check, or paging stops early
        // or never ends.
        RestClient.builder()
                .url(API.GET_ROUTE_COLLECTION_LIST)
                .params("detailId", detailId)
                .params("currentPage", curPage)
                .params("limit", 10)
                .params("isPaging", true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        refreshLayout.setRefreshing(false);
                        RouteInterestedModel model = new Gson().fromJson(response, RouteInterestedModel.class);
                        // An unreadable or unsuccessful reply ends load-more, so this list asks
                        // for no further page until a refresh.
                        if (model == null || !model.isSuccess() || model.getData() == null || model.getData().getList() == null) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        adapter.addData(model.getData().getList());
                        // a full page that does not reach the total means there is another page
                        if (model.getData().getList().size() >= 10 && curPage * 10 < model.getData().getTotal()) {
                            // For a total of 25, pages 1 and 2 bring 10 each and pass (10 < 25, 20
                            // < 25), and page 3 brings 5 and ends. For a total of 20, page 2 ends
                            // because 20 < 20 fails.
                            curPage++;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server errors only stop the spinner and show the server's message;
                        // curPage is left unchanged.
                        refreshLayout.setRefreshing(false);
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Network failures do the same as server errors, but with a fixed message.
                        refreshLayout.setRefreshing(false);
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .build()
                .postJson();
    }
}
