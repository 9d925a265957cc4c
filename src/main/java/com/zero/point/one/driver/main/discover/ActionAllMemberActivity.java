/*
 * Shows the members tied to one detail id in a four-column grid, loading them from the server 40
 * at a time. initViews reads detailId through initData, builds the grid and its empty view, and
 * starts the first request; the adapter's load-more listener calls getData again for later pages.
 * getData and the scroll callbacks share curPage, which moves forward only after a full page
 * arrives, and allMemberAdapter, which every response callback writes to. Tapping a member opens
 * that user's home page by id.
 */
package com.zero.point.one.driver.main.discover;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.model.AllMember;

public class ActionAllMemberActivity extends TRActivity {

    /**
     * 当前页码
     */
    private int curPage = 1;
    /**
     * Sent as the detailId request parameter; initData sets it to -1 when the extras lack that
     * key, which skips the first load.
     */
    private int detailId;
    private AllMemberAdapter allMemberAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_action_all_member;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initData();
        setToolbarTitle("全部组员");
        // The no-data view is inflated against the list's parent so its layout params fit, but it
        // is not attached; the adapter decides when to show it.
        final RecyclerView rvAllMember = findViewById(R.id.rv_all_member);
        View view = LayoutInflater.from(this).inflate(R.layout.no_data_layout,
                (ViewGroup) rvAllMember.getParent(), false);
        rvAllMember.setLayoutManager(new GridLayoutManager(this, 4));
        // A missing id only shows a toast; the adapter and listeners below are still installed.
        if (detailId == -1) {
            ToastUtils.showShort("出现异常!");
        } else {
            // The callbacks in getData() use allMemberAdapter, which is assigned just below. They
            // rely on the response arriving after that assignment.
            getData();
        }
        allMemberAdapter = new AllMemberAdapter(this);
        allMemberAdapter.setEmptyView(view);
        rvAllMember.setAdapter(allMemberAdapter);
        allMemberAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        }, rvAllMember);
        allMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's own data list, so the id comes from the member in
                // the tapped cell.
                PersonalHomePageActivity.toOtherHomePage(ActionAllMemberActivity.this,
                        allMemberAdapter.getData().get(position).getId());
            }
        });
    }

    /**
     * Loads one page of members and appends it to the adapter. Errors and failures show the empty
     * view, mark the load-more row failed (a tap retries) and leave curPage unchanged.
     */
    private void getData() {
        // Posts the query as JSON for one page of 40 rows; the callbacks below decide whether
        // load-more goes on.
        RestClient.builder()
                .url("v1/bbs/queryCollectionsUsers")
                .params("currentPage", curPage)
                .params("limit", 40)
                .params("isPaging", true)
                .params("detailId", detailId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        AllMember allMember = new Gson().fromJson(response, AllMember.class);
                        // The rows are used only when the success flag is set and the status code
                        // is "0000"; otherwise the server's message is shown.
                        if (allMember.isSuccess()
                                && "0000".equals(allMember.getResponseStatus().getCode())) {
                            if (allMember.getUserAccountPOsList() == null
                                    || allMember.getUserAccountPOsList().size() == 0) {
                                // An empty first page means there are no members, so the empty
                                // view is shown; an empty later page only ends load-more, since
                                // earlier rows are already on screen.
                                if (curPage == 1) {
                                    allMemberAdapter.getEmptyView().setVisibility(View.VISIBLE);
                                } else {
                                    allMemberAdapter.loadMoreEnd();
                                }
                            } else {
                                allMemberAdapter.addData(allMember.getUserAccountPOsList());
                                // Fewer than the 40 asked for is the last page. For example, 40
                                // rows on page 1 moves curPage to 2, while 7 rows ends load-more.
                                if (allMember.getUserAccountPOsList().size() < 40) {
                                    allMemberAdapter.loadMoreEnd();
                                } else {
                                    allMemberAdapter.loadMoreComplete();
                                    curPage++;
                                }
                            }
                        } else {
                            ToastUtils.showShort(allMember.getResponseStatus()
                                    .getMessage());
                            allMemberAdapter.getEmptyView().setVisibility(View.VISIBLE);
                            allMemberAdapter.loadMoreFail();
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                        allMemberAdapter.getEmptyView().setVisibility(View.VISIBLE);
                        allMemberAdapter.loadMoreFail();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("请求失败!");
                        allMemberAdapter.getEmptyView().setVisibility(View.VISIBLE);
                        allMemberAdapter.loadMoreFail();
                    }
                })
                .build().postJson();

    }

    /**
     * Reads detailId from the intent extras, defaulting to -1 when the key is absent; with no
     * extras at all the field keeps its current value.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            detailId = bundle.getInt("detailId", -1);
        }
    }

}
