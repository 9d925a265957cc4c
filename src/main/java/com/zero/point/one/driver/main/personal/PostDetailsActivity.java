/*
 * Shows one forum post with its rich-text body, author header, tags, related users and a paged
 * list of top-level comments, and lets the signed-in user comment, reply, praise, collect, share,
 * complain about a comment or delete. initViews reads the post id from the start intent and builds
 * the views, and initAdapter then calls getHeaderData, whose success stores postDetailsBean and
 * calls refresh for the first comment page. postDetailsBean, mCurrentPage and clickPosition are
 * shared state: the toggles and deletes read ids from postDetailsBean, paging advances
 * mCurrentPage in setData, and the reply and menu paths read the comment at clickPosition. Each
 * request is a POST with a JSON body, and most replies count as successful only when their status
 * code equals "0000" and their success flag is true.
 */
package com.zero.point.one.driver.main.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.google.gson.Gson;
import com.sendtion.xrichtext.RichTextView;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.latte_core.util.StringUtils;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.adapter.PostAllCommentListAdapter;
import com.zero.point.one.driver.main.personal.adapter.PostRelativeUserAdapter;
import com.zero.point.one.driver.main.personal.adapter.PostTagAdapter;
import com.zero.point.one.driver.model.model.AddCommentOnPostResult;
import com.zero.point.one.driver.model.model.AddPraiseResult;
import com.zero.point.one.driver.model.model.AddSubCommentResultModel;
import com.zero.point.one.driver.model.model.CancelPraiseResult;
import com.zero.point.one.driver.model.model.CommentsOnPostModel;
import com.zero.point.one.driver.model.model.CommonResultBean;
import com.zero.point.one.driver.model.model.DeleteCommentResult;
import com.zero.point.one.driver.model.model.PostDetailsBean;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.model.WebCollectResult;
import com.zero.point.one.driver.model.request.AddCollectionBean;
import com.zero.point.one.driver.model.request.AddCommentRequest;
import com.zero.point.one.driver.model.request.AddPraisesRequest;
import com.zero.point.one.driver.model.request.AddSubCommentRequest;
import com.zero.point.one.driver.model.request.CancelPraise;
import com.zero.point.one.driver.model.request.DeleteCommentRequest;
import com.zero.point.one.driver.model.request.DeletePostRequest;
import com.zero.point.one.driver.model.request.PostDetailsRequest;
import com.zero.point.one.driver.model.request.QueryCommentRequest;
import com.zero.point.one.driver.model.request.UpdateCollectionRequest;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.utils.RefreshUtil;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.utils.commentdialog.CommentDialogFragment;
import com.zero.point.one.driver.utils.commentdialog.DialogFragmentDataCallback;
import com.zero.point.one.driver.utils.gson.GsonHelper;
import com.zero.point.one.driver.view.GlideCircleTransform;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.iwf.photopicker.PhotoPreview;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主页面帖子详情页面
 */
public class PostDetailsActivity extends TRActivity implements RichTextView
    .OnRtImageClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener, DialogFragmentDataCallback {
    /**
     * List of top-level comments. The post header is attached to its adapter as a header view, so
     * the post and its comments scroll as one list.
     */
    private RecyclerView rvComment = null;
    private View mHeader = null;
    /**
     * Rich-text body of the post, filled piece by piece by showDataSync. Images added to it report
     * taps to onRtImageClick.
     */
    private RichTextView content = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private RecyclerView rvUser = null;
    /**
     * Comments asked for per page. setData treats a page shorter than this as the last one: 5 rows
     * ends paging, while exactly 8 keeps load-more on and adds the footer that links to the full
     * comment list.
     */
    private static final int PAGE_SIZE = 8;
    private PostAllCommentListAdapter mAdapter = null;
    private AppCompatImageView praise = null;
    private AppCompatTextView praiseCount = null;
    private AppCompatEditText commentInput = null;
    private AppCompatTextView tvContent = null;
    private AppCompatTextView postTime = null;
    private AppCompatImageView avatar = null;
    private AppCompatTextView nickName = null;
    private AppCompatTextView pageViews = null;
    private AppCompatTextView collections = null;
    private AppCompatTextView praises = null;
    private AppCompatTextView comments = null;
    private AppCompatImageView collect = null;
    /**
     * Post id from the "id" extra, or 0 when the extra is absent. It is sent with the details,
     * comment, praise and collection requests.
     */
    private int detailsId;
    /**
     * Set to 1 by toPostDetails when isNews is true; otherwise the extra is absent and this reads
     * 0.
     */
    private int type;
    private RecyclerView rvTag = null;
    /**
     * Next comment page to request. refresh resets it to 1 and setData adds one after each reply,
     * so after the first page loads it is 2 and loadMore asks for page 2.
     */
    private int mCurrentPage = 1;
    /**
     * Raw HTML body of the post. onRtImageClick extracts the list of image sources from it to
     * build the preview gallery.
     */
    private String strHtml = "";

    private static final String TAG = "PostDetailsActivity";

    private String title = "";
    /**
     * Last successful details response, or null until getHeaderData succeeds. The collect, praise
     * and delete handlers read and update its collection and praise ids, and the button icons
     * follow those ids.
     */
    private PostDetailsBean postDetailsBean = null;
    /**
     * Footer that opens the full comment list. setData attaches it only after a full page.
     */
    private View mMore = null;

    /**
     * Whether Back goes to HomeActivity; each start says so in its "need_go_home" extra.
     */
    private boolean needGoHome = false;
    /**
     * Request code used when opening a comment's detail page. onActivityResult checks only the
     * result code, not this value.
     */
    public static final int REQUEST_DELETE = 1111;

    @Override
    public Object setLayout() {
        return R.layout.activity_native_post_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Missing extras fall back to 0 and false, and title may be null.
        detailsId = getIntent().getIntExtra("id", 0);
        needGoHome = getIntent().getBooleanExtra("need_go_home", false);
        type = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");
        // The fixed heading is shown only when a title extra was passed. Otherwise this method
        // leaves the toolbar title untouched.
        if (!TextUtils.isEmpty(title)) {
            setToolbarTitle("帖子详情");
        }
        mRefreshLayout = findViewById(R.id.refreshLayout);
        rvComment = findViewById(R.id.rv);
        praise = findViewById(R.id.img_praise);
        praiseCount = findViewById(R.id.tv_praise_count);
        commentInput = findViewById(R.id.et_comment);
        AppCompatTextView mSend = findViewById(R.id.tv_send);
        mSend.setOnClickListener(this);
        collect = findViewById(R.id.img_collect);
        AppCompatImageView mShare = findViewById(R.id.img_share);
        mShare.setOnClickListener(this);
        View mBack = findViewById(R.id.img_back);
        mBack.setOnClickListener(this);
        // Order matters here. initHeader must inflate mHeader before initAdapter adds it as the
        // header view, and initAdapter also starts the first network load, so the views it touches
        // must already exist.
        initRefreshLayout();
        initHeader();
        initMoreView();
        initAdapter();
    }

    private void initMoreView() {
        // Inflated once for each adapter and reused. setData removes all footers before adding it
        // again, so it never appears twice.
        mMore = getLayoutInflater().inflate(R.layout
                .layout_no_more, (ViewGroup) rvComment.getParent(), false);
    }

    private void initRefreshLayout() {
        // The shared helper styles the spinner; this activity's onRefresh then reloads only the
        // comments, not the post details.
        RefreshUtil.initRefreshLayout(this, mRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvComment.setLayoutManager(manager);
        // Rows do not change the RecyclerView's own size, so adapter updates skip a full relayout
        // of the list.
        rvComment.setHasFixedSize(true);
        mAdapter = new PostAllCommentListAdapter(R.layout.item_post_list_comment_comment);
        // Keeps the header, and with the next call the footer, shown alongside the empty view, so
        // a post with zero comments still shows its body.
        mAdapter.setHeaderAndEmpty(true);
        mAdapter.setHeaderFooterEmpty(true, true);
        mAdapter.addHeaderView(mHeader);
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setOnItemClickListener(this);
        rvComment.setAdapter(mAdapter);
        // Called last because its success path calls refresh, which needs mAdapter to be set.
        getHeaderData();
    }

    private void initHeader() {
        mHeader = getLayoutInflater().inflate(R.layout.header_post_details, (ViewGroup)
                rvComment.getParent(), false);
        tvContent = mHeader.findViewById(R.id.tv_content);
        postTime = mHeader.findViewById(R.id.tv_post_time);
        avatar = mHeader.findViewById(R.id.img_avatar);
        // Taps do nothing until the details load, because the author id comes from
        // postDetailsBean.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetailsBean != null) {
                    PersonalHomePageActivity.toOtherHomePage(PostDetailsActivity.this, postDetailsBean
                            .getDetail().getDetailsUserId());
                }
            }
        });
        nickName = mHeader.findViewById(R.id.tv_username);
        pageViews = mHeader.findViewById(R.id.tv_pageviews);
        collections = mHeader.findViewById(R.id.tv_collections);
        praises = mHeader.findViewById(R.id.tv_hearts);
        comments = mHeader.findViewById(R.id.tv_comments);
        rvUser = mHeader.findViewById(R.id.rv_user);
        content = mHeader.findViewById(R.id.richEdittext);
        content.setOnRtImageClickListener(this);
        rvTag = mHeader.findViewById(R.id.rv_personal_tag);
    }

    private void getHeaderData() {
        PostDetailsRequest request = new PostDetailsRequest();
        request.setDetailId(detailsId);
        // The body is the request serialized with Gson, and a loader is shown while the call runs.
        RestClient.builder()
                .raw(new Gson().toJson(request))
                .url("v1/bbs/queryDetails")
                .loader(this, LoaderStyle.BallBeatIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // An empty or null parse result is dropped without a message to the user.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        // Uses the project's configured Gson, not a plain instance as the other
                        // calls here do.
                        PostDetailsBean postDetailsBean = GsonHelper.createGson().fromJson(response,
                                PostDetailsBean.class);
                        if (postDetailsBean == null) {
                            return;
                        }
                        // The status code and the success flag must both pass. Otherwise the
                        // server's message is shown as a toast.
                        if ("0000".equals(postDetailsBean.getResponseStatus().getCode()) &&
                                postDetailsBean.isSuccess()) {
                            // The field is set before any view update, so the click handlers wired
                            // in setUserData can read it at tap time.
                            PostDetailsActivity.this.postDetailsBean = postDetailsBean;
                            // The header, related users and first comment page load only when the
                            // body text is non-empty. A post with empty text still stores
                            // postDetailsBean but leaves those parts blank.
                            if (!TextUtils.isEmpty(postDetailsBean.getDetail().getDetailsText())) {
                                // The top text view receives the post's name, while the HTML body
                                // goes to the rich view below.
                                tvContent.setText(PostDetailsActivity.this.postDetailsBean
                                        .getDetail().getDetailsName());
                                // Splitting and rendering of the body run off the main thread. The
                                // raw HTML is kept in strHtml for the image preview.
                                showDataSync(postDetailsBean.getDetail().getDetailsText());
                                strHtml = postDetailsBean.getDetail().getDetailsText();
                                setUserData(postDetailsBean);
                                setRelativeUser(postDetailsBean.getUserAccountPOsList());
                                // The first comment page is requested only after the header data
                                // is in place.
                                refresh();
                            }
                        } else {
                            ToastUtils.showShort(postDetailsBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .build()
                .post();
    }

    /**
     * 设置相关人员信息
     */
    private void setRelativeUser(final List<PostDetailsBean.UserAccountPOsListBean>
                                         userAccountPOsList) {
        // A new horizontal adapter is built on each call, so a later reload replaces the previous
        // list.
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView
                .HORIZONTAL, false);
        PostRelativeUserAdapter adapter = new PostRelativeUserAdapter(R.layout
                .item_correlation_user);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position indexes the same list passed to setNewData, so the opened
                // home page belongs to the tapped user.
                PersonalHomePageActivity.toOtherHomePage(PostDetailsActivity.this,
                        userAccountPOsList.get
                                (position).getId());
            }
        });
        rvUser.setLayoutManager(manager);
        rvUser.setAdapter(adapter);
        adapter.setNewData(userAccountPOsList);
    }

    /**
     * 设置用户信息
     */
    private void setUserData(final PostDetailsBean postDetailsBean) {
        //设置图片
        Glide.with(this).load(postDetailsBean.getPhotoSrc() != null ? postDetailsBean
                .getPhotoSrc() : "").apply(new RequestOptions().transform
                (new GlideCircleTransform(this)).placeholder(R.mipmap.icon_avatar_holder)).into
                (avatar);
        //设置昵称
        if (!TextUtils.isEmpty(postDetailsBean.getNickName())) {
            // When the response has no nickname, the view keeps the text from its layout.
            nickName.setText(postDetailsBean.getNickName());
        }
        //设置浏览量
        pageViews.setText(MessageFormat.format("{0}", postDetailsBean.getDetail().getPageviews
                ()));
        //设置收藏量
        collections.setText(MessageFormat.format("{0}", postDetailsBean.getDetail()
                .getCollections()));
        //设置点赞量
        praises.setText(MessageFormat.format("{0}", postDetailsBean.getDetail().getPraises()));
        //设置praise count
        praiseCount.setText(MessageFormat.format("赞 {0}", postDetailsBean.getDetail()
                .getPraises()));
        //设置评论量
        comments.setText(MessageFormat.format("{0}", postDetailsBean.getDetail().getComments()));
        //设置发表时间
        postTime.setText(MessageFormat.format("发布于{0}", TimeUtils.millis2String(postDetailsBean
                .getDetail().getCreateTime())));
        //设置收藏按钮的状态：自己的帖子显示删除
        final boolean isSelf;
        // Account cached under "user_account" when the user signed in. When it is absent, the
        // viewer is never treated as the post's author.
        UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(this).getObject
                ("user_account");
        if (accountBean == null) {
            isSelf = false;
        } else {
            // A match with the post author's id turns the collect button into a delete button for
            // this post.
            isSelf = accountBean.getId() == postDetailsBean.getDetail().getDetailsUserId();
        }
        if (isSelf) {
            collect.setBackgroundResource(R.drawable.svg_delete_dynamic);
        } else {
            // A null collection id means the viewer has not collected the post. addCollect and
            // cancelCollect keep this id in step with the icon.
            if (postDetailsBean.getCollectionId() == null) {
                collect.setBackgroundResource(R.mipmap.nav_collection_btn_nor);
            } else {
                collect.setBackgroundResource(R.mipmap.nav_collection_btn_per);
            }
        }
        // isSelf is fixed when the header loads, but the collected state is read from the field at
        // tap time. The toggle therefore follows the latest addCollect or cancelCollect result.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    showDeleteConfirm();
                } else {
                    if (PostDetailsActivity.this.postDetailsBean.getCollectionId() == null) {
                        addCollect();
                    } else {
                        cancelCollect();
                    }
                }
            }
        });
        //设置点赞状态
        if (postDetailsBean.getPraiseId() == null) {
            // A null praise id means the viewer has not praised the post. toPraise and
            // cancelPraise set and clear it.
            praise.setBackgroundResource(R.mipmap.tab_praise_btn_nor);
        } else {
            praise.setBackgroundResource(R.mipmap.tab_praise_btn_per);
        }
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field, not the method parameter, so each tap toggles according to the
                // id last set by toPraise or cancelPraise.
                if (PostDetailsActivity.this.postDetailsBean.getPraiseId() == null) {
                    toPraise();
                } else {
                    cancelPraise();
                }
            }
        });
        //设置标签
        if (postDetailsBean.getDetailsLabelsList() != null && postDetailsBean
                .getDetailsLabelsList().size() > 0) {
            // Tags are shown only when the list is non-empty. Otherwise rvTag gets no adapter and
            // stays empty.
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager
                    .HORIZONTAL, false);
            PostTagAdapter adapter = new PostTagAdapter(R.layout.item_post_personal_tag);
            rvTag.setLayoutManager(manager);
            rvTag.setAdapter(adapter);
            adapter.setNewData(postDetailsBean.getDetailsLabelsList());
        }

    }

    /**
     * 异步线程
     */
    private void showDataSync(final String html) {

        // Each piece is produced on an io thread and delivered on the main thread. There it is
        // appended at the rich view's last index, so pieces appear in the order cutStringByImgTag
        // returned them.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                showEditData(subscriber, html);
            }
        }).onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception from splitting ends the stream with this toast. Pieces
                        // already delivered stay on screen.
                        ToastUtils.showShort("解析错误：图片不存在或已损坏");
                    }

                    @Override
                    public void onNext(String text) {
                        // A piece counts as an image only if it contains both "<img" and "src=",
                        // and then its source is extracted. Anything else is shown as text with
                        // its tags stripped.
                        if (text.contains("<img") && text.contains("src=")) {
                            String imagePath = StringUtils.getImgSrc(text);
                            content.addImageViewAtIndex(content.getLastIndex(), imagePath);
                        } else {
                            content.addTextViewAtIndex(content.getLastIndex(), delHTMLTag(text));
                        }
                    }
                });

    }

    /**
     * Runs on the io thread, pushing each piece in order and then completing. An exception from
     * the split or from emitting goes to onError instead of propagating.
     */
    private void showEditData(Subscriber<? super String> subscriber, String html) {
        try {
            List<String> textList = StringUtils.cutStringByImgTag(html);
            for (int i = 0; i < textList.size(); i++) {
                String text = textList.get(i);
                subscriber.onNext(text);
            }
            subscriber.onCompleted();
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }


    /**
     * 删除html代码中的html标签
     * @param htmlStr 含有html标签的字符串
     * @return  返回不含html标签的字符串
     */
    public static String delHTMLTag(String htmlStr) {
        // Each run from "<" to the next ">" is removed, ignoring case, and the result is trimmed.
        // For example, "<p>Hi <b>you</b></p> " gives "Hi you". A lone "<" with no closing ">" is
        // kept, and a null input makes matcher throw.
        String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签
        return htmlStr.trim(); //返回文本字符串
    }

    @Override
    public void onRtImageClick(String imagePath) {
        // The image list is rebuilt from the stored HTML each time, and the tapped image's index
        // becomes the starting page. For example, tapping the third image opens the preview at
        // position 2.
        ArrayList<String> srcDatas = StringUtils.getTextFromHtml(strHtml, true);
        int position = srcDatas.indexOf(imagePath);
        PhotoPreview.builder()
                .setPhotos(srcDatas)
                .setCurrentItem(position)
                .setShowDeleteButton(false)
                .start(this);
    }


    /**
     * Load-more is switched off during a refresh, so a request for the old page number cannot run
     * while the page is reset to 1. Success, failure and error all switch it back on and stop the
     * spinner.
     */
    private void refresh() {
        mCurrentPage = 1;
        mAdapter.setEnableLoadMore(false);
        QueryCommentRequest request = new QueryCommentRequest();
        request.setIsPaging(true);
        request.setCurrentPage(mCurrentPage);
        // The sort value and order column are sent as given. loadMore sends the same values, so
        // later pages continue the same ordering.
        request.setSort(" desc");
        request.setDetailId(detailsId);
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
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommentsOnPostModel commentsOnPostModel = new Gson().fromJson(response,
                                CommentsOnPostModel.class);
                        if (commentsOnPostModel == null) {
                            return;
                        }
                        // A bad status or a missing list passes null to setData, which clears the
                        // comments and ends paging.
                        if ("0000".equals(commentsOnPostModel.getResponseStatus().getCode()) &&
                                commentsOnPostModel.getData().getList() != null) {
                            PostDetailsActivity.this.setData(true, commentsOnPostModel.getData()
                                    .getList());
                        } else {
                            PostDetailsActivity.this.setData(true, null);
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
     * Refresh replaces the data, while load-more appends only non-empty pages. A short page ends
     * paging. A full page completes this load and puts the "more" footer back, whose tap opens the
     * full comment list.
     */
    private void setData(boolean isRefresh, List data) {
        // Incremented even for an empty page. For example, refresh sets 1, its success makes it 2,
        // the next loadMore asks for page 2 and its success makes it 3.
        mCurrentPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // With PAGE_SIZE 8, a reply of 3 comments calls loadMoreEnd(false) and stops further
        // requests, while 8 comments keep paging open.
        if (size < PAGE_SIZE) {
            mAdapter.loadMoreEnd(false);
        } else {
            mAdapter.loadMoreComplete();
            mAdapter.removeAllFooterView();
            // The listener is reattached each time and reads postDetailsBean when tapped, passing
            // the post's detail object to the full comment list.
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PostDetailsActivity.this,
                            PostAllCommentListActivity.class);
                    intent.putExtra("post_detail", postDetailsBean.getDetail());
                    startActivity(intent);
                }
            });
            mAdapter.addFooterView(mMore);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        loadMore();
    }

    /**
     * Asks for mCurrentPage as left by the last setData. Failure and error callbacks do nothing,
     * so neither loadMoreComplete nor loadMoreEnd is called on those paths.
     */
    private void loadMore() {
        QueryCommentRequest request = new QueryCommentRequest();
        request.setIsPaging(true);
        request.setCurrentPage(mCurrentPage);
        request.setSort(" desc");
        request.setDetailId(detailsId);
        request.setLimit(PAGE_SIZE);
        request.setOrderBy("create_time");
        RestClient.builder()
                .url("v1/forum/queryCommentPage")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommentsOnPostModel commentsOnPostModel = new Gson().fromJson(response,
                                CommentsOnPostModel.class);
                        if (commentsOnPostModel == null) {
                            return;
                        }
                        if ("0000".equals(commentsOnPostModel.getResponseStatus().getCode()) &&
                                commentsOnPostModel.getData().getList() != null) {
                            PostDetailsActivity.this.setData(false, commentsOnPostModel.getData()
                                    .getList());
                        } else {
                            // A bad status is handled as an empty page, which ends paging for the
                            // current list.
                            PostDetailsActivity.this.setData(false, new ArrayList<>());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Of the buttons routed here, only back works without the stored login flag. Sharing also
        // waits until the details have loaded.
        boolean isLogin = SPUtils.getInstance().getBoolean("isLogin", false);
        if (!isLogin && viewId != R.id.img_back) {
            ToastUtils.showShort("请先登录");
            return;
        }
        if (viewId == R.id.img_back) {
            finish();
        } else if (viewId == R.id.tv_send) {
            sendComment();
        } else if (viewId == R.id.img_share && postDetailsBean != null) {
            operation();
        }
    }

    /**
     * 操作
     */
    private void operation() {
        // The share link is API.H5_POST_DETAIL formatted with the post id, and the title comes
        // from the post. For the image, the first comma-separated address is used when the address
        // is non-empty; otherwise the empty or null value is passed on as it is.
        String url = API.H5_POST_DETAIL;
        Bundle bundle = new Bundle();
        bundle.putString("title", postDetailsBean.getDetail().getDetailsName());
        bundle.putString("nick_name", postDetailsBean.getNickName());
        bundle.putInt("detailId", detailsId);
        bundle.putInt("type", 3);
        // These button names and the bundle go to showPop together with the share fields.
        List<String> buttons = new ArrayList<>();
        buttons.add("friend");
        buttons.add("circle");
        buttons.add("report");
        String shareUrl = String.format(url, detailsId);
        String title = postDetailsBean.getDetail().getDetailsName();
        String imgUrl = TextUtils.isEmpty(postDetailsBean.getDetail().getImagesAddress()) ?
                postDetailsBean.getDetail().getImagesAddress() : postDetailsBean.getDetail()
                .getImagesAddress().split(",")[0];
        String description = "上车,示例应用带你飞...";
        showPop(shareUrl, title, 3, imgUrl, description, buttons, bundle);
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        //判断输入框是否为空
        if (TextUtils.isEmpty(commentInput.getText().toString().trim())) {
            ToastUtils.showShort("评论内容不能为空");
            return;
        }
        // The trimmed text is sent, and whitespace-only input was already rejected above.
        AddCommentRequest request = new AddCommentRequest();
        request.setContent(commentInput.getText().toString().trim());
        request.setDetailId(detailsId);
        RestClient.builder()
                .url("v1/forum/addComment")
                .raw(new Gson().toJson(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        AddCommentOnPostResult result = new Gson().fromJson(response,
                                AddCommentOnPostResult.class);
                        if (result == null) {
                            return;
                        }
                        // On success the new comment is built from the cached account and inserted
                        // locally instead of reloading the list. The server id from the result
                        // lets the row be deleted later through the menu.
                        if ("0000".equals(result.getResponseStatus().getCode()) && result
                                .isSuccess()) {
                            UserAccountBean accountBean = (UserAccountBean) SpUtil
                                    .getInstance(PostDetailsActivity.this).getObject("user_account");
                            CommentsOnPostModel.DataBean.ListBean listBean = new
                                    CommentsOnPostModel.DataBean.ListBean();
                            // The input is read here, before it is cleared below. Reversing those
                            // two steps would store an empty comment.
                            listBean.setContent(commentInput.getText().toString().trim());
                            listBean.setCreateTime(System.currentTimeMillis());
                            // Falls back to a label built from the user id when the nickname is
                            // empty. For example, id 42 gives "用户42".
                            listBean.setNickName(TextUtils.isEmpty(accountBean.getNickName())
                                    ? "用户" + accountBean.getId() : accountBean.getNickName());
                            listBean.setPhotoSrc(accountBean.getAvatarUrl());
                            listBean.setId(result.getId());
                            listBean.setDetailId(detailsId);
                            // Index 0 of the adapter data, so the new comment sits directly under
                            // the post header.
                            mAdapter.addData(0, listBean);
                            commentInput.setText("");
                            ToastUtils.showShort("评论成功");
                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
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
                        ToastUtils.showShort("失败了");
                    }
                }).build().post();
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        // Sends the stored collection id together with the post id. On success it clears the id,
        // so the next tap calls addCollect.
        UpdateCollectionRequest request = new UpdateCollectionRequest();
        UpdateCollectionRequest.CollectionRelationBean bean = new UpdateCollectionRequest
                .CollectionRelationBean();
        bean.setId(postDetailsBean.getCollectionId());
        bean.setDetailsId(detailsId);
        request.setCollectionRelation(bean);
        RestClient.builder()
                .url("v1/bbs/updateCollection")
                .raw(JSON.toJSONString(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean commonResultBean = new Gson().fromJson(response,
                                CommonResultBean.class);
                        if (commonResultBean == null) {
                            return;
                        }
                        if (commonResultBean.getResponseStatus().getCode().equals("0000") &&
                                commonResultBean.isSuccess()) {
                            ToastUtils.showShort("取消成功");
                            // The icon and the stored id change together, keeping the click
                            // handler in setUserData consistent with what is shown.
                            collect.setBackgroundResource(R.mipmap.nav_collection_btn_nor);
                            postDetailsBean.setCollectionId(null);
                        } else {
                            ToastUtils.showShort(commonResultBean.getResponseStatus().getMessage());
                        }
                    }
                }).build().post();
    }


    /**
     * 添加收藏
     */
    private void addCollect() {
        // The collection is keyed on the loaded detail's own id and type. The returned collection
        // id is stored so cancelCollect can send it.
        AddCollectionBean bean = new AddCollectionBean();
        AddCollectionBean.CollectionRelationBean collectionRelationBean = new AddCollectionBean
                .CollectionRelationBean();
        collectionRelationBean.setDetailsId(postDetailsBean.getDetail().getId());
        collectionRelationBean.setDetailsType(postDetailsBean.getDetail().getDetailsType());
        bean.setCollectionRelation(collectionRelationBean);
        RestClient.builder()
                .url("v1/bbs/addCollection")
                .raw(new Gson().toJson(bean))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        WebCollectResult result = new Gson().fromJson(response, WebCollectResult
                                .class);
                        // Unlike the other handlers, an unparsable reply here still shows a
                        // failure toast.
                        if (result == null) {
                            ToastUtils.showShort("收藏失败");
                            return;
                        }
                        if (result.isSuccess() && result.getResponseStatus().getCode().equals
                                ("0000")) {
                            ToastUtils.showShort("收藏成功");
                            collect.setBackgroundResource(R.mipmap.nav_collection_btn_per);
                            postDetailsBean.setCollectionId(result.getCollectionId());
                        } else {
                            ToastUtils.showShort("收藏失败");
                        }

                    }
                }).build().post();
    }

    /**
     * 添加点赞
     */
    private void toPraise() {
        // On success it records the returned relation id, switches the icon and adds one to the
        // local count. Both the header count and the bottom label are updated without reloading,
        // so 12 becomes 13 and shows "赞 13".
        AddPraisesRequest addPraisesRequest = new AddPraisesRequest();
        AddPraisesRequest.PraisesRelationBean praisesRelation = new AddPraisesRequest.PraisesRelationBean();
        praisesRelation.setDetailsId(detailsId);
        // cancelPraise sends the same type value, so the two calls must change together.
        praisesRelation.setPraisesType(1);
        addPraisesRequest.setPraisesRelation(praisesRelation);
        RestClient.builder()
                .url("v1/bbs/addPraise")
                .raw(new Gson().toJson(addPraisesRequest))
                .loader(this, LoaderStyle.BallBeatIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        AddPraiseResult result = new Gson().fromJson(response,
                                AddPraiseResult.class);
                        if (result == null) {
                            return;
                        }
                        if ("0000".equals(result.getResponseStatus().getCode()) && result
                                .isSuccess()) {
                            postDetailsBean.setPraiseId(result.getPraisesRelationId());
                            praise.setBackgroundResource(R.mipmap.tab_praise_btn_per);
                            postDetailsBean.getDetail().setPraises(postDetailsBean.getDetail()
                                    .getPraises() + 1);
                            praises.setText(MessageFormat.format("{0}", postDetailsBean.getDetail
                                    ().getPraises()));
                            //设置praise count
                            praiseCount.setText(MessageFormat.format("赞 {0}", postDetailsBean
                                    .getDetail().getPraises()));
                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }


    /**
     * 取消点赞
     */
    private void cancelPraise() {
        // Sends the praise id stored by toPraise or by the details load. On success it clears the
        // id and subtracts one from the local count, so 13 goes back to 12.
        CancelPraise cancelPraise = new CancelPraise();
        CancelPraise.PraisesRelationBean bean = new CancelPraise.PraisesRelationBean();
        bean.setDetailsId(detailsId);
        bean.setId(postDetailsBean.getPraiseId());
        bean.setPraisesType(1);
        cancelPraise.setPraisesRelation(bean);
        RestClient.builder()
                .url("v1/bbs/updatePraise")
                .raw(new Gson().toJson(cancelPraise))
                .loader(this, LoaderStyle.BallBeatIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CancelPraiseResult result = new Gson().fromJson(response,
                                CancelPraiseResult.class);
                        if (result == null) {
                            return;
                        }
                        if ("0000".equals(result.getResponseStatus().getCode()) && result
                                .isSuccess()) {
                            postDetailsBean.setPraiseId(null);
                            praise.setBackgroundResource(R.mipmap.tab_praise_btn_nor);
                            postDetailsBean.getDetail().setPraises(postDetailsBean.getDetail()
                                    .getPraises() - 1);
                            praises.setText(MessageFormat.format("{0}", postDetailsBean.getDetail
                                    ().getPraises()));
                            //设置praise count
                            praiseCount.setText(MessageFormat.format("赞 {0}", postDetailsBean
                                    .getDetail().getPraises()));
                        } else {
                            ToastUtils.showShort(result.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }


    /**
     * Index into mAdapter's data of the last tapped comment, set by both item and child clicks.
     * showCommentInput, addComment and the action-sheet handler read it when they run, not at the
     * moment of the tap.
     */
    private int clickPosition;

    /**
     * 评论里面的条目的事件
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Stored first so the reply path below can read the same comment.
        this.clickPosition = position;
        CommentsOnPostModel.DataBean.ListBean bean = (CommentsOnPostModel.DataBean.ListBean)
                adapter.getData().get(position);
        switch (view.getId()) {
            // Both the remaining-count label and the sub-comment area open the comment's detail
            // page for a result. The row position is passed along so a deletion there can be
            // removed here by onActivityResult.
            case R.id.tv_remain_count:
            case R.id.cl_other_comment_area:
                //查看二级评论的单条信息
                Intent intent = new Intent(this, PostCommentDetailsActivity.class);
                intent.putExtra("detailId", postDetailsBean.getDetail().getId());
                intent.putExtra("CommentId", bean.getId());
                intent.putExtra("CommentUserId", bean.getUserId());
                intent.putExtra("deletePosition", position);
                startActivityForResult(intent, REQUEST_DELETE);
                break;
            case R.id.img_avatar:
                // Opens the comment author's home page, not the post author's.
                PersonalHomePageActivity.toOtherHomePage(this, bean.getUserId());
                break;
            case R.id.img_reply:
                showCommentInput();
                break;
            default:
                break;
        }

    }

    /**
     * 删除帖子
     */
    private void delete() {
        // Deletes the post by its detail id, as confirmed in showDeleteConfirm.
        DeletePostRequest request = new DeletePostRequest();
        request.setId(postDetailsBean.getDetail().getId());
        RestClient.builder()
                .url("v1/forum/deleteById")
                .raw(JSONObject.toJSONString(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        CommonResultBean resultBean = new Gson().fromJson(response,
                                CommonResultBean.class);
                        if (resultBean == null) {
                            return;
                        }
                        if (resultBean.isSuccess() && resultBean.getResponseStatus().getCode()
                                .equals("0000")) {
                            // The result is set before finish, so the screen that started this one
                            // receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            ToastUtils.showShort(R.string.delete_success);
                        } else {
                            ToastUtils.showShort(resultBean.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "position" extra picks the path. When it is absent (-1), a different post is loaded
        // into this instance; any other value only reloads the comments.
        int deletePosition = intent.getIntExtra("position", -1);
        if (deletePosition == -1) {
            // The post id is replaced, so every later request targets the new post.
            // postDetailsBean keeps the previous post until the new details arrive.
            detailsId = intent.getIntExtra("id", 0);
            type = intent.getIntExtra("type", 0);
            title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                setToolbarTitle("帖子详情");
            } else {
                setToolbarTitle(title);
            }
            // Re-inflates the header and builds a new adapter, then loads the details and comments
            // again, as initViews does.
            initRefreshLayout();
            initHeader();
            initMoreView();
            initAdapter();
        } else if (deletePosition == -2) {
            refresh();
        } else {
            refresh();
        }
    }

    /**
     * Convenience overload that neither returns to home on Back nor starts a new task.
     */
    public static void toPostDetails(Context context, int detailId, boolean isNews, String title) {
        toPostDetails(context, detailId, isNews, title, false);
    }

    public static void toPostDetails(Context context, int detailId, boolean isNews, String title,
                                     boolean needGoHome) {
        toPostDetails(context, detailId, isNews, title, needGoHome, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when asked for. Android requires it when starting an
     * activity from a context that is not an activity.
     */
    public static void toPostDetails(Context context, int detailId, boolean isNews, String title,
                                     boolean needGoHome, boolean isNewTask) {
        Intent intent = new Intent(context, PostDetailsActivity.class);
        if (isNewTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", detailId);
        // The "type" extra is left out unless isNews is true, so the screen reads 0.
        if (isNews)
            intent.putExtra("type", 1);
        intent.putExtra("title", title);
        intent.putExtra("need_go_home", needGoHome);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // Opens HomeActivity and closes this screen, instead of returning to whatever started it.
        if (needGoHome) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * 显示删除确定弹窗
     */
    private void showDeleteConfirm() {
        // The left button confirms and calls delete, which shows its own loader. The right button
        // only dismisses the dialog.
        new NormalAlertDialog.Builder(this)
                .setTitleVisible(false)
                .setContentText("是否确认删除该帖子")
                .setContentTextColor(R.color.sj_theme_color)
                .setContentTextSize(16)
                .setLeftButtonText("确认")
                .setRightButtonText("取消")
                .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener
                        <NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog dialog, View view) {
                        delete();
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();

    }


    /**
     * 评论操作弹窗
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int postion) {
        this.clickPosition = postion;
        // Shows the reply/delete or reply/complain menu for the tapped comment.
        ActionSheetDialogNoTitle(adapter, view, postion);
    }

    /**
     * Requires the stored login flag. The author of the tapped comment gets reply and delete;
     * others get reply and complain.
     */
    private void ActionSheetDialogNoTitle(BaseQuickAdapter adapter, View view, int postion) {
        boolean isLogin = SPUtils.getInstance().getBoolean("isLogin");
        if (!isLogin) {
            ToastUtils.showShort("请先登录");
            return;
        }
        // Read through the application context, so the cache lookup does not depend on this
        // activity.
        UserAccountBean accountBean = (UserAccountBean) SpUtil.getInstance(Latte.getApplicationContext
                ()).getObject("user_account");
        final String[] strItems;
        // The comment's author is compared with the cached account's id to decide which menu to
        // show.
        if (accountBean.getId() == mAdapter.getData().get(postion)
                .getUserId()) {
            strItems = new String[]{"回复", "删除"};
        } else {
            strItems = new String[]{"回复", "投诉"};
        }
        final ActionSheetDialog dialog = new ActionSheetDialog(this, strItems, rvComment);
        dialog.isTitleShow(false).show();
        dialog.cancelText(Color.parseColor("#FF157EFB"));
        dialog.itemTextColor(Color.parseColor("#FF2B3248"));
        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Reads clickPosition at tap time. The same index goes to ComplainActivity and to
                // deleteComment.
                CommentsOnPostModel.DataBean.ListBean bean = mAdapter.getData().get(clickPosition);
                // The item's text, not its index, picks the action, so the labels in strItems and
                // these comparisons must match.
                if (strItems[position].equals("回复")) {
                    showCommentInput();
                } else if (strItems[position].equals("投诉")) {
                    Intent intent = new Intent(PostDetailsActivity.this, ComplainActivity.class);
                    intent.putExtra("commentId", bean.getId());
                    intent.putExtra("position", clickPosition);
                    intent.putExtra("uid", bean.getUserId());
                    intent.putExtra("comment", bean.getContent());
                    intent.putExtra("nickname", bean.getNickName());
                    intent.putExtra("fromType", 1);
                    startActivity(intent);
                } else if (strItems[position].equals("删除")) {
                    deleteComment(bean.getId(), clickPosition);
                }
            }
        });
    }

    /**
     * 显示输入框
     */
    private void showCommentInput() {
        // The hint names the author of the comment at clickPosition. The entered text returns
        // through sendCommentText, which passes it to addComment.
        CommentsOnPostModel.DataBean.ListBean bean = mAdapter.getData().get(clickPosition);
        CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hintText", "回复" + bean.getNickName() + ":");
        commentDialogFragment.setArguments(bundle);
        commentDialogFragment.show(getFragmentManager(), "CommentDialogFragment");
    }


    /**
     * 设置父评论的获取内容
     */
    @Override
    public String getCommentText() {

        return "";
    }

    /**
     * 设置输入框内容
     */
    @Override
    public void setCommentText(String commentText) {
    }

    /**
     * 添加评论
     */
    private void addComment(String content) {
        // Posts a reply under the comment at clickPosition, using that comment's id as the parent.
        // On success it reloads the first comment page so the reply shows under its parent.
        CommentsOnPostModel.DataBean.ListBean bean = mAdapter.getData().get(clickPosition);
        AddSubCommentRequest request = new AddSubCommentRequest();
        request.setDetailId(detailsId);
        request.setContent(content);
        request.setSuperCommentId(bean.getId());
        RestClient.builder()
                .url("v1/forum/addChildComment")
                .raw(new Gson().toJson(request))
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        AddSubCommentResultModel resultModel = new Gson().fromJson(response,
                                AddSubCommentResultModel.class);
                        if (resultModel == null) {
                            return;
                        }
                        if ("0000".equals(resultModel.getResponseStatus().getCode()) &&
                                resultModel.isSuccess()) {
                            ToastUtils.showShort("评论成功");
                            refresh();
                        } else {
                            ToastUtils.showShort(resultModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .build()
                .post();
    }


    /**
     * 发送评论
     */
    @Override
    public void sendCommentText(String content) {
        // Callback from the comment dialog, forwarding the typed reply to addComment.
        addComment(content);
    }

    /**
     * 删除评论
     */
    private void deleteComment(int id, int position) {

        // Deletes by comment id. On success it removes the row at the position captured when the
        // menu item was tapped.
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
                        DeleteCommentResult result = new Gson().fromJson(response,
                                DeleteCommentResult.class);
                        if (result == null) {
                            return;
                        }
                        if (result.isSuccess() && "0000".equals(result.getResponseStatus()
                                .getCode())) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. With data, a "deletePosition" other than -1 removes that row;
        // with no data, the comment list is reloaded from page 1.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                int deletePosition = data.getIntExtra("deletePosition", -1);
                if (deletePosition != -1) {
                    mAdapter.remove(deletePosition);
                }
            } else {
                refresh();
            }
        }
    }

}
