/*
 * Shows one forum comment together with its child comments and replies in a paged, pull-to-refresh
 * list, and lets the user add a child comment, reply, delete or report. Each page load posts a
 * request for the parent comment id and feeds the rows to setData, which tracks the page counter
 * and the adapter's load-more state. After a refresh, row 0 always holds the parent comment; the
 * rows under it are children. The shared fields clickPosition and replyUserId carry the tapped row
 * from the click handlers to the input dialog callback, which chooses between adding a child
 * comment and posting a reply.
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
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.adapter.PostCommentDetailAdapter;
import com.zero.point.one.driver.model.model.AddReplyModel;
import com.zero.point.one.driver.model.model.AddSubCommentResultModel;
import com.zero.point.one.driver.model.model.ChildCommentListBean;
import com.zero.point.one.driver.model.model.DeleteCommentResult;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.request.AddReplyRequest;
import com.zero.point.one.driver.model.request.AddSubCommentRequest;
import com.zero.point.one.driver.model.request.ChildCommentListRequest;
import com.zero.point.one.driver.model.request.DeleteCommentRequest;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.commentdialog.CommentDialogFragment;
import com.zero.point.one.driver.utils.commentdialog.DialogFragmentDataCallback;

import java.util.List;

/**
 * Acts as its own refresh, load-more, row-click, child-view-click and comment-dialog listener, so
 * the handlers below share state only through the fields that follow.
 */
public class PostCommentDetailsActivity extends TRActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        View.OnClickListener,
        DialogFragmentDataCallback,BaseQuickAdapter.OnItemChildClickListener {
    private SwipeRefreshLayout mRefreshLayout = null;
    private RecyclerView mRv = null;
    private PostCommentDetailAdapter mAdapter = null;
    /**
     * Number of the next page to request. refresh resets it to 1, and setData adds one after each
     * response reaches it, so the first load-more asks for page 2.
     */
    private int mCurrentPage = 1;
    private static final int PAGE_SIZE = 8;
    private static final String TAG = "PostCommentDetailsActiv";
    /**
     * Post id from the "detailId" extra. replyComment sends it with each reply.
     */
    private int detailsId;
    /**
     * Parent comment id from the "CommentId" extra. It selects which comment's children are listed
     * and becomes the parent id of new child comments.
     */
    private int commentId;
    /**
     * Adapter index of the last tapped row. The input dialog callback reads it later to decide
     * what the typed text is attached to, so it must be set before that dialog opens.
     */
    private int clickPosition;
    /**
     * Index handed in by the caller. It is only sent back, under the same key, when the parent
     * comment at row 0 is deleted.
     */
    private int deletePosition;
    /**
     * User id of the row being answered. Both click handlers set it, and replyComment sends it.
     */
    private int replyUserId;
    /**
     * When true, back navigation opens HomeActivity instead of returning a result to the caller.
     */
    private boolean go_Home=false;

    @Override
    public Object setLayout() {
        return R.layout.activity_post_comment_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Intent extras are read first because onRefresh at the end already needs commentId for
        // the first request.
        initIntent();
        setToolbarTitle("评论详情");
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRv = findViewById(R.id.rv);
        initHeader();
        initAdapter();
        initRefreshLayout();
        // Triggers the first page load directly; the swipe listener only covers later pulls.
        onRefresh();
    }

    private void initIntent() {
        detailsId = getIntent().getIntExtra("detailId",0);
        commentId = getIntent().getIntExtra("CommentId",0);
        deletePosition = getIntent().getIntExtra("deletePosition",-1);
        go_Home = getIntent().getBooleanExtra("go_home",false);
    }

    private void initHeader() {
    }

    private void initRefreshLayout() {
        RefreshUtil.initRefreshLayout(this,mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mAdapter = new PostCommentDetailAdapter(R.layout.item_post_list_comment_comment);
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnLoadMoreListener(this, mRv);
        mRv.setLayoutManager(linearLayoutManager);
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    private void refresh() {
        // Load-more is turned off while page 1 loads so both requests cannot run at once. Every
        // success, failure and error path turns it back on.
        mAdapter.setEnableLoadMore(false);
        mCurrentPage = 1;
        ChildCommentListRequest request = new ChildCommentListRequest();
        request.setIsPaging(true);
        request.setLimit(PAGE_SIZE);
        request.setCommentId(commentId);
        request.setCurrentPage(mCurrentPage);
        request.setOrderBy("create_time");
        request.setSort(" desc");
        RestClient.builder()
                .url("v1/forum/queryCommentDetailPage")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        mRefreshLayout.setRefreshing(false);
                        mAdapter.setEnableLoadMore(true);
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        ChildCommentListBean result = new Gson().fromJson(response, ChildCommentListBean.class);
                        if (result == null) {
                            return;
                        }
                        // Any unsuccessful flag, a status code other than "0000" or a missing list
                        // is treated as empty: the message is toasted and the list is cleared
                        // through setData(true, null).
                        if (!result.isSuccess() || !"0000".equals(result.getResponseStatus().getCode()) || result.getData() == null || result.getData().getList() == null) {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                            setData(true, null);
                        } else {
                            // Puts the parent comment at index 0 before setData counts the list,
                            // so a page of 8 children gives a size of 9. That keeps row 0 as the
                            // parent comment, which sendCommentText and deleteComment rely on.
                            result.getData().getList().add(0,result.getSuperComment());
                            PostCommentDetailsActivity.this.setData(true, result.getData().getList());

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

    private void loadMore() {
        ChildCommentListRequest request = new ChildCommentListRequest();
        request.setIsPaging(true);
        request.setLimit(PAGE_SIZE);
        request.setCommentId(commentId);
        // Uses the current counter without resetting it. After a refresh this is page 2, then 3,
        // and so on, because setData advances the counter after each response.
        request.setCurrentPage(mCurrentPage);
        request.setOrderBy("create_time");
        request.setSort(" desc");
        RestClient.builder()
                .url("v1/forum/queryCommentDetailPage")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        ChildCommentListBean result = new Gson().fromJson(response, ChildCommentListBean.class);
                        if (result == null) {
                            mAdapter.loadMoreFail();
                            return;
                        }
                        // An unsuccessful response is passed on as an empty page. setData then
                        // ends load-more instead of marking it failed, so no retry footer is
                        // offered.
                        if (!result.isSuccess() || !"0000".equals(result.getResponseStatus().getCode()) || result.getData() == null || result.getData().getList() == null) {
                            setData(false, null);
                        } else {
                            setData(false, result.getData().getList());

                        }

                    }
                })
                .failure(new LoadMoreFailure(mAdapter))
                .error(new LoadMoreFailure(mAdapter))
                .build()
                .post();
    }


    /**
     * @param isRefresh 下拉刷新
     * @param data
     */
    private void setData(boolean isRefresh, List data) {
        // Advances even for a null or empty page, so the next load-more skips ahead regardless of
        // what this page held.
        mCurrentPage++;
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // A page shorter than PAGE_SIZE means no more data. For example, 5 rows gives 5 < 8, so
        // loadMoreEnd(false) shows the end footer. With exactly 8 rows, loading stays enabled and
        // the next request may come back empty.
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(false);
        } else {
            mAdapter.loadMoreComplete();
            mAdapter.removeAllFooterView();

        }

    }

    private void addComment(String commentText){
        AddSubCommentRequest request = new AddSubCommentRequest();
        // Takes the post id from the tapped row. This path only runs when clickPosition is 0, the
        // parent comment added by refresh.
        request.setDetailId(mAdapter.getData().get(clickPosition).getDetailId());
        request.setContent(commentText);
        request.setSuperCommentId(commentId);
        RestClient.builder()
                .url("v1/forum/addChildComment")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        AddSubCommentResultModel result = new Gson().fromJson(response, AddSubCommentResultModel.class);
                        if (result == null) {
                            return;
                        }
                        if (!"0000".equals(result.getResponseStatus().getCode()) || !result.isSuccess()) {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        } else {
                            // Builds the new row locally from the saved "user_account" object
                            // instead of reloading the list. Nickname and avatar come from that
                            // object, and the time is the device clock in milliseconds.
                            ChildCommentListBean.SuperCommentBean bean = new ChildCommentListBean.SuperCommentBean();
                            UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext()).getObject("user_account");
                            bean.setUserId(accountBean.getId());
                            bean.setContent(commentText);
                            bean.setNickName(accountBean.getNickName());
                            bean.setPhotoSrc(accountBean.getAvatarUrl());
                            bean.setCreateTime(System.currentTimeMillis());
                            // Inserts at index 1, directly under the parent comment at index 0, so
                            // the newest child appears first.
                            mAdapter.addData(1,bean);
                            ToastUtils.showShort("评论成功");
                        }

                    }
                }).build().post();

    }





    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Stored before the action sheet opens because the "回复" choice later reads clickPosition
        // through showCommentInput.
        clickPosition = position;
        ActionSheetDialogNoTitle((ChildCommentListBean.SuperCommentBean) adapter.getData().get(position),position);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        clickPosition = position;
        ChildCommentListBean.SuperCommentBean bean= (ChildCommentListBean.SuperCommentBean) adapter.getData().get(position);
        // Set for every tapped child view, including the avatar, so a later reply goes to this
        // row's author.
        replyUserId = bean.getUserId();
        switch (view.getId()){
            case R.id.img_avatar:
                PersonalHomePageActivity.toOtherHomePage(this,bean.getUserId());
                break;
            case R.id.img_reply:
                // This dialog is opened without a "hintText" argument, unlike showCommentInput.
                // Its text still reaches sendCommentText, which uses the clickPosition set above.
                CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
                commentDialogFragment.show(getFragmentManager(),"CommentDialogFragment");
                break;
        }
    }

    /**
     * Needs a logged-in account from the "user_account" preference. Without one it only shows a
     * login toast and opens no sheet.
     */
    private void ActionSheetDialogNoTitle(ChildCommentListBean.SuperCommentBean bean,int listPosition) {
        UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext()).getObject("user_account");
        if (accountBean == null) {
            ToastUtils.showShort("请先登录");
            return;
        }
        int uid = accountBean.getId();
        // The second option depends on ownership. If the account id matches the row's author, the
        // sheet offers reply and delete; otherwise it offers reply and complaint.
        final String[] stringItems = uid == mAdapter.getData().get(listPosition).getUserId() ? new String[]{"回复", "删除"} : new String[]{"回复", "投诉"};


        final ActionSheetDialog dialog = new ActionSheetDialog(this, stringItems, mRv);
        dialog.isTitleShow(false).show();
        dialog.cancelText(Color.parseColor("#FF157EFB"));
        dialog.itemTextColor(Color.parseColor("#FF2B3248"));

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Choices are matched by their label text, so these strings must stay identical to
                // the ones in stringItems.
                if (stringItems[position].equals("删除")) {
                    deleteComment(bean.getId(),listPosition);
                } else if (stringItems[position].equals("回复")) {
                    replyUserId = bean.getUserId();
                    showCommentInput();
                } else if (stringItems[position].equals("投诉")){
                    // Hands the complaint screen the row's comment id, author, text, nickname and
                    // fromType 3. It also passes the row index under "position", the key
                    // onNewIntent reads to remove a row.
                    Intent intent = new Intent(PostCommentDetailsActivity.this,ComplainActivity.class);
                    intent.putExtra("commentId",bean.getId());
                    intent.putExtra("position",clickPosition);
                    intent.putExtra("uid",bean.getUserId());
                    intent.putExtra("comment",bean.getContent());
                    intent.putExtra("nickname",bean.getNickName());
                    intent.putExtra("fromType",3);
                    startActivity(intent);

                }
            }
        });
    }

    private void showCommentInput() {
        // Reads the row at clickPosition to build a hint such as "回复" followed by the nickname and
        // ":". The same index later picks the target in sendCommentText.
        ChildCommentListBean.SuperCommentBean bean =mAdapter.getData().get(clickPosition);
        CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hintText","回复"+bean.getNickName()+":");
        commentDialogFragment.setArguments(bundle);
        commentDialogFragment.show(getFragmentManager(),"CommentDialogFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }

    private void replyComment(String commentText){
        AddReplyRequest request = new AddReplyRequest();
        request.setContent(commentText);
        request.setDetailId(detailsId);
        request.setReplyUserId(replyUserId);
        // Uses the tapped row's own id as the parent. The reply therefore hangs off that row, not
        // off commentId.
        request.setSuperCommentId(mAdapter.getData().get(clickPosition).getId());
        RestClient.builder()
                .url("v1/forum/addReply")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        AddReplyModel result = new Gson().fromJson(response, AddReplyModel.class);
                        if (result == null) {
                            return;
                        }
                        if (!"0000".equals(result.getResponseStatus().getCode()) || !result.isSuccess()) {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        } else {
                            ChildCommentListBean.SuperCommentBean bean = new ChildCommentListBean.SuperCommentBean();
                            UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext()).getObject("user_account");
                            bean.setUserId(accountBean.getId());
                            bean.setContent(commentText);
                            // An empty nickname falls back to "用户" plus the account id. For
                            // example, id 42 gives "用户42".
                            bean.setNickName(TextUtils.isEmpty(accountBean.getNickName())?"用户"+accountBean.getId():accountBean.getNickName());
                            // Shows whom the reply answers, using the author of the row still at
                            // clickPosition. That index must not have shifted since the dialog
                            // opened.
                            bean.setReplyNickName(mAdapter.getData().get(clickPosition).getNickName());

                            bean.setPhotoSrc(accountBean.getAvatarUrl());
                            bean.setCreateTime(System.currentTimeMillis());
                            // Like a child comment, the reply is inserted at index 1 under the
                            // parent row, not next to the row it answers.
                            mAdapter.addData(1,bean);
                            ToastUtils.showShort("评论成功");
                        }

                    }
                }).build().post();

    }

    /**
     * position is the adapter row that was chosen. It decides whether only that row is removed or
     * the whole screen closes.
     */
    private void deleteComment(int id, int position) {
        DeleteCommentRequest request = new DeleteCommentRequest();
        request.setId(id);
        RestClient.builder()
                .url("v1/bbs/deleteComment")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        DeleteCommentResult result = new Gson().fromJson(response, DeleteCommentResult.class);
                        if (result.isSuccess() && "0000".equals(result.getResponseStatus().getCode())) {
                            // Rows other than 0 are removed in place, and the rows after them
                            // shift up by one.
                            if (position!=0) {
                                mAdapter.remove(position);
                            }else {
                                // Deleting row 0, the parent comment, leaves nothing to show. The
                                // screen closes with RESULT_OK and sends back deletePosition so
                                // the caller can update its own list.
                                Intent intent = new Intent();
                                intent.putExtra("deletePosition",deletePosition);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                            ToastUtils.showShort("删除成功");
                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }

                    }
                }).build().post();
    }

    @Override
    public void sendCommentText(String content) {
        // Row 0 is the parent comment, so text typed for it becomes a new child comment under
        // commentId. Text typed for any other row becomes a reply to that row.
        if (clickPosition==0) {
            addComment(content);
        }else {
            replyComment(content);
        }
    }

    @Override
    public String getCommentText() {
        return "";
    }

    @Override
    public void setCommentText(String commentText) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "position" extra of -1 or none means nothing to remove. Any other value is taken as an
        // adapter index and that row is deleted.
        int position = intent.getIntExtra("position",-1 );
        if (position!=-1){
            mAdapter.remove(position);
        }

    }

    @Override
    public void onBackPressedSupport() {
        // Opened with "go_home", the screen goes to HomeActivity and closes. Otherwise it closes
        // with RESULT_OK and no data, unlike the delete path, which includes deletePosition.
        if (go_Home) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }

    }
}
