/*
 * Shows the final results for one search keyword: a header image, up to three matching activities,
 * a paged list of posts and up to three matching users, or a no-result panel with hot labels when
 * nothing matches. initViews loads the saved history and the keyword from the launching intent.
 * firstAddData then builds four request observables through getLabelImg, getPosts, getActions and
 * getUsers and zips them, so the page is drawn once from all four answers. The zip subscriber
 * either fills the no-result panel and calls getLabelData, or calls initView to bind the lists and
 * adapters and then fills them. Later post pages come from addPosts through the post adapter's
 * load-more listener, with curPage tracking the next page. The fields content, curPage, actions,
 * users and history_search are read and rewritten by every search path, and onDestroy stores the
 * history again.
 */
package com.zero.point.one.driver.main.discover;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.NetworkUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.model.SearchModel;
import com.zero.point.one.driver.model.model.SearchUserModel;
import com.zero.point.one.driver.model.request.GetUserRequest;
import com.zero.point.one.driver.model.request.HotSearchLabelsRequest;
import com.zero.point.one.driver.model.request.SearchResultRequest;
import com.zero.point.one.driver.model.response.HotSearchLabelModel;
import com.zero.point.one.driver.model.response.LabelImageModel;
import com.zero.point.one.driver.model.response.SearchResultModel;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.NetUtils;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.StarBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

/**
 * @ Description: 搜索最终结果页
 */
public class SearchResultActivity extends TRActivity implements View.OnClickListener {
    /**
     * List of users matching the keyword; initView turns off its vertical scrolling, and it holds
     * at most three rows after trimming.
     */
    private RecyclerView rv_related_user;
    private RecyclerView rv_hot_activity;
    /**
     * Corner and "more" views for activities; the result handler makes them visible only when more
     * than three activities come back.
     */
    private AppCompatTextView more;
    /**
     * Same pair for users, made visible only when more than three users come back.
     */
    private AppCompatTextView user_more;
    private AppCompatTextView line;
    private AppCompatTextView user_Line;
    /**
     * Adapter for the activity rows; initView rebuilds it on every search that finds something.
     */
    private CommonAdapter<SearchResultModel.DetailsPOBean.ResultBean> actionAdapter;
    private CommonAdapter<SearchUserModel.DataBean.ListBean> userAdapter;
    private AppCompatTextView result_hint;
    private AppCompatTextView user_hint;
    private AppCompatCheckBox collect_status;
    /**
     * Activities shown in the list. When more than three arrive it is replaced by a subList view
     * of its first three entries, so later size checks see at most three.
     */
    private List<SearchResultModel.DetailsPOBean.ResultBean> actions;
    /**
     * Users shown in the list, trimmed to a subList view of three entries the same way as actions.
     */
    private List<SearchUserModel.DataBean.ListBean> users;
    /**
     * Views inflated from the action and user stubs the first time a section comes back empty.
     * They are kept because a ViewStub can be inflated only once; later empty results make these
     * views visible again instead.
     */
    private View actionView;
    private View userView;
    private ViewStub viewStub;
    private ViewStub userViewStub;
    private AppCompatImageView img;
    /**
     * Hot label names filled by getLabelData; tag clicks in the no-result panel look up their
     * label in it by position.
     */
    private List<String> hot_search;
    /**
     * Progress dialog shown while the four zipped requests run; every zip outcome dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * No-result panel, shown when all four requests fail or all four find nothing, and hidden
     * again by onRefreshData.
     */
    private LinearLayoutCompat noData;
    /**
     * Tag layout inside the no-result panel; it is assigned only when the no-result branch runs,
     * before getLabelData sets its adapter.
     */
    private TagFlowLayout hot;
    /**
     * No-network view inflated from its stub when the permission, network or ping check fails.
     */
    private View noNetView;
    /**
     * Empty view for the post list, created in initView and attached through the post adapter.
     */
    private View emptyView;
    /**
     * Current keyword. Every request reads it, and the intent extra, the search box and hot-tag
     * taps overwrite it.
     */
    private String content = "";
    private AppCompatEditText search_content;

    private SearchResultAdapter postAdapter;
    /**
     * Posts per page; a page shorter than this is treated as the last.
     */
    private static final int PAGESIZE = 8;
    /**
     * Next post page to request. It starts at 1, is reset by every new search and moves on only
     * after a full page arrives.
     */
    private int curPage = 1;
    /**
     * Request observables built by the get methods and consumed together by firstAddData; each
     * must be rebuilt before every zip so it carries the current keyword and page.
     */
    Observable<LabelImageModel> imageModelObservable;
    Observable<SearchUserModel> userModelObservable;
    Observable<SearchResultModel> actionObservable;
    Observable<SearchResultModel> postObservable;
    /**
     * Loaded in initViews and written back in onDestroy. It may be null when nothing is stored, so
     * every add path first creates a list.
     */
    List<String> history_search;
    /**
     * Pull-to-refresh container that holds the result lists; it is hidden whenever the no-result
     * panel is shown.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onDestroy() {
        // Writes the history back under the same key initViews reads it from, so searches made on
        // this screen persist.
        SpUtil.getInstance(this).putList("history_search", history_search);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Three clicks are handled: back, search, and the retry button of the no-network view.
        if (v.getId() == R.id.ll_back) {
            onBackPressed();
        } else if (v.getId() == R.id.ll_search) {
            // Blank or whitespace-only input only shows a toast and no request is made.
            if (TextUtils.isEmpty(search_content.getText().toString().trim())) {
                ToastUtils.showShort("请先输入搜索内容");
            } else {
                // Old activities are cleared before the new search so rows of two keywords never
                // mix.
                if (actions != null) {
                    actions.clear();
                }
                // The trimmed text is appended to the history only when it is not already there,
                // so a repeated search keeps a single entry.
                if (history_search == null) {
                    history_search = new ArrayList<>();
                    history_search.add(search_content.getText().toString().trim());
                } else {
                    if (!history_search.contains(search_content.getText().toString().trim())) {
                        history_search.add(search_content.getText().toString().trim());
                    }
                }
                user_hint.setText(content + "相关用户");
                // The new keyword replaces content and paging restarts at page 1 before
                // firstAddData builds the requests, which read both fields.
                content = search_content.getText().toString().trim();
                curPage = 1;
                firstAddData();
            }

        } else if (v.getId() == R.id.btn_refresh) {
            // Retry pings the host stored under PING_HOST in the app configuration; only a reply
            // rebuilds the screen.
            if (NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
                if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }
                // The screen is built and searched as an online start does.
                initViews(null);
            } else {
                // Still offline: the stub is inflated on the first failure, and once it has been
                // inflated, inflate throws and the existing view is made visible again.
                ViewStub viewStub = findViewById(R.id.search_no_net);
                try {
                    noNetView = viewStub.inflate();
                } catch (Exception e) {
                    noNetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // History saved by onDestroy; it may come back null, which every add path handles by
        // creating a list first.
        history_search = SpUtil.getInstance(this).getList("history_search");
        user_hint = findViewById(R.id.result_related_user_hint);
        // Both the INTERNET permission and a live network are needed. Without either, the
        // no-network view is shown with its retry button wired to onClick.
        if (PermissionUtils.isGranted(Manifest.permission.INTERNET)) {
            if (NetUtils.isNetworkAvalible(SearchResultActivity.this)) {
                // Created only on the online path, because firstAddData shows it and the zip
                // subscriber dismisses it.
                dialog = new ProgressDialog(this);
                dialog.setMessage("正在请求数据,请稍候...");
                noData = findViewById(R.id.ll_no_result);
                swipeRefreshLayout = findViewById(R.id.swipe);
                // initData must run first: it sets content from the intent, and both the search
                // box text and firstAddData below use that value.
                initData();
                search_content = findViewById(R.id.search_content);
                search_content.setText(content.replace("#", ""));
                search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard search key repeats the search button's steps. It returns
                        // true only when a search starts, so other keys and blank input fall
                        // through to default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(search_content.getText().toString().trim())) {
                                if (actions != null) {
                                    actions.clear();
                                }
                                if (history_search == null) {
                                    history_search = new LinkedList<>();
                                    history_search.add(search_content.getText().toString().trim());
                                } else {
                                    if (!history_search.contains(search_content.getText().toString().trim())) {
                                        history_search.add(search_content.getText().toString().trim());
                                    }
                                }
                                content = search_content.getText().toString().trim();
                                curPage = 1;
                                firstAddData();
                                return true;
                            } else {
                                ToastUtils.showShort("请先输入搜索内容");
                            }
                        }
                        return false;
                    }
                });
                LinearLayoutCompat back = findViewById(R.id.ll_back);
                LinearLayoutCompat search = findViewById(R.id.ll_search);
                back.setOnClickListener(this);
                search.setOnClickListener(this);
                // Runs the first search with the intent's keyword, which stays the empty string
                // when no extra was given.
                firstAddData();
            } else {
                ViewStub viewStub = findViewById(R.id.search_no_net);
                try {
                    noNetView = viewStub.inflate();
                } catch (Exception e) {
                    noNetView.setVisibility(View.VISIBLE);
                }
                // The retry button lives inside the inflated no-network view, so it can only be
                // looked up after inflation.
                AppCompatButton refresh = noNetView.findViewById(R.id.btn_refresh);
                refresh.setOnClickListener(this);
            }
        } else {
            ViewStub viewStub = findViewById(R.id.search_no_net);
            try {
                noNetView = viewStub.inflate();
            } catch (Exception e) {
                noNetView.setVisibility(View.VISIBLE);
            }
            AppCompatButton refresh = noNetView.findViewById(R.id.btn_refresh);
            refresh.setOnClickListener(this);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.search_result;
    }

    /**
     * Takes the "content" extra with every "#" removed; with no extras at all, content keeps its
     * current value.
     */
    private void initData() {
        if (getIntent().getExtras() != null) {
            content = getIntent().getExtras().getString("content", "").replace("#", "");
        }
    }

    // 没有数据后的热门标签
    private void getLabelData() {
        // Fetches up to ten hot labels from page 0 for the no-result panel, and runs only after
        // firstAddData found nothing. The labels fill hot_search and the tag layout; a null body,
        // an empty list, a server exception or a network failure shows the empty_view stub
        // instead.
        HotSearchLabelsRequest requestBody = new HotSearchLabelsRequest();
        requestBody.setIsPaging(true);
        requestBody.setCurrentPage(0);
        requestBody.setLimit(10);
        RetrofitManager.getInstance(this).createReq(Api.class).getHotSearchLabels(requestBody).enqueue(new Callback<HotSearchLabelModel>() {
            @SuppressLint("InflateParams")
            @Override
            public void onResponse(Call<HotSearchLabelModel> call, Response<HotSearchLabelModel> response) {
                if (response.isSuccessful()) {
                    HotSearchLabelModel model = response.body();
                    if (model == null) {
                        ToastUtils.showShort("发生未知异常,请稍后再试");
                        ViewStub viewStub = findViewById(R.id.empty_view);
                        try {
                            viewStub.inflate();
                        } catch (Exception e) {
                            viewStub.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // Success needs both the success flag and status code "0000". A body that is
                    // neither a success nor an exception changes nothing, and neither does an
                    // unsuccessful HTTP reply.
                    if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                        if (model.getLabelList() != null && model.getLabelList().size() > 0) {
                            if (hot_search == null) {
                                hot_search = new ArrayList<>();
                            }
                            // Cleared before filling, so a repeated call replaces the labels
                            // instead of appending to them.
                            hot_search.clear();
                            List<HotSearchLabelModel.LabelListBean> labels = model.getLabelList();
                            for (int i = 0; i < labels.size(); i++) {
                                hot_search.add(labels.get(i).getLabelName());
                            }
                            hot.setAdapter(new TagAdapter<String>(hot_search) {
                                @SuppressLint("InflateParams")
                                @Override
                                public View getView(FlowLayout parent, int position, final String s) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.type_item_layout, parent, false);
                                    TextView type = layout.findViewById(R.id.item_type);
                                    // Each tag shows its label with "#" stripped; hot_search keeps
                                    // the raw name, and the tag click strips it again.
                                    type.setText(s.replace("#", ""));
                                    return type;
                                }
                            });
                        } else {
                            ViewStub viewStub = findViewById(R.id.empty_view);
                            try {
                                viewStub.inflate();
                            } catch (Exception e) {
                                viewStub.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (model.isException()) {
                        ToastUtils.showShort(model.getResponseStatus().getMessage());
                        ViewStub viewStub = findViewById(R.id.empty_view);
                        try {
                            viewStub.inflate();
                        } catch (Exception e) {
                            viewStub.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<HotSearchLabelModel> call, Throwable t) {
                ViewStub viewStub = findViewById(R.id.empty_view);
                try {
                    viewStub.inflate();
                } catch (Exception e) {
                    viewStub.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initView() {
        rv_related_user = findViewById(R.id.recycler_related_user);
        userViewStub = findViewById(R.id.user_no_data);
        more = findViewById(R.id.result_hot_more_hint);
        line = findViewById(R.id.result_hot_corner);
        user_Line = findViewById(R.id.result_related_user_line);
        user_more = findViewById(R.id.result_related_user_more);
        img = findViewById(R.id.img_search_result_top);
        viewStub = findViewById(R.id.action_no_data);
        result_hint = findViewById(R.id.tv_top_type);
        collect_status = findViewById(R.id.cb_result_collect);
        swipeRefreshLayout = findViewById(R.id.swipe);
        rv_hot_activity = findViewById(R.id.recycler_hot_activity);
        RecyclerView rv_related_post = findViewById(R.id.recycler_related_post);
        // Inflated against the post list's parent for its layout params but not attached; adapter
        // calls attach it when the first page comes back empty.
        emptyView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, (ViewGroup) rv_related_post.getParent(),
                false);
        // Vertical scrolling is turned off in all three layout managers built in this method.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        LinearLayoutManager layoutManager_p = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager_p.setOrientation(OrientationHelper.VERTICAL);
        rv_related_post.setLayoutManager(layoutManager_p);
        rv_hot_activity.setLayoutManager(layoutManager);
        LinearLayoutCompat collect = findViewById(R.id.ll_result_collect);
        // Tapping the collect row only flips the checkbox; no request is sent.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collect_status.isChecked()) {
                    collect_status.setChecked(false);
                } else {
                    collect_status.setChecked(true);
                }
            }
        });
        LinearLayoutManager layoutManager_u = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager_u.setOrientation(OrientationHelper.VERTICAL);
        rv_related_user.setLayoutManager(layoutManager_u);
        // Built on users, which may still be null here; the filled list is handed over later
        // through setList.
        userAdapter = new CommonAdapter<SearchUserModel.DataBean.ListBean>(this, users, R.layout.item_search_user) {
            @Override
            public void convert(CommonViewHolder holder, SearchUserModel.DataBean.ListBean o) {
                if (!TextUtils.isEmpty(o.getAvatarUrl())) {
                    Glide.with(SearchResultActivity.this)
                            .load(o.getAvatarUrl())
                            .apply(new RequestOptions().centerCrop().error(R.mipmap.profile_portrait_placeholder)
                                    .transform(new GlideCircleTransform(SearchResultActivity.this)))
                            .into((AppCompatImageView) holder.getView(R.id.img_portrait_search_user));
                } else {
                    Glide.with(SearchResultActivity.this)
                            .load(R.mipmap.profile_portrait_placeholder)
                            .into((AppCompatImageView) holder.getView(R.id.img_portrait_search_user));
                }
                // Users without a nickname show "用户" followed by their id, e.g. id 42 gives
                // "用户42".
                holder.setText(R.id.tv_userName_search_user, TextUtils.isEmpty(o.getNickName()) ? "用户" + o.getId() : o.getNickName());
                holder.setText(R.id.tv_attention_count_search_user, o.getAttentionNumber() + "");
                holder.setText(R.id.tv_fans_count_search_user, o.getFansNumber() + "");
                holder.setText(R.id.tv_action_count_search_user, o.getActivityNum() + "");
                // Only the exact value "男" gets the male icon; any other value, including null,
                // gets the female icon.
                if ("男".equals(o.getSex())) {
                    Glide.with(SearchResultActivity.this).load(R.mipmap.personal_sex_man)
                            .into((AppCompatImageView) holder.getView(R.id.img_sex_search_user));
                } else {
                    Glide.with(SearchResultActivity.this).load(R.mipmap.personal_sex_woman).into((AppCompatImageView) holder
                            .getView(R.id.img_sex_search_user));
                }
            }
        };
        rv_related_user.setAdapter(userAdapter);
        actionAdapter = new CommonAdapter<SearchResultModel.DetailsPOBean.ResultBean>(this, actions, R.layout.item_hot_activity) {
            @Override
            public void convert(CommonViewHolder holder, SearchResultModel.DetailsPOBean.ResultBean o) {
                // A missing name shows the literal text "null".
                holder.setText(R.id.item_name_hot_activity, TextUtils.isEmpty(o.getDetailsName()) ? "null" : o.getDetailsName());
                // The comment count goes through change(), so large counts read in K or W units.
                holder.setText(R.id.num_comment, change(o.getComments()));
                holder.setText(R.id.tv_item_collections_num, o.getCollections() + "");
                // Only the first image address is used; an empty or missing array shows the
                // placeholder.
                if (o.getImagesAddressList() != null && o.getImagesAddressList().length > 0) {
                    Glide.with(SearchResultActivity.this)
                            .load(o.getImagesAddressList()[0])
                            .apply(new RequestOptions().centerCrop().error(R.mipmap.image_label_placeholder))
                            .into((ImageView) holder.getView(R.id.item_img_hot_activity));
                } else {
                    Glide.with(SearchResultActivity.this).load(R.mipmap.image_label_placeholder)
                            .apply(new RequestOptions().centerCrop())
                            .into((ImageView) holder.getView(R.id.item_img_hot_activity));
                }
                StarBar starBar = holder.getView(R.id.item_ratingBar);
                // The rating text is the average rounded to one decimal, and the star mark is half
                // of it, also to one decimal: 7.46 shows "7.5", and 7.46 / 2 = 3.73 gives 3.7. A
                // null average shows 0.0 for both.
                BigDecimal average = o.getAverage();
                if (average != null) {
                    holder.setText(R.id.item_rating, average.setScale(1, RoundingMode.HALF_UP).toString());
                    starBar.setStarMark(average.divide(new BigDecimal(2), 1, RoundingMode.HALF_UP).floatValue());
                } else {
                    starBar.setStarMark(0.0f);
                    holder.setText(R.id.item_rating, "0.0");
                }
            }

            @Override
            public int getItemCount() {
                // Counts from the activity field rather than the adapter's own list, and treats
                // null as empty.
                return actions == null ? 0 : actions.size();
            }
        };
        // The user section title is the keyword without "#" followed by "相关用户".
        user_hint.setText(content.replace("#", "") + "相关用户");
        rv_hot_activity.setAdapter(actionAdapter);
        postAdapter = new SearchResultAdapter(this);
        // Load-more starts switched off; the listener below calls addPosts with the current
        // keyword, which asks for page curPage.
        postAdapter.setEnableLoadMore(false);
        postAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                addPosts(content);
            }
        }, rv_related_post);
        rv_related_post.setAdapter(postAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onRefresh() {
                // The spinner stops at once because the progress dialog covers the reload. Paging
                // restarts at 1 and both lists are emptied before onRefreshData runs firstAddData
                // again.
                swipeRefreshLayout.setRefreshing(false);
                curPage = 1;
                if (actions != null && actions.size() > 0) {
                    actions.clear();
                }
                actionAdapter.notifyDataSetChanged();
                postAdapter.getData().clear();
                postAdapter.notifyDataSetChanged();
                onRefreshData();
            }
        });
        userAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions index into users, which holds at most three entries after trimming.
                PersonalHomePageActivity.toOtherHomePage(SearchResultActivity.this, users.get(position).getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        actionAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchResultActivity.this, ActionDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped activity's id is passed under "detailId".
                bundle.putInt("detailId", actions.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the tapped post with its id and name, passing false as the second
                // argument.
                PostDetailsActivity.toPostDetails(SearchResultActivity.this, postAdapter.getData().get(position).getId(),
                        false, postAdapter.getData().get(position).getDetailsName());
            }
        });
    }

    /**
     * Builds the observable for one page of posts, query type 1, page curPage, PAGESIZE items.
     * Nothing is sent here; the request goes out only when firstAddData subscribes to the zip.
     */
    private void getPosts(String content) {
        SearchResultRequest requestBody = new SearchResultRequest();
        requestBody.setCurrentPage(curPage);
        requestBody.setIsPaging(true);
        requestBody.setCondition(content);
        requestBody.setQueryType(1);
        requestBody.setLimit(PAGESIZE);
        postObservable = RetrofitManager.getInstance(this).createReq(Api.class).search(requestBody);
    }

    private void addPosts(String content) {
        SearchResultRequest requestBody = new SearchResultRequest();
        requestBody.setCurrentPage(curPage);
        requestBody.setIsPaging(true);
        requestBody.setCondition(content);
        requestBody.setQueryType(1);
        requestBody.setLimit(PAGESIZE);
        postObservable = RetrofitManager.getInstance(this).createReq(Api.class).search(requestBody);
        // The searchForResult call is the one that loads the next page; its callback appends posts
        // and moves curPage on only after a full page.
        RetrofitManager.getInstance(this).createReq(Api.class).searchForResult(requestBody).enqueue(new Callback<SearchResultModel>() {
            @Override
            public void onResponse(Call<SearchResultModel> call, Response<SearchResultModel> response) {
                if (response.isSuccessful()) {
                    SearchResultModel model = response.body();
                    if (model == null) {
                        // A null body on page 1 shows the empty view; on any later page it ends
                        // load-more.
                        if (curPage == 1) {
                            postAdapter.setEmptyView(emptyView);
                        } else {
                            postAdapter.loadMoreEnd();
                        }
                        return;
                    }
                    if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                        // An empty page shows the empty view and ends load-more, whichever page
                        // was asked for.
                        if (model.getDetailsPO().getPostsList() == null || model.getDetailsPO().getPostsList().size() <= 0) {
                            postAdapter.setEmptyView(emptyView);
                            postAdapter.loadMoreEnd();
                        } else {
                            postAdapter.addData(model.getDetailsPO().getPostsList());
                            // A page shorter than PAGESIZE is the last: with 8 per page, 5 posts
                            // end load-more, while 8 posts move curPage on, e.g. from 2 to 3.
                            if (model.getDetailsPO().getPostsList().size() < PAGESIZE) {
                                postAdapter.loadMoreEnd();
                            } else {
                                curPage++;
                                postAdapter.loadMoreComplete();
                            }
                        }
                    } else if (model.isException() && model.getResponseStatus() != null
                            && !TextUtils.isEmpty(model.getResponseStatus().getMessage())) {
                        ToastUtils.showLong(model.getResponseStatus().getMessage());
                        if (curPage == 1) {
                            postAdapter.setEmptyView(emptyView);
                        }
                        postAdapter.loadMoreFail();
                    }
                } else {
                    // A reply outside the 2xx range is handled like a failed request.
                    ToastUtils.showLong("请求服务器失败!");
                    if (curPage == 1) {
                        postAdapter.setEmptyView(emptyView);
                    }
                    postAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFailure(Call<SearchResultModel> call, Throwable t) {
                // A failed request marks the load-more row failed, so a tap asks again. On page 1
                // it also shows the posts empty view.
                postAdapter.loadMoreFail();
                if (curPage == 1) {
                    postAdapter.setEmptyView(emptyView);
                }
            }
        });
    }

    /**
     * Builds the activity search, query type 2, always from page 0 with PAGESIZE items. Only the
     * first three results are shown, so no further pages are asked for.
     */
    private void getActions() {
        SearchResultRequest requestBody = new SearchResultRequest();
        requestBody.setCurrentPage(0);
        requestBody.setIsPaging(true);
        Log.e("search---", content);
        requestBody.setCondition(content);
        requestBody.setQueryType(2);
        requestBody.setLimit(PAGESIZE);
        actionObservable = RetrofitManager.getInstance(this).createReq(Api.class).search(requestBody);
    }

    /**
     * Asks for a single label, limit 1 from page 0; the zip subscriber uses that label's image as
     * the header.
     */
    private void getLabelImg(String content) {
        Log.e("search---", content);
        SearchResultRequest requestBody = new SearchResultRequest();
        requestBody.setCondition(content);
        requestBody.setLimit(1);
        requestBody.setCurrentPage(0);
        requestBody.setIsPaging(true);
        imageModelObservable = RetrofitManager.getInstance(this).createReq(Api.class).getImage(requestBody);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onRefreshData() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        } else if (noData.getVisibility() == View.VISIBLE) {
            noData.setVisibility(View.GONE);
        }
        firstAddData();
    }

    @SuppressLint("InflateParams")
    private void firstAddData() {
        getLabelImg(content);
        getPosts(content);
        getActions();
        getUsers();
        // The dialog is shown before subscribing and dismissed in onCompleted, onError and onNext.
        dialog.show();
        Observable.zip(imageModelObservable, userModelObservable, actionObservable, postObservable, new Func4<LabelImageModel,
                SearchUserModel, SearchResultModel, SearchResultModel, SearchModel>() {
            @Override
            public SearchModel call(LabelImageModel labelImageModel, SearchUserModel searchUserModel, SearchResultModel
                    searchResultModelActions, SearchResultModel searchResultModelPosts) {
                return new SearchModel(labelImageModel, searchResultModelActions, searchResultModelPosts, searchUserModel);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchModel>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error--", String.valueOf(e.getMessage()));
                        Log.e("error--", String.valueOf(e.getLocalizedMessage()));
                        dialog.dismiss();
                        noData.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(SearchModel searchModel) {
                        dialog.dismiss();
                        LabelImageModel labelImageModel = searchModel.getImageModel();
                        SearchResultModel searchResultModelActions = searchModel.getActionModel();
                        SearchResultModel searchResultModelPosts = searchModel.getPostModel();
                        SearchUserModel searchUserModel = searchModel.getUserModel();
                        // The no-result panel is chosen in two cases: all four models are present
                        // and report an exception, or all four succeed with a null or empty list.
                        // Any mix, such as one exception and three empty lists, takes the else
                        // branch and shows the normal page with a per-section empty view.
                        if ((labelImageModel != null && labelImageModel.isException() && searchResultModelActions != null &&
                                searchUserModel != null && searchResultModelActions.isException() && searchResultModelPosts !=
                                null && searchResultModelPosts.isException() && searchUserModel.isException()) || ((labelImageModel
                                != null && labelImageModel.isSuccess() && labelImageModel.getLabelList() == null) || (labelImageModel
                                != null && labelImageModel.isSuccess() && labelImageModel.getLabelList().size() == 0)) &&
                                ((searchResultModelActions != null && searchResultModelActions.isSuccess() &&
                                        searchResultModelActions.getDetailsPO().getActivitysList() == null)
                                        || (searchResultModelActions != null && searchResultModelActions.isSuccess() &&
                                        searchResultModelActions.getDetailsPO().getActivitysList().size() == 0)) &&
                                ((searchResultModelPosts != null && searchResultModelPosts.isSuccess() &&
                                        searchResultModelPosts.getDetailsPO().getPostsList() == null) ||
                                        (searchResultModelPosts != null && searchResultModelPosts.isSuccess() &&
                                                searchResultModelPosts.getDetailsPO().getPostsList().size() == 0)) &&
                                ((searchUserModel != null && searchUserModel.isSuccess() &&
                                        searchUserModel.getData().getList() == null) || (searchUserModel != null &&
                                        searchUserModel.isSuccess() && searchUserModel.getData().getList().size() == 0))) {
                            noData.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            AppCompatTextView result =
                                    noData.findViewById(R.id.tv_no_result);
                            // The message quotes the keyword without "#".
                            result.setText("对不起!\n暂时还没有\"" + content.replace("#", "") + "\"的相关内容.\n");
                            hot = noData.findViewById(R.id.tag_no_result);
                            // A hot tag starts a new search for its label: the label joins the
                            // history if absent, paging and both lists reset, and the label
                            // becomes content and the search box text before onRefreshData runs.
                            hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                @SuppressLint("NotifyDataSetChanged")
                                @Override
                                public boolean onTagClick(View view, int position, FlowLayout parent) {
                                    if (history_search == null) {
                                        history_search = new LinkedList<>();
                                    }
                                    if (!history_search.contains(hot_search.get(position).replace("#", ""))) {
                                        history_search.add(hot_search.get(position).replace("#", ""));
                                    }
                                    curPage = 1;
                                    if (actions != null && actions.size() > 0) {
                                        actions.clear();
                                    }
                                    if (actionAdapter != null) {
                                        actionAdapter.notifyDataSetChanged();
                                    }
                                    if (postAdapter != null) {
                                        postAdapter.getData().clear();
                                        postAdapter.notifyDataSetChanged();
                                    }
                                    content = hot_search.get(position).replace("#", "");
                                    search_content.setText(content);
                                    onRefreshData();
                                    return true;
                                }
                            });
                            // Loads the labels that the tags set up above will show.
                            getLabelData();
                        } else {
                            // Views are bound and adapters built here, before any list below is
                            // filled.
                            initView();
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);
                            // The default header image is used when the label request failed or
                            // found nothing; otherwise the first label's image is loaded, falling
                            // back to the default on load error.
                            if (labelImageModel == null || labelImageModel.isException() || labelImageModel.getLabelList() == null ||
                                    labelImageModel.getLabelList().size() == 0) {
                                Glide.with(SearchResultActivity.this).load(R.mipmap.search_image_top).into(img);
                            } else {
                                Glide.with(SearchResultActivity.this)
                                        .load(labelImageModel.getLabelList().get(0).getImagesAddress())
                                        .apply(new RequestOptions().centerCrop()
                                                .error(R.mipmap.search_image_top)).into(img);
                            }
                            result_hint.setText(content.replace("#", ""));
                            // No activities hides the list and shows the action stub, inflated the
                            // first time and made visible again after that.
                            if (searchResultModelActions == null || searchResultModelActions.isException() ||
                                    searchResultModelActions.getDetailsPO() == null || searchResultModelActions.getDetailsPO()
                                    .getActivitysList() == null || searchResultModelActions.getDetailsPO().getActivitysList().size()
                                    == 0) {
                                rv_hot_activity.setVisibility(View.GONE);
                                try {
                                    actionView = viewStub.inflate();
                                } catch (Exception e) {
                                    actionView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Activities found: the empty view from an earlier search is
                                // hidden again.
                                if (actionView != null && actionView.getVisibility() == View.VISIBLE) {
                                    actionView.setVisibility(View.GONE);
                                }
                                rv_hot_activity.setVisibility(View.VISIBLE);
                                // The list is reused when it exists, so the adapter keeps pointing
                                // at the same object before setList.
                                if (actions == null) {
                                    actions = new ArrayList<>();
                                } else {
                                    actions.clear();
                                }
                                actions.addAll(searchResultModelActions.getDetailsPO().getActivitysList());
                                // More than three is cut to the first three, e.g. 8 results show
                                // 3, and the more row opens HotActionsActivity with the keyword
                                // and isResult true to show the full list.
                                if (actions.size() > 3) {
                                    actions = actions.subList(0, 3);
                                    line.setVisibility(View.VISIBLE);
                                    more.setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_result_more).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(SearchResultActivity.this, HotActionsActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("label", content);
                                            bundle.putBoolean("isResult", true);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                actionAdapter.setList(actions);
                            }
                            // The first post page follows the same rule as addPosts: with curPage
                            // at 1, a full page of 8 moves it to 2 for the first load-more.
                            if (searchResultModelPosts == null || searchResultModelPosts.isException() ||
                                    searchResultModelPosts.getDetailsPO() == null || searchResultModelPosts.getDetailsPO().getPostsList()
                                    == null || searchResultModelPosts.getDetailsPO().getPostsList().size() == 0) {
                                // empty view
                                postAdapter.setEmptyView(emptyView);
                            } else {
                                postAdapter.addData(searchResultModelPosts.getDetailsPO().getPostsList());
                                if (searchResultModelPosts.getDetailsPO().getPostsList().size() < PAGESIZE) {
                                    postAdapter.loadMoreEnd();
                                } else {
                                    curPage++;
                                    postAdapter.loadMoreComplete();
                                }
                            }
                            // Users are handled like activities: an empty result shows the user
                            // stub, otherwise the list is filled and trimmed to three.
                            if (searchUserModel == null || searchUserModel.getData().getList() == null || searchUserModel.getData().getList().size() == 0) {
                                try {
                                    userView = userViewStub.inflate();
                                } catch (Exception e) {
                                    userView.setVisibility(View.VISIBLE);
                                }
                                rv_related_user.setVisibility(View.GONE);
                            } else {
                                if (userView != null && userView.getVisibility() == View.VISIBLE) {
                                    userView.setVisibility(View.GONE);
                                }
                                rv_related_user.setVisibility(View.VISIBLE);
                                if (users == null) {
                                    users = new ArrayList<>();
                                } else {
                                    users.clear();
                                }
                                users.addAll(searchUserModel.getData().getList());
                                if (users.size() > 3) {
                                    users = users.subList(0, 3);
                                    user_Line.setVisibility(View.VISIBLE);
                                    user_more.setVisibility(View.VISIBLE);
                                    // The more link opens UserListActivity with the keyword
                                    // without "#" as nickName.
                                    user_more.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("nickName", content.replace("#", ""));
                                            Intent intent = new Intent(SearchResultActivity.this,
                                                    UserListActivity.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                userAdapter.setList(users);
                            }
                        }
                    }
                });
    }

    /**
     * Formats a count for display with one decimal, rounded HALF_UP. Below 1000 it is shown as is,
     * below 10000 in thousands (K), and from there on in ten-thousands (W). Examples: 999 →
     * "999点评", 1250 → "1.3K点评", 15000 → "1.5W点评".
     */
    private String change(int count) {
        String sp = "";
        // Negative counts also take this branch.
        if (count < 1000) {
            sp = count + "点评";
        } else if (count < 10000) {
            // The division is done in double before rounding, so values near the limit can round
            // up: 9960 gives 9.96 and shows "10.0K点评".
            BigDecimal divide = new BigDecimal(1.0 * count / 1000);
            sp = divide.setScale(1, RoundingMode.HALF_UP).toString() + "K点评";
        } else {
            // For example 123456 gives 12.3456, which rounds to "12.3W点评".
            BigDecimal divide = new BigDecimal(1.0 * count / 10000);
            sp = divide.setScale(1, RoundingMode.HALF_UP).toString() + "W点评";
        }
        return sp;
    }

    private void getUsers() {
        // Searches users by nickname, the keyword without "#", from page 0; no limit is set here,
        // and only three users are shown.
        GetUserRequest request = new GetUserRequest();
        request.setCurrentPage(0);
        request.setNickName(content.replace("#", ""));
        userModelObservable = RetrofitManager.getInstance(this).createReq(Api.class).searchUser(request);
    }
}
