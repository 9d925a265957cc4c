/*
 * Lists users whose nickname matches the nickName extra, one page per request, and grows the list
 * through the adapter's load-more callback. getData reads curPage and sends one request; on a
 * non-empty page it appends the rows, and it advances curPage only while more remain. Every error
 * path and an empty first page show the shared empty view. Tapping a row opens that user's home
 * page by id.
 */
package com.zero.point.one.driver.main.discover;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.model.SearchUserModel;
import com.zero.point.one.driver.model.request.GetUserRequest;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.RetrofitManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe:搜索出的关联用户界面
 */

public class UserListActivity extends TRActivity {
    private UserListAdapter userAdapter;
    /**
     * The next page to request; it starts at 1 and rises only after a page is appended and more
     * remain.
     */
    private int curPage = 1;
    /**
     * One request object is reused for every page, and getData overwrites only its page and
     * nickname.
     */
    private GetUserRequest request = new GetUserRequest();
    /**
     * Stays empty when the intent has no extras; Bundle.getString yields null if the key is
     * missing.
     */
    private String nickName = "";
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_user_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initData();
        setToolbarTitle("相关用户");
        RecyclerView rv = findViewById(R.id.rv_user_list);
        // Inflated without a parent so that the adapter can host it as its empty view.
        emptyView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, null, false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);
        userAdapter = new UserListAdapter(this);
        rv.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PersonalHomePageActivity.toOtherHomePage(UserListActivity.this, userAdapter.getData().get(position).getId());
            }
        });
        userAdapter.setEmptyView(emptyView);
        // The first page is requested before the load-more listener is set.
        getData();
        userAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request sends the current curPage, which the previous answer has
                // already advanced.
                getData();
            }
        }, rv);
    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            nickName = getIntent().getExtras().getString("nickName");
        }
    }

    private void getData() {
        request.setCurrentPage(curPage);
        request.setNickName(nickName);
        RetrofitManager.getInstance(this).createReq(Api.class).getAllUser(request).enqueue(new Callback<SearchUserModel>() {
            @Override
            public void onResponse(Call<SearchUserModel> call, Response<SearchUserModel> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getData() != null) {
                        List<SearchUserModel.DataBean.ListBean> list = response.body().getData().getList();
                        if (list == null || list.size() == 0) {
                            // An empty answer on page 1 means no users matched; on later pages it
                            // ends loading more.
                            if (curPage == 1) {
                                if (userAdapter.getEmptyView() != null) {
                                    userAdapter.getEmptyView().setVisibility(View.VISIBLE);
                                } else {
                                    userAdapter.setEmptyView(emptyView);
                                }
                            } else {
                                userAdapter.loadMoreEnd();
                            }

                        } else {
                            userAdapter.addData(list);
                            // The check assumes pages of 10: for a total of 25, pages 1 and 2
                            // continue (10 and 20 are below 25), and page 3 ends loading because
                            // 30 is not.
                            if (curPage * 10 < response.body().getData().getTotal()) {
                                userAdapter.loadMoreComplete();
                                curPage++;
                            } else {
                                userAdapter.loadMoreEnd();
                            }
                        }
                    } else {
                        // A missing body or data (an error answer) shows the empty view: the stored
                        // one is made visible if already attached, otherwise attached. A page being
                        // loaded more is marked failed, so a tap asks again.
                        if (userAdapter.getEmptyView() != null) {
                            userAdapter.getEmptyView().setVisibility(View.VISIBLE);
                        } else {
                            userAdapter.setEmptyView(emptyView);
                        }
                        userAdapter.loadMoreFail();
                    }
                } else {
                    // A non-2xx status is handled the same way as a missing body.
                    if (userAdapter.getEmptyView() != null) {
                        userAdapter.getEmptyView().setVisibility(View.VISIBLE);
                    } else {
                        userAdapter.setEmptyView(emptyView);
                    }
                    userAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(Call<SearchUserModel> call, Throwable t) {
                // A network failure gets the same empty view and the same failed load-more state.
                if (userAdapter.getEmptyView() != null) {
                    userAdapter.getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    userAdapter.setEmptyView(emptyView);
                }
                userAdapter.loadMoreFail();
            }
        });
    }

}
