/*
 * Runs a form for creating a footprint post: the user picks one photo, chooses one label from a
 * tag list loaded from the server, and enters a title and a description of at least 50 characters.
 * Publishing checks the network and every field, then calls upLoadFile. That method compresses and
 * uploads the photo on an IO thread, replaces path with the returned URL, and only then lets
 * navAction post the JSON detail. Leaving the screen goes through check, which may offer to save
 * the same data with runStatus 1 instead of 2. The fields path, targetPath, runStatus and old_list
 * are shared between these steps and their callbacks.
 */
package com.zero.point.one.driver.main.discover;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.NetworkUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.request.AddPostOrActionRequest;
import com.zero.point.one.driver.model.request.DiscoverLabelRequest;
import com.zero.point.one.driver.model.response.DiscoverLabelModel;
import com.zero.point.one.driver.model.response.Result;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 功能: 发起足迹界面
 */
public class NavActionActivity extends TRActivity {

    /**
     * Created anew for each image upload and dismissed by either terminal callback of that upload.
     */
    private ProgressDialog   loadingDialog;
    private AppCompatEditText     title, description;
    /**
     * Absolute path of the compressed copy of the photo; it is written on the IO thread, then read
     * by the upload step and by the callbacks that delete the file.
     */
    private String           targetPath = "";
    /**
     * Sent as the detail's run status: 2 once publish is pressed, 1 when the user chooses to save
     * from the leave prompt.
     */
    private int              runStatus = 1;

    @Override
    public Object setLayout() {
        return R.layout.layout_nav_action;
    }

    private AppCompatTextView   type_selected;

    private AppCompatImageView  img, arrow;
    /**
     * The photo list returned by the picker; it is kept so that tapping the image can preview it.
     */
    private ArrayList<String>   photos;
    private TagFlowLayout       flowLayout;
    /**
     * Labels not currently chosen; it stays null until getTypes gets a non-empty label list.
     */
    private LinkedList<String>  old_list;
    private TagAdapter          adapter;

    /**
     * Start and end angles of the next arrow rotation; both advance by 180 after each toggle.
     */
    float startAgree = 0, endAgree = 180;
    /**
     * Local path of the picked photo until it is uploaded, then the server URL; empty means no
     * photo has been chosen.
     */
    private String path = "";
    private ViewStub   viewStub;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setToolbarTitle("发起足迹");
        arrow         = findViewById(R.id.img_setUp_activity);
        flowLayout    = findViewById(R.id.tag_flow);
        type_selected = findViewById(R.id.tv_type_setUp_activity);
        // Its visibility also records whether a label is chosen: publish is refused while it is
        // INVISIBLE.
        type_selected.setVisibility(View.INVISIBLE);
        viewStub      = findViewById(R.id.no_data_view_action);
        title         = findViewById(R.id.nav_action_title);
        img           = findViewById(R.id.nav_action_img);
        description   = findViewById(R.id.nav_action_description);
        findViewById(R.id.btn_nav_action_addImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single photo is allowed; the result comes back through onActivityResult.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .start(NavActionActivity.this);
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only after a photo was picked in this screen, not for an image
                // loaded from the intent extras.
                if (photos != null && photos.size() > 0) {
                    PhotoPreview.builder()
                            .setPhotos(photos)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(NavActionActivity.this);
                }
            }
        });

        findViewById(R.id.ll_setUp_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotate();
            }
        });

        //发布
        findViewById(R.id.nav_action_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachability is tested by pinging the host from the app configuration, which
                // blocks the calling thread until the ping returns.
                if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
                    ToastUtils.showShort("没有网络连接!");
                    return;
                }
                // Set before the field checks, so it stays 2 after a failed attempt until the
                // leave prompt sets it back to 1.
                runStatus = 2;
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showShort("请先选择图片!");
                    return;
                }

                // An invisible label view means no label has been picked from the tags or supplied
                // in the extras.
                if (type_selected.getVisibility() == View.INVISIBLE) {
                    ToastUtils.showShort("请先选择投票归类!");
                    return;
                }
                if (TextUtils.isEmpty(title.getText().toString().trim())) {
                    ToastUtils.showShort("标题不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(description.getText().toString().trim())) {
                    ToastUtils.showShort("活动简介不能为空!");
                    return;
                }
                // Counts the characters of the untrimmed text, so surrounding spaces count toward
                // the 50.
                if (description.getText().length() < 50) {
                    ToastUtils.showShort("简介内容最少输入50个字符!");
                    return;
                }
                upLoadFile();
            }
        });

        // Moves the tapped label into the selection and takes it out of old_list; any label chosen
        // before goes back to the end of the list.
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // With nothing chosen yet, the tapped label only leaves the list.
                if (type_selected.getVisibility() == View.INVISIBLE) {
                    type_selected.setVisibility(View.VISIBLE);
                    type_selected.setText(old_list.get(position).replace("#", ""));
                    old_list.remove(position);
                    flowLayout.getAdapter().notifyDataChanged();
                    return true;
                }
                // Appending the old choice at the end keeps earlier positions valid. Example: list
                // [A, B, C] with X chosen and B tapped at position 1 gives [A, B, C, X], then B is
                // chosen and removed, leaving [A, C, X]. The returned label is the text without
                // its # characters.
                type_selected.setVisibility(View.VISIBLE);
                old_list.add(type_selected.getText().toString());
                type_selected.setText(old_list.get(position).replace("#", ""));
                old_list.remove(position);
                flowLayout.getAdapter().notifyDataChanged();
                return true;
            }
        });
        getTypes();
        initData();
    }

    /**
     * Fills the form from the extras of the starting intent, so an earlier draft can be reopened;
     * only non-empty values are applied.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                title.setText(bundle.getString("title"));
            }
            if (!TextUtils.isEmpty(bundle.getString("description"))) {
                description.setText(bundle.getString("description"));
            }
            // Only the image view is filled here; path stays empty, so publishing still needs a
            // new photo.
            if (!TextUtils.isEmpty(bundle.getString("action_img"))) {
                Glide.with(NavActionActivity.this).load(bundle.getString("action_img")).into(img);
            }
            if (!TextUtils.isEmpty(bundle.getString("action_label"))) {
                type_selected.setVisibility(View.VISIBLE);
                type_selected.setText(bundle.getString("action_label"));
                // 标签列表为异步加载,此时可能尚未就绪
                if (old_list != null && old_list.contains(bundle.getString("action_label"))) {
                    old_list.remove(bundle.getString("action_label"));
                }
            }
        }
    }

    //获取所有标签
    private void getTypes() {
        // Sends a default label request asynchronously; the callbacks run after initData has
        // returned.
        DiscoverLabelRequest labelRequest = new DiscoverLabelRequest();
        RetrofitManager.getInstance(this)
                .createReq(Api.class)
                .getAllLabels(labelRequest)
                .enqueue(new Callback<DiscoverLabelModel>() {
                    @Override
                    public void onResponse(Call<DiscoverLabelModel> call, Response<DiscoverLabelModel> response) {
                        if (response.isSuccessful()) {
                            DiscoverLabelModel model = response.body();
                            // Any failed outcome hides the tag list and shows the no-data stub; a
                            // response that is not successful at the HTTP level leaves both views
                            // unchanged.
                            if (model == null) {
                                ToastUtils.showShort("发生未知异常,请稍后再试");
                                flowLayout.setVisibility(View.GONE);
                                viewStub.setVisibility(View.VISIBLE);
                            } else if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                                // Success needs isSuccess together with the code "0000"; an empty
                                // label list is treated like a failure for display.
                                if (model.getLabelList() != null && model.getLabelList().size() > 0) {
                                    List<DiscoverLabelModel.LabelListBean> list = model.getLabelList();
                                    // The list is rebuilt from the label names and backs the
                                    // adapter directly, so tag clicks that edit it show up after
                                    // notifyDataChanged.
                                    old_list = new LinkedList<>();
                                    flowLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < list.size(); i++) {
                                        old_list.add(list.get(i).getLabelName());
                                    }
                                    // Each tag is inflated from type_item_layout and its text is
                                    // shown without # characters.
                                    adapter = new TagAdapter<String>(old_list) {
                                        @Override
                                        public View getView(FlowLayout parent, int position, String s) {
                                            LayoutInflater mInflater = getLayoutInflater();
                                            View view = mInflater.inflate(R.layout.type_item_layout, parent, false);
                                            AppCompatTextView textView = view.findViewById(R.id.item_type);
                                            textView.setText(s.replace("#", ""));
                                            return textView;
                                        }
                                    };
                                    flowLayout.setAdapter(adapter);
                                } else {
                                    flowLayout.setVisibility(View.GONE);
                                    viewStub.setVisibility(View.VISIBLE);
                                }
                            } else if (model.isException()) {
                                // The server message is shown only when the model reports an
                                // exception; other failure codes show nothing.
                                ToastUtils.showShort(model.getResponseStatus().getMessage());
                                flowLayout.setVisibility(View.GONE);
                                viewStub.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DiscoverLabelModel> call, Throwable t) {
                        // t.getMessage() can return null, which Log does not take.
                        Log.e("error", String.valueOf(t.getMessage()));
                        // A network failure also leaves the no-data stub in place of the tags.
                        flowLayout.setVisibility(View.GONE);
                        viewStub.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Toggles the tag list and turns the arrow half a turn further each time: 0 to 180 on the
     * first call, 180 to 360 on the second, and so on.
     */
    private void rotate() {
        if (flowLayout.getVisibility() == View.VISIBLE) {
            flowLayout.setVisibility(View.GONE);
        } else {
            flowLayout.setVisibility(View.VISIBLE);
        }
        // The animation starts from the stored angle rather than from the view's current rotation,
        // so the angle fields must keep moving in step.
        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", startAgree, endAgree);
        animator.setDuration(300);
        animator.start();
        startAgree += 180;
        endAgree += 180;
    }

    /**
     * Builds the detail from the current form and posts it as raw JSON with a loader; path must
     * already be a server URL or empty at this point.
     */
    private void navAction() {
        AddPostOrActionRequest request = new AddPostOrActionRequest();
        AddPostOrActionRequest.DetailBean bean = new AddPostOrActionRequest.DetailBean();
        bean.setDetailsText(description.getText().toString().trim());
        bean.setDetailsName(title.getText().toString().trim());
        // The label is sent wrapped in # on both sides. For example, a chosen "Travel" becomes
        // "#Travel#".
        bean.setDetailsLabels("#" + type_selected.getText().toString() + "#");
        bean.setImagesAddress(path);
        // Type 2 and device type 1 are fixed for every request sent from this screen.
        bean.setDetailsType(2);
        bean.setRunStatus(runStatus);
        request.setDetail(bean);
        request.setDeviceType(1);
        RestClient.builder()
                .url("v1/bbs/addDetails")
                .raw(JSON.toJSONString(request))
                .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The raw response is parsed with Gson, while the request body was written
                        // with fastjson.
                        BaseModel model = new Gson().fromJson(response, BaseModel.class);
                        if (model == null) {
                            ToastUtils.showShort("上传服务器失败,请稍后再试");
                        } else if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                            ToastUtils.showShort("上传信息成功");
                            // The screen is left only on the success code; other outcomes show a
                            // toast and keep the form.
                            onBackPressed();
                        } else {
                            ToastUtils.showShort(model.getResponseStatus().getMessage());
                        }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker and preview results are accepted; only the first selected photo is used.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            if (data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                path = photos.get(0);
                Glide.with(NavActionActivity.this).load(path).apply(new RequestOptions().centerCrop()).into(img);
            }
        }
    }

    /**
     * Compresses the photo, uploads it as a multipart "file" part, and then sends the detail
     * through navAction.
     */
    private void upLoadFile() {
        // After an upload whose detail was not saved, path already holds the server URL: the
        // detail is sent again without a new upload.
        if (path.startsWith("http")) {
            navAction();
            return;
        }
        {
            // The dialog cannot be dismissed by an outside touch, so it stays until the upload
            // ends.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("正在上传图片,请稍候...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            // Compression and upload run on the IO scheduler, while the callbacks below run on the
            // main thread.
            Observable.just(path).map(new Func1<String, String>() {
                @Override
                public String call(String str) {
                    // Writes a compressed copy of the photo; the original file is left untouched.
                    File newFile = CompressHelper.getDefault(NavActionActivity.this).compressToFile(new File(str));
                    targetPath = newFile.getAbsolutePath();
                    return targetPath;
                }
            }).flatMap(new Func1<String, Observable<Result>>() {
                @Override
                public Observable<Result> call(String s) {
                    // Reads the shared targetPath instead of the mapped value; both refer to the
                    // same file.
                    File file = new File(targetPath);
                    RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
                    return RetrofitManager.getInstance(NavActionActivity.this).createReq(Api.class).upLoadFile(part);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Result>() {
                // The detail request is sent only after the upload completes. onError skips it and
                // only cleans up and says so.
                @Override
                public void onCompleted() {
                    // The compressed copy is deleted once the upload ends, whether it succeeded or
                    // failed.
                    File file = new File(targetPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    navAction();
                }

                @Override
                public void onError(Throwable e) {
                    File file = new File(targetPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showShort("图片上传失败,请稍后再试");
                }

                @Override
                public void onNext(Result result) {
                    // onNext also deletes the file, so the later check in onCompleted usually
                    // finds nothing to delete.
                    File file = new File(targetPath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    // From here path holds the server URL, and a later call to upLoadFile goes
                    // straight to navAction.
                    path = "";
                    path += result.getUrl();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that every exit passes through check.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            check();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //toolbar back
    @Override
    public void back() {
        // Toolbar back follows the same rule as the hardware back key.
        check();
    }

    /**
     * Decides whether leaving needs a save prompt: it is skipped when there is no connection or
     * when the title or the description is blank.
     */
    private void check() {
        // Without a network connection no draft can be saved, so back closes the page without a
        // prompt.
        if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
            finish();
            return;
        }
        //标题 或简介 任意一个 为空 不需要提示
        if (TextUtils.isEmpty(title.getText().toString().trim()) ||
                TextUtils.isEmpty(description.getText().toString().trim())) {
            finish();
        } else {
            // The left button saves and the right button leaves without saving; touching outside
            // only closes the prompt.
            NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
            builder.setContentText("当前信息未保存,您需要保存吗？");
            builder.setLeftButtonText("确定");
            builder.setLeftButtonTextColor(R.color.sj_yellow);
            builder.setRightButtonText("不需要");
            builder.setRightButtonTextColor(R.color.dialog_cancel);
            builder.setCanceledOnTouchOutside(true);
            builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                @Override
                public void clickLeftButton(NormalAlertDialog dialog, View view) {
                    // Saving as a draft does not need a photo or a label, unlike publishing.
                    runStatus = 1;
                    // With no photo the detail is sent at once; otherwise the photo is uploaded
                    // first, or reused if it is already a URL.
                    if (TextUtils.isEmpty(path)) {
                        navAction();
                    } else {
                        upLoadFile();
                    }
                    dialog.dismiss();
                }

                @Override
                public void clickRightButton(NormalAlertDialog dialog, View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            new NormalAlertDialog(builder).show();
        }
    }
}
