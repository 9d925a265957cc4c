/*
 * Lets the user either write a scored review of a post or reply to an existing comment; the mode
 * depends on whether the passed title starts with "回复". initData reads the ids from the intent
 * extras. initViews then builds the character reminder, the star bar and a horizontal photo strip.
 * The submit button checks the input, then either sends the request directly or first runs
 * uploadImage. uploadImage fills img and imgStr with the returned URLs and calls comment or
 * navComment when every upload has completed. Those two methods read img and imgStr, so the upload
 * must finish before either request is built.
 */
package com.zero.point.one.driver.main.discover;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.request.ScoreRequest;
import com.zero.point.one.driver.model.request.SubCommentRequest;
import com.zero.point.one.driver.model.response.Result;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.view.SpacesItemDecoration;
import com.zero.point.one.driver.view.StarBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NavCommentActivity extends TRActivity {

    /**
     * tv_num shows the score as twice the star mark, and in this code only the star listener
     * writes it, so empty text means no rating was chosen; tv_remind shows how many characters are
     * still missing.
     */
    private AppCompatTextView tv_num, tv_remind;
    private AppCompatEditText editText;
    private StarBar starBar;
    private CommonAdapter adapter;
    /**
     * Local paths of the picked photos; the same list backs the adapter and is handed to the
     * picker and the preview, and the picker is opened with a limit of 9.
     */
    private ArrayList<String> selectPhotos = new ArrayList<>();
    /**
     * Made non-null in initViews, where a missing title becomes "", and its "回复" prefix switches
     * the whole screen between reply mode and review mode.
     */
    private String title;//标题
    private int detailId;//帖子ID
    private int posterId = 0;//帖子发布人的ID
    /**
     * Shown only while photos are uploading and dismissed when the upload stream ends, whether it
     * completes or fails.
     */
    private ProgressDialog dialog;
    /**
     * Sent as the comment type by navComment and defaults to 0 when the extra is absent.
     */
    private int type = 0;//回复或评论
    /**
     * Target comment id and the id of the user being replied to, used only in reply mode; both
     * default to 0.
     */
    private int commentId, replayerId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Object setLayout() {
        return R.layout.activity_nav_comment;
    }

    /**
     * URLs returned by the uploads, sent as a list with a review; replies use the joined imgStr
     * instead.
     */
    private List<String> img = new ArrayList<>();


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The extras must be read first, because the title below decides both the toolbar text and
        // the mode.
        initData();
        if (TextUtils.isEmpty(title)){
            setToolbarTitle("发表评论");
            // Replacing a null or empty title with "" lets the later startsWith calls run without
            // a null check.
            title = "";
        }else{
            setToolbarTitle(title);
        }

        tv_num = findViewById(R.id.tv_num_nav_comment);
        tv_remind = findViewById(R.id.tv_remind_input);
        editText = findViewById(R.id.et_comment_nav_comment);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted after trimming, the same way the submit check counts it; for
                // example, 10 non-blank characters show a reminder that 5 more are needed.
                if (s.toString().trim().length() >= 15) {
                    tv_remind.setVisibility(View.GONE);
                } else {
                    int count = 15 - s.toString().trim().length();
                    tv_remind.setVisibility(View.VISIBLE);
                    tv_remind.setText("还需撰写" + count + "个字!");
                }
            }
        });
        starBar = findViewById(R.id.starBar_nav_comment);
        // Reply mode hides the rating row, and the submit check skips the rating for it as well.
        if (title.startsWith("回复")) {
            findViewById(R.id.ll_startBar).setVisibility(View.GONE);
        } else {
            starBar.setEditable(true);
            starBar.setOnStarChangeListener(new StarBar.OnStarChangeListener() {
                @Override
                public void onStarChange(float mark) {
                    // Shows a 10-point score: a mark of 3.5 stars gives 2 * 3.5 = 7.0 and the text
                    // "7.0".
                    tv_num.setText(2 * mark + "");
                }
            });
        }

        RecyclerView recyclerView = findViewById(R.id.rv_nav_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration(6));

        // Renders one tile per selected photo plus a trailing add tile; an empty string passed to
        // convert marks the add tile.
        adapter = new CommonAdapter<String>(this, selectPhotos, R.layout.item_img) {
            @Override
            public void convert(CommonViewHolder holder, final String item) {
                // The add tile shows the upload icon and no delete button, since there is no photo
                // to remove.
                if (TextUtils.isEmpty(item)) {
                    Glide.with(NavCommentActivity.this).load(R.mipmap.upload_icon).into((AppCompatImageView) holder.getView(R.id.item_img));
                    holder.getView(R.id.img_delete).setVisibility(View.GONE);
                } else {
                    Glide.with(NavCommentActivity.this).load(item).apply(new RequestOptions().centerCrop()).into((AppCompatImageView) holder.getView(R.id.item_img));
                    holder.getView(R.id.img_delete).setVisibility(View.VISIBLE);
                    holder.getView(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by value, so the first matching path leaves the list, and
                            // the redraw recomputes where the add tile goes.
                            selectPhotos.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }

                holder.getView(R.id.item_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(item)) {
                            // The picker starts with the current selection and a cap of 9, and its
                            // result returns through onActivityResult.
                            PhotoPicker.builder()
                                    .setPhotoCount(9)
                                    .setSelected(selectPhotos)
                                    .setGridColumnCount(4)
                                    .setShowCamera(true)
                                    .start(NavCommentActivity.this);
                        } else {
                            // Tapping any photo previews the whole selection rather than the
                            // tapped one alone, with deletion turned off there.
                            PhotoPreview.builder()
                                    .setPhotos(selectPhotos)
                                    .setShowDeleteButton(false)
                                    .start(NavCommentActivity.this);
                        }
                    }
                });
            }

            @Override
            public void onBindViewHolder(CommonViewHolder viewHolder, int position) {
                //最后一条显示加号图片
                if (selectPhotos.size() != 9 && position == selectPhotos.size()) {
                    convert(viewHolder, "");
                } else {
                    super.onBindViewHolder(viewHolder, position);
                }
            }

            @Override
            public int getItemCount() {
                // With 3 photos there are 4 items, the last being the add tile; at 9 the add tile
                // is dropped, so nothing more can be added.
                return selectPhotos.size() != 9 ? selectPhotos.size() + 1 : 9;
            }
        };
        recyclerView.setAdapter(adapter);

        AppCompatButton button = findViewById(R.id.btn_commit_nav_comment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fewer than 15 characters after trimming blocks the submit, the same rule the
                // reminder counts down to.
                if (editText.getText().toString().trim().length() < 15) {
                    ToastUtils.showShort("最少输入15个字的评论哦!");
                    return;
                }

                if (!title.startsWith("回复")) {
                    // Only review mode needs a rating, read from tv_num, which stays empty until a
                    // star is chosen.
                    if (TextUtils.isEmpty(tv_num.getText())) {
                        ToastUtils.showShort("请先评分哦!");
                        return;
                    }
                }

                // Without photos there is nothing to upload, so the request goes out at once;
                // otherwise uploadImage sends it after all uploads complete.
                if (selectPhotos.size() == 0) {
                    if (title.startsWith("回复")) {
                        navComment(editText.getText().toString().trim(),commentId,replayerId,type);
                    } else {
                        comment();
                    }
                } else {
                    uploadImage();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the photo picker with RESULT_OK are handled; other request codes are
        // passed to the base class and ignored here.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photos =
                        data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // The new list replaces the whole selection, and an empty or missing result keeps
                // the previous photos.
                if (photos != null && photos.size() > 0) {
                    selectPhotos.clear();
                    selectPhotos.addAll(photos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initData() {
        // Without extras every id keeps its field default and the title stays null until initViews
        // replaces it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            detailId = bundle.getInt("detailId");
            posterId = bundle.getInt("post_id");
            type = bundle.getInt("type",0);
            commentId = bundle.getInt("comment_id",0);
            replayerId = bundle.getInt("relpayer_id",0);
        }
    }


    /**
     * Compresses and uploads every selected photo, stores the returned URLs, and then sends the
     * review or reply; while this runs, a dialog that cannot be dismissed by an outside tap blocks
     * the screen.
     */
    private void uploadImage() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在上传图片,请稍候...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Each selected photo is compressed, then uploaded on its own. The resulting URLs arrive
        // one by one in onNext, after those of an earlier try are dropped.
        img.clear();
        imgStr = "";
        // Compression and upload run on an IO thread through subscribeOn, while onNext and the end
        // callbacks run on the main thread, where the views and dialog may be touched.
        Observable.from(selectPhotos)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        File targetFile = CompressHelper.getDefault(NavCommentActivity.this).compressToFile(new File(s));
                        return targetFile.getAbsolutePath();
                    }
                })
                .flatMap(new Func1<String, Observable<Result>>() {
                    @Override
                    public Observable<Result> call(String path) {
                        File file = new File(path);
                        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                        // The compressed copy is removed once its own upload has returned.
                        return RetrofitManager.getInstance(NavCommentActivity.this).createReq(Api.class).upLoadFile(body)
                                .doOnTerminate(file::delete);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted fires only after every upload has emitted, so img and imgStr
                        // are complete when the request is built.
                        dialog.dismiss();
                        if (title.startsWith("回复")) {
                            navComment(editText.getText().toString().trim(),commentId,replayerId,type);
                        } else {
                            comment();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any error, only the dialog is closed and nothing is sent; pressing
                        // submit again restarts every upload from cleared lists.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(Result model) {
                        img.add(model.getUrl());
                        // Every URL is followed by a comma, so two uploads give "u1,u2,";
                        // navComment strips the last comma.
                        imgStr += model.getUrl() + ",";
                    }
                });
    }

    private String imgStr = "";

    /**
     * Posts a review with the score, text, image URL list, post id and poster id as raw JSON to
     * v1/bbs/addScore.
     */
    private void comment() {
        ScoreRequest request = new ScoreRequest();
        ScoreRequest.ScorePOBean scorePOBean = new ScoreRequest.ScorePOBean();
        // Sends the same doubled value that tv_num shows, so 3.5 stars is sent as 7.0.
        scorePOBean.setScore(2 * starBar.getStarMark());
        scorePOBean.setDetailsId(detailId);
        scorePOBean.setEvaluate(editText.getText().toString().trim());
        scorePOBean.setImagesAddressList(img);
        request.setScorePO(scorePOBean);
        request.setPosterId(posterId);

        RestClient.builder()
                .url("v1/bbs/addScore")
                .raw(new Gson().toJson(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.isSuccess()) {
                            // A review counts as sent only when isSuccess is true and the status
                            // code is "0000"; otherwise the server's message is shown and the
                            // screen stays open.
                            if ("0000".equals(baseModel.getResponseStatus().getCode())) {
                                ToastUtils.showShort("发布评论成功!");
                                // RESULT_OK tells the calling screen that a review was posted
                                // before this one closes.
                                NavCommentActivity.this.setResult(RESULT_OK);
                                NavCommentActivity.this.finish();
                            } else {
                                ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                            }
                        } else {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("请求失败!");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Posts a reply to an existing comment, with text, type, target ids, post id and any uploaded
     * images joined by commas, to v1/bbs/addComment.
     */
    private void navComment(String commentText, int commentId, int relpayerId, int type) {
        SubCommentRequest request = new SubCommentRequest();
        SubCommentRequest.CommentBean commentBean = new SubCommentRequest.CommentBean();
        commentBean.setCommentText(commentText);
        commentBean.setCommentType(type);//评论类型
        commentBean.setCommentId(commentId);//评论Id
        commentBean.setRelpyUserId(relpayerId);//被回复人Id
        if (!TextUtils.isEmpty(imgStr)){
            // Drops the trailing comma, turning "u1,u2," into "u1,u2"; the emptiness check keeps
            // substring from getting an end of -1.
            commentBean.setImagesAddress(imgStr.substring(0,imgStr.length()-1));
        }
        commentBean.setDetailsId(detailId);//	帖子Id
        request.setComment(commentBean);

        RestClient.builder()
                .url("v1/bbs/addComment")
                .raw(new Gson().toJson(request))
                .loader(this,LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response,BaseModel.class);
                        if (baseModel.isSuccess()){
                            if ("0000".equals(baseModel.getResponseStatus().getCode())){
                                // A success is announced by a broadcast with this action instead
                                // of an activity result, so listeners registered for it can
                                // refresh.
                                Intent intent = new Intent("com.bird.sub_comment_success");
                                sendBroadcast(intent);
                                finish();
                                ToastUtils.showShort("评论成功!");
                            }else{
                                ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                            }
                        }else{
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort("失败!");
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .post();

    }
}
