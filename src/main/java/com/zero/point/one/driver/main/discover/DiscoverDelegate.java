/*
 * Shows a discovery feed: a scrollable row of label tabs, a header image for the selected label,
 * and a two-column staggered grid of that label's posts, fetched page by page. initView wires the
 * views, then asks for the labels; their answer fills up to ten tabs, and adding the first tab to
 * the empty TabLayout selects it, which runs onTabSelected. Tab selection, pull-to-refresh and the
 * no-data tap reset curPage to 1 and call getActionAndPosts. Load-more calls it with the page
 * already advanced by the previous full answer. curLabel, curPage, posts and the adapter's data
 * are shared by all these paths, and no post request goes out until curLabel holds a label name.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.analytics.MobclickAgent;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.latte_core.delegates.bottom.BottomItemDelegate;
import com.zero.point.one.driver.latte_core.ui.loader.LatteLoader;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.request.DiscoverActionAndPostsRequest;
import com.zero.point.one.driver.model.request.DiscoverLabelRequest;
import com.zero.point.one.driver.model.response.DiscoverActionAndPostsModel;
import com.zero.point.one.driver.model.response.DiscoverLabelModel;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverDelegate extends BottomItemDelegate implements View.OnClickListener {

    /**
     * Spinner that is stopped by both the label callbacks and the post callbacks, whichever
     * answers.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatTextView label;
    private TabLayout tabLayout;
    /**
     * Labels from the last successful label answer; a tab's position indexes into this list,
     * because the tabs were added from its first entries in order.
     */
    private List<DiscoverLabelModel.LabelListBean> labels;
    private AppCompatImageView actionImg;
    /**
     * Raw name of the selected label, sent in every post request; while empty, getActionAndPosts
     * and the header tap refuse to act.
     */
    private String curLabel = "";
    /**
     * Running copy of every post loaded for the current label, created on the first non-empty page
     * and filled alongside the adapter's own data.
     */
    private List<DiscoverActionAndPostsModel.DetailsPOBean.ResultBean> posts;
    private DiscoverAdapter baseQuickAdapter;
    /**
     * Next page to request, starting at 1; it is advanced only after a page holding at least 10
     * posts.
     */
    private int curPage = 1;
    /**
     * No-data view shown by the adapter when its data is empty; tapping it retries page 1.
     */
    private View emptyView;

    @Override
    public Object setLayout() {
        return R.layout.delegate_discover;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        LinearLayoutCompat ll_find_search = $(R.id.ll_find_search);
        ll_find_search.setOnClickListener(this);

        LinearLayoutCompat ll_nav_post = $(R.id.ll_nav_post);
        ll_nav_post.setOnClickListener(this);

        swipeRefreshLayout = $(R.id.discover_swipe);

        tabLayout = $(R.id.tab_find);
        RecyclerView rv_find = $(R.id.rv_find);
        // Two columns laid out vertically, so cards of different heights pack into a staggered
        // grid.
        rv_find.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv_find.setHasFixedSize(true);
        rv_find.setNestedScrollingEnabled(true);
        rv_find.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        baseQuickAdapter = new DiscoverAdapter(getContext());
        // Load-more stays off until the first post answer turns it on, so it cannot fire before
        // any page has loaded.
        baseQuickAdapter.setEnableLoadMore(false);
        baseQuickAdapter.setOnItemClickListener((adapter, view, position) ->
                PostDetailsActivity.toPostDetails(getContext(), baseQuickAdapter.getData().get(position).getId(),
                        false, baseQuickAdapter.getData().get(position).getDetailsName()));
        // Inflated with the list's parent only to get layout params, then attached as the
        // adapter's header rather than to that parent.
        View header = LayoutInflater
                .from(getContext()).inflate(R.layout.layout_discover_top, (ViewGroup) rv_find.getParent(), false);
        actionImg = header.findViewById(R.id.img_find);
        actionImg.setOnClickListener(this);
        baseQuickAdapter.addHeaderView(header);
        // Keeps the header image visible above the empty view when there are no posts.
        baseQuickAdapter.setHeaderAndEmpty(true);

        emptyView = LayoutInflater
                .from(getContext()).inflate(R.layout.no_data_layout, (ViewGroup) rv_find.getParent(), false);
        // Height is forced to wrap content whatever the no-data layout declares.
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        emptyView.setLayoutParams(layoutParams);

        LinearLayoutCompat no_data = emptyView.findViewById(R.id.ll_no_data);
        no_data.setOnClickListener(this);
        baseQuickAdapter.setEmptyView(emptyView);
        rv_find.setAdapter(baseQuickAdapter);

        // Load-more asks for curPage as it stands; the previous full page already moved it
        // forward, so the next page is fetched.
        baseQuickAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getActionAndPosts();
            }
        }, rv_find);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reaches into TabLayout's internal views: child 0 is the strip of tab views, and
                // child 1 of each tab view is taken to be its TextView. A different tab view
                // layout would break these casts.
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                LinearLayout view = (LinearLayout) mTabStrip.getChildAt(tab.getPosition());
                TextView child = (TextView) view.getChildAt(1);
                // Enlarges the selected tab's text to 20sp.
                child.setTextSize(20);
                // Drops the previous label's posts before loading the new one, so pages of two
                // labels are never mixed.
                if (posts != null && posts.size() > 0) {
                    posts.clear();
                }
                baseQuickAdapter.getData().clear();
                baseQuickAdapter.notifyDataSetChanged();
                int position = tab.getPosition();
                curLabel = labels.get(position).getLabelName();
                // Shows the label's image, falling back to the placeholder when the address is
                // empty or the load fails.
                if (!TextUtils.isEmpty(labels.get(position).getImagesAddress())) {
                    Glide.with(getContext())
                            .load(labels.get(position).getImagesAddress())
                            .apply(new RequestOptions().centerCrop().error(R.mipmap.discover_top_placeholder))
                            .into(actionImg);
                } else {
                    Glide.with(getContext())
                            .load(R.mipmap.discover_top_placeholder)
                            .into(actionImg);
                }

                // A new label always starts again at page 1.
                curPage = 1;
                getActionAndPosts();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Back to TabLayout's own 14sp, so only the selected tab is enlarged.
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                ((TextView) ((LinearLayout) mTabStrip.getChildAt(tab.getPosition())).getChildAt(1)).setTextSize(14);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Scrollable mode lets up to ten tabs fit by sliding instead of squeezing.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the current label from page 1 after emptying the list.
                curPage = 1;
                if (posts != null && posts.size() > 1) {
                    posts.clear();
                }
                baseQuickAdapter.getData().clear();
                baseQuickAdapter.notifyDataSetChanged();
                // Turns load-more off when the visible items do not fill the screen, so an empty
                // list does not trigger it at once.
                baseQuickAdapter.disableLoadMoreIfNotFullPage();
                Log.e("find----->", 2 + "");
                getActionAndPosts();
            }
        });

        //获取所有标签
        getAllLabels();
    }


    @Override
    public void onClick(View v) {
        // One handler serves the search bar, the post button, the header image and the no-data
        // view, told apart by view id.
        if (v.getId() == R.id.ll_find_search) {//搜索
            MobclickAgent.onEvent(getContext(), "40010200");
            startActivity(new Intent(getContext(), SearchActivity.class));
        } else if (v.getId() == R.id.ll_nav_post) {//发帖
            MobclickAgent.onEvent(getContext(), "40010100");
            // The sign-in screen opens only when the login flag is false and no auth key is
            // stored; either one present lets the user go straight to posting.
            if (!SPUtils.getInstance().getBoolean("isLogin", false) && TextUtils.isEmpty(SPUtils.getInstance().getString("authkey"))) {
                startActivity(new Intent(getContext(), SignInActivity.class));
            } else {
                startActivity(new Intent(getContext(), NavPostsActivity.class));
            }
        } else if (v.getId() == R.id.img_find) {//最热活动的跳转
            // The header image opens the label's activities only once a label is known, passing
            // the raw name under "label".
            if (TextUtils.isEmpty(curLabel)) {
                ToastUtils.showShort("当前暂无标签!请稍后再试!");
            } else {
                Bundle b = new Bundle();
                b.putString("label", curLabel);
                Intent intent = new Intent(getContext(),HotActionsActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.ll_no_data) {//无数据布局刷新
            // Retries the current label from page 1.
            curPage = 1;
            getActionAndPosts();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * 获取 标签
     */
    private void getAllLabels() {
        // Asks for labels with paging turned off.
        DiscoverLabelRequest request = new DiscoverLabelRequest();
        request.setLimit(5);
        request.setCurrentPage(0);
        request.setIsPaging(false);

        RetrofitManager.getInstance(getContext())
                .createReq(Api.class)
                .getAllLabels(request).enqueue(new Callback<DiscoverLabelModel>() {
            @Override
            public void onResponse(Call<DiscoverLabelModel> call, Response<DiscoverLabelModel> response) {
                // Stops the spinner on any answer, including a label request started by
                // getActionAndPosts because no label existed yet.
                swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    DiscoverLabelModel model = response.body();
                    if (model == null) {
                        ToastUtils.showLong("服务器返回为空");
                        return;
                    }
                    // Labels count as received only when the body reports success and the status
                    // code equals "0000"; otherwise the server's message, or an empty string, is
                    // toasted.
                    if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                        // A null label list keeps whatever labels were loaded before.
                        if (model.getLabelList() != null) labels = model.getLabelList();
                        // Tabs already added by an earlier answer are not added twice.
                        if (labels != null && labels.size() > 0 && tabLayout.getTabCount() == 0) {
                            // 最多显示10个标签
                            for (int i = 0; i < (labels.size() > 10 ? 10 : labels.size()); i++) {
                                tabLayout.addTab(tabLayout.newTab().
                                        setText(labels.get(i).getLabelName().replaceAll("#", "")));
                            }
                            // First label becomes current, matching the tab that adding the first
                            // tab selects.
                            curLabel = labels.get(0).getLabelName();
                            if (!TextUtils.isEmpty(labels.get(0).getImagesAddress())) {
                                Glide.with(getContext())
                                        .load(labels.get(0).getImagesAddress())
                                        .apply(new RequestOptions().centerCrop().error(R.mipmap.discover_top_placeholder))
                                        .into(actionImg);
                            } else {
                                Glide.with(getContext())
                                        .load(R.mipmap.discover_top_placeholder)
                                        .into(actionImg);
                            }
                        }
                    } else {
                        ToastUtils.showLong(TextUtils.isEmpty(model.getResponseStatus().getMessage()) ? "" : model.getResponseStatus().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<DiscoverLabelModel> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 获取 关于当前标签 热门活动信息
     * 以及 标签下的 帖子（分页）
     */
    private void getActionAndPosts() {
        // Load-more, pull-to-refresh and the no-data tap can all fire before any label exists.
        // This check keeps a request from going out without a label, and asks for the labels
        // again; their answer stops the refresh spinner.
        if (TextUtils.isEmpty(curLabel)) {
            ToastUtils.showShort("当前暂无标签!请稍后再试");
            getAllLabels();
            return;
        }
        // Loading indicator that both callbacks stop.
        LatteLoader.showLoading(getContext(), LoaderStyle.BallBeatIndicator);

        DiscoverActionAndPostsRequest request = new DiscoverActionAndPostsRequest();
        request.setCurrentPage(curPage);
        // Page size 10 matches the full-page test below, which decides whether more pages exist.
        request.setLimit(10);
        request.setLabelActsCount(1);
        request.setIsPaging(true);

        DiscoverActionAndPostsRequest.LabelPOBean labelPO = new DiscoverActionAndPostsRequest.LabelPOBean();
        labelPO.setLabelName(curLabel);
        request.setLabelPO(labelPO);

        RetrofitManager.getInstance(getContext())
                .createReq(Api.class)
                .getActionAndPosts(request).enqueue(new Callback<DiscoverActionAndPostsModel>() {
            @Override
            public void onResponse(Call<DiscoverActionAndPostsModel> call, Response<DiscoverActionAndPostsModel> response) {
                // Every answer clears the spinner and loader and turns load-more on, whatever the
                // result.
                swipeRefreshLayout.setRefreshing(false);
                baseQuickAdapter.setEnableLoadMore(true);
                LatteLoader.stopLoading();
                if (response.isSuccessful()) {
                    DiscoverActionAndPostsModel model = response.body();
                    if (model == null) {
                        // A null body on a later page only ends load-more; on page 1 it toasts and
                        // shows the empty view.
                        if (curPage > 1) {
                            baseQuickAdapter.loadMoreEnd();
                            return;
                        }
                        ToastUtils.showLong("服务器返回为空");
                        baseQuickAdapter.setEmptyView(emptyView);
                        return;
                    }
                    if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                        if (model.getDetailsPO().getPostsList() != null && model.getDetailsPO().getPostsList().size() > 0) {
                            if (posts == null) {
                                posts = new ArrayList<>();
                            }
                            // Adds the page both to posts and to the adapter, whose data is what
                            // the grid and item clicks read.
                            posts.addAll(model.getDetailsPO().getPostsList());
                            baseQuickAdapter.addData(model.getDetailsPO().getPostsList());
                            // Example: page 1 returns 10 posts, so load-more completes and curPage
                            // becomes 2; page 2 returns 4, so load-more ends and curPage stays 2.
                            if (model.getDetailsPO().getPostsList() != null && model.getDetailsPO().getPostsList().size() >= 10) {
                                baseQuickAdapter.loadMoreComplete();
                                curPage++;
                            } else {
                                baseQuickAdapter.loadMoreEnd();
                            }
                        } else {
                            // An empty page leaves curPage unchanged; the empty view appears only
                            // if the adapter has no data at all.
                            baseQuickAdapter.setEmptyView(emptyView);
                        }

                    } else {
                        // A failed status shows the empty view, marks load-more failed and toasts
                        // the server's message.
                        baseQuickAdapter.setEmptyView(emptyView);
                        baseQuickAdapter.loadMoreFail();
                        ToastUtils.showLong(TextUtils.isEmpty(model.getResponseStatus().getMessage()) ? "" : model.getResponseStatus().getMessage());
                    }
                } else {
                    // An HTTP error status only marks the load-more attempt as failed.
                    baseQuickAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(Call<DiscoverActionAndPostsModel> call, Throwable t) {
                // Network failure clears every loading indicator and marks load-more failed,
                // leaving curPage as it was so a retry fetches the same page.
                dismissDialog();
                LatteLoader.stopLoading();
                swipeRefreshLayout.setRefreshing(false);
                baseQuickAdapter.setEnableLoadMore(true);
                baseQuickAdapter.loadMoreFail();
                baseQuickAdapter.setEmptyView(emptyView);
            }
        });
    }
}
