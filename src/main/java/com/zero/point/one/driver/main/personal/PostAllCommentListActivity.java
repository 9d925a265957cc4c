/*
 * Shows every comment on one post as a paged list, with pull-to-refresh and load-more both calling
 * the queryCommentPage endpoint for the post carried in the "post_detail" intent extra. refresh
 * resets to page 1 and replaces the rows, loadMore requests the current page and appends, and both
 * pass their result through setData, which advances mCurrentPage and tells the adapter whether
 * more pages remain. A tap on a row or on one of its child views stores the row index in
 * clickPosition; the reply dialog, the action sheet and addComment all read that shared index
 * later, so it must be set before any of them runs. Rows are removed locally after a successful
 * delete, after comment details return a "deletePosition", or when a new intent carries a
 * "position".
 */
package com.zero.point.one.driver.main.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.BaseActivity;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.personal.adapter.PostAllCommentListAdapter;
import com.zero.point.one.driver.model.model.AddSubCommentResultModel;
import com.zero.point.one.driver.model.model.CommentsOnPostModel;
import com.zero.point.one.driver.model.model.DeleteCommentResult;
import com.zero.point.one.driver.model.model.PostDetailsBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.AddSubCommentRequest;
import com.zero.point.one.driver.model.request.DeleteCommentRequest;
import com.zero.point.one.driver.model.request.QueryCommentRequest;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.commentdialog.CommentDialogFragment;
import com.zero.point.one.driver.utils.commentdialog.DialogFragmentDataCallback;
import com.zero.point.one.driver.utils.gson.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:全部评论（添加子评论入口）
 */

@SuppressWarnings("ConstantConditions")
public class PostAllCommentListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, DialogFragmentDataCallback {

    private static final String TAG = "PostAllCommentListActiv";
    private RecyclerView rv = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private PostAllCommentListAdapter mAdapter = null;
    /**
     * Sent as the request limit; a response with fewer than 8 rows is treated as the last page.
     */
    private final static int PAGE_SIZE = 8;
    /**
     * Next page to request: it is reset to 1 by refresh and incremented by setData after each
     * parsed response, so once refresh has loaded page 1 the first loadMore asks for page 2.
     */
    private int mCurrentPage = 1;
    /**
     * Must be supplied by the launching screen, because refresh, loadMore and the details intent
     * all read its id.
     */
    private PostDetailsBean.DetailBean detailBean = null;
    /**
     * Adapter index of the row the user last acted on; reply, complain, delete and addComment all
     * resolve their comment through it.
     */
    private int clickPosition;

    @Override
    public Object setLayout() {
        return R.layout.activity_post_all_comment_list;
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        // Runs before initAdapter because initAdapter triggers the first refresh, which reads
        // detailBean.
        initIntent();
        setToolbarTitle("全部评论");
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rv = findViewById(R.id.rv_comment_list);
        // Both views are looked up first, since initAdapter hands rv to the load-more listener and
        // the first refresh stops mRefreshLayout's spinner.
        initRefreshLayout();
        initAdapter();
    }

    private void initIntent() {
        detailBean = (PostDetailsBean.DetailBean) getIntent().getSerializableExtra("post_detail");
    }

    private void initRefreshLayout() {
        RefreshUtil.initRefreshLayout(this, mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mAdapter = new PostAllCommentListAdapter(R.layout.item_post_list_comment_comment);
        //开启加载更多
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(this, rv);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnItemClickListener(this);
        rv.setLayoutManager(manager);
        rv.setHasFixedSize(true);
        rv.setAdapter(mAdapter);
        // Starts the initial page-1 load as soon as the list is wired up.
        onRefresh();
    }


    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    /**
     * 刷新请求
     */
    private void refresh() {
        mCurrentPage = 1;
        // Load-more stays off while page 1 is in flight, so a scroll to the bottom cannot request
        // a page against the counter that was just reset; each of the three callbacks turns it
        // back on.
        mAdapter.setEnableLoadMore(false);
        final QueryCommentRequest request = new QueryCommentRequest();
        request.setIsPaging(true);
        request.setCurrentPage(mCurrentPage);
        request.setSort(" desc");
        request.setDetailId(detailBean.getId());
        request.setLimit(PAGE_SIZE);
        request.setOrderBy("create_time");
        RestClient.builder()
                .url("v1/forum/queryCommentPage")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                        // An empty body leaves the current rows untouched, and mCurrentPage is not
                        // advanced.
                        if (TextUtils.isEmpty(response)) return;
                        final CommentsOnPostModel model = GsonHelper.createGson().fromJson(response, CommentsOnPostModel.class);
                        if (model == null) return;
                        // Only code "0000" with a non-null list counts as success; anything else
                        // goes to setData as an empty list, which on refresh clears the displayed
                        // rows.
                        if ("0000".equals(model.getResponseStatus().getCode()) && model.getData() != null && model.getData().getList() != null) {
                            setData(true, model.getData().getList());
                        } else {
                            setData(true, new ArrayList<CommentsOnPostModel.DataBean.ListBean>());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                    }
                })
                .build()
                .post();
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        final QueryCommentRequest request = new QueryCommentRequest();
        request.setIsPaging(true);
        request.setCurrentPage(mCurrentPage);
        request.setSort(" desc");
        request.setDetailId(detailBean.getId());
        request.setLimit(PAGE_SIZE);
        request.setOrderBy("create_time");
        RestClient.builder()
                .url("v1/forum/queryCommentPage")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Marks the load as failed without calling setData, so mCurrentPage stays
                        // unchanged and a retry asks for the same page.
                        if (TextUtils.isEmpty(response)) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        final CommentsOnPostModel model = GsonHelper.createGson().fromJson(response, CommentsOnPostModel.class);
                        if (model == null) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        // A non-success code is treated as an empty page, which ends load-more
                        // because its size of 0 is below PAGE_SIZE.
                        if ("0000".equals(model.getResponseStatus().getCode()) && model.getData() != null && model.getData().getList() != null) {
                            setData(false, model.getData().getList());
                        } else {
                            setData(false, new ArrayList<CommentsOnPostModel.DataBean.ListBean>());
                        }
                    }
                })
                .failure(new LoadMoreFailure(mAdapter))
                .error(new LoadMoreFailure(mAdapter))
                .build()
                .post();
    }

    /**
     * Counts the page as consumed on every call, even for an empty list: a refresh with 8 rows
     * calls setNewData, moves the page to 2 and calls loadMoreComplete; a later load of 3 rows
     * appends them, moves the page to 3 and calls loadMoreEnd(false).
     */
    private void setData(boolean isRefresh, final List data) {
        mCurrentPage++;
        // A null list counts as size 0, so it is never appended and always ends load-more.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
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
    }

    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, final View view, final int position) {
        // Stored before the switch so that showCommentInput in the reply branch reads this same
        // row.
        clickPosition = position;
        final CommentsOnPostModel.DataBean.ListBean bean = (CommentsOnPostModel.DataBean.ListBean) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.tv_remain_count:
            case R.id.cl_other_comment_area:
                final Intent intent = new Intent(PostAllCommentListActivity.this, PostCommentDetailsActivity.class);
                intent.putExtra("detailId", detailBean.getId());
                intent.putExtra("CommentId", bean.getId());
                intent.putExtra("CommentUserId", bean.getUserId());
                intent.putExtra("deletePosition", position);
                // Comment details can hand back "deletePosition", which onActivityResult uses to
                // drop this row.
                startActivityForResult(intent, PostDetailsActivity.REQUEST_DELETE);
                break;
            case R.id.img_reply:
                showCommentInput();
                break;
            case R.id.img_avatar:
                PersonalHomePageActivity.toOtherHomePage(this, bean.getUserId());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
        clickPosition = position;
        // onItemClick also sets clickPosition, so position and clickPosition refer to the same row
        // inside the action sheet.
        actionSheetDialogNoTitle(position);
    }

    private void actionSheetDialogNoTitle(final int position) {
        final CommentsOnPostModel.DataBean.ListBean listBean = mAdapter.getData().get(position);
        // The stored account is the only login check here; without it no sheet is shown.
        final UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext()).getObject("user_account");
        if (userAccountBean == null) {
            ToastUtils.showShort("请先登录");
            return;
        }
        int uid = userAccountBean.getId();
        final String[] stringItems;
        // The author of a comment is offered reply and delete, and anyone else reply and complain.
        if (uid == listBean.getUserId()) {
            stringItems = new String[]{"回复", "删除"};
        } else {
            stringItems = new String[]{"回复", "投诉"};
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, rv);
        dialog.isTitleShow(false).show();
        dialog.cancelText(Color.parseColor("#FF157EFB"));
        dialog.itemTextColor(Color.parseColor("#FF2B3248"));
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(final AdapterView<?> parent, final View view, final int position1, final long id) {
                dialog.dismiss();
                // Dispatch matches the item label, so these strings must stay identical to the
                // ones in stringItems.
                if (stringItems[position1].equals("回复")) {
                    showCommentInput();
                } else if (stringItems[position1].equals("投诉")) {
                    Intent intent = new Intent(PostAllCommentListActivity.this, ComplainActivity.class);
                    intent.putExtra("commentId", listBean.getId());
                    // Sends the list index along with the comment fields so the complaint screen
                    // can refer back to this row.
                    intent.putExtra("position", clickPosition);
                    intent.putExtra("uid", listBean.getUserId());
                    intent.putExtra("comment", listBean.getContent());
                    intent.putExtra("nickname", listBean.getNickName());
                    intent.putExtra("fromType", 2);
                    startActivity(intent);
                } else if (stringItems[position1].equals("删除")) {
                    // The id and index are captured now, and the row is removed only after the
                    // server confirms.
                    deleteComment(listBean.getId(), clickPosition);
                }
            }
        });
    }

    /**
     * 删除自己的评论
     *
     * @param commentId
     * @param position
     */
    private void deleteComment(final int commentId, final int position) {
        // Only a success callback is registered; on failure or error the row simply stays in the
        // list.
        final DeleteCommentRequest request = new DeleteCommentRequest();
        request.setId(commentId);
        RestClient.builder()
                .url("v1/bbs/deleteComment")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        final DeleteCommentResult result = new Gson().fromJson(response, DeleteCommentResult.class);
                        // Both the success flag and code "0000" are required; otherwise the
                        // server's message is shown and the row is kept.
                        if (result.isSuccess() && "0000".equals(result.getResponseStatus().getCode())) {
                            // Removes the index captured when the delete was chosen, so the list
                            // is updated without reloading the page.
                            mAdapter.remove(position);
                            ToastUtils.showShort("删除成功");
                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }

    private void showCommentInput() {
        // The hint names the author of the row at clickPosition, for example "回复Tom:" for a
        // comment by Tom.
        final CommentsOnPostModel.DataBean.ListBean bean = mAdapter.getData().get(clickPosition);
        final CommentDialogFragment dialogFragment = new CommentDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("hintText", "回复" + bean.getNickName() + ":");
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "CommentDialogFragment");
    }

    /**
     * Text handed back from the dialog is not stored here.
     */
    @Override
    public void setCommentText(final String commentText) {
    }

    @Override
    public String getCommentText() {
        // Returns empty text, because this screen keeps no draft between dialogs.
        return "";
    }

    @Override
    public void sendCommentText(final String commentText) {
        // Receives the text that the comment dialog sends through DialogFragmentDataCallback and
        // posts it as a reply to the row at clickPosition.
        addComment(commentText);
    }

    private void addComment(final String commentText) {
        // The row is looked up when the reply is sent, so clickPosition must still point at the
        // comment being replied to.
        final CommentsOnPostModel.DataBean.ListBean bean = mAdapter.getData().get(clickPosition);
        final AddSubCommentRequest request = new AddSubCommentRequest();
        // The post id is taken from the row itself rather than from detailBean.
        request.setDetailId(mAdapter.getData().get(clickPosition).getDetailId());
        request.setContent(commentText);
        // The parent comment id turns this into a child reply rather than a new top-level comment.
        request.setSuperCommentId(bean.getId());
        RestClient.builder()
                .url("v1/forum/addChildComment")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) return;
                        final AddSubCommentResultModel model = new Gson().fromJson(response, AddSubCommentResultModel.class);
                        if (model == null) return;
                        if ("0000".equals(model.getResponseStatus().getCode()) && model.isSuccess()) {
                            // The account is reread only to put the current user's nickname on the
                            // local preview.
                            final UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext()).getObject("user_account");
                            //更新item
                            CommentsOnPostModel.DataBean.ListBean listBean = mAdapter.getData().get(clickPosition);
                            // Updates the row in place instead of reloading: the preview child
                            // comment becomes the new reply and the reply count grows by one, for
                            // example from 2 to 3.
                            if (listBean.getCommentVO() != null) {
                                listBean.getCommentVO().setContent(commentText);
                                listBean.getCommentVO().setNickName(accountBean.getNickName());
                                listBean.setChildCommentNum(listBean.getChildCommentNum() + 1);
                            } else {
                                // A comment without replies has no preview object, so one is
                                // created to hold the new reply.
                                CommentsOnPostModel.DataBean.ListBean.CommentVOBean commentVOBean = new CommentsOnPostModel.DataBean.ListBean.CommentVOBean();
                                commentVOBean.setContent(commentText);
                                commentVOBean.setNickName(accountBean.getNickName());
                                listBean.setChildCommentNum(listBean.getChildCommentNum() + 1);
                                listBean.setCommentVO(commentVOBean);
                            }
                            // Passing the row as the payload lets the adapter redraw only this
                            // item.
                            mAdapter.notifyItemChanged(clickPosition, listBean);
                            ToastUtils.showShort("评论成功");
                        } else {
                            ToastUtils.showShort(model.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Another screen can bring this activity back with a "position" to drop; -1 is the default
        // and means there is nothing to remove.
        int position = intent.getIntExtra("position", -1);
        if (position != -1) {
            mAdapter.remove(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_OK is handled regardless of requestCode, as long as it carries a
        // "deletePosition" other than -1.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                final int position = data.getIntExtra("deletePosition", -1);
                if (position != -1) {
                    mAdapter.remove(position);
                }
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The caller always receives RESULT_OK on back, whether or not anything changed here.
        this.setResult(RESULT_OK);
        finish();
    }
}
