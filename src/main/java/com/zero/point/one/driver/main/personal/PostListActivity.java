/*
 * Shows a paged, pull-to-refresh list of one user's posts from the v1/bbs/queryDetailsByUser
 * endpoint, with owner-only deletion. initViews reads the target user, the self flag and the title
 * from the intent extras, sets up the refresh layout, empty view and adapter, then calls onRefresh
 * to load page 1. refresh and loadMore share mNextRequestPage, which setData advances after each
 * page it accepts. For the owner, a long press opens a bottom panel, then a confirm dialog, then
 * delete removes the row at choosePos. A RESULT_OK from the detail or editor screens triggers a
 * fresh refresh.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.discover.NavPostsActivity;
import com.zero.point.one.driver.main.personal.adapter.PostListAdapter;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.PostOrActivityListBean;
import com.zero.point.one.driver.model.model.PostOrActivityListBean.DetailsPOBean.PostsListBean;
import com.zero.point.one.driver.model.request.DeletePostRequest;
import com.zero.point.one.driver.model.request.PostListRequest;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的帖子/活动
 */

@SuppressWarnings("all")
public class PostListActivity extends TRActivity implements SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener {

    private static final String TAG = "PostListDelegate";
    /**
     * Sent as the request limit and also used as the threshold: a page holding fewer items than
     * this ends load-more.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Created once in initViews and reused for every long press; its content view is replaced each
     * time showConfirmDialog runs.
     */
    private AlertDialog DIALOG = null;
    //刷新
    private SwipeRefreshLayout refreshLayout = null;
    //空布局
    private View mEmptyLayout = null;
    private RecyclerView rv = null;
    /**
     * Row index recorded by the last long press. delete reads it when the request is built and
     * again when removing the row after the response, so it stays -1 until a long press happens.
     */
    private int choosePos = -1;
    /**
     * One-based number of the next page to request; refresh resets it to 1 and setData increments
     * it.
     */
    private int mNextRequestPage = 1;
    private PostListAdapter mAdapter = null;
    /**
     * Both request codes, plus 666 used for the review-state editor, make onActivityResult reload
     * the list on RESULT_OK.
     */
    public static final int REQUEST_EDIT = 10001;
    public static final int REQUEST_POST_DETAIL = 10002;
    private String title = "";

    @Override
    public Object setLayout() {
        return R.layout.delegate_my_post;
    }

    /**
     * Falls back to 0 when the extra is absent.
     */
    private int targetUerId;
    /**
     * When true the edit button shows and long press offers deletion; when false, requests add
     * status 4 so only that status is listed.
     */
    private boolean isSelf;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The intent must carry extras, since the bundle is read without a null check; both
        // toPostListActivity helpers always add them.
        Bundle bundle = getIntent().getExtras();
        targetUerId = bundle.getInt("targetUserId", 0);
        // The two-argument launcher never puts is_self, so that path opens the list in viewer
        // mode.
        isSelf = bundle.getBoolean("is_self", false);
        title = bundle.getString("title", "");
        AppCompatImageView img_edit = findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        AppCompatTextView tv_title = findViewById(R.id.tv_title);
        if(!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        img_edit.setVisibility(isSelf ? View.VISIBLE:View.GONE);
        DIALOG = new AlertDialog.Builder(this).create();

        // rv must be found first because initEmptyLayout inflates against its parent, and
        // initAdapter must run before onRefresh because refresh uses mAdapter.
        rv = findViewById(R.id.rv);
        initRefreshLayout();
        initEmptyLayout();
        initAdapter();
        onRefresh();
    }

    private void initEmptyLayout() {//空布局
        // Passing the parent with attachToRoot false gives the view proper layout params without
        // adding it; setData later hands it to the adapter.
        mEmptyLayout = getLayoutInflater().inflate(R.layout.layout_commo_no_data, (ViewGroup) (rv.getParent()), false);
    }

    private void initRefreshLayout() {//初始化刷新布局
        refreshLayout = findViewById(R.id.swipeLayout);
        RefreshUtil.initRefreshLayout(this, refreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {//初始化adater
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(true);
        mAdapter = new PostListAdapter(R.layout.item_my_post);
        // The listener below receives rv so the adapter can request the next page as the list
        // scrolls near its end.
        mAdapter.setEnableLoadMore(true);
        //加载数据
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, rv);

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is stored even for non-owners, but only the owner sees the panel;
                // returning true consumes the press so a click does not also fire.
                choosePos = position;
                if(isSelf)
                    showConfirmDialog();
                return true;
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Routing by runStatus: 1 reopens the post in NavPostsActivity with request code
                // 666, 2 does nothing, and 3 and 4 both open PostDetailsActivity with the id and
                // type 1.
                if (mAdapter.getData().get(position).getRunStatus() == 1) {
                    //审核中
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mAdapter.getData().get(position).getId());
                    Intent intent = new Intent(PostListActivity.this, NavPostsActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 666);
                } else if (mAdapter.getData().get(position).getRunStatus() == 2) {
                    //审核失败
                } else if (mAdapter.getData().get(position).getRunStatus() == 3) {
                    //审核外，有效时间外
                    PostsListBean bean = (PostsListBean) adapter.getData().get(position);
                    Intent intent = new Intent(PostListActivity.this, PostDetailsActivity.class);
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, REQUEST_POST_DETAIL);
                } else if (mAdapter.getData().get(position).getRunStatus() == 4) {
                    //审核通过，有效时间内
                    PostsListBean bean = (PostsListBean) adapter.getData().get(position);
                    Intent intent = new Intent(PostListActivity.this, PostDetailsActivity.class);
                    intent.putExtra("id", bean.getId());
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, REQUEST_POST_DETAIL);
                }
            }
        });
        rv.setAdapter(mAdapter);
    }

    private void loadMore() {//加载
        // Same request as refresh, except the page is whatever mNextRequestPage currently holds.
        PostListRequest req = new PostListRequest();
        req.setIsPaging(true);
        req.setLimit(PAGE_SIZE);
        req.setCurrentPage(mNextRequestPage);
        req.setQueryType(1);
        req.setUserId(targetUerId);
        if (!isSelf) {
            req.setStatus(4);
        }
        RestClient.builder()
                .url("v1/bbs/queryDetailsByUser")
                .raw(new Gson().toJson(req))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            // Marking the load as failed lets the adapter offer a retry instead of
                            // staying in its loading state.
                            mAdapter.loadMoreFail();
                            return;
                        }
                        PostOrActivityListBean bean = new Gson().fromJson(response, PostOrActivityListBean.class);
                        if (bean == null) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        // A page counts only when the flag is set and the code is "0000".
                        // Otherwise the server message is toasted, the list is left unchanged and
                        // the load fails.
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            if (bean.getDetailsPO() != null && bean.getDetailsPO().getPostsList() != null) {
                                setData(false, bean.getDetailsPO().getPostsList());
                            } else {
                                // A missing list is treated as an empty page, which ends load-more
                                // in setData.
                                setData(false, new ArrayList());
                            }
                        } else {
                            mAdapter.loadMoreFail();
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                }).failure(new LoadMoreFailure(mAdapter)).error(new LoadMoreFailure(mAdapter)).build().post();
    }

    /**
     * Worked example: a refresh returning 10 items sets page 2, replaces the list and, since 10 is
     * not below PAGE_SIZE, completes the load; a following load-more returning 3 items appends
     * them, sets page 3 and ends load-more with the footer shown. A refresh returning 3 items ends
     * load-more with that footer hidden.
     */
    private void setData(boolean isRefresh, List data) {
        // Incremented before the size check, so even an empty page advances the counter.
        mNextRequestPage++;

        final int size = data == null ? 0 : data.size();


        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            // Empty load-more pages add nothing but still reach the end-of-data handling below.
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
        // Set on every page; BaseQuickAdapter displays it only while its data list has no items.
        mAdapter.setEmptyView(mEmptyLayout);

    }

    private void showConfirmDialog() {
        // The dialog is shown before the window content is set, since AlertDialog installs its own
        // content on first show and setContentView afterwards replaces it.
        DIALOG.show();
        Window window = DIALOG.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_list_panel);
            //设置窗口底部对齐
            window.setGravity(Gravity.BOTTOM);
            //弹窗出现的动画
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            // A fully transparent background lets the panel layout draw its own shape at the
            // bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(0x0000));
            WindowManager.LayoutParams params = window.getAttributes();
            //设置弹窗充满全屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //设置背景变暗
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            //设置背景透明度
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            // Listeners are bound again on each show because setContentView created fresh button
            // views.
            window.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The panel closes before the confirm dialog opens so the two do not stack.
                    DIALOG.cancel();
                    deleteConfirm();
                }
            });
            window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DIALOG.cancel();
                }
            });
        }
    }


    private void deleteConfirm() {
        new NormalAlertDialog.Builder(PostListActivity.this)
                .setContentText("是否确定删除该帖子?")
                .setContentTextColor(R.color.sj_theme_color)
                .setRightButtonText("取消")
                .setLeftButtonText("确定")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                        delete();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                }).build().show();
    }

    private void delete() {
        // Reads the row the user long-pressed; choosePos is set by the long-press listener before
        // this panel can appear.
        PostsListBean bean = mAdapter.getData().get(choosePos);
        DeletePostRequest req = new DeletePostRequest();
        req.setId(bean.getId());
        RestClient.builder()
                .url("v1/forum/deleteById")
                .raw(JSONObject.toJSONString(req))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response))
                            return;
                        CommonResultBean bean = new Gson().fromJson(response, CommonResultBean.class);
                        if (bean == null)
                            return;
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            // The row is removed locally by position rather than reloading, so the
                            // page counter is not changed by a delete.
                            mAdapter.remove(choosePos);
                            ToastUtils.showShort("删除成功");
                        } else {
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build().post();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Reset before the request is built so page 1 is fetched; setData then advances the
        // counter to 2.
        mNextRequestPage = 1;
        // Disabling load-more while the first page loads keeps a scroll from starting loadMore on
        // the counter that was just reset.
        mAdapter.setEnableLoadMore(false);
        PostListRequest req = new PostListRequest();
        req.setIsPaging(true);
        req.setLimit(PAGE_SIZE);
        req.setCurrentPage(mNextRequestPage);
        req.setQueryType(1);
        req.setUserId(targetUerId);
        if (!isSelf) {
            req.setStatus(4);
        }
        RestClient.builder()
                .url("v1/bbs/queryDetailsByUser")
                .raw(new Gson().toJson(req))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Load-more is re-enabled and the spinner stopped before any early return,
                        // so each success path leaves the refresh state; the failure and error
                        // callbacks below do the same.
                        mAdapter.setEnableLoadMore(true);
                        refreshLayout.setRefreshing(false);
                        if (TextUtils.isEmpty(response))
                            return;
                        PostOrActivityListBean bean = new Gson().fromJson(response, PostOrActivityListBean.class);
                        if (bean == null)
                            return;
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                            if (bean.getDetailsPO() != null && bean.getDetailsPO().getPostsList() != null) {
                                setData(true, bean.getDetailsPO().getPostsList());
                            } else {
                                setData(true, new ArrayList());
                            }
                        } else {
                            // On a server-side failure the existing list is left as it was and
                            // only the message is shown.
                            ToastUtils.showShort(bean.getResponseStatus().getMessage());
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                mAdapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                mAdapter.setEnableLoadMore(true);
                refreshLayout.setRefreshing(false);
            }
        })
                .build().post();
    }


    /**
     * Opens the list without a title or is_self extra, so the default header text stays and the
     * screen is read-only.
     */
    public static void toPostListActivity(Context context, int targetUserId) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * show_editor is stored as is_self, which controls the edit button, the status filter and
     * deletion.
     */
    public static void toPostListActivity(Context context, int targetUserId, String title, boolean show_editor) {
        Bundle bundle = new Bundle();
        bundle.putInt("targetUserId", targetUserId);
        bundle.putString("title", title);
        bundle.putBoolean("is_self", show_editor);
        Intent intent = new Intent(context, PostListActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled result, leaves the list untouched.
        if (resultCode == RESULT_OK && (requestCode == 666 || requestCode == REQUEST_EDIT || requestCode == REQUEST_POST_DETAIL)) {
            refresh();
        }
    }

    @Override
    public void onBackPressedSupport() {
        if(isSelf){
            // The owner's screen always returns RESULT_OK so the caller can reload after possible
            // edits or deletions.
            setResult(RESULT_OK);
            finish();
        } else{
            super.onBackPressedSupport();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.img_edit:
                Intent intent = new Intent(PostListActivity.this, NavPostsActivity.class);
                // REQUEST_EDIT brings the result back to onActivityResult, which reloads the list
                // when a post was created.
                startActivityForResult(intent, REQUEST_EDIT);
                break;
        }
    }
}
