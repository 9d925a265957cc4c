/*
 * Shows one kind of user message (comments, likes, follows or system notices) in a paged list,
 * with the kind picked by the "type" extra that toMessageDetail sets. initViews reads the extras,
 * builds the one adapter that fits the kind, wires pull-to-refresh and load-more, and fires the
 * first page request. All fetchers share curPage, refreshLayout and emptyView; each success
 * handler appends a page, then advances curPage or ends paging. For system notices, the newest
 * message id and the shown list are saved in shared preferences between visits, and the saved list
 * is appended once the server pages run out. Tapping a row opens the related post, profile,
 * comment thread, web page or notice detail.
 */
package com.zero.point.one.driver.main.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.BaseActivity;
import com.zero.point.one.driver.base.activity.web.H5Activity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.PersonalHomePageActivity;
import com.zero.point.one.driver.main.personal.PostCommentDetailsActivity;
import com.zero.point.one.driver.main.personal.PostDetailsActivity;
import com.zero.point.one.driver.model.model.CommentMessageModel;
import com.zero.point.one.driver.model.model.SystemMessageModel;
import com.zero.point.one.driver.model.response.UserMessageModel;
import com.zero.point.one.driver.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Only the adapter that matches type is ever created, so every handler below checks type before
 * touching one of messageAdapter, adapter or systemAdapter; the other two stay null.
 */
public class MessageDetailActivity extends BaseActivity {
    //刷新控件
    private SwipeRefreshLayout refreshLayout;
    //跳转类型 3--关注  2--点赞  1--评论  0--系统
    private int type;
    //标题
    private String title="";
    //点赞和关注的适配器
    private MessageAdapter messageAdapter;
    //当前页码
    private int curPage=1;
    //空布局
    private View emptyView;
    //评论的适配器
    private MessageCommentAdapter adapter;
    //系统消息适配器
    private SystemAdapter systemAdapter;
    //系统消息最新的ID
    private Integer id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_message_detail;
    }

    /**
     * Runs initData first because every later branch, and the toolbar title, depends on type and
     * title read from the Intent.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        initData();
        setToolbarTitle(title);
        refreshLayout = findViewById(R.id.message_swipe);
        RecyclerView recyclerView = findViewById(R.id.rv_message);
        // Inflated against the RecyclerView's parent without attaching, so that the view can later
        // be handed to whichever adapter's setEmptyView needs it.
        emptyView = LayoutInflater.from(this).inflate(R.layout.no_data_layout, (ViewGroup) recyclerView.getParent(), false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page, and the adapter is cleared before
                // the request because every success handler appends with addData rather than
                // replacing the list.
                curPage = 1;
                if (type == 3 || type == 2) {
                    messageAdapter.getData().clear();
                    messageAdapter.notifyDataSetChanged();
                    refreshData();
                } else if (type == 0) {
                    systemAdapter.getData().clear();
                    systemAdapter.notifyDataSetChanged();
                    getSystemMessage();
                } else if (type == 1) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    getComments();
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Likes (2) and follows (3) share MessageAdapter and the same paging; refreshData picks
        // the endpoint by type.
        if (type == 3 || type == 2) {
            messageAdapter = new MessageAdapter(this);
            recyclerView.setAdapter(messageAdapter);
            messageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Marks only the tapped message as read, before navigating, whether or not the
                    // target still exists.
                    markRead(messageAdapter.getData().get(position).getId());
                    if (type == 2) {
                        // A null relevanceId means the liked post is gone, so a toast is shown
                        // instead of opening PostDetailsActivity.
                        if (messageAdapter.getData().get(position).getRelevanceId() == null) {
                            ToastUtils.showShort("帖子已经被用户删除");
                        } else {
                            PostDetailsActivity.toPostDetails(MessageDetailActivity.this, messageAdapter.getData().get(position).getRelevanceId(), false, "帖子详情");
                        }
                    } else if (type == 3) {
                        // For a follow, the row opens the home page of the user who sent the
                        // message.
                        PersonalHomePageActivity.toOtherHomePage(MessageDetailActivity.this, messageAdapter.getData().get(position).getSendUserId());
                    }
                }
            });
            // Load-more calls the same fetch as the first load; curPage has already been advanced
            // by the previous success, so the next page is requested.
            messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    refreshData();
                }
            }, recyclerView);
            refreshData();
        } else if (type == 0) {
            systemAdapter = new SystemAdapter(this);
            recyclerView.setAdapter(systemAdapter);
            recyclerView.setBackgroundColor(Color.parseColor("#ffffff"));
            //获取ID
            id = SPUtils.getInstance().getInt("message_id", -1);
            // The preference getter is given -1 as its default, so -1 means no id was saved yet;
            // it becomes null so the request sends no usable id value on a first visit.
            if (id == -1) {
                id = null;
            }
            getSystemMessage();
            systemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // messageType 2 rows carry a web link and open in H5Activity; every other type
                    // opens the in-app notice detail.
                    if (systemAdapter.getData().get(position).getMessageType() == 2) {
                        H5Activity.toWeb(MessageDetailActivity.this, systemAdapter.getData().get(position).getH5Link());
                    } else {
                        // createTime must be a numeric millisecond string, since it is parsed with
                        // Long.parseLong and then formatted as yyyy-MM-dd HH:mm:ss for the detail
                        // screen.
                        SystemDetailActivity.toSystemDetail(MessageDetailActivity.this, systemAdapter.getData().get(position).getMessageTitle(),
                                TimeUtils.millis2String(Long.parseLong(systemAdapter.getData().get(position).getCreateTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")),
                                systemAdapter.getData().get(position).getMessageContent());
                    }
                }
            });
            systemAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    getSystemMessage();
                }
            }, recyclerView);
        } else if (type == 1) {
            adapter = new MessageCommentAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    getComments();
                }
            }, recyclerView);
            //点击跳转到评论详情
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The outer adapter field is named explicitly because the listener's own
                    // parameter is also called adapter and hides it.
                    markRead(MessageDetailActivity.this.adapter.getData().get(position).getId());
                    // Both ids are needed to open the thread: postId goes in as "detailId", rootId
                    // as "CommentId", and the row position as "deletePosition". If postId is null
                    // the post is reported deleted first; otherwise a null rootId means the
                    // comment itself is gone.
                    if (MessageDetailActivity.this.adapter.getData().get(position).getRootId() != null && MessageDetailActivity.this.adapter.getData().get(position).getPostId() != null) {
                        Intent intent = new Intent(MessageDetailActivity.this, PostCommentDetailsActivity.class);
                        intent.putExtra("detailId", MessageDetailActivity.this.adapter.getData().get(position).getPostId());
                        intent.putExtra("CommentId", MessageDetailActivity.this.adapter.getData().get(position).getRootId());
                        intent.putExtra("deletePosition", position);
                        startActivity(intent);
                    } else if (MessageDetailActivity.this.adapter.getData().get(position).getPostId() == null) {
                        ToastUtils.showShort("该帖子已被删除");
                    } else if (MessageDetailActivity.this.adapter.getData().get(position).getRootId() == null) {
                        ToastUtils.showShort("该评论已被删除");
                    }
                }
            });
            getComments();
        }
        // System notices (type 0) and an unknown type (-1 when the extra is missing) are not sent
        // a read-all request.
        if (type >= 1 && type <= 3) {
            // the list opened shows this kind as read; a row tapped later marks its own message
            markRead(null);
        }
    }

    /**
     * 标记已读：一条消息，或 messageId 为 null 时本类全部消息
     */
    private void markRead(Integer messageId) {
        // With a null messageId this posts to the read-all endpoint with the current type as
        // messageType; otherwise it posts the single message id. The request has no callbacks, so
        // its result is never checked.
        RestClient.builder()
                .url(messageId == null ? "v1/userMessage/readAllUserMessage" : "v1/userMessage/readUserMessage")
                .params(messageId == null ? "messageType" : "id", messageId == null ? type : messageId)
                .build()
                .postJson();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Defaults to -1 when no "type" extra was passed, which matches no branch in initViews, so
        // no adapter or request is created.
        type = getIntent().getIntExtra("type", -1);
        title = getIntent().getStringExtra("title");
    }

    /**
     * 获取评论
     */
    private void getComments() {
        // Requests one page of ten comment messages for curPage; the response handlers below
        // decide whether to advance curPage.
        RestClient.builder()
                .url("v1/userMessage/queryCommentOnMeMessage")
                .params("currentPage", curPage)
                .params("limit", 10)
                .params("isPaging", true)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Only a pull-to-refresh leaves the spinner running; a load-more does not,
                        // so the check avoids touching a spinner that is not shown.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // An empty body is treated the same as an empty list: a toast and the
                        // empty view.
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showShort("当前暂无评论消息哦");
                            adapter.setEmptyView(emptyView);
                        } else {
                            CommentMessageModel commentMessageModel = new Gson().fromJson(response, CommentMessageModel.class);
                            if (commentMessageModel != null && commentMessageModel.getData() != null
                                    && commentMessageModel.getData().getList() != null
                                    && commentMessageModel.getData().getList().size() != 0) {
                                // Data is appended only when the envelope reports success with
                                // code "0000"; otherwise the server's message is shown with the
                                // empty view.
                                if (commentMessageModel.isSuccess() && "0000".equals(commentMessageModel.getResponseStatus().getCode())) {
                                    adapter.addData(commentMessageModel.getData().getList());
                                    // More pages are assumed when this page is full (10 items) and
                                    // curPage*10 differs from total. With total 25: page 2 returns
                                    // 10 and 20≠25, so curPage becomes 3; page 3 returns 5, so
                                    // paging ends. With total 20, page 2 gives 20 equal to 20,
                                    // which ends paging without an extra empty request.
                                    if (commentMessageModel.getData().getList().size() >= 10 && curPage * 10 != commentMessageModel.getData().getTotal()) {
                                        curPage++;
                                        adapter.loadMoreComplete();
                                    } else {
                                        adapter.loadMoreEnd();
                                    }
                                } else {
                                    ToastUtils.showShort(commentMessageModel.getResponseStatus().getMessage());
                                    adapter.setEmptyView(emptyView);
                                }
                            } else {
                                ToastUtils.showShort("当前暂无评论消息哦");
                                adapter.setEmptyView(emptyView);
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.showShort(msg);
                        // On a server error the load-more footer is set to its failed state so the
                        // user can retry, and the empty view is set as well.
                        adapter.loadMoreFail();
                        adapter.setEmptyView(emptyView);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.showShort("请求失败");
                        adapter.loadMoreFail();
                        adapter.setEmptyView(emptyView);
                    }
                })
                .build()
                .postJson();
    }


    /**
     * 获取关注消息
     */
    private void getFansMessage() {
        // Same paging as getComments but for follow messages, and success is judged only by a
        // non-empty list, with no check of the response code.
        RestClient.builder()
                .url("v1/userMessage/queryAttentionMessage")
                .params("currentPage", curPage)
                .params("limit", 10)
                .params("isPaging", true)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (TextUtils.isEmpty(response)) {
                            messageAdapter.setEmptyView(emptyView);
                        } else {
                            UserMessageModel userMessageModel = new Gson().fromJson(response, UserMessageModel.class);
                            if (userMessageModel != null && userMessageModel.getData() != null && userMessageModel.getData().getList() != null
                                    && userMessageModel.getData().getList().size() != 0) {
                                Log.e("total--", userMessageModel.getData().getTotal() + "");
                                messageAdapter.addData(userMessageModel.getData().getList());
                                // Same end-of-list rule as in getComments: a full page whose count
                                // times curPage differs from total advances curPage; anything else
                                // ends load-more.
                                if (userMessageModel.getData().getList().size() >= 10 && curPage * 10 != userMessageModel.getData().getTotal()) {
                                    curPage++;
                                    messageAdapter.loadMoreComplete();
                                } else {
                                    messageAdapter.loadMoreEnd();
                                }
                            } else {
                                messageAdapter.setEmptyView(emptyView);
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Unlike the success path, errors clear the refresh spinner without
                        // checking whether it is running.
                        refreshLayout.setRefreshing(false);
                        messageAdapter.loadMoreFail();
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        refreshLayout.setRefreshing(false);
                        messageAdapter.loadMoreFail();
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .build()
                .postJson();
    }


    /**
     * 获取点赞消息
     */
    private void getPraiseMessage() {
        // Like-message counterpart of getFansMessage, with the same parameters, parsing model and
        // paging rule, differing only in the endpoint.
        RestClient.builder()
                .url("v1/userMessage/queryLikeMessage")
                .params("currentPage", curPage)
                .params("limit", 10)
                .params("isPaging", true)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (TextUtils.isEmpty(response)) {
                            messageAdapter.setEmptyView(emptyView);
                        } else {
                            UserMessageModel userMessageModel = new Gson().fromJson(response, UserMessageModel.class);
                            if (userMessageModel != null && userMessageModel.getData() != null && userMessageModel.getData().getList() != null
                                    && userMessageModel.getData().getList().size() != 0) {
                                Log.e("total--", userMessageModel.getData().getTotal() + "");
                                messageAdapter.addData(userMessageModel.getData().getList());
                                if (userMessageModel.getData().getList().size() >= 10 && curPage * 10 != userMessageModel.getData().getTotal()) {
                                    curPage++;
                                    messageAdapter.loadMoreComplete();
                                } else {
                                    messageAdapter.loadMoreEnd();
                                }
                            } else {
                                messageAdapter.setEmptyView(emptyView);
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        messageAdapter.loadMoreFail();
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        refreshLayout.setRefreshing(false);
                        messageAdapter.loadMoreFail();
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .build()
                .postJson();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        //获取点赞消息
        if (type == 2) {
            getPraiseMessage();
        } else if (type == 3) {
            //获取粉丝消息
            getFansMessage();
        }
    }
    /**
     * 获取系统消息
     */
    private void getSystemMessage() {
        // Besides the paging parameters, sends the id loaded from preferences in initViews, which
        // is null on a first visit.
        RestClient.builder()
                .url("v1/systemMessage/querySystemMessage")
                .params("isPaging",true)
                .params("limit",10)
                .params("id",id)
                .params("currentPage",curPage)
                .loader(MessageDetailActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The spinner is stopped before parsing, so every outcome below leaves it
                        // off.
                        refreshLayout.setRefreshing(false);
                        SystemMessageModel systemMessageModel = new Gson().fromJson(response, SystemMessageModel.class);
                        // When parsing gives no model, the list saved by onDestroy on an earlier
                        // visit is shown if there is one; otherwise the empty view.
                        if (systemMessageModel == null) {
                            if (SpUtil.getInstance(MessageDetailActivity.this).getList("message_list") == null || SpUtil.getInstance(MessageDetailActivity.this).getList("message_list").size() <= 0) {
                                systemAdapter.setEmptyView(emptyView);
                            } else {
                                List<SystemMessageModel.DataBean.ListBean> messageList = SpUtil.getInstance(MessageDetailActivity.this).getList("message_list");
                                systemAdapter.addData(messageList);
                                systemAdapter.loadMoreEnd();
                            }
                        } else {
                            if (systemMessageModel.isSuccess() && "0000".equals(systemMessageModel.getResponseStatus().getCode())) {
                                if (systemMessageModel.getData() != null && systemMessageModel.getData().getList() != null && systemMessageModel.getData().getList().size() != 0) {
                                    // Only the first page saves its first item's id under
                                    // "message_id", which initViews reads and sends with requests
                                    // on the next visit.
                                    if (curPage == 1) {
                                        //存进sp里
                                        SPUtils.getInstance().put("message_id", systemMessageModel.getData().getList().get(0).getId());
                                        refreshLayout.setRefreshing(false);
                                    }
                                    systemAdapter.addData(systemMessageModel.getData().getList());
                                    if (systemMessageModel.getData().getList().size() >= 10 && curPage * 10 != systemMessageModel.getData().getTotal()) {
                                        curPage++;
                                        systemAdapter.loadMoreComplete();
                                    } else {
                                        // Once server pages end, the locally saved list from the
                                        // last visit is appended after the server items before
                                        // load-more is closed.
                                        if (SpUtil.getInstance(MessageDetailActivity.this).getList("message_list") != null) {
                                            List<SystemMessageModel.DataBean.ListBean> messageList = SpUtil.getInstance(MessageDetailActivity.this).getList("message_list");
                                            systemAdapter.addData(messageList);
                                        }
                                        systemAdapter.loadMoreEnd();
                                    }
                                } else {
                                    // A successful response with no items falls back to the saved
                                    // list, the same way as a response that could not be parsed.
                                    if (SpUtil.getInstance(MessageDetailActivity.this).getList("message_list") == null || SpUtil.getInstance(MessageDetailActivity.this).getList("message_list").size() <= 0) {
                                        systemAdapter.setEmptyView(emptyView);
                                    } else {
                                        List<SystemMessageModel.DataBean.ListBean> messageList = SpUtil.getInstance(MessageDetailActivity.this).getList("message_list");
                                        systemAdapter.addData(messageList);
                                        systemAdapter.loadMoreEnd();
                                    }
                                }
                            }

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Both failure paths leave already loaded items in place and set the
                        // footer to failed so load-more can be retried.
                        refreshLayout.setRefreshing(false);
                        systemAdapter.loadMoreFail();
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        systemAdapter.loadMoreFail();
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .postJson();
    }

    /**
     * 跳转到消息详情
     * @param context 上下文
     * @param type    跳转类型
     * @param title   标题
     */
    public static void toMessageDetail(Context context, int type, String title, int targetUserId) {
        // The "type" and "title" extras written here are the ones initData reads; type chooses the
        // message kind, as in the field comment above.
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For system notices, the current list is saved under "message_list" so the next visit can
        // append it after the server's pages or show it when the server returns nothing.
        if (type == 0) {
            SpUtil.getInstance(this).putList("message_list", systemAdapter.getData());
        }
    }
}
