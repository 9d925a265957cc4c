/*
 * Shows one route's detail page, picked by the "detailId" extra, and lets the reader like, share,
 * comment on or (for the author) delete it. initViews reads the extras first, wires up the views
 * and the header-fade listeners, and finally calls getDetail. getDetail's success callback fills
 * the banner, interested-user grid, web content and collect box, and stores the ids and share
 * text. onClick and the collect and delete requests later read those stored fields. The checkbox
 * is flipped by the widget before onClick runs, so each request callback sets it back to the state
 * the server confirmed.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.RouteCollectionModel;
import com.zero.point.one.driver.model.model.RouteDetailModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.AddPostOrActionRequest;
import com.zero.point.one.driver.model.request.CancelRouteCollectionRequest;
import com.zero.point.one.driver.model.request.RouteCollectionRequest;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.MyScrollview;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 活动详情页面
 */

public class ActionDetailActivity extends TRActivity implements View.OnClickListener {

    private static final String TAG = "ActionDetailActivity";
    /**
     * Request code for the scored-comment screen; onActivityResult matches it so only that
     * screen's RESULT_OK opens the comment list.
     */
    private static final int REQUEST_SCORE = 668;

    private AppCompatImageView img_back;                                        //返回
    private AppCompatImageView img_share;                                       //分享
    private AppCompatTextView indicator;                                        //页码指示器
    private AppCompatTextView tv_title;
    /**
     * Adapter for the grid of interested users; it reads the shared datas list directly, so datas
     * must be changed before notifyDataSetChanged.
     */
    private CommonAdapter<RouteDetailModel.RouteVOBean.CollectionUserListBean> adapter;

    private MyScrollview scrollView;
    private AppCompatTextView tv_preview;                                       //浏览量
    private AppCompatTextView tv_num;                                           //感兴趣人数
    private AppCompatTextView tv_publishTime;                                   //发布时间
    /**
     * Header background alpha; the over-scroll listener and the outer scroll branches store 0–255
     * here, while the middle scroll branch stores a 0–1 fraction.
     */
    private float alpha;                                                        //透明度
    private BGABanner bgaBanner;                                                //轮播图
    /**
     * Background of the top bar, faded by both scroll listeners; it starts at alpha 0 so the bar
     * is see-through over the banner.
     */
    private Drawable drawable;                                                  //title背景色
    private AppCompatCheckBox checkBox;

    private WebView webView;                                                    //文章内容

    private List<String> stringData;                                           //分享菜单项
    private UserAccountBean databean;
    /**
     * Sent as the details type when the author deletes this entry in doDelegate.
     */
    private int detailType = 2;                                      //帖子类型
    /**
     * Stays -1 when the activity is started without extras or without a "detailId" key, and that
     * value is still sent to the server.
     */
    private int detailId;                                                      //帖子id
    private String imgUrl = "";                                                 //图片
    private String strTitle = "";                                              //标题
    private String shareUrl = "";                                              //分享连接地址
    /**
     * Read by onBackPressedSupport to decide between opening the home screen and a normal back.
     */
    private boolean isFromReceiver = false;                                     //如果值为true，从推送进来。为false，从app内进来
    private String strNickName = "";                                           //昵称

    /**
     * Set in getDetail when the signed-in account id equals the route's user id; it turns the
     * collect box into a delete button.
     */
    private Boolean isSelef = false; //  是否是主人
    /**
     * Passed as "post_id" to the comment screen.
     */
    private int posterId;                                                       //发布人id，评分评论要带上
    private RecyclerView recyclerView;
    private String from = "";
    private AppCompatTextView title;
    /**
     * Interested users from the server, plus at most one empty bean appended as the "more" tile.
     */
    private List<RouteDetailModel.RouteVOBean.CollectionUserListBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Object setLayout() {
        return R.layout.activity_action_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run before any listener reads detailId, from or databean.
        initData();

        img_back = findViewById(R.id.img_back_action_detail);

        img_share = findViewById(R.id.img_pop_action_detail);

        recyclerView = findViewById(R.id.rv_interested_user);
        indicator = findViewById(R.id.tv_indicator_action_detail);

        // Six columns, matching the six-item cap in getItemCount, so the interested users fit on
        // one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        recyclerView.setLayoutManager(gridLayoutManager);

        title = findViewById(R.id.tv_title_action_detail);

        // Binds each interested user to a cell; a cell becomes the "more" tile instead of a user
        // when its bean is empty or it sits at position 5.
        adapter = new CommonAdapter<RouteDetailModel.RouteVOBean.CollectionUserListBean>(ActionDetailActivity.this, datas, R.layout.item_interested_person) {
            @Override
            public void convert(CommonViewHolder holder, RouteDetailModel.RouteVOBean.CollectionUserListBean collectionUserListBean) {
                // Reads as (id 0 and no nickname) or position 5: the empty bean appended in
                // getDetail matches the first half, and with six or more users the sixth cell
                // always turns into "more".
                if ((collectionUserListBean.getId() == 0) && TextUtils.isEmpty(collectionUserListBean.getNickName()) || holder.getAdapterPosition() == 5) {
                    holder.setText(R.id.tv_name_interest_person, "");
                    AppCompatImageView imageView = holder.getView(R.id.img_portrait_interest_person);
                    LinearLayoutCompat linear = holder.getView(R.id.linear);
                    linear.setBackgroundColor(ContextCompat.getColor(ActionDetailActivity.this, R.color.translucent));
                    imageView.setImageResource(R.mipmap.more_icon);

                } else {
                    // Users with no nickname are shown as the prefix plus their id, e.g. id 42
                    // gives "用户42".
                    String name = TextUtils.isEmpty(collectionUserListBean.getNickName()) ? "用户" + collectionUserListBean.getId() : collectionUserListBean.getNickName();
                    holder.setText(R.id.tv_name_interest_person, name);

                    AppCompatImageView imageView = holder.getView(R.id.img_portrait_interest_person);
                    if (TextUtils.isEmpty(collectionUserListBean.getPhotoSrc())) {
                        Glide.with(ActionDetailActivity.this).load(R.mipmap.profile_portrait_placeholder).into(imageView);
                    } else {
                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .error(R.mipmap.profile_portrait_placeholder)
                                .transform(new GlideCircleTransform(ActionDetailActivity.this));
                        Glide.with(ActionDetailActivity.this).load(collectionUserListBean.getPhotoSrc()).apply(options).into(imageView);
                    }

                    LinearLayoutCompat linear = holder.getView(R.id.linear);
                    // Sex 0 gets the woman background; any other value, including unknown, gets
                    // the man one.
                    if (collectionUserListBean.getSex() == 0) {
                        linear.setBackgroundResource(R.drawable.shape_woman);
                    } else {
                        linear.setBackgroundResource(R.drawable.shape_man);
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Caps the grid at six cells. With 3 users plus the appended bean it shows 4; with
                // 8 users (no bean added) it shows 6.
                return datas.size() <= 6 ? datas.size() : 6;
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last item, or the sixth cell, opens the full interest list. With 3 users,
                // position 3 is the empty bean. With exactly 6 users no bean is added, so position
                // 5 is a real user but still opens the list.
                if (position == (datas.size() - 1) || position == 5) {
                    InterestedActivity.toInterestList(ActionDetailActivity.this, detailId);
                } else {
                    PersonalHomePageActivity.toOtherHomePage(ActionDetailActivity.this, datas.get(position).getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        LinearLayoutCompat ll_Top = findViewById(R.id.ll_detail_top);
        drawable = ll_Top.getBackground();
        // Mutates the layout's background drawable in place; the scroll listeners keep changing
        // this same instance.
        drawable.setAlpha(0);

        tv_preview = findViewById(R.id.tv_previews_action_detail);

        tv_num = findViewById(R.id.tv_user_action_detail);
        tv_num.setOnClickListener(this);
        findViewById(R.id.tv_all_comments_action_detail).setOnClickListener(this);
        findViewById(R.id.tv_write_comment_action_detail).setOnClickListener(this);

        tv_publishTime = findViewById(R.id.tv_publish_time);

        tv_title = findViewById(R.id.tv_routeTitle_action_detail);
        checkBox = findViewById(R.id.cb_action_detail);
        checkBox.setOnClickListener(this);
        // Unchecked until getDetail reports an existing collectionId.
        checkBox.setChecked(false);

        webView = findViewById(R.id.tv_rich_action_detail);

        // Text size 40 with wide viewport and overview mode lets the server's HTML scale to the
        // screen width.
        WebSettings settings = webView.getSettings();
        settings.setDefaultFontSize(40);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        scrollView = findViewById(R.id.scrollview_action_detail);


        bgaBanner = findViewById(R.id.bga_action_detail);
        // The banner only moves when swiped; the page indicator is updated from the page-change
        // listener set in getDetail.
        bgaBanner.setAutoPlayAble(false);
        bgaBanner.setAdapter(new BGABanner.Adapter<LinearLayoutCompat, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, LinearLayoutCompat itemView, @Nullable String model, int position) {
                AppCompatImageView imageView = itemView.findViewById(R.id.img_banner_item_route);
                Glide.with(ActionDetailActivity.this).load(model).apply(new RequestOptions()
                        .centerCrop()
                        .error(R.mipmap.image_label_placeholder)).into(imageView);
            }
        });
        bgaBanner.setDelegate(new BGABanner.Delegate<LinearLayoutCompat, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, LinearLayoutCompat itemView, @Nullable String model, int position) {
            }
        });


        img_back.setOnClickListener(this);
        img_share.setOnClickListener(this);

        // While pulling past the top (negative offset) near scroll top, the bar fades in with the
        // pull distance; at offset 0 it resets to the transparent white-icon look.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView).setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                Log.e("scroll----", scrollView.getScrollY() + "");
                // Ignored once the content is scrolled 50px or more, where the normal scroll
                // listener controls the bar.
                if (scrollView.getScrollY() < 50) {
                    if (offset < 0) {
                        if (offset <= -200) {
                            alpha = 255;
                        } else {
                            // Linear over 0–200px of pull: offset -100 gives 100/200*255 = 127.5,
                            // cast to 127 when applied below.
                            alpha = (offset * -1) / 200 * 255;
                        }

                        // Past 50px of pull the bar switches to theme-coloured title and dark
                        // icons. Between 0 and -50 it keeps the white look but the background
                        // still fades in.
                        if (offset < -50) {
                            title.setTextColor(ContextCompat.getColor(ActionDetailActivity.this, R.color.sj_theme_color));
                            img_share.setImageResource(R.mipmap.post_icon_black);
                            img_back.setImageResource(R.drawable.arrow_left_theme);
                            // Same ratio as alpha without the 255 scale: offset -100 gives title
                            // alpha 0.5, and offsets beyond -200 give values above 1.
                            title.setAlpha(-1 * offset / 200);
                            img_share.setImageAlpha(255);
                            img_back.setImageAlpha(255);
                        } else {
                            title.setTextColor(Color.WHITE);
                            img_share.setImageResource(R.mipmap.post_icon);
                            img_back.setImageResource(R.drawable.arrow_left_white);
                            img_back.setImageAlpha(255);
                            img_share.setImageAlpha(255);
                            title.setAlpha(1f);
                        }
                        drawable.setAlpha((int) alpha);
                    } else if (offset == 0) {
                        title.setTextColor(Color.WHITE);
                        img_share.setImageResource(R.mipmap.post_icon);
                        img_back.setImageResource(R.drawable.arrow_left_white);
                        img_back.setImageAlpha(255);
                        img_share.setImageAlpha(255);
                        title.setAlpha(1f);
                        drawable.setAlpha(0);
                    }
                }
            }
        });


        // Both directions use the same bands: below 50px fully transparent, above 200px fully
        // opaque, in between a linear fade.
        scrollView.setListener(new MyScrollview.ScrollListener() {
            @Override
            public void scrollUp() {
                // Scroll Y under 50 is treated as at the top, so the white icons show over the
                // banner.
                if (scrollView.getScrollY() < 50) {
                    alpha = 0;
                    title.setTextColor(Color.WHITE);
                    img_share.setImageResource(R.mipmap.post_icon);
                    img_back.setImageResource(R.drawable.arrow_left_white);
                    drawable.setAlpha(0);
                    img_back.setImageAlpha(255);
                    img_share.setImageAlpha(255);
                } else if (scrollView.getScrollY() > 200) {
                    alpha = 255;
                    title.setTextColor(ContextCompat.getColor(ActionDetailActivity.this, R.color.sj_theme_color));
                    img_share.setImageResource(R.mipmap.post_icon_black);
                    img_back.setImageResource(R.drawable.arrow_left_theme);
                    drawable.setAlpha(255);
                    img_back.setImageAlpha(255);
                    img_share.setImageAlpha(255);
                } else {
                    title.setTextColor(ContextCompat.getColor(ActionDetailActivity.this, R.color.sj_theme_color));
                    img_share.setImageResource(R.mipmap.post_icon_black);
                    img_back.setImageResource(R.drawable.arrow_left_theme);
                    // Fraction of the 200px band: scrollY 100 gives 0.5, so the background and
                    // icons get (int)(0.5*255) = 127.
                    alpha = scrollView.getScrollY() / 200f;
                    img_share.setImageAlpha((int) (alpha * 255));
                    img_back.setImageAlpha((int) (alpha * 255));
                    drawable.setAlpha((int) (alpha * 255));
                }
            }

            @Override
            public void scrollDown() {
                Log.e("scrollY----down", scrollView.getScrollY() + "");
                if (scrollView.getScrollY() < 50) {
                    alpha = 0;
                    title.setTextColor(Color.WHITE);
                    img_share.setImageResource(R.mipmap.post_icon);
                    img_back.setImageResource(R.drawable.arrow_left_white);
                    drawable.setAlpha(0);
                    img_share.setImageAlpha(255);
                    img_back.setImageAlpha(255);
                } else if (scrollView.getScrollY() > 200) {
                    alpha = 255;
                    title.setTextColor(ContextCompat.getColor(ActionDetailActivity.this, R.color.sj_theme_color));
                    img_share.setImageResource(R.mipmap.post_icon_black);
                    img_back.setImageResource(R.drawable.arrow_left_theme);
                    drawable.setAlpha(255);
                    img_share.setImageAlpha(255);
                    img_back.setImageAlpha(255);
                } else {
                    // Same fade as scrollUp's middle band, but the title colour and icon images
                    // are left as they were.
                    alpha = scrollView.getScrollY() / 200f;
                    drawable.setAlpha((int) (alpha * 255));
                    img_share.setImageAlpha((int) (alpha * 255));
                    img_back.setImageAlpha((int) (alpha * 255));
                }
            }
        });


        // Called last, so the adapter, banner, indicator and checkbox it fills already exist.
        getDetail();
    }


    /**
     * Reads the launch extras and the saved account, and builds the share menu keys.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing key falls back to -1, the same as having no extras at all.
            detailId = bundle.getInt("detailId", -1);

            isFromReceiver = bundle.getBoolean("go_home", false);
            from = bundle.getString("type", "");
        } else {
            detailId = -1;
        }

        // May be null when nothing is saved; getDetail checks it before comparing ids.
        databean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        // Menu keys handed to showPop in popMenu; order here is order passed.
        stringData = new ArrayList<>();
        stringData.add("friend");
        stringData.add("circle");
        stringData.add("report");

    }

    /**
     * 路线详情
     */
    private void getDetail() {
        // Posts the id as JSON; the loader is shown while the request runs, and callbacks run back
        // on this activity.
        RestClient.builder()
                .params("id", detailId)
                .url("v1/forum/queryRouteDetail")
                .loader(ActionDetailActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        RouteDetailModel postDetaiModel = new Gson().fromJson(response, RouteDetailModel.class);
                        // Anything other than success with code "0000" only shows the server's
                        // message and leaves the page empty.
                        if (postDetaiModel.isSuccess() && "0000".equals(postDetaiModel.getResponseStatus().getCode())) {

                            // With no interested users the grid container, its divider and the
                            // count text are all hidden.
                            if (postDetaiModel.getRouteVO().getCollectionUserList() == null || postDetaiModel.getRouteVO().getCollectionUserList().size() == 0) {
                                FrameLayout frameLayout = findViewById(R.id.frameLayout);
                                AppCompatTextView divider = findViewById(R.id.tv_divider2_action_detail);
                                frameLayout.setVisibility(View.GONE);
                                divider.setVisibility(View.GONE);
                                tv_num.setVisibility(View.GONE);
                            } else {
                                tv_num.setText(postDetaiModel.getRouteVO().getCollection() + "人感兴趣");
                                datas.addAll(postDetaiModel.getRouteVO().getCollectionUserList());
                                // Appends the empty bean that convert draws as the "more" tile,
                                // but only when fewer than six users came back; with six or more,
                                // cell 5 plays that role.
                                if (datas.size() < 6) {
                                    datas.add(new RouteDetailModel.RouteVOBean.CollectionUserListBean());
                                }
                                adapter.notifyDataSetChanged();
                            }


                            if (postDetaiModel.getRouteVO().getPictureUrl() != null && postDetaiModel.getRouteVO().getPictureUrl().size() > 0) {
                                // The first picture becomes the image passed to the share menu.
                                imgUrl = postDetaiModel.getRouteVO().getPictureUrl().get(0);
                                bgaBanner.setData(R.layout.banner_item_route, postDetaiModel.getRouteVO().getPictureUrl(), null);


                                // A single picture hides the indicator and sets no page listener.
                                if (postDetaiModel.getRouteVO().getPictureUrl().size() == 1) {
                                    indicator.setVisibility(View.GONE);
                                } else {
                                    final int size = postDetaiModel.getRouteVO().getPictureUrl().size();
                                    // Starts at "1/size", e.g. "1/4"; onPageSelected turns page
                                    // index 2 into "3/4".
                                    indicator.setText("1/" + postDetaiModel.getRouteVO().getPictureUrl().size());

                                    bgaBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            indicator.setText((position + 1) + "/" + size);
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
                                }

                            }
                            tv_preview.setText(String.valueOf(postDetaiModel.getRouteVO().getPageviews()));

                            // Formats the server's millisecond createTime as a year-month-day
                            // string in the local time zone.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                            tv_publishTime.setText("发布于：" + TimeUtils.date2String(TimeUtils.millis2Date(postDetaiModel.getRouteVO().getCreateTime()), format));

                            // A null collectionId means this user has not collected the route;
                            // otherwise the id is kept so cancelCollect can send it.
                            if (postDetaiModel.getRouteVO().getCollectionId() == null) {
                                checkBox.setChecked(false);
                                isCollected = false;
                            } else {
                                checkBox.setChecked(true);
                                isCollected = true;
                                collectionId = postDetaiModel.getRouteVO().getCollectionId();
                            }
                            // For the author the interested box is the delete, as on a post's detail.
                            isSelef = databean != null && databean.getId() == postDetaiModel.getRouteVO().getUserId();
                            if (isSelef) {
                                checkBox.setText("删除");
                            }
                            strNickName = postDetaiModel.getRouteVO().getNickName();
                            posterId = postDetaiModel.getRouteVO().getUserId();
                            tv_title.setText(postDetaiModel.getRouteVO().getTitle());
                            // The share title is only built for a signed-in user; otherwise
                            // strTitle stays empty.
                            if (SPUtils.getInstance().getBoolean("isLogin")) {
                                strTitle = (TextUtils.isEmpty(databean.getNickName()) ? ("用户" + databean.getId()) : databean.getNickName()) + "分享了路线";
                            }

                            //分享所需

                            str_content = postDetaiModel.getRouteVO().getTitle();
                            // Fills the route id into the API's H5 page template to form the share
                            // link.
                            shareUrl = String.format(API.H5_ACTIVITY_DETAIL, postDetaiModel.getRouteVO().getId());
                            // Content is loaded as inline HTML with no base URL, so relative links
                            // in it have no origin to resolve against.
                            webView.loadDataWithBaseURL(null, postDetaiModel.getRouteVO().getContent(), "text/html", "utf-8", null);

                        } else {
                            ToastUtils.showShort(postDetaiModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("出错啦");
                    }
                })
                .build()
                .postJson();

    }



    @Override
    public void onClick(View v) {
        // Dispatches every click registered in initViews by view id.
        switch (v.getId()) {
            case R.id.img_back_action_detail:
                onBackPressed();
                break;
            case R.id.img_pop_action_detail:  //弹窗
                if (SPUtils.getInstance().getBoolean("isLogin")) {
                    popMenu();
                } else {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(ActionDetailActivity.this, SignInActivity.class));
                }
                break;
            case R.id.cb_action_detail:
                // The click already toggled the box, so the author's box is forced back to
                // unchecked before asking to delete.
                if (isSelef) {
                    checkBox.setChecked(false);
                    showDeleteDialog();
                } else {
                    // The box is now in its toggled state; the request callbacks set it to what
                    // the server accepted.
                    toggleCollected();
                }
                break;
            case R.id.tv_all_comments_action_detail:
                // Opens the full comment list for this route id without a login check.
                AllCommentsActivity.ToAllComments(this, detailId);
                break;
            case R.id.tv_write_comment_action_detail:
                // a scored comment (NavCommentActivity without a "回复" title), signed in as the menu is
                if (SPUtils.getInstance().getBoolean("isLogin")) {
                    Intent review = new Intent(this, NavCommentActivity.class);
                    review.putExtra("detailId", detailId);
                    review.putExtra("post_id", posterId);
                    startActivityForResult(review, REQUEST_SCORE);
                } else {
                    ToastUtils.showShort("请先登录");
                    startActivity(new Intent(ActionDetailActivity.this, SignInActivity.class));
                }
                break;
            // Opens the member list for this route id.
            case R.id.tv_user_action_detail:
                Intent intent = new Intent(this, ActionAllMemberActivity.class);
                intent.putExtra("detailId", detailId);
                startActivity(intent);
                break;
        }
    }


    /**
     * Confirm dialog for the author; only the left "确认" button goes on to doDelegate, and either
     * button dismisses it.
     */
    private void showDeleteDialog() {
        NormalAlertDialog.Builder builder = new
                NormalAlertDialog.Builder(ActionDetailActivity.this);
        builder.setTitleText("温馨提示");
        builder.setContentText("足迹删除之后将不可恢复,\n确认删除足迹吗?");
        builder.setLeftButtonText("确认");
        builder.setRightButtonText("取消");
        builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
            @Override
            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                dialog.dismiss();
                doDelegate();
            }

            @Override
            public void clickRightButton(NormalAlertDialog dialog, View view) {
                dialog.dismiss();
            }
        });
        NormalAlertDialog dialog = new NormalAlertDialog(builder);
        dialog.show();
    }

    /**
     * Marks this route as deleted on the server by sending an update with isDeleted set.
     */
    private void doDelegate() {
        AddPostOrActionRequest action = new AddPostOrActionRequest();
        AddPostOrActionRequest.DetailBean detailBean = new AddPostOrActionRequest.DetailBean();
        detailBean.setId(detailId);
        detailBean.setDetailsType(detailType);
        // Deletion is a flag in an update request; the id and type above choose the record.
        detailBean.setIsDeleted(true);
        action.setDetail(detailBean);
        RestClient.builder()
                .url("v1/bbs/updateDetails")
                .raw(JSON.toJSONString(action))
                .loader(ActionDetailActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                            ToastUtils.showShort("删除成功!");
                            // A result is set only when the "type" extra was given, then the page
                            // closes through onBackPressed, so a launch from a push opens home.
                            if (!TextUtils.isEmpty(from)) {
                                setResult(RESULT_OK);
                            }
                            onBackPressed();

                        } else {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .build()
                .post();


    }


    /**
     * Route title reused as the share content and as the "title" extra passed to the share menu.
     */
    private String str_content = ""; // 分享内容


    /**
     * Server id of this user's collection record; null whenever isCollected is false.
     */
    private Integer collectionId;
    /**
     * Source of truth for the collect state; the checkbox alone can't be trusted because a click
     * flips it first.
     */
    private boolean isCollected = false;

    /**
     * Sends a cancel or add request based on isCollected, not on the checkbox, which has already
     * been flipped.
     */
    private void toggleCollected() {
        // Not signed in: the flip is undone by forcing unchecked, then the sign-in screen opens.
        if (!SPUtils.getInstance().getBoolean("isLogin")) {
            checkBox.setChecked(false);
            ToastUtils.showShort("请先登录");
            startActivity(new Intent(ActionDetailActivity.this, SignInActivity.class));
        } else {
            // Exactly one request per click; the state fields change only in that request's
            // success callback.
            if (isCollected) {
                cancelCollect();
            } else {
                addCollect();
            }
        }

    }

    /**
     * Deletes the collection record by collectionId; no loader is shown and no error or failure
     * callback is set.
     */
    private void cancelCollect() {
        CancelRouteCollectionRequest request = new CancelRouteCollectionRequest();
        request.setId(collectionId);
        RestClient.builder()
                .url("v1/forum/deleteDetailCollection")
                .raw(JSON.toJSONString(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty or unparseable reply keeps the route shown as collected.
                        if (TextUtils.isEmpty(response)) {
                            checkBox.setChecked(true);
                            return;
                        }
                        CommonResultBean resultBean = new Gson().fromJson(response, CommonResultBean.class);
                        if (resultBean == null) {
                            checkBox.setChecked(true);
                            return;
                        }

                        // Only confirmed success clears both isCollected and collectionId, keeping
                        // the two in step.
                        if ("0000".equals(resultBean.getResponseStatus().getCode()) && resultBean.isSuccess()) {
                            ToastUtils.showShort("取消成功");
                            checkBox.setChecked(false);
                            isCollected = false;
                            collectionId = null;
                        } else {
                            checkBox.setChecked(true);
                            ToastUtils.showShort(resultBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();

    }

    /**
     * Creates a collection record for this route and keeps the returned id for a later cancel.
     */
    private void addCollect() {
        RouteCollectionRequest request = new RouteCollectionRequest();
        request.setDetailId(detailId);
        RestClient.builder()
                .url("v1/forum/addDetailCollection")
                .raw(new Gson().toJson(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty reply returns at once, leaving the box in whatever state the
                        // click left it.
                        if (TextUtils.isEmpty(response)) return;
                        RouteCollectionModel routeDealCollectionModel = new Gson().fromJson(response, RouteCollectionModel.class);

                        if (routeDealCollectionModel == null) {
                            checkBox.setChecked(false);
                            ToastUtils.showShort("收藏失败");
                            return;
                        }

                        // On success the new record id is stored so the next click can cancel it.
                        if (routeDealCollectionModel.isSuccess() && routeDealCollectionModel.getResponseStatus().getCode().equals("0000")) {
                            ToastUtils.showShort("收藏成功");
                            checkBox.setChecked(true);
                            collectionId = routeDealCollectionModel.getId();
                            isCollected = true;
                        } else {
                            checkBox.setChecked(false);
                            ToastUtils.showShort("收藏失败");
                        }
                    }
                })
                .build()
                .post();
    }

    /**
     * 弹出分享菜单
     */

    private void popMenu() {
        // Extras for the share menu: route id, type 4, title and poster nickname.
        Bundle bundle = new Bundle();
        bundle.putInt("detailId", detailId);
        bundle.putInt("type", 4);
        bundle.putString("title", str_content);
        bundle.putString("nick_name", strNickName);
        // Passes the link, title, first image, content and menu keys built in getDetail; before
        // getDetail succeeds these are still empty strings.
        showPop(shareUrl, strTitle, 4, imgUrl, str_content, stringData, bundle);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Superclass handling runs first, then only a RESULT_OK from the scored-comment screen
        // opens the comment list.
        super.onActivityResult(requestCode, resultCode, data);
        // the comment just scored shows in the route's comments
        if (requestCode == REQUEST_SCORE && resultCode == RESULT_OK) {
            AllCommentsActivity.ToAllComments(this, detailId);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressedSupport() {


        // A page opened from a push has no app screen under it, so back opens the home screen and
        // finishes this one.
        if (isFromReceiver) {
            startActivity(new Intent(ActionDetailActivity.this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressedSupport();
        }
    }
}
