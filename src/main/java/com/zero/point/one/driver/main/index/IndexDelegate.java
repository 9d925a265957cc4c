package com.zero.point.one.driver.main.index;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.delegates.bottom.BottomItemDelegate;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.discover.MessageActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.IndexBannerRequest;
import com.zero.point.one.driver.model.request.IndexHotUserRequest;
import com.zero.point.one.driver.model.request.IndexLabelAndActionRequest;
import com.zero.point.one.driver.model.response.IndexBannerModel;
import com.zero.point.one.driver.model.response.IndexHotUserModel;
import com.zero.point.one.driver.model.response.IndexLabelAndActionModel;
import com.zero.point.one.driver.model.response.MessageUnreadModel;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.NetUtils;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.GlideRoundTransform;
import com.zero.point.one.driver.view.SpacesItemDecoration;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页
 */
public class IndexDelegate extends BottomItemDelegate implements View.OnClickListener {

    private List<IndexLabelAndActionModel.RecommendDetailsPOListBean> labels;
    private TabLayout tabLayout;
    private BGABanner bgaBanner;
    private AppCompatImageView img1, img2;
    private AppCompatTextView change;
    private AppCompatImageView message;
    private AppCompatTextView line;
    private SwipeRefreshLayout refreshLayout;

    private List<IndexLabelAndActionModel.RecommendDetailsPOListBean.DetailsPOBean.ActivitysListBean> actions = new ArrayList<>();
    private CommonAdapter<IndexLabelAndActionModel.RecommendDetailsPOListBean.DetailsPOBean.ActivitysListBean> adapter;
    private List<IndexHotUserModel.IndexHotUserBean.ListBean> hotUsers = new ArrayList<>();
    private List<IndexHotUserModel.IndexHotUserBean.ListBean> allUsers = new ArrayList<>();
    private CommonAdapter<IndexHotUserModel.IndexHotUserBean.ListBean> userAdapter;
    private List<IndexBannerModel.IndexBannerBean.ListBean> banners = new ArrayList<>();
    private int start = 0;
    private View emptyView;


    @Override
    public Object setLayout() {
        return R.layout.delegate_index;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    public GoToDiscover listener;

    public interface GoToDiscover {
        void goToDiscover();
    }


    private void initView() {
        RecyclerView rvLabel = $(R.id.rv_label);
        tabLayout = $(R.id.tab_layout_index);
        bgaBanner = $(R.id.viewpager_index1);
        img1 = $(R.id.index_img1);
        img2 = $(R.id.index_img2);
        change = $(R.id.tv_index_change);
        message = $(R.id.img_message);
        message.setOnClickListener(this);
        line = $(R.id.tv_corner);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        refreshLayout = $(R.id.index_swipe);
        refreshLayout.setProgressViewEndTarget(false, 200);
        rvLabel.setLayoutManager(manager);
        rvLabel.addItemDecoration(new SpacesItemDecoration(15));
        adapter = new CommonAdapter<IndexLabelAndActionModel.RecommendDetailsPOListBean.DetailsPOBean.ActivitysListBean>(getContext(), actions, R.layout.item_hot_type_index) {

            @Override
            public int getItemViewType(int position) {
                return position;
            }

            // 超过4条时末尾多出一个“更多”条目
            @Override
            public int getItemCount() {
                return actions.size() > 4 ? actions.size() + 1 : actions.size();
            }

            @Override
            public void convert(CommonViewHolder holder,
                                IndexLabelAndActionModel.RecommendDetailsPOListBean.DetailsPOBean.ActivitysListBean bean) {
                if (actions.size() > 4 && holder.getItemViewType() == actions.size()) {
                    ;
                } else {
                    if ((bean.getImagesAddressList() != null) && (bean.getImagesAddressList().length > 0)) {
                        Glide.with(getContext()).load(bean.getImagesAddressList()[0])
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .transform(new GlideRoundTransform(getContext(), 5))
                                        .error(R.mipmap.image_label_placeholder))
                                .into((AppCompatImageView) holder.getView(R.id.item_type_index_img));
                    } else {
                        Glide.with(getContext()).load(R.mipmap.banner_placeholder)
                                .apply(new RequestOptions()
                                        .transform(new GlideRoundTransform(getContext(), 5))
                                        .error(R.mipmap.image_label_placeholder))
                                .into((AppCompatImageView) holder.getView(R.id.item_type_index_img));
                    }
                    holder.setText(R.id.item_type_index_title, bean.getDetailsName());
                    holder.setText(R.id.tv_nickName_index, TextUtils.isEmpty(bean.getNickName()) ? "用户" + bean.getId() : bean.getNickName());
                    if (!TextUtils.isEmpty(bean.getPhotoSrc())) {
                        Glide.with(getContext()).load(bean.getPhotoSrc())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .transform(new GlideCircleTransform(getContext()))
                                        .error(R.mipmap.profile_portrait_placeholder))
                                .into((AppCompatImageView) holder.getView(R.id.img_portrait_index));
                    } else {
                        Glide.with(getContext())
                                .load(R.mipmap.profile_portrait_placeholder)
                                .into((AppCompatImageView) holder.getView(R.id.img_portrait_index));
                    }
                }
            }

            @Override
            public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view;
                if (actions.size() > 4 && viewType == actions.size()) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_index_more, null, false);
                    return new CommonViewHolder(view);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_type_index, null, false);
                    return new CommonViewHolder(view);
                }

            }

            @Override
            public void onBindViewHolder(CommonViewHolder mholder, int position) {
                super.onBindViewHolder(mholder, position);
            }


        };
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (actions.size() > 4 && position == actions.size()) {
                    if (listener != null) {
                        listener.goToDiscover();
                    }
                } else {
                    PostDetailsActivity.toPostDetails(getContext(), actions.get(position).getId(), false, actions.get(position).getDetailsName());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        rvLabel.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                hotUsers.clear();
                allUsers.clear();
                start = 0;
                getHotUser();
                actions.clear();
                tabLayout.removeAllTabs();
                getLabelAndAction();
                getBanner();
                getSubBanner();
                if (SPUtils.getInstance().getBoolean("isLogin")) {
                    UserAccountBean account = (UserAccountBean) SpUtil.getInstance(getContext()).getObject("user_account");
                    if (account != null) {
                        getUnreadMessage(account.getId());
                    }
                }
                refreshLayout.setRefreshing(false);
            }
        });
        RecyclerView rvHotUser = $(R.id.rv_hot_user);
        rvHotUser.setHasFixedSize(true);
        rvHotUser.setNestedScrollingEnabled(true);
        rvHotUser.setLayoutManager(new GridLayoutManager(getContext(), 3));
        userAdapter = new CommonAdapter<IndexHotUserModel.IndexHotUserBean.ListBean>(getContext(), hotUsers, R.layout.item_index_hot_user) {
            @Override
            public void convert(CommonViewHolder holder, IndexHotUserModel.IndexHotUserBean.ListBean bean) {
                holder.setIsRecyclable(false);
                TagFlowLayout layout = holder.getView(R.id.hot_user_flow);
                List<String> lists = new ArrayList<>();
                String hobbies = bean.getHobbies();
                if (!TextUtils.isEmpty(hobbies)) {
                    lists.addAll(Arrays.asList(hobbies.split(",")));
                    if (lists.size() > 4) {
                        lists = lists.subList(0, 4);
                    }
                    if (layout.getAdapter() != null) {
                        layout.getAdapter().notifyDataChanged();
                    } else {
                        layout.setAdapter(new TagAdapter<String>(lists) {

                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView view = getLayoutInflater().inflate(R.layout.item_index_hot_user_flow,
                                        parent, false).findViewById(R.id.item_type);
                                view.setText(s.replace("#", ""));
                                return view;
                            }
                        });
                    }

                } else {
                    if (layout.getAdapter() != null) {
                        layout.removeAllViews();
                    }
                }

                Glide.with(getContext()).load(bean.getAvatarUrl())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .transform(new GlideCircleTransform(getContext()))
                                .error(R.mipmap.logo_icon)
                                .error(R.mipmap.profile_portrait_placeholder))
                        .into((ImageView) holder.getView(R.id.item_hot_user_portrait));

                TextView name = holder.getView(R.id.item_hot_user_name);
                name.setText(TextUtils.isEmpty(bean.getNickName()) ? "用户" + bean.getId() : bean.getNickName());
            }

            @Override
            public int getItemCount() {
                return hotUsers.size();
            }
        };
        userAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PersonalHomePageActivity.toOtherHomePage(getContext(), hotUsers.get(position).getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        rvHotUser.setAdapter(userAdapter);

        bgaBanner.setDelegate(new BGABanner.Delegate<CardView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CardView itemView, @Nullable String model, int position) {
                MobclickAgent.onEvent(getContext(), MessageFormat.format("300101{0}", String.format("%02d", position)));
                if (TextUtils.isEmpty(banners.get(position).getJumpUrl())) {
                    H5Activity.toWeb(getContext(), API.H5_TOURISM);
                } else if (banners.get(position).getJumpUrl().contains("http")) {
                    H5Activity.toWeb(getContext(), banners.get(position).getJumpUrl());
                } else {
                    String url = API.H5_BASIC_URL + (banners.get(position).getJumpUrl().startsWith("/") ? banners.get(position).getJumpUrl().substring(1) : banners.get(position).getJumpUrl());
                    H5Activity.bannerToWeb(getContext(), url, banners.get(position).getJumpPage());

                }
            }
        });

        bgaBanner.setAdapter(new BGABanner.Adapter<CardView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, CardView itemView, @Nullable String model, int position) {
                AppCompatTextView title = itemView.findViewById(R.id.index_title);
                Glide.with(getContext()).load(model).apply(new RequestOptions()
                        .error(R.mipmap.banner_placeholder)
                        .centerCrop()
                        .transform(new GlideRoundTransform(getContext(), 10))).into((AppCompatImageView) itemView.findViewById(R.id.img_banner));
                title.setText(banners.get(position).getBannerName());
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                MobclickAgent.onEvent(getContext(), MessageFormat.format("300103{0}", String.format("%02d", tab.getPosition())));
                if (actions.size() > 0) {
                    actions.clear();
                    adapter.notifyDataSetChanged();
                }

                if ((labels.get(tab.getPosition()).getDetailsPO().getActivitysList() != null) &&
                        (labels.get(tab.getPosition()).getDetailsPO().getActivitysList().size() > 0)) {
                    if ((emptyView != null) && (emptyView.getVisibility() == View.VISIBLE)) {
                        emptyView.setVisibility(View.GONE);
                    }
                    actions.addAll(labels.get(tab.getPosition()).getDetailsPO().getActivitysList());
                    adapter.setList(actions);
                } else {
                    if (emptyView == null) {
                        emptyView = $(R.id.index_view_stub);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void setListener(GoToDiscover listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222 && resultCode == 666) {
            Glide.with(getContext()).load(R.mipmap.non_message).into(message);
        }
    }

    private View noNetView;

    @Override
    public void onEnterAnimationEnd(@Nullable Bundle savedInstanceState) {
        if (PermissionUtils.isGranted(Manifest.permission.INTERNET)) {
            //网络权限
            //检测网络
            if (!NetUtils.isNetworkAvalible(getContext())) {
                noNetView = ((ViewStub) $(R.id.index_no_net)).inflate();
                noNetView.findViewById(R.id.btn_refresh).setOnClickListener(this);
            } else {
                initView();
                getBanner();
                getSubBanner();
                getLabelAndAction();
                getHotUser();
                if (SPUtils.getInstance().getBoolean("isLogin", false)) {
                    UserAccountBean account = (UserAccountBean) SpUtil.getInstance(getContext()).getObject("user_account");
                    if (account != null) {
                        getUnreadMessage(account.getId());
                    }
                }
            }
        } else {
            //申请网络权限
            try {
                noNetView = ((ViewStub) $(R.id.index_no_net)).inflate();
            } catch (Exception e) {
                noNetView.setVisibility(View.VISIBLE);
            }
            noNetView.findViewById(R.id.btn_refresh).setOnClickListener(this);
            NetUtils.checkNetwork(getActivity());

        }

    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_message) {
            if (!SPUtils.getInstance().getBoolean("isLogin", false)
                    && TextUtils.isEmpty(SPUtils.getInstance().getString("authkey"))) {
                startActivity(new Intent(getContext(), SignInActivity.class));
            } else {
                startActivityForResult(new Intent(getContext(), MessageActivity.class), 222);
            }
        } else if (v.getId() == R.id.btn_refresh) {
            // 重新请求网络数据
            if (NetUtils.isNetworkAvalible(getContext())) {
                if (noNetView.getVisibility() == View.VISIBLE) {
                    noNetView.setVisibility(View.GONE);
                }
                //恢复View
                initView();
                getBanner();
                getSubBanner();
                getLabelAndAction();
                getHotUser();
                if (SPUtils.getInstance().getBoolean("isLogin")) {
                    UserAccountBean account = (UserAccountBean) SpUtil.getInstance(getContext()).getObject("user_account");
                    if (account != null) {
                        getUnreadMessage(account.getId());
                    }
                }
            } else {
                //继续显示无网
                if (noNetView.getVisibility() != View.VISIBLE) {
                    noNetView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private void getHotUser() {
        IndexHotUserRequest request = new IndexHotUserRequest();
        request.setCurrentPage(0);
        request.setLimit(0);
        request.setUserType(1);
        request.setIsPaging(true);
        Call<IndexHotUserModel> call = RetrofitManager.getInstance(getContext()).createReq(Api.class)
                .getHotUser(request);
        call.enqueue(new Callback<IndexHotUserModel>() {
            @Override
            public void onResponse(Call<IndexHotUserModel> call, Response<IndexHotUserModel> response) {
                if (response.isSuccessful()) {
                    IndexHotUserModel model = response.body();
                    if (model == null) {
                        ToastUtils.showLong("服务器返回为空");
                        return;
                    }
                    if (!model.isSuccess() || !"0000".equals(model.getResponseStatus().getCode())) {
                        if ((model.getResponseStatus() != null) && !TextUtils.isEmpty(model.getResponseStatus().getMessage())) {
                            ToastUtils.showLong(model.getResponseStatus().getMessage());
                        }
                        return;
                    }
                    if ((model.getData() != null) && (model.getData().getList() != null)) {
                        allUsers.addAll(model.getData().getList());
                        if (allUsers.size() > 3) {
                            hotUsers.addAll(allUsers.subList(start, start + 3));
                            change.setVisibility(View.VISIBLE);
                            line.setVisibility(View.VISIBLE);
                            start += 3;
                            change.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 换一批热门用户
                                    hotUsers.clear();
                                    userAdapter.notifyDataSetChanged();
                                    if (allUsers.subList(start, allUsers.size()).size() > 3) {
                                        hotUsers.addAll(allUsers.subList(start, start + 3));
                                        start += 3;
                                    } else {
                                        hotUsers.addAll(allUsers.subList(start, allUsers.size()));
                                        start = 0;
                                    }
                                    userAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            hotUsers.addAll(allUsers);
                        }
                        userAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(Call<IndexHotUserModel> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void getBanner() {
        IndexBannerRequest request = new IndexBannerRequest();
        Call<IndexBannerModel> call = RetrofitManager.getInstance(getContext()).createReq(Api.class).getIndexBanner(request);
        call.enqueue(new Callback<IndexBannerModel>() {
            @Override
            public void onResponse(Call<IndexBannerModel> call, Response<IndexBannerModel> response) {
                if (response.isSuccessful()) {
                    IndexBannerModel model = response.body();
                    if (model == null) {
                        ToastUtils.showLong("服务器返回为空");
                        return;
                    }
                    if (!model.isSuccess() || !"0000".equals(model.getResponseStatus().getCode())) {
                        if (model.isException() && (model.getResponseStatus() != null)
                                && !TextUtils.isEmpty(model.getResponseStatus().getMessage())) {
                            ToastUtils.showLong(model.getResponseStatus().getMessage());
                        }
                        return;
                    }
                    banners = model.getData().getList();
                    List<String> images = new ArrayList<>();
                    for (int i = 0; i < banners.size(); i++) {
                        images.add(banners.get(i).getPicUrl());
                    }
                    bgaBanner.setData(R.layout.banner, images, null);
                    if (null != bgaBanner.getViewPager()) {
                        ViewTreeObserver observer = bgaBanner.getViewPager().getViewTreeObserver();
                        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                bgaBanner.getViewPager().getViewTreeObserver().removeOnPreDrawListener(this);
                                bgaBanner.getViewPager().setPageMargin(50);
                                bgaBanner.getViewPager().setClipChildren(false);
                                return true;
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<IndexBannerModel> call, Throwable t) {
                Log.e("error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void getSubBanner() {
        IndexBannerRequest request = new IndexBannerRequest();
        request.setPlatform(4);
        Call<IndexBannerModel> call = RetrofitManager.getInstance(getContext()).createReq(Api.class).getIndexBanner(request);
        call.enqueue(new Callback<IndexBannerModel>() {
            @Override
            public void onResponse(Call<IndexBannerModel> call, Response<IndexBannerModel> response) {
                if (response.isSuccessful()) {
                    IndexBannerModel model = response.body();
                    if (model == null) {
                        ToastUtils.showLong("服务器返回为空");
                        return;
                    }
                    if (!model.isSuccess() || !"0000".equals(model.getResponseStatus().getCode())) {
                        if ((model.getResponseStatus() != null) && !TextUtils.isEmpty(model.getResponseStatus().getMessage())) {
                            ToastUtils.showLong(model.getResponseStatus().getMessage());
                        }
                        return;
                    }
                    List<IndexBannerModel.IndexBannerBean.ListBean> datas = model.getData().getList();

                    if ((datas != null) && (datas.size() > 0)) {
                        if (datas.size() >= 2) {
                            Glide.with(getContext()).load(datas.get(1).getPicUrl()).apply(new RequestOptions()
                                    .centerCrop()
                                    .transform(new GlideRoundTransform(getContext(), 5))
                                    .error(R.mipmap.banner_placeholder)).into(img2);

                            img2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(getContext(), "30010100");
                                    if (TextUtils.isEmpty(datas.get(1).getJumpUrl())) {
                                        H5Activity.toWeb(getContext(), API.H5_TOURISM);
                                    } else if (datas.get(1).getJumpUrl().contains("http")) {
                                        H5Activity.toWeb(getContext(), datas.get(1).getJumpUrl());
                                    } else {
                                        String url = API.H5_BASIC_URL + (datas.get(1).getJumpUrl().startsWith("/") ? datas.get(1).getJumpUrl().substring(1) : datas.get(1).getJumpUrl());
                                        Log.e("url--index", url);
                                        H5Activity.bannerToWeb(getContext(), url, datas.get(1).getJumpPage());
                                    }
                                }
                            });
                        }
                        Glide.with(getContext()).load(datas.get(0).getPicUrl()).apply(
                                new RequestOptions()
                                        .centerCrop()
                                        .transform(new GlideRoundTransform(getContext(), 5))
                                        .error(R.mipmap.banner_placeholder))
                                .into(img1);
                        img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getContext(), "30010200");
                                if (TextUtils.isEmpty(datas.get(0).getJumpUrl())) {
                                    H5Activity.toWeb(getContext(), API.H5_TOURISM);
                                } else if (datas.get(0).getJumpUrl().contains("http")) {
                                    H5Activity.toWeb(getContext(), datas.get(0).getJumpUrl());
                                } else {
                                    String url = API.H5_BASIC_URL + (datas.get(0).getJumpUrl().startsWith("/") ? datas.get(0).getJumpUrl().substring(1) : datas.get(0).getJumpUrl());
                                    H5Activity.bannerToWeb(getContext(), url, datas.get(0).getJumpPage());
                                }
                            }
                        });
                    } else {
                        Glide.with(getContext())
                                .load(R.mipmap.banner_placeholder)
                                .apply(new RequestOptions()
                                        .fitCenter()).into(img1);
                        Glide.with(getContext())
                                .load(R.mipmap.banner_placeholder)
                                .apply(new RequestOptions()
                                        .fitCenter()).into(img2);
                    }

                }
            }

            @Override
            public void onFailure(Call<IndexBannerModel> call, Throwable t) {

            }
        });
    }

    private void getLabelAndAction() {
        IndexLabelAndActionRequest request = new IndexLabelAndActionRequest();
        request.setLabelActsCount(5);
        request.setLabelCount(5);

        Call<IndexLabelAndActionModel> call = RetrofitManager.getInstance(getContext()).createReq(Api.class).getLabelAndAction(request);
        call.enqueue(new Callback<IndexLabelAndActionModel>() {
            @Override
            public void onResponse(Call<IndexLabelAndActionModel> call, Response<IndexLabelAndActionModel> response) {
                if (response.isSuccessful()) {
                    IndexLabelAndActionModel model = response.body();
                    if (model == null) {
                        ToastUtils.showLong("服务器返回为空");
                        return;
                    }
                    if (!model.isSuccess() || !"0000".equals(model.getResponseStatus().getCode())) {
                        if ((model.getResponseStatus() != null) && !TextUtils.isEmpty(model.getResponseStatus().getMessage())) {
                            ToastUtils.showLong(model.getResponseStatus().getMessage());
                        }
                        return;
                    }
                    labels = model.getRecommendDetailsPOList();
                    if (labels == null || labels.isEmpty()) {
                        return;
                    }
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < labels.size(); i++) {
                                tabLayout.addTab(tabLayout.newTab().setText(labels.get(i).getLabelPO().getLabelName().replaceAll("#", "")));
                            }
                        }
                    });
                    if (labels.get(0).getDetailsPO().getActivitysList() != null) {
                        actions.addAll(labels.get(0).getDetailsPO().getActivitysList());
                    }
                    if (actions.size() == 0) {
                        if (emptyView == null) {
                            emptyView = $(R.id.index_view_stub);
                        }
                        emptyView.setVisibility(View.VISIBLE);

                    }

                    adapter.setList(actions);
                }
            }

            @Override
            public void onFailure(Call<IndexLabelAndActionModel> call, Throwable t) {

            }
        });

    }

    private void getUnreadMessage(int id) {
        int message_id = SPUtils.getInstance().getInt("message_id", -1);
        Integer nsjMessage = null;
        if (message_id != -1) {
            nsjMessage = message_id;
        }
        RestClient.builder()
                .url("v1/userMessage/queryUserNotReadMessageCount")
                .params("readStatus", 0)
                .params("nsjMessageId", nsjMessage)
                .params("messageType", 0)
                .loader(getContext(), LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        MessageUnreadModel messageModel = new Gson().fromJson(response, MessageUnreadModel.class);
                        if (messageModel.isSuccess() && "0000".equals(messageModel.getResponseStatus().getCode())) {
                            if (messageModel.getNotReadMsgCount() > 0) {
                                App.hasUnread = true;
                                Glide.with(getContext()).load(R.mipmap.nav_message_icon).into(message);
                            } else {
                                Glide.with(getContext()).load(R.mipmap.non_message).into(message);
                                App.hasUnread = false;
                            }
                        } else {
                            ToastUtils.showShort(messageModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build().postJson();
    }


}
