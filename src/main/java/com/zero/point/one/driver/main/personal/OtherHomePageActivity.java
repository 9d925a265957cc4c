/*
 * Shows another user's profile page: a header with their avatar, name, signature, counts, sex
 * icon, follow button and tag cloud, above a paged list of their timeline entries. The page is
 * opened through toOtherHomePage, which nests the user id in a "bundle" extra that initViews reads
 * back. The profile request fills otherUserInfoBean, and the follow toggle, avatar preview and
 * share flow all use it. The first-page and load-more requests share mNextRequestPage, which
 * setData advances after each page. Pull-to-refresh reloads both the profile and the first page.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.discover.ActionDetailActivity;
import com.zero.point.one.driver.main.personal.adapter.TimeAxis2Adapter;
import com.zero.point.one.driver.model.model.CheckBlockBean;
import com.zero.point.one.driver.model.model.MdAttentionStateResultBean;
import com.zero.point.one.driver.model.model.OtherUserInfoBean;
import com.zero.point.one.driver.model.model.TimeAxisListBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.CheckBlockListRequest;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.gson.GsonHelper;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPreview;

/**
 * Registers itself as the click listener for header and toolbar views, as the pull-to-refresh
 * listener, and as the adapter's load-more listener.
 */
public class OtherHomePageActivity extends TRActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private static final String TAG = OtherHomePageActivity.class.getSimpleName();
    /**
     * Id of the profile owner, read from the launch intent. It is sent as watchUid, userId and
     * followedUid, and put into the share link.
     */
    private int uid;
    /**
     * Page length for timeline requests. A page shorter than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * Next timeline page to request. getTimeAxisList resets it to 1 and setData adds one after
     * every delivered page. For example, the first page asks for 1 and leaves it at 2, so the next
     * load-more asks for page 2.
     */
    private int mNextRequestPage =1;
    /**
     * Null until a profile load succeeds, and set back to null when one fails. toChangeState, the
     * avatar preview and toShare do nothing useful while it is null.
     */
    private OtherUserInfoBean otherUserInfoBean = null;
    private AppCompatTextView nickName = null;
    private AppCompatTextView signature = null;
    private AppCompatTextView groups = null;
    private AppCompatTextView attentions = null;
    private AppCompatTextView fans = null;
    private RecyclerView rv = null;
    private TimeAxis2Adapter mAdapter = null;
    private AppCompatImageView sex = null;
    private AppCompatButton attentionState = null;
    private AppCompatImageView avatar = null;
    /**
     * Header added to the adapter, so it scrolls with the timeline items.
     */
    private View mHeaderView = null;
    /**
     * View the adapter shows in place of items when its data list is empty.
     */
    private View mEmptyLayout = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private AppCompatTextView posts = null;


    @Override
    public Object setLayout() {
        return R.layout.activity_other_home_page;
    }

    /**
     * Inflater kept for the tag adapter, which inflates one view per tag.
     */
    private LayoutInflater mInflater = null;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        mInflater = LayoutInflater.from(this);
        // Expects the "bundle" extra that toOtherHomePage sets. If that bundle lacks "uid", getInt
        // gives 0.
        uid = getIntent().getBundleExtra("bundle").getInt("uid");
        final View back = findViewById(R.id.img_back);
        back.setOnClickListener(this);
        rv = findViewById(R.id.rv_personal);
        final AppCompatImageButton share = findViewById(R.id.bt_share);
        share.setOnClickListener(this);
        List<String> list = new ArrayList<>();
        list.add("friend");
        list.add("circle");
        // The order matters: the header and empty views are inflated against rv's parent, so rv
        // must be found first. initRecyclerview attaches the header, so the header must already
        // exist. getTimeAxisList calls mAdapter right away, so the adapter must be built before
        // it.
        initHeaderView();
        initEmptyView();
        initRecyclerview();
        getTimeAxisList();
        getUserData();
        initRefreshLayout();
    }

    /**
     * The refresh layout is styled by RefreshUtil. Its onRefresh callback here reloads both the
     * profile and the first timeline page.
     */
    private void initRefreshLayout() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        RefreshUtil.initRefreshLayout(this,mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initEmptyView() {
        // The parent is passed only to supply layout params; attachToRoot is false because the
        // adapter decides where the view goes.
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_personal_no_data, (ViewGroup) rv.getParent(), false);
    }

    private void initHeaderView() {
        // The header is inflated detached and then handed to the adapter in initRecyclerview. Each
        // count label and its caption are separate views, and the captions receive the clicks.
        mHeaderView = getLayoutInflater().inflate(R.layout.layout_other_home_page_header_new, (ViewGroup) rv.getParent(), false);
        nickName = mHeaderView.findViewById(R.id.tv_nickname);
        signature = mHeaderView.findViewById(R.id.tv_signature);
        avatar = mHeaderView.findViewById(R.id.img_avatar);
        avatar.setOnClickListener(this);
        groups = mHeaderView.findViewById(R.id.tv_groups_count);
        attentions = mHeaderView.findViewById(R.id.tv_attention_count);
        fans = mHeaderView.findViewById(R.id.tv_fans_count);
        sex = mHeaderView.findViewById(R.id.img_sex);
        attentionState = mHeaderView.findViewById(R.id.bt_attention);
        attentionState.setOnClickListener(this);
        mHeaderView.findViewById(R.id.tv_attention).setOnClickListener(this);
        mHeaderView.findViewById(R.id.tv_fans).setOnClickListener(this);
        mHeaderView.findViewById(R.id.tv_groups).setOnClickListener(this);
        posts = mHeaderView.findViewById(R.id.tv_post_count);
        mHeaderView.findViewById(R.id.tv_post).setOnClickListener(this);

        //流式标签
        final TagFlowLayout mFlowLayout = mHeaderView.findViewById(R.id.flowlayout);
        // The labels are a fixed array of 40 entries and do not come from the profile response.
        String[] vals = new String[]{"机智", "魅力", "幽默", "风趣", "吃货", "很调皮", "选择困难症", "高冷", "逗比", "臭屌丝",
                "机智", "魅力", "幽默", "风趣", "吃货", "很调皮", "选择困难症", "高冷", "逗比", "臭屌丝",
                "机智", "魅力", "幽默", "风趣", "吃货", "很调皮", "选择困难症", "高冷", "逗比", "臭屌丝",
                "机智", "魅力", "幽默", "风趣", "吃货", "很调皮", "选择困难症", "高冷", "逗比", "臭屌丝"};
        mFlowLayout.setAdapter(new TagAdapter<String>(vals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // The root of layout_tag must be an AppCompatTextView, or this cast throws.
                final AppCompatTextView tv = (AppCompatTextView) mInflater.inflate(R.layout.layout_tag, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
    }


    /**
     * 获取个人信息
     */
    private void getUserData() {
        // Posts watchUid. On success with code "0000" the header is filled. Otherwise the profile
        // is cleared and the server message is toasted. On failure or error it is cleared
        // silently, which blocks following, avatar preview and sharing until a later load
        // succeeds.
        RestClient.builder()
                .url("v1/userAccount/queryOtherUsersInfo")
                .params("watchUid", uid)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        OtherUserInfoBean bean = new Gson().fromJson(response, OtherUserInfoBean.class);
                        if (bean == null) return;
                        // Both the success flag and the "0000" status code are required before the
                        // data is used.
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
     * Stores the bean first, so the click handlers see the new profile before the views are
     * filled.
     */
    private void setUerInfo(OtherUserInfoBean otherUserInfoBean) {
        this.otherUserInfoBean = otherUserInfoBean;
        // A null avatar URL is passed on as an empty string. The circular placeholder shows while
        // the image loads.
        Glide.with(this)
                .load(otherUserInfoBean.getAvatarUrl() == null ? "" : otherUserInfoBean.getAvatarUrl())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_avatar_holder)
                        .transform(new GlideCircleTransform(this))
                )
                .into(avatar);
        // An empty nickname or signature leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(otherUserInfoBean.getNickName())) {
            nickName.setText(otherUserInfoBean.getNickName());
        }
        if (!TextUtils.isEmpty(otherUserInfoBean.getPersonalSign())) {
            signature.setText(otherUserInfoBean.getPersonalSign());
        }
        // MessageFormat renders a numeric count with locale grouping; for example, 12345 becomes
        // "12,345".
        fans.setText(MessageFormat.format("{0}", otherUserInfoBean.getFansNum()));
        attentions.setText(MessageFormat.format("{0}", otherUserInfoBean.getAttentionNum()));
        groups.setText(MessageFormat.format("{0}", otherUserInfoBean.getActivityNum()));
        // "1" shows the male icon and "0" the female icon. Any other value, including null, hides
        // the icon.
        if ("1".equals(otherUserInfoBean.getSex())) {
            sex.setBackgroundResource(R.mipmap.personal_sex_man);
            sex.setVisibility(View.VISIBLE);
        } else if ("0".equals(otherUserInfoBean.getSex())) {
            sex.setBackgroundResource(R.mipmap.personal_sex_woman);
            sex.setVisibility(View.VISIBLE);
        } else {
            sex.setVisibility(View.GONE);
        }
        // The button label follows the server's follow flag each time the profile loads.
        if (otherUserInfoBean.isAttentioned()) {
            attentionState.setText("取消关注");
        } else {
            attentionState.setText("关注");
        }
        posts.setText(MessageFormat.format("{0}", otherUserInfoBean.getPostsNum()));
    }

    /**
     * Loads page 1. Load-more is switched off until this request answers, so no load-more can run
     * during a refresh. Every callback switches it back on and stops the refresh spinner.
     */
    private void getTimeAxisList() {
        mNextRequestPage =1;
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
                        // The spinner is stopped before parsing, so the early returns below still
                        // clear it.
                        mAdapter.setEnableLoadMore(true);
                        mRefreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response)) return;
                        TimeAxisListBean bean = new Gson().fromJson(response, TimeAxisListBean.class);
                        if (bean == null) return;
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            if (bean.getTimeAxisPOList() != null) {
                                // A null list is handled as an empty one, so a refresh still
                                // replaces old items and ends load-more.
                                setData(true, bean.getTimeAxisPOList());
                            } else {
                                setData(true, new ArrayList<>());
                            }
                        } else {
                            // On a server-reported error the current items are left in place. The
                            // empty view appears only if there are none.
                            mAdapter.setEmptyView(mEmptyLayout);
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                mAdapter.setEmptyView(mEmptyLayout);
                mAdapter.setEnableLoadMore(true);
                mRefreshLayout.setRefreshing(false);
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                mAdapter.setEmptyView(mEmptyLayout);
                mAdapter.setEnableLoadMore(true);
                mRefreshLayout.setRefreshing(false);
            }
        }).build().postJson();
    }


    private void initRecyclerview() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(linearLayoutManager);
        rv.setHasFixedSize(true);
        // Each item uses a post layout without a delete control.
        mAdapter = new TimeAxis2Adapter(R.layout.item_personal_post_without_delete);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's data list, not including the header. Type 1
                // opens post details with an "id" extra. Type 2 opens activity details with
                // "detailId" inside a Bundle. Type 3 previews the pictures. Any other type does
                // nothing.
                TimeAxisListBean.TimeAxisPOListBean bean = (TimeAxisListBean.TimeAxisPOListBean) adapter.getData().get(position);
                if (bean.getAxisType() == 1) {
                    Intent intent = new Intent(OtherHomePageActivity.this, PostDetailsActivity.class);
                    intent.putExtra("id", bean.getDetailsId());
                    startActivity(intent);
                } else if (bean.getAxisType() == 2) {
                    Intent intent = new Intent(OtherHomePageActivity.this, ActionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("detailId", bean.getDetailsId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (bean.getAxisType() == 3) {
                    // The cast to ArrayList holds for lists that Gson builds, since Gson
                    // deserializes List fields as ArrayList.
                    PhotoPreview.builder()
                            .setPhotos((ArrayList<String>) bean.getPicturesList())
                            .setShowDeleteButton(false)
                            .start(OtherHomePageActivity.this);
                }
            }
        });
        // Keeps the header visible while the empty view is showing.
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setHeaderView(mHeaderView);
        mAdapter.setEnableLoadMore(true);
        // The adapter calls onLoadMoreRequested when rv scrolls near its end.
        mAdapter.setOnLoadMoreListener(this, rv);
        rv.setAdapter(mAdapter);
    }

    /**
     * A refresh replaces the data, and a load-more appends only a non-empty page. The page counter
     * goes up even for an empty page. For example, a refresh returning 4 items sets the next page
     * to 2 and calls loadMoreEnd(true), so the adapter hides its end footer. A load-more returning
     * 6 items calls loadMoreComplete, and the next request asks for page 3.
     */
    private void setData(boolean isRefresh, List data) {
        mNextRequestPage++;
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
        // Set on every call; the adapter shows it only while its data is empty.
        mAdapter.setEmptyView(mEmptyLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.bt_share:
                toShare();
                break;
            case R.id.tv_attention:
                toAttentionList();
                break;
            case R.id.tv_fans:
                toFansList();
                break;
            case R.id.tv_groups:
                toGroupList();
                break;
            case R.id.bt_attention:
                toChangeState();
                break;
            case R.id.img_avatar:
                final ArrayList<String> avatarUrl = new ArrayList<>();
                // A preview opens only when the profile has loaded and has a non-empty avatar URL.
                // Otherwise the tap is ignored.
                if (otherUserInfoBean != null && !TextUtils.isEmpty(otherUserInfoBean.getAvatarUrl())) {
                    avatarUrl.add(otherUserInfoBean.getAvatarUrl());
                    PhotoPreview.builder()
                            .setPhotos(avatarUrl)
                            .setShowDeleteButton(false)
                            .start(this);
                }
                break;
            case R.id.tv_post:
                toPostList();
                break;
            default:
                break;
        }
    }

    private void toPostList() {
        // Opens the shared post list for this uid with a fixed title. The final false is passed
        // through as given.
        PostListActivity.toPostListActivity(this, uid, "Ta的帖子", false);
    }

    /**
     * Picks the cancel or follow endpoint from the currently known state. On "0000" it flips the
     * local flag and the label, then reloads the profile; a successful reload relabels the button
     * through setUerInfo.
     */
    private void toChangeState() {
        if (otherUserInfoBean == null) return;
        String url = otherUserInfoBean.isAttentioned() ? "v1/userAccount/cancelAttentionUser" : "v1/userAccount/attentionUser";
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
                            // This reads the flag at the time the response arrives. That is the
                            // same state that chose the endpoint, unless the profile was reloaded
                            // in between.
                            if (otherUserInfoBean.isAttentioned()) {
                                attentionState.setText("去关注");
                                otherUserInfoBean.setAttentioned(false);
                            } else {
                                attentionState.setText("取消关注");
                                otherUserInfoBean.setAttentioned(true);
                            }
                            getUserData();
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .postJson();
    }

    /**
     * Each list screen gets this uid and a fixed title.
     */
    private void toGroupList() {
        GroupListActivity.toGroupListActivity(this, uid, "足迹");
    }

    private void toFansList() {
        FansListActivity.toFansListActivity(this, uid, "粉丝");
    }

    private void toAttentionList() {
        AttentionListActivity.toAttentionListActivity(this, uid, "关注");
    }

    /**
     * Three checks run in order: the inherited WeChat availability check, then a loaded profile,
     * then the block lookup in checkBlock. Each failed check shows a toast instead.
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
     * Static entry point. The uid is wrapped in a nested Bundle under "bundle", which is the shape
     * initViews expects.
     */
    public static void toOtherHomePage(Context context, int uid) {
        final Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        final Intent intent = new Intent(context, OtherHomePageActivity.class);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * The two requests are independent, and each updates its own part of the screen.
     */
    @Override
    public void onRefresh() {
        getUserData();
        getTimeAxisList();
    }

    @Override
    public void onLoadMoreRequested() {
        getMoreTimeAxisList();
    }

    /**
     * Requests the page held in mNextRequestPage without resetting it. An empty response, an
     * unparseable one or a non-"0000" status calls loadMoreFail, so the footer can retry the same
     * page. Failure and error are both handled by a LoadMoreFailure built with the adapter.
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
                                setData(false, new ArrayList<>());
                            }
                        } else {
                            mAdapter.loadMoreFail();
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                }).failure(new LoadMoreFailure(mAdapter)).error(new LoadMoreFailure(mAdapter)).build().postJson();
    }

    /**
     * 查询是否拉黑
     */
    private void checkBlock() {
        final CheckBlockListRequest request = new CheckBlockListRequest();
        // Reads the account stored under "user_account". A null result is treated as not logged
        // in, and sharing stops.
        final UserAccountBean accountInfo = (UserAccountBean) SpUtil.getInstance(OtherHomePageActivity.this).getObject("user_account");
        if (accountInfo == null) {
            ToastUtils.showShort("请先登录!");
            return;
        }
        // The request body pairs the profile owner as the blacked user with the signed-in account
        // as the user. It is sent as raw JSON.
        request.setBlackedUserId(otherUserInfoBean.getUid());
        request.setUserId(accountInfo.getId());
        // These tags are passed to showPop along with the share content.
        List<String> tags = new ArrayList<>();
        tags.add("friend");
        tags.add("circle");
        tags.add("block");
        RestClient.builder()
                .url("v1/userAccount/userInteraction/isBlacklist")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        CheckBlockBean bean = new Gson().fromJson(response, CheckBlockBean.class);
                        if (bean == null) return;
                        // On success the block flag is stored in the static App.isBlocked. The
                        // share content is then built: the title uses the nickname if present, the
                        // image falls back to an empty string, and the description falls back to a
                        // default line when the signature is empty.
                        if ("0000".equals(bean.getResponseStatus().getCode()) && bean.isSuccess()) {
                            App.isBlocked = bean.isBlacked();
                            String title;
                            if (TextUtils.isEmpty(otherUserInfoBean.getNickName())) {
                                title = "鸟斯基个人主页";
                            } else {
                                title = otherUserInfoBean.getNickName() + "的鸟斯基个人主页";
                            }
                            String imgUrl;
                            if (TextUtils.isEmpty(otherUserInfoBean.getAvatarUrl())) {
                                imgUrl = "";
                            } else {
                                imgUrl = otherUserInfoBean.getAvatarUrl();
                            }
                            String desc;
                            if (TextUtils.isEmpty(otherUserInfoBean.getPersonalSign())) {
                                desc = "傲娇的我，等你来撩~";
                            } else {
                                desc = otherUserInfoBean.getPersonalSign();
                            }
                            // A fixed locale with %d keeps the uid in plain ASCII digits, whatever
                            // the device locale.
                            final String url = String.format(Locale.CHINA, "https://m.share.example/othersHome/%d", uid);
                            Bundle bundle = new Bundle();
                            // Both ids travel in the bundle handed to showPop, together with the
                            // link, title, image, description and tags.
                            bundle.putInt("blackUserId", accountInfo.getId());
                            bundle.putInt("blackedUserId", otherUserInfoBean.getUid());
                            showPop(url, title, 2, imgUrl, desc, tags, bundle);
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }

                })
                .build()
                .post();
    }
}
