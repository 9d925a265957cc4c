/*
 * Shows one album's pictures in a four-column grid, requested 24 per page from the server and
 * appended as the list scrolls. When the album is the viewer's own, a type-0 placeholder at
 * adapter position 0 opens a photo picker. Picked files are compressed and uploaded through an
 * RxJava chain, and their URLs are then registered with the album. An edit mode lets pictures be
 * ticked and deleted, and drag reordering is handed to an item touch callback. Every reload clears
 * the adapter data and restarts from page 1, and leaving sets result 888 when the cover changed or
 * a reorder moved the first picture.
 */
package com.zero.point.one.driver.main.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.blankj.utilcode.util.NetworkUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.adapter.MyAdapterCallBack;
import com.zero.point.one.driver.main.personal.adapter.PhotoListAdapter;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.response.PhotoListModel;
import com.zero.point.one.driver.model.response.Result;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.SpacesItemDecoration;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 照片列表(专辑列表详情)
 */

public class PhotoListActivity extends TRActivity implements View.OnClickListener {
    /**
     * Used as the loading spinner for getData and disabled while editing or dragging.
     * Package-private and also handed to MyAdapterCallBack.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Next page to request. getData advances it only after a full page of 24 arrives, and refresh,
     * add and delete reset it to 1.
     */
    private int curPage = 1;
    private RecyclerView rv;
    private PhotoListAdapter photoListAdapter;
    private View noNetView;

    /**
     * True exactly while the right-hand label reads "删除"; onClick, the long-press handler and
     * deleteImage change both together.
     */
    private boolean isEdit = false;

    private AppCompatTextView right;

    /**
     * Picture addresses in load order, without the placeholder, so they line up with adapter
     * positions shifted by one in one's own album. The same list object is passed to the preview
     * and to MyAdapterCallBack.
     */
    private ArrayList<String> currentPhotos = new ArrayList<>();
    private int albumId;
    private String name;
    /**
     * Comma-joined picture URLs collected during one upload run; uploadImage resets it, and
     * onCompleted trims the trailing comma before addImage sends it.
     */
    private String paths = "";

    private ProgressDialog loadingDialog;
    private boolean isNeedUpdate = false;   //回退是否刷新
    private boolean isSorted = false;       //是否拖动排序
    private int firstId = -1;               //首张图片id
    private boolean isSelf;
    private int userId;
    /**
     * Set from the launching extra and set to true by pull-to-refresh or an unparsable page;
     * nothing in this class sets it back to false.
     */
    private boolean isFirst;
    /**
     * Single type-0 item reused as the "add picture" cell; it is added at most once per reload
     * because every reload clears the adapter first.
     */
    private PhotoListModel.PictureListBean bean;   //添加图片的显示

    @Override
    public Object setLayout() {
        return R.layout.photo_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initData must run first, because the title below reads name from the intent extras.
        initData();
        AppCompatTextView title = findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(name)) {
            title.setText("我的图册");
        } else {
            title.setText(name);
        }
        refreshLayout = findViewById(R.id.swipe_photo_list);
        AppCompatImageView back = findViewById(R.id.img_back);
        back.setOnClickListener(this);
        // Without a reachable ping host the list is never built; the no-network layout is shown
        // instead, and its refresh button calls initView once the ping succeeds.
        if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
            //没有网络
            try{
                noNetView = ((ViewStub) findViewById(R.id.album_list_no_net)).inflate();
            }catch (Exception e){
                noNetView.setVisibility(View.VISIBLE);
            }
            AppCompatButton btnNoNet = noNetView.findViewById(R.id.btn_refresh);
            btnNoNet.setOnClickListener(this);
        } else {
            initView();
        }

    }

    /**
     * Copies the launch extras into fields. userId is read from the stored "user_account" object
     * only for one's own album; otherwise it stays 0.
     */
    private void initData(){
        bean = new PhotoListModel.PictureListBean();
        bean.setType(0);
        Bundle extras = getIntent().getExtras();
        albumId = extras.getInt("album_id");
        name = extras.getString("album_name", "");
        isSelf = extras.getBoolean("is_self", false);
        isFirst = extras.getBoolean("isFirst", false);
        if (isSelf) {
            userId = ((UserAccountBean) SpUtil.getInstance(this).getObject("user_account")).getId();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the title-bar back button, the no-network retry button and the
        // edit/delete label.
        switch (v.getId()) {
            case R.id.img_back:
                // Result 888 tells the caller the cover changed. Unlike onBackPressedSupport, this
                // path does not check isSorted.
                if (isNeedUpdate) {
                    setResult(888);
                }
                this.finish();
                break;
            case R.id.btn_refresh:
                if (NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
                    //有网络
                    if (noNetView.getVisibility() == View.VISIBLE) {
                        noNetView.setVisibility(View.GONE);
                    }
                    initView();
                } else {
                    if (noNetView.getVisibility() != View.VISIBLE) {
                        noNetView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // The label text itself is the mode switch: "编辑" enters selection mode, and "删除" asks
            // to delete the ticked pictures. Pull-to-refresh is disabled while selecting, because
            // a refresh clears the adapter data.
            case R.id.tv_list_right:
                if (right.getText().toString().equals("编辑")) {
                    refreshLayout.setEnabled(false);
                    right.setText("删除");
                    isEdit = true;
                    photoListAdapter.setEdit(true);
                    photoListAdapter.notifyDataSetChanged();
                } else if (right.getText().toString().equals("删除")) {
                    // getIds holds the ticked picture ids as strings; deleteImage relies on it
                    // being non-empty to build its id list.
                    if (photoListAdapter.getIds().size() == 0) {
                        ToastUtils.showShort("请先选择要删除的照片");
                    } else {
                        NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
                        builder.setContentText("是否确认删除");
                        builder.setLeftButtonText("确定");
                        builder.setLeftButtonTextColor(R.color.sj_yellow);
                        builder.setRightButtonText("取消");
                        builder.setRightButtonTextColor(R.color.sj_theme_color);
                        // The left button confirms. Without network it only shows a toast and
                        // leaves the dialog open so the user can try again.
                        builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                            @Override
                            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                                if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
                                    ToastUtils.showShort("没有网络连接!");
                                } else {
                                    deleteImage();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void clickRightButton(NormalAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        });
                        new NormalAlertDialog(builder).show();
                    }

                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results reach uploadImage; a cancelled pick or an empty selection sends
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (photos != null && photos.size() > 0) {
                uploadImage(photos);
            }
        }
    }

    /**
     * Builds the grid, paging and click handling, and starts the first load. For one's own album
     * it also wires the edit label, drag sorting and long press.
     */
    private void initView() {
        rv = findViewById(R.id.rv_photo_list);
        // Shows the spinner for the first load; the success, error and failure callbacks in
        // getData turn it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                isFirst = true;
                curPage = 1;
                // The adapter is cleared before getData so the placeholder added with page 1 does
                // not appear twice.
                photoListAdapter.getData().clear();
                photoListAdapter.notifyDataSetChanged();
                currentPhotos.clear();
                getData();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(5);
        rv.setLayoutManager(gridLayoutManager);
        rv.addItemDecoration(spacesItemDecoration);
        // BaseQuickAdapter treats null data as an empty list; rows arrive only through addData in
        // getData.
        photoListAdapter = new PhotoListAdapter(null);
        rv.setAdapter(photoListAdapter);
        //分页加载
        photoListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getData();
            }
        }, rv);
        //首次加载
        getData();
        photoListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In one's own album adapter position 0 holds the "add picture" placeholder, so
                // tapping it opens the picker instead of the preview.
                if (isSelf && position == 0) {
                    if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
                        ToastUtils.showShort("没有网络连接!");
                    } else {
                        // Allows up to 9 photos, with a camera entry; the chosen paths come back
                        // through onActivityResult under PhotoPicker.REQUEST_CODE.
                        PhotoPicker.builder().setPhotoCount(9).setGridColumnCount(4).setShowCamera(true).start(PhotoListActivity.this);
                    }
                } else {
                    // currentPhotos has no entry for the placeholder, so in one's own album adapter
                    // position p maps to photo index p - 1; for example, the first photo at
                    // position 1 previews item 0.
                    PhotoPreview.builder().setCurrentItem(isSelf ? position - 1 : position).setPhotos(currentPhotos).setShowDeleteButton(false).start(PhotoListActivity.this);
                }
            }
        });

        if (isSelf) {
            //编辑
            right = findViewById(R.id.tv_list_right);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
            //拖动排序，
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyAdapterCallBack(photoListAdapter, refreshLayout, currentPhotos, this, albumId));
            itemTouchHelper.attachToRecyclerView(rv);

            // In edit mode a long press leaves edit mode and drops the selection. Otherwise it
            // prepares a drag by disabling pull-to-refresh, and marks isSorted unless the
            // placeholder was pressed. Returning false leaves the long press unconsumed.
            photoListAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (isEdit) {
                        isEdit = false;
                        right.setText("编辑");
                        photoListAdapter.getIds().clear();
                        photoListAdapter.setEdit(false);
                        photoListAdapter.notifyDataSetChanged();
                        refreshLayout.setEnabled(true);
                    } else {
                        if (position != 0) {
                            isSorted = true;
                        }
                        refreshLayout.setFocusableInTouchMode(false);
                        refreshLayout.setEnabled(false);
                    }
                    return false;
                }
            });

        }

    }

    /**
     * Runs compression and upload for each local file, collects the returned URLs into paths, and
     * then registers them all with one addImage call.
     */
    private void uploadImage(final ArrayList<String> photos) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setMessage("正在上传图片,请稍候...");
        loadingDialog.show();
        // Cleared here because onNext and the filter both append to it, and a previous run's URLs
        // must not be sent again.
        paths = "";
        Observable
                .from(photos)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        // Entries containing "https" are already remote: their address goes
                        // straight into paths and they skip compression and upload.
                        if (url.contains("https")) {  //如果是网络图片，不做上传
                            paths += url + ",";
                            return false;
                        }
                        return true;
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String path) {
                        //压缩文件
                        File file = CompressHelper.getDefault(PhotoListActivity.this).compressToFile(new File(path));
                        return file.getAbsolutePath();
                    }
                })
                .flatMap(new Func1<String, Observable<Result>>() {
                    @Override
                    public Observable<Result> call(String path) {
                        //上传图片
                        final File file = new File(path);
                        // 创建RequestBody，即要上传的文件
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                        // 创建MultipartBody.Part，这实际上就是我们要上传的文件
                        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
                        // Each compressed copy is deleted once its own upload attempt has ended.
                        return RetrofitManager.getInstance(PhotoListActivity.this).createReq(Api.class).upLoadFile(part)
                                .doAfterTerminate(new Action0() {
                                    @Override
                                    public void call() {
                                        file.delete();
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        // Trims the last separator, for example "u1,u2," becomes "u1,u2", before
                        // posting.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        //拼接全部的图片地址
                        if(paths.endsWith(",")){
                            paths = paths.substring(0, paths.length() - 1);
                        }
                        addImage();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // The pictures uploaded before the failure are still added.
                        ToastUtils.showShort("图片上传失败,请稍后重试");
                        // With nothing collected, no addImage request is made and the list is left
                        // unchanged.
                        if (!TextUtils.isEmpty(paths)) {
                            onCompleted();
                        }
                    }

                    @Override
                    public void onNext(Result results) {
                        //上传成功的图片地址
                        paths += results.getUrl() + ",";
                    }
                });

    }

    /**
     * Registers the comma-joined addresses with the album, then reloads from page 1 on success.
     */
    private void addImage() {
        //添加图片
        RestClient.builder()
                .url("v1/bbs/addPictures")
                .params("atlasId", albumId)
                .params("picturesAddress", paths)
                .params("userId", userId)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        // Success needs both the success flag and response code "0000"; any other
                        // reply shows the server's message.
                        if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                            ToastUtils.showShort("图片添加成功");
                            // The adapter is cleared and curPage reset so getData re-adds the
                            // placeholder once and refills from the first page.
                            curPage = 1;
                            photoListAdapter.getData().clear();
                            photoListAdapter.notifyDataSetChanged();
                            getData();
                        } else {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int state, String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .postJson();
    }

    /**
     * Makes firstId record only the first picture of the first non-empty page received, so
     * onBackPressedSupport can tell whether a drag changed the front picture.
     */
    private boolean isFirstLoad = true;
    /**
     * 获取图片列表
     */
    private void getData() {
        // Requests page curPage with a page size of 24. The success callback appends rows and
        // decides whether more pages exist.
        RestClient.builder()
                .url("v1/bbs/queryPicturesList")
                .params("currentPage", curPage)
                .params("isPaging", true)
                .params("limit", 24)
                .params("atlasId", albumId)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        PhotoListModel photoListModel = new Gson().fromJson(response, PhotoListModel.class);
                        // Gson returns null for an empty response body; load-more is then switched
                        // off.
                        if(photoListModel == null){
                            isFirst = true;
                            photoListAdapter.setEnableLoadMore(false);
                        }else{
                            if (photoListModel.isSuccess() && "0000".equals(photoListModel.getResponseStatus().getCode())) {
                                if (photoListModel.getPictureList() != null && photoListModel.getPictureList().size() > 0) {
                                    if (curPage == 1) {
                                        // Page 1 starts the address list over so a reload does not
                                        // duplicate entries.
                                        currentPhotos.clear();
                                    }
                                    for (int i = 0; i < photoListModel.getPictureList().size(); i++) {
                                        // Although checked inside the loop, this runs once: it
                                        // takes item 0 of the page and clears the flag.
                                        if(isFirstLoad){
                                            firstId = photoListModel.getPictureList().get(0).getId();
                                            isFirstLoad = false;
                                        }
                                        Log.e("list--id",photoListModel.getPictureList().get(i).getId()+"");
                                        currentPhotos.add(photoListModel.getPictureList().get(i).getAddress());
                                    }
                                    // The placeholder is added only with page 1 of one's own album.
                                    // Every reload path clears the adapter data first, so it
                                    // appears exactly once, at the top.
                                    if(curPage == 1 && isSelf){
                                        photoListAdapter.addData(bean);
                                    }
                                    photoListAdapter.addData(photoListModel.getPictureList());
                                    // When isFirst is set, by the launching extra or by
                                    // pull-to-refresh, each non-empty page also resets the cover
                                    // to the photo at position 1 while none is ticked.
                                    if(isFirst) updateCover();
                                    // A page shorter than 24 is the last one. For example, 24 rows
                                    // advance curPage from 1 to 2 and allow another load, while 10
                                    // rows end paging. On page 1, the load-more footer is also
                                    // removed when the rows do not fill the grid.
                                    if (photoListModel.getPictureList().size() < 24) {
                                        if(curPage == 1){
                                            photoListAdapter.disableLoadMoreIfNotFullPage(rv);
                                        }
                                        photoListAdapter.loadMoreEnd();
                                    } else {
                                        curPage++;
                                        photoListAdapter.loadMoreComplete();
                                    }
                                } else {
                                    // An empty first page of one's own album still gets the
                                    // placeholder, so the add button is shown for an empty album.
                                    if (curPage == 1) {
                                        if (isSelf) photoListAdapter.addData(bean);
                                        photoListAdapter.setEnableLoadMore(false);
                                    }
                                }
                            } else {
                                // The server replied but did not succeed; only its message is
                                // shown and the list stays as it was.
                                ToastUtils.showShort(photoListModel.getResponseStatus().getMessage());
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int state, final String msg) {
                        // Stops the spinner and puts the load-more footer into its failed state;
                        // curPage is unchanged, so the next attempt asks for the same page.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        photoListAdapter.loadMoreFail();
                        ToastUtils.showShort(msg);
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Same handling as the error branch, with a fixed message in place of the server's
                // text.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                photoListAdapter.loadMoreFail();
                ToastUtils.showShort("请求出错!请稍后重试");
            }
        })
                .build()
                .postJson();
    }

    /**
     *  删除图片
     */
    private void deleteImage() {
        // Sends the ticked ids as one comma-joined string and reloads on success.
        StringBuilder builder = new StringBuilder();
        LinkedList<String> deleteIds = photoListAdapter.getIds();
        // When the picture at position 1, the first after the placeholder, is ticked, updateCover
        // runs first. Because the selection is not empty, it chooses the first unticked picture,
        // or no id when every picture is ticked.
        if(deleteIds.contains(""+photoListAdapter.getData().get(1).getId())){
            updateCover();
        }
        for (String s : deleteIds) {
            builder.append(s + ",");
        }
        // Drops the trailing comma, for example "12,15," becomes "12,15". The selection is never
        // empty here, because onClick checks its size first.
        final String pictureIds = builder.substring(0, builder.length() - 1);

        RestClient.builder()
                .url("v1/bbs/updatePictures")
                .params("atlasId", albumId)
                .params("userId", userId)
                .params("pictureIds", pictureIds)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                            ToastUtils.showShort("图片删除成功!");
                            // After a successful delete, the selection, edit mode, label, address
                            // list and paging all reset before reloading page 1.
                            photoListAdapter.getData().clear();
                            photoListAdapter.getIds().clear();
                            photoListAdapter.setEdit(false);
                            photoListAdapter.notifyDataSetChanged();
                            currentPhotos.clear();
                            isEdit = false;
                            curPage = 1;
                            right.setText("编辑");
                            Log.e("list--delete","getData");
                            getData();
                        } else {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int state, final String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .postJson();
    }

    /**
     *  更新封面
     */
    private void updateCover() {
        // Stays null when no picture qualifies; it is sent as is in the request.
        Integer pictureId = null;
        // With a selection about to be deleted, the cover skips it even after a refresh.
        if (isFirst && photoListAdapter.getIds().isEmpty()) {
            if(photoListAdapter.getData().size() > 1){
                pictureId = photoListAdapter.getData().get(1).getId();
            }
        } else {
            // With a selection, the cover is the first unticked picture. If the ticked count
            // equals the picture count, the id stays null; for example, 5 adapter rows with 4
            // ticked leaves no candidate.
            if (!(photoListAdapter.getIds().size() == photoListAdapter.getData().size() - 1)) {
                pictureId = getFirstId();
            }
        }
        RestClient.builder()
                .url("v1/bbs/updateCoverImage")
                .params("atlasId", albumId)
                .params("pictureId", pictureId)
                .params("userId", userId)
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
                        // An exception reply shows its message. A successful one sets
                        // isNeedUpdate, so leaving returns result 888.
                        if (baseModel.isException()) {
                            ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
                        } else if (baseModel.isSuccess()) {
                            isNeedUpdate = true;
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int state, final String msg) {
                        ToastUtils.showShort(msg);
                    }
                })
                .build()
                .postJson();
    }

    /**
     * Scans from position 1, skipping the placeholder, for the first picture whose id, as a
     * string, is not ticked. It returns 0 when nothing is ticked or every picture is ticked.
     */
    private int getFirstId() {
        LinkedList<String> ids = photoListAdapter.getIds();
        if(ids.size()>0){
            for (int i = 1; i < photoListAdapter.getData().size(); i++) {
                if (!ids.contains("" +photoListAdapter.getData().get(i).getId())) {
                    return photoListAdapter.getData().get(i).getId();
                }
            }
        }
        return 0;
    }

    /**
     * Picture ids in their current adapter order, without the placeholder; filled by resort when
     * leaving after a drag.
     */
    private int[] pictureIds;
    private void resort(){
        // The size minus one assumes the placeholder sits at position 0, which holds for one's own
        // album, the only case where isSorted can be set.
        pictureIds = new int[photoListAdapter.getData().size()-1];
        for (int i = 0; i < photoListAdapter.getData().size()-1; i++) {
            pictureIds[i] = photoListAdapter.getData().get(i+1).getId();
        }
    }

    /**
     * Sets result 888 when the cover changed, or when a drag put a different picture first. For
     * example, with firstId 7 and the order 9, 7, the first id differs and 888 is set; if the drag
     * puts 7 back in front, no result is set.
     */
    @Override
    public void onBackPressedSupport() {
        if (isNeedUpdate) {
            setResult(888);
            this.finish();
        } else if (isSorted) {
            resort();
            if (pictureIds.length > 0 && pictureIds[0]!=firstId){
                setResult(888);
            }
            this.finish();
        } else {
            // With no cover change and no drag, the inherited back handling runs.
            super.onBackPressedSupport();
        }
    }
}
