/*
 * Shows another user's profile page: a header with the user's counts, avatar, nickname, signature,
 * hobby tags and follow button sits above a paged timeline of their posts, with pull-to-refresh
 * and load-more. initViews builds the empty view, header, adapter and refresh layout in that
 * order, then calls onRefresh, which sends the profile request and the first timeline page
 * request. A successful profile response is kept in otherUserInfoBean, which sharing, the block
 * check and the follow toggle all read; failed profile requests reset it to null. mNextRequestPage
 * is shared by the first-page and load-more requests and only setData advances it. Scrolling the
 * list fades the top bar in over the bar's own height.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.main.personal.adapter.TimeAxisAdapter;
import com.zero.point.one.driver.model.model.CheckBlockBean;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.MdAttentionStateResultBean;
import com.zero.point.one.driver.model.model.OtherUserInfoBean;
import com.zero.point.one.driver.model.model.TimeAxisListBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.CheckBlockListRequest;
import com.zero.point.one.driver.model.request.DeleteTimeAxisRequestBean;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.gson.GsonHelper;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPreview;

/**
 * @Description: 个人主页(朋友的)
 */
public class PersonalHomePageActivity extends TRActivity implements BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Items requested per page; setData treats any page shorter than this as the last one.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Background of the top bar; the scroll listener changes only its alpha.
     */
    private Drawable drawable;
    /**
     * Share target keys handed to showPop; initIntent seeds "friend" and "circle", and initViews
     * adds "block" when a stored account exists and is not the viewed user.
     */
    private List<String> plateForm;
    /**
     * 1-based page number the next timeline request asks for; getTimeAxisList resets it to 1 and
     * setData adds one after each successful page.
     */
    private int mNextRequestPage = 1;
    private TimeAxisAdapter mAdapter = null;
    private int clickPos = -1;//待删除条目的位置

    private RecyclerView rv = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private View mEmptyLayout = null;
    private View mHeaderView = null;
    /**
     * Id of the viewed user, read in initIntent; sent as watchUid, userId and followedUid and
     * compared with the stored account id to detect the user's own page.
     */
    private int uid = 0;
    private AppCompatImageView avatar = null;
    private AppCompatTextView nickName = null;
    private AppCompatTextView signature = null;
    private AppCompatImageView sex = null;
    private AppCompatTextView attentions = null;
    private AppCompatTextView fans = null;
    private AppCompatTextView posts = null;
    private TagFlowLayout mTagFlowLayout = null;
    /**
     * Last profile that loaded with code "0000"; null before the first success and after any
     * failed profile request, and toShare and toChangeState do nothing useful while it is null.
     */
    private OtherUserInfoBean otherUserInfoBean = null;
    private LayoutInflater mInflater = null;
    private ConstraintLayout bar = null;
    /**
     * Running total of every vertical scroll delta, so it tracks how far the list has scrolled
     * since the screen opened.
     */
    private int mDistanceY = 0;
    private AppCompatImageView operate = null;
    private AppCompatImageView setting = null;
    private AppCompatImageView vLine = null;
    private AppCompatTextView title = null;
    private AppCompatImageView back = null;
    private RelativeLayout avatarParent = null;
    private AppCompatTextView tvAttention = null;
    @Override
    public Object setLayout() {
        return R.layout.activity_personal_home_page;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Order matters here: initIntent fills uid and plateForm before anything reads them, and
        // the empty and header views must exist before initRecyclerView attaches them to the
        // adapter.
        mInflater = LayoutInflater.from(this);
        initIntent();
        rv = findViewById(R.id.rv_personal);
        mRefreshLayout = findViewById(R.id.refreshLayout_personal);
        initEmptyView();
        initHeaderAndFooter();
        initRecyclerView();
        initRefreshLayout();
        // Needs mAdapter and mRefreshLayout, which is why it comes after initRecyclerView and
        // initRefreshLayout.
        onRefresh();

        bar = findViewById(R.id.cl_bar);

        drawable = bar.getBackground(); //获取ConstraintLayout的背景
        // The bar starts fully transparent; the scroll listener raises the alpha as the list
        // moves.
        drawable.setAlpha(0);


        operate = findViewById(R.id.bt_share);
        // With a stored account, the user's own page swaps the share icon for post_icon and any
        // other page gains the "block" share option; without a stored account neither change
        // happens.
        UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        if (accountBean != null) {
            if (accountBean.getId() == uid) {
                operate.setImageResource(R.mipmap.post_icon);
            } else {
                plateForm.add("block");
            }
        }
        operate.setOnClickListener(this);
        title = findViewById(R.id.tv_title);
        back = findViewById(R.id.bt_back);
        // A fully transparent color filter leaves the icon as drawn while the bar is see-through.
        back.setColorFilter(Color.argb(0, 255, 255, 255));

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mDistanceY += dy;
                int distance = bar.getBottom();
                // While the scroll is within the bar's bottom edge, alpha grows linearly: a bar
                // bottom of 200 px and 50 px of scroll gives ratio 0.25, 63.75, truncated to alpha
                // 63, and the title and icons stay white or unfiltered.
                if (mDistanceY <= distance) {
                    float ratio = (float) mDistanceY / (float) distance;
                    float exactAlpha = ratio * 255f;
                    int alpha = (int) exactAlpha;
                    drawable.setAlpha(alpha);
                    operate.setColorFilter(Color.argb(0, 255, 255, 255));
                    title.setTextColor(Color.parseColor("#FFFFFF"));
                    back.setColorFilter(Color.argb(0, 255, 255, 255));
                } else {
                    drawable.setAlpha(255);
                    operate.setColorFilter(Color.parseColor("#FF2B3248"));
                    title.setTextColor(Color.parseColor("#FF2B3248"));
                    back.setColorFilter(Color.parseColor("#FF2B3248"));
                }
            }
        });
        tvAttention = findViewById(R.id.tv_attention);
        tvAttention.setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);
    }
    private void initIntent() {
        // Reads the "bundle" extra that toOtherHomePage puts in; Bundle.getInt gives 0 if that
        // bundle holds no "uid".
        uid = getIntent().getBundleExtra("bundle").getInt("uid");
        plateForm = new ArrayList<>();
        plateForm.add("friend");
        plateForm.add("circle");
    }
    private void initRefreshLayout() {
        RefreshUtil.initRefreshLayout(this, mRefreshLayout, 350);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initEmptyView() {
        // Inflated against rv's parent only for layout params and not attached; setData later
        // hands it to the adapter as the empty view.
        mEmptyLayout = getLayoutInflater().inflate(
                R.layout.layout_personal_no_data, (ViewGroup) rv.getParent(), false);
    }
    /**
     * 获取用户详情
     */
    private void getUserInfo() {
        // Posts watchUid and, on code "0000", fills the header through setUerInfo; any other
        // outcome clears otherUserInfoBean, which blocks sharing and the follow toggle until a
        // later refresh succeeds.
        RestClient.builder()
                .url("v1/userAccount/queryOtherUsersInfo")
                .params("watchUid", uid)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        OtherUserInfoBean bean = new Gson().fromJson(response, OtherUserInfoBean.class);
                        if (bean == null) return;
                        // Needs both the success flag and the "0000" code; either one alone counts
                        // as failure.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            setUerInfo(bean);
                        } else {
                            otherUserInfoBean = null;
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        otherUserInfoBean = null;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        otherUserInfoBean = null;
                    }
                })
                .build()
                .postJson();
    }


    /**
     * 设置个人详情信息
     */
    private void setUerInfo(OtherUserInfoBean otherUserInfoBean) {
        // Stored so the share, block check and follow toggle work on the same profile the header
        // shows.
        this.otherUserInfoBean = otherUserInfoBean;
        attentions.setText(MessageFormat.format("{0}", otherUserInfoBean.getAttentionNum()));
        fans.setText(MessageFormat.format("{0}", otherUserInfoBean.getFansNum()));
        posts.setText(MessageFormat.format("{0}", otherUserInfoBean.getPostsNum()));
        Glide.with(this).applyDefaultRequestOptions(new RequestOptions().transform(new GlideCircleTransform(this))
                .placeholder(R.mipmap.icon_avatar_holder)).load(otherUserInfoBean.getAvatarUrl()).into(avatar);
        // A null nickname falls back to "用户 " plus the uid, and the same text is used for the top
        // bar title.
        nickName.setText(otherUserInfoBean.getNickName() != null ? otherUserInfoBean.getNickName() :
                MessageFormat.format("用户 {0}", otherUserInfoBean.getUid()));
        title.setText(otherUserInfoBean.getNickName() != null ? otherUserInfoBean.getNickName() :
                MessageFormat.format("用户 {0}", otherUserInfoBean.getUid()));
        // An empty or null signature shows a fixed default line.
        signature.setText(TextUtils.isEmpty(otherUserInfoBean.getPersonalSign()) ? "玩到青春烂漫时" :
                otherUserInfoBean.getPersonalSign());
        // An empty hobbies string leaves the tag layout with whatever adapter it already had.
        if (!TextUtils.isEmpty(otherUserInfoBean.getHobbies())) {
            // Hobbies arrive as one comma-separated string; each tag has every '#' removed before
            // display.
            final String[] hobbies = otherUserInfoBean.getHobbies().split(",");
            mTagFlowLayout.setAdapter(new TagAdapter<String>(hobbies) {
                @Override
                public View getView(FlowLayout parent, int position, String o) {
                    AppCompatTextView tv = (AppCompatTextView) mInflater.inflate(R.layout.layout_tag, mTagFlowLayout, false);
                    tv.setBackgroundResource(R.drawable.layout_tag_other_home);
                    tv.setTextColor(Color.WHITE);
                    tv.setText(o.replace("#",""));
                    // Integer math makes later tags slightly more opaque and keeps alpha under 40:
                    // with 4 hobbies positions 0 to 3 give 20, 25, 30 and 35.
                    tv.getBackground().setAlpha(position * 20 / hobbies.length + 20);
                    return tv;
                }
            });
        }
        // Only the exact string "0" picks the women background; any other value, null included,
        // picks the men background.
        avatarParent.setBackgroundResource("0".equals(otherUserInfoBean.getSex()) ? R.drawable.shape_bg_avatar_women
                : R.drawable.shape_bg_avatar_men);
        UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext()).getObject("user_account");
        // The follow button is hidden on the user's own page; otherwise its label and color follow
        // isAttentioned.
        if (accountBean != null && accountBean.getId() == uid) {
            tvAttention.setVisibility(View.GONE);
        } else {
            if (otherUserInfoBean.isAttentioned()) {//关注
                tvAttention.setText("已关注");
                tvAttention.setBackgroundColor(Color.parseColor("#CCCCCC"));
            } else {
                tvAttention.setText("去关注");
                tvAttention.setBackgroundColor(ContextCompat.getColor(this, R.color.sj_theme_color));
            }
            tvAttention.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a request holding only the selected item's id, sends it as raw JSON with a loading
     * indicator, and on code "0000" removes the row locally without reloading the list; clickPos
     * must still point at the same row when the response arrives.
     */
    private void deleteNetData() {
        TimeAxisListBean.TimeAxisPOListBean item = mAdapter.getData().get(clickPos);
        DeleteTimeAxisRequestBean deleteTimeAxisRequestBean = new DeleteTimeAxisRequestBean();
        DeleteTimeAxisRequestBean.TimeAxisBean timeAxisBean = new DeleteTimeAxisRequestBean.TimeAxisBean();
        timeAxisBean.setId(item.getId());
        deleteTimeAxisRequestBean.setTimeAxis(timeAxisBean);
        RestClient.builder()
                .url("v1/bbs/updateTimeAxis")
                .raw(JSON.toJSONString(deleteTimeAxisRequestBean))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean == null) return;
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            ToastUtils.showShort("删除成功");
                            mAdapter.remove(clickPos);
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .post();
    }
    //获取时间轴
    public void getTimeAxisList() {
        // Resets to page 1 and turns load-more off so no load-more page is requested while this
        // first page is in flight; the success, failure and error callbacks all turn it back on
        // and stop the refresh spinner.
        mNextRequestPage = 1;
        mAdapter.setEnableLoadMore(false);
        RestClient.builder()
                .url("v1/bbs/queryTimeAxis")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("userId", uid)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Runs before the response checks so an empty or unparsable reply still
                        // leaves load-more enabled and the spinner stopped.
                        mAdapter.setEnableLoadMore(true);
                        mRefreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response)) return;
                        TimeAxisListBean bean = GsonHelper.createGson().fromJson(response, TimeAxisListBean.class);
                        if (bean == null) return;
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            // A null list is treated as empty, so the old rows are cleared and the
                            // empty view appears.
                            if (bean.getTimeAxisPOList() != null) {
                                setData(true, bean.getTimeAxisPOList());
                            } else {
                                setData(true, new ArrayList<TimeAxisListBean.TimeAxisPOListBean>());
                            }
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        mAdapter.setEnableLoadMore(true);
                        mRefreshLayout.setRefreshing(false);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mAdapter.setEnableLoadMore(true);
                        mRefreshLayout.setRefreshing(false);
                    }
                })
                .build()
                .postJson();
    }
    /**
     * Requests mNextRequestPage with the same parameters as the first page; an empty reply,
     * unparsable reply or non-"0000" code calls loadMoreFail, while network failure and error are
     * handed to LoadMoreFailure with the adapter.
     */
    private void getMoreTimeAxisList() {
        RestClient.builder()
                .url("v1/bbs/queryTimeAxis")
                .params("isPaging", true)
                .params("currentPage", mNextRequestPage)
                .params("userId", uid)
                .params("limit", PAGE_SIZE)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        TimeAxisListBean bean = GsonHelper.createGson().fromJson(response, TimeAxisListBean.class);
                        if (bean == null) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            if (bean.getTimeAxisPOList() != null) {
                                setData(false, bean.getTimeAxisPOList());
                            } else {
                                setData(false, new ArrayList<TimeAxisListBean.TimeAxisPOListBean>());
                            }
                        } else {
                            mAdapter.loadMoreFail();
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new LoadMoreFailure(mAdapter))
                .error(new LoadMoreFailure(mAdapter))
                .build()
                .postJson();
    }
    /**
     * Advances the page after every successful reply, whatever its size: after a refresh it goes
     * from 1 to 2, so the next load-more asks for page 2. A refresh replaces the rows; a load-more
     * appends only a non-empty page. With PAGE_SIZE 5, a page of 5 calls loadMoreComplete and more
     * pages may follow, while a page of 3 or 0 calls loadMoreEnd, passing isRefresh as
     * BaseQuickAdapter's gone flag.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage ++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
        // Set on every reply; since setHeaderAndEmpty(true) is set, the empty view appears below
        // the header when there are no rows.
        mAdapter.setEmptyView(mEmptyLayout);
    }
    /**
     * The adapter gets the stored account, which may be null. An item click opens by axisType: 1
     * opens post details, 2 opens ActionDetailActivity with the detail id, 3 previews the item's
     * pictures without a delete button, and any other type does nothing.
     */
    private void initRecyclerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(true);
        final UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        mAdapter = new TimeAxisAdapter(R.layout.item_personal_post, accountBean);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final TimeAxisListBean.TimeAxisPOListBean bean = (TimeAxisListBean.TimeAxisPOListBean)adapter.getData().get(position);
                if (bean.getAxisType() == 1) {//贴子
                    PostDetailsActivity.toPostDetails(PersonalHomePageActivity.this, bean.getDetailsId(),
                            false, "");
                } else if (bean.getAxisType() == 2) {//动态
                    Intent intent = new Intent(PersonalHomePageActivity.this, ActionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("detailId", bean.getDetailsId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (bean.getAxisType() == 3) {//预览图片
                    PhotoPreview.builder().setPhotos((ArrayList<String>) bean.getPicturesList()).setShowDeleteButton(false)
                            .start(PersonalHomePageActivity.this);
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any child-view click in a row is treated as a delete request for that row; the
                // position is kept for deleteNetData.
                clickPos = position;
                deleteConfirm();
            }
        });
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(this, rv);
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.addHeaderView(mHeaderView);
        rv.setAdapter(mAdapter);
    }
    /**
     * 确认删除这条动态
     */
    private void deleteConfirm() {
        // The left button is the confirm action that starts the delete, and the right button only
        // closes the dialog.
        new NormalAlertDialog.Builder(this)//
                .setTitleText("是否确认删除该动态")
                .setTitleVisible(true)
                .setTitleTextColor(R.color.sj_theme_color)
                .setContentText("仅删除动态在个人主页的显示,\n" + "不对其他操作产生影响")
                .setContentTextColor(R.color.sj_sub_color)
                .setLeftButtonText("确认")
                .setRightButtonText("取消")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        deleteNetData();
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }
    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the list reaches the load-more footer; asks for
        // mNextRequestPage.
        getMoreTimeAxisList();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the header data as well as the first timeline page.
        getUserInfo();
        getTimeAxisList();
    }

    private void initHeaderAndFooter() {
        // Created before initRecyclerView so the adapter can add it as its header view.
        mHeaderView = getLayoutInflater().inflate(R.layout.personal_header, (ViewGroup) rv.getParent(), false);
        initHeader(mHeaderView);
    }
    /**
     * Keeps references to the header views that setUerInfo fills, and sends clicks on the follow,
     * fans and posts count areas to onClick.
     */
    private void initHeader(View view) {
        ((AppCompatTextView)view.findViewById(R.id.tv_groups)).setText("帖子");
        avatar = view.findViewById(R.id.img_avatar);
        nickName = view.findViewById(R.id.tv_nickname);
        signature = view.findViewById(R.id.tv_signature);
        sex = view.findViewById(R.id.img_sex);
        attentions = view.findViewById(R.id.tv_attention_count);
        fans = view.findViewById(R.id.tv_fans_count);
        posts = view.findViewById(R.id.tv_groups_count);
        view.findViewById(R.id.ll_attention).setOnClickListener(this);
        view.findViewById(R.id.ll_fans).setOnClickListener(this);
        view.findViewById(R.id.ll_msg).setOnClickListener(this);
        mTagFlowLayout = view.findViewById(R.id.tagFlowLayout);
        avatarParent = view.findViewById(R.id.rl_avatar);
    }
    @Override
    public void onClick(View v) {
        // One listener handles the back button, share button, header count areas and the follow
        // button.
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_share://分享
                // Sharing needs the "isLogin" flag in SPUtils; without it the user is sent to
                // sign-in.
                if (SPUtils.getInstance().getBoolean("isLogin")) {
                    toShare();
                } else {
                    ToastUtils.showShort("请先登录!");
                    startActivity(new Intent(this, SignInActivity.class));
                }
                break;
            case R.id.ll_attention://关注列表
                toAttentionList();
                break;
            case R.id.ll_fans://粉丝列表
                toFansList();
                break;
            case R.id.ll_msg://他的帖子
                toPostList();
                break;
            case R.id.tv_attention://去关注
                toChangeState();
                break;
        }
    }
    private void toPostList() {
        PostListActivity.toPostListActivity(this, uid, "Ta的帖子", false);
    }
    private void toFansList() {
        FansListActivity.toFansListActivity(this, uid, "粉丝");
    }
    private void toAttentionList() {
        AttentionListActivity.toAttentionListActivity(this, uid, "关注");
    }
    /**
     * Reached only through toShare, which has checked that otherUserInfoBean is set; the stored
     * account is read here as well. The server is asked whether the viewed user is blacklisted,
     * the answer goes into the app-wide App.isBlocked, and then share text with fallbacks is built
     * and the share popup opens with plateForm and both user ids in the bundle.
     */
    private void checkBlock() {
        // 检测黑名单
        final CheckBlockListRequest request = new CheckBlockListRequest();
        final UserAccountBean accountInfo = (UserAccountBean) SpUtil.getInstance(this).getObject("user_account");
        request.setBlackedUserId(otherUserInfoBean.getUid());
        request.setUserId(accountInfo.getId());
        RestClient.builder()
                .url("v1/userAccount/userInteraction/isBlacklist")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        CheckBlockBean bean = new Gson().fromJson(response, CheckBlockBean.class);
                        if (bean == null) return;
                        // Here the code is compared first, so a null code gives false instead of
                        // throwing.
                        if ("0000".equals(bean.getResponseStatus().getCode()) && bean.isSuccess()) {
                            //黑名单状态
                            App.isBlocked = bean.isBlacked();
                            final String title = TextUtils.isEmpty(otherUserInfoBean.getNickName()) ?
                                    "星途个人主页" :
                                    otherUserInfoBean.getNickName() + "的星途个人主页";
                            final String thumb = TextUtils.isEmpty(otherUserInfoBean.getAvatarUrl())? "" :
                                    otherUserInfoBean.getAvatarUrl();
                            final String desc = TextUtils.isEmpty(otherUserInfoBean.getPersonalSign()) ?
                                    "傲娇的我，等你来撩~" :
                                    otherUserInfoBean.getPersonalSign();
                            // Fills the uid into the share page URL template; Locale.CHINA fixes
                            // how the number is formatted whatever the device locale.
                            final String url = String.format(Locale.CHINA, API.H5_SHARE_HOMEPAGE, uid);
                            final Bundle bundle = new Bundle();
                            bundle.putInt("blackUserId", accountInfo.getId());
                            bundle.putInt("blackedUserId", otherUserInfoBean.getUid());
                            showPop(url, title, 2, thumb, desc, plateForm, bundle);
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }
    /**
     * Checks run in order: WeChat must be installed, then a profile must have loaded, before the
     * block check starts.
     */
    private void toShare() {
        if (isWechatAvailable()) {
            if (otherUserInfoBean != null) {
                checkBlock();
            } else {
                ToastUtils.showShort("没有个人信息无法分享");
            }
        } else {
            ToastUtils.showShort("请先安装微信!");
        }
    }
    /**
     * Picks the cancel or follow endpoint from the current state. On success it flips the local
     * flag and label at once, then reloads the profile, and setUerInfo then redraws the button
     * from the fresh data.
     */
    private void toChangeState() {
        if (otherUserInfoBean == null) return;
        final String url = otherUserInfoBean.isAttentioned() ? "v1/userAccount/cancelAttentionUser"
                : "v1/userAccount/attentionUser";
        RestClient.builder()
                .url(url)
                .params("followedUid", uid)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        MdAttentionStateResultBean bean = GsonHelper.createGson().fromJson(response, MdAttentionStateResultBean.class);
                        if (bean == null) return;
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            if (otherUserInfoBean.isAttentioned()) {
                                tvAttention.setText("去关注");
                                otherUserInfoBean.setAttentioned(false);
                            } else {
                                tvAttention.setText("取消关注");
                                otherUserInfoBean.setAttentioned(true);
                            }
                            getUserInfo();
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .postJson();
    }
    /**
     * Wraps uid in a Bundle under the "bundle" extra, the shape initIntent reads.
     */
    public static void toOtherHomePage(Context context, int uid) {
        final Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        final Intent intent = new Intent(context, PersonalHomePageActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }
}
