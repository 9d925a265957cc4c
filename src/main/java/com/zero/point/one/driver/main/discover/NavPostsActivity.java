/*
 * Lets the user write a forum post with a title, one label and a body of text paragraphs and
 * pictures, then send it or keep it as a draft on the server. On opening, the label list is
 * fetched and shown as tags, and when the intent carries extras an existing post is loaded, cut at
 * its img tags and replayed into the editor. Sending and saving both pass through getEditData,
 * which builds the HTML body and refreshes selectedPhoto. If pictures are listed, upLoadFile
 * compresses and uploads the local ones, collects their URLs in path and then calls navPost;
 * otherwise navPost is called directly. runStatus, isUpload and path carry state between these
 * steps.
 */
package com.zero.point.one.driver.main.discover;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.NetworkUtils;
import com.zero.point.one.driver.latte_core.app.ConfigKeys;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.nanchen.compresshelper.CompressHelper;
import com.sendtion.xrichtext.RichTextEditor;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.latte_core.util.StringUtils;
import com.zero.point.one.driver.model.BaseModel;
import com.zero.point.one.driver.model.model.DetailModel;
import com.zero.point.one.driver.model.request.AddPostDetail;
import com.zero.point.one.driver.model.request.DiscoverLabelRequest;
import com.zero.point.one.driver.model.response.DiscoverLabelModel;
import com.zero.point.one.driver.model.response.Result;
import com.zero.point.one.driver.utils.Api;
import com.zero.point.one.driver.utils.NetUtils;
import com.zero.point.one.driver.utils.RetrofitManager;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NavPostsActivity extends TRActivity {

  /**
   * Label chosen for the post; GONE means none has been picked yet, which the submit button checks
   * before sending.
   */
  private AppCompatTextView type;
  private AppCompatImageView arrow;
  private TagFlowLayout flowLayout;
  private TagAdapter adapter;
  /**
   * Labels still offered as tags. A picked label is removed from this list, and the label it
   * replaces is appended at the end, so a label sits either here or in type.
   */
  private LinkedList<String> types;
  //记录旋转开始的角度和结束的角度
  float startAgree = 0;
  /**
   * Both angles grow by 180 on each rotate call, so each animation starts where the last one
   * ended.
   */
  float endAgree = 180;
  private AppCompatEditText title;
  private RichTextEditor content;
  /**
   * Sent as the post status. The apply button sets it to 2 and the draft choice in showSaveHint
   * sets it to 1.
   */
  private int runStatus = 1;
  private ProgressDialog loadingDialog;
  private ViewStub viewStub;
  /**
   * Comma-separated URLs returned by the image uploads, each followed by a comma, and read back by
   * getEditData when it writes img tags.
   */
  private String path = "";
  /**
   * Image paths found in the editor, either local files or URLs starting with "http"; getEditData
   * rebuilds it, and the picker result and image deletion also change it.
   */
  private ArrayList<String> selectedPhoto = new ArrayList<>();
  /**
   * -1 marks a new post; any other value comes from the intent and is sent with the post so the
   * server updates that entry.
   */
  private int id = -1;
  private boolean isUpload = false;

  @Override
  public Object setLayout() {
    return R.layout.nav_post_layout;
  }

  @Override
  protected boolean hasBackButton() {
    return super.hasBackButton();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setToolbarTitle("新建帖子");
    arrow = findViewById(R.id.img_nav_post);
    flowLayout = findViewById(R.id.tag_flow_nav_post);
    type = findViewById(R.id.tv_type_nav_post);
    // Stays hidden until the user picks a tag or a loaded post supplies a label.
    type.setVisibility(View.GONE);
    viewStub = this.findViewById(R.id.no_data_view);
    title = findViewById(R.id.et_nav_post_title);
    content = findViewById(R.id.et_nav_post_content);
    // Dropping the deleted picture's path keeps it out of the upload, even before getEditData next
    // rebuilds the list.
    content.setOnRtImageDeleteListener(new RichTextEditor.OnRtImageDeleteListener() {
      @Override
      public void onRtImageDelete(String imagePath) {
        if (selectedPhoto.contains(imagePath)) {
          selectedPhoto.remove(imagePath);
        }
      }
    });
    loadingDialog = new ProgressDialog(this);
    AppCompatButton applyBtn = findViewById(R.id.btn_nav_post_apply);
    // Both calls are asynchronous; their results fill the tags, title, body and label when the
    // responses arrive.
    getTypes();
    initData();
    final LinearLayoutCompat layoutType = findViewById(R.id.ll_nav_post);
    layoutType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        rotate();
      }
    });

    LinearLayoutCompat gotoGallery = findViewById(R.id.ll_go_to_gallery);
    gotoGallery.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PhotoPicker.builder()
            .setShowCamera(true)
            .setGridColumnCount(4)
            .start(NavPostsActivity.this);
      }
    });

    // If a label is already shown, it goes back to the end of types before the clicked one takes
    // its place. Example: types [A,B,C], shown X, tap position 1: types becomes [A,B,C,X], B is
    // shown, then index 1 is removed, leaving [A,C,X]; appending first leaves the tapped position
    // unchanged.
    flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
      @Override
      public boolean onTagClick(View view, int position, FlowLayout parent) {
        if (type.getVisibility() == View.VISIBLE) {
          types.addLast(type.getText().toString());
          type.setText(types.get(position).replace("#", ""));
          types.remove(position);
        } else {
          type.setVisibility(View.VISIBLE);
          type.setText(types.get(position).replace("#", ""));
          types.remove(position);
        }
        // Redraws the tags from the changed types list.
        adapter.notifyDataChanged();
        return true;
      }
    });

    // Checks run in order: network, title, body, label; the first that fails shows a toast and
    // stops. The getEditData call in the body check also refreshes selectedPhoto, so the size test
    // below sees the editor's current pictures.
    applyBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!NetUtils.isNetworkAvalible(NavPostsActivity.this)) {
          ToastUtils.showShort("没有网络!");
          return;
        }

        if (TextUtils.isEmpty(title.getText().toString().trim())) {
          ToastUtils.showShort("帖子标题不能为空!");
          return;
        }

        if (TextUtils.isEmpty(getEditData())) {
          ToastUtils.showShort("帖子内容不能为空!");
          return;
        }

        if (type.getVisibility() == View.GONE) {
          ToastUtils.showShort("请选择标签!");
          return;
        }

        runStatus = 2;//发送
        // Remote pictures also lead here; upLoadFile skips them and only uploads local files.
        if (selectedPhoto.size() > 0) {
          upLoadFile();
        } else {
          navPost();
        }

      }
    });

    //保证第一个EditText的留白
    ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
    // The listener removes itself on its first call, so the padding is set once; returning false
    // skips that one draw so the padded layout is drawn instead.
    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        content.getViewTreeObserver().removeOnPreDrawListener(this);
        content.getChildAt(0).setPadding(20, 0, 20, 90);
        return false;
      }
    });
  }

  /**
   * Rebuilds the post body as HTML from the editor: each text block becomes a <p> and each image
   * an <img>. It also clears and refills selectedPhoto, so every caller (validation, back
   * handling, posting) resets that list as a side effect. While isUpload is false, images are only
   * collected into selectedPhoto and no <img> is written. Once true, an image already online keeps
   * its URL and the j-th uploaded image in the editor takes the j-th entry of path, so path must
   * list the uploaded URLs in the same order as their images.
   */
  private String getEditData() {
    selectedPhoto.clear();
    List<RichTextEditor.EditData> editList = content.buildEditData();
    // With a trailing comma, "a,b," splits into [a, b], because String.split drops trailing empty
    // strings; an empty path gives [""].
    List<String> split = Arrays.asList(path.split(","));
    StringBuilder content = new StringBuilder();
    for (int i = 0, j = 0; i < editList.size(); i++) {
      RichTextEditor.EditData itemData = editList.get(i);
      if (itemData.inputStr != null) {
        content.append("<p>").append(itemData.inputStr).append("</p>");
      } else if (itemData.imagePath != null) {
        if (isUpload) {
          String url = itemData.imagePath.startsWith("http") ? itemData.imagePath : split.get(j++);
          content.append("<img src=\"").append(url).append("\"/>");
        } else {
          selectedPhoto.add(itemData.imagePath);
        }
      }
    }
    return content.toString();
  }

  private void initData() {
    // Extras are only present when editing a post; a new post skips loading and keeps id -1.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      id = extras.getInt("id", -1);
      loadingDialog.setMessage("数据加载中...");
      loadingDialog.show();
      RestClient.builder()
          .url("v1/bbs/queryDetails")
          .params("detailId", id)
          .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
          .success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
              DetailModel model = new Gson().fromJson(response, DetailModel.class);
              // A response only counts as valid when isSuccess is true and the status code is
              // "0000"; otherwise the server message is shown.
              if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                NavPostsActivity.this.title.setText(model.getDetail().getDetailsName());
                // clearAllLayout and the refill run as a posted Runnable on the editor's UI queue,
                // after the title has been set.
                content.post(new Runnable() {
                  @Override
                  public void run() {
                    content.clearAllLayout();
                    showDataSync(model.getDetail().getDetailsText());
                  }
                });
                if (!TextUtils.isEmpty(model.getDetail().getDetailsLabels())) {
                  type.setVisibility(View.VISIBLE);
                  // Stored labels wrap names in '#', which are stripped for display; navPost adds
                  // them back.
                  type.setText(model.getDetail().getDetailsLabels().replace("#", ""));
                }
              } else {
                ToastUtils.showShort(model.getResponseStatus().getMessage());
              }
            }
          })
          .failure(new IFailure() {
            @Override
            public void onFailure() {
              ToastUtils.showShort("获取照片失败!");
            }
          })
          .error(new IError() {
            @Override
            public void onError(int code, String msg) {
              ToastUtils.showShort(msg);
            }
          })
          .build()
          .postJson();
    }
  }

  /**
   * Each call shows or hides the tag list and turns the arrow half a turn: 0 to 180 on the first
   * call, 180 to 360 on the next.
   */
  private void rotate() {
    if (flowLayout.getVisibility() == View.VISIBLE) {
      flowLayout.setVisibility(View.GONE);
    } else {
      flowLayout.setVisibility(View.VISIBLE);
    }
    // 旋转箭头
    ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", startAgree, endAgree);
    animator.setDuration(300);
    // 启动动画。
    animator.start();
    // 下一次旋转的角度各加180度
    startAgree += 180;
    endAgree += 180;
  }

  private void navPost() {
    AddPostDetail addPostDetail = new AddPostDetail();
    // upLoadFile has set isUpload to true at this point when pictures were uploaded, so the body
    // gets img tags built from path; on a direct call it is false and only text paragraphs are
    // written.
    addPostDetail.setContent(getEditData());
    // The uploaded URLs are used: a later try collects the editor's pictures again.
    isUpload = false;
    addPostDetail.setTitle(title.getText().toString().trim());
    // The display text has its '#' marks removed, so they are added back around the label here.
    addPostDetail.setLabels("#" + type.getText().toString() + "#");
    addPostDetail.setStatus(runStatus);
    // A null id asks the server for a new post, while any other id points at the post loaded in
    // initData.
    if (id != -1) {
      addPostDetail.setId(id);
    } else {
      addPostDetail.setId(null);
    }
    RestClient.builder()
        .url("v1/forum/addOrUpdatePort")
        .raw(JSON.toJSONString(addPostDetail))
        .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
        .success(new ISuccess() {
          @Override
          public void onSuccess(String response) {
            // On success the caller gets RESULT_OK and this screen closes; otherwise only a toast
            // is shown and the user can try again.
            BaseModel baseModel = new Gson().fromJson(response, BaseModel.class);
            if (baseModel != null) {
              if (baseModel.isSuccess() && "0000".equals(baseModel.getResponseStatus().getCode())) {
                ToastUtils.showShort("上传信息成功");
                setResult(RESULT_OK);
                finish();
              } else {
                ToastUtils.showShort(baseModel.getResponseStatus().getMessage());
              }
            } else {
              ToastUtils.showShort("上传服务器失败,请稍后再试");
            }
          }
        })
        .error(new IError() {
          // Request errors are only logged, so the screen stays open and shows no message for
          // them.
          @Override
          public void onError(int code, String msg) {
            Log.e("error", msg);
          }
        })
        .build()
        .post();
  }

  private void upLoadFile() {
    // Set before posting so that getEditData() in navPost() writes <img> tags from path instead of
    // re-collecting local files. navPost() and a failed upload set it back, and path starts empty
    // each time.
    isUpload = true;
    path = "";
    loadingDialog.setMessage("正在上传图片,请稍候...");
    loadingDialog.show();
    // Each listed path passes through three steps: remote ones are filtered out, local ones are
    // compressed to a temp file, and that file is uploaded.
    Observable.from(selectedPhoto)
        .filter(new Func1<String, Boolean>() {
          @Override
          public Boolean call(String s) {
            // Paths starting with "http" are already remote and are not uploaded: getEditData()
            // writes them as they are.
            return !s.startsWith("http");
          }
        })
        .map(new Func1<String, String>() {
          @Override
          public String call(String s) {
            // The compressed copy is uploaded instead of the picked file, and its path is handed
            // on to the upload step.
            File file = CompressHelper.getDefault(NavPostsActivity.this).compressToFile(new File(s));
            return file.getAbsolutePath();
          }
        })
        .flatMap(new Func1<String, Observable<Result>>() {
          @Override
          public Observable<Result> call(String s) {
            File file = new File(s);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The upload goes out as a multipart part named "file" with the compressed file's own
            // name.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
            // Each compressed temp file is deleted once its own upload has returned.
            return RetrofitManager.getInstance(NavPostsActivity.this)
                .createReq(Api.class)
                .upLoadFile(part)
                .doOnTerminate(file::delete);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Result>() {
          @Override
          public void onCompleted() {
            // Runs after every upload has returned. If every picture was remote, the filter passes
            // nothing, this runs at once with an empty path, and navPost writes only the remote
            // URLs.
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            navPost();
          }

          @Override
          public void onError(Throwable e) {
            if (loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
            // On failure the loading dialog is closed without posting; a retry collects the
            // editor's pictures again.
            isUpload = false;
          }

          @Override
          public void onNext(Result result) {
            Log.e("result--->", result.getUrl());
            // Each URL is added in the order its result arrives, ending with a comma.
            path += result.getUrl() + ",";
          }
        });
  }

  /**
   * Loads the label list for the tags. Retrofit runs enqueue callbacks on the main thread on
   * Android, so the views are changed directly. An empty or missing list, or a failed call, hides
   * the tags and shows the no-data stub instead.
   */
  private void getTypes() {
    DiscoverLabelRequest request = new DiscoverLabelRequest();
    RetrofitManager.getInstance(this)
        .createReq(Api.class)
        .getAllLabels(request)
        .enqueue(new Callback<DiscoverLabelModel>() {
          @Override
          public void onResponse(Call<DiscoverLabelModel> call, Response<DiscoverLabelModel> response) {
            if (response.isSuccessful()) {
              DiscoverLabelModel labelModel = response.body();
              // A successful HTTP status can still carry no parsed body, which is handled like a
              // failure.
              if (labelModel == null) {
                ToastUtils.showShort("发生未知异常,请稍后再试");
                flowLayout.setVisibility(View.GONE);
                viewStub.setVisibility(View.VISIBLE);
                return;
              }
              if (labelModel.isSuccess() && "0000".equals(labelModel.getResponseStatus().getCode())) {
                if (labelModel.getLabelList() != null && labelModel.getLabelList().size() > 0) {
                  List<DiscoverLabelModel.LabelListBean> lists = labelModel.getLabelList();
                  types = new LinkedList<String>();
                  flowLayout.setVisibility(View.VISIBLE);
                  for (int i = 0; i < lists.size(); i++) {
                    types.add(lists.get(i).getLabelName());
                  }
                  // A label already shown, as when a loaded post supplied one, is taken out so it
                  // is not offered twice.
                  if (type.getVisibility() == View.VISIBLE) {
                    if (types.contains(type.getText().toString())) {
                      types.remove(type.getText().toString());
                    }
                  }
                  // Each tag shows its label without '#'; the returned view is the TextView found
                  // inside the inflated item layout.
                  adapter = new TagAdapter<String>(types) {
                    @Override
                    public View getView(FlowLayout parent, int position, String label) {
                      LayoutInflater inflater = LayoutInflater.from(NavPostsActivity.this);
                      View inflate = inflater.inflate(R.layout.type_item_layout, parent, false);
                      AppCompatTextView tvLabel = inflate.findViewById(R.id.item_type);
                      tvLabel.setText(label.replace("#", ""));
                      return tvLabel;
                    }
                  };

                  flowLayout.setAdapter(adapter);
                } else {
                  flowLayout.setVisibility(View.GONE);
                  viewStub.setVisibility(View.VISIBLE);
                }
              } else if (labelModel.isException()) {
                ToastUtils.showShort(labelModel.getResponseStatus().getMessage());
                flowLayout.setVisibility(View.GONE);
                viewStub.setVisibility(View.VISIBLE);
              }
            }
          }

          @Override
          public void onFailure(Call<DiscoverLabelModel> call, Throwable t) {
            Log.e("error", t.getMessage());
            flowLayout.setVisibility(View.GONE);
            viewStub.setVisibility(View.VISIBLE);
          }
        });
  }

  /**
   * Cuts the stored HTML on the io scheduler and adds each piece to the editor on the main thread,
   * one text block or image at a time, in the order they appear.
   */
  private void showDataSync(final String html) {
    Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        showEditData(subscriber, html);
      }
    })
        .onBackpressureBuffer()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
          @Override
          public void onCompleted() {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
            // A closing empty text block leaves a place to type after a final image.
            content.addEditTextAtIndex(content.getLastIndex(), "");
          }

          @Override
          public void onError(Throwable e) {
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
            ToastUtils.showShort("解析错误：图片不存在或已损坏");
          }

          @Override
          public void onNext(String text) {
            // A piece with an img tag becomes an empty text block followed by the image taken from
            // its src; any other piece is treated as one paragraph with its p tags removed.
            if (text.contains("<img") && text.contains("src=")) {
              String imagePath = StringUtils.getImgSrc(text);
              content.addEditTextAtIndex(content.getLastIndex(), "");
              content.addImageViewAtIndex(content.getLastIndex(), imagePath);
            } else {
              //文字
              content.addEditTextAtIndex(content.getLastIndex(), text.replace("<p>", "").replace("</p>", ""));
            }
          }
        });
  }

  /**
   * Sends each piece from StringUtils.cutStringByImgTag in order and then completes; any exception
   * from cutting reaches onError, which shows a toast.
   */
  protected void showEditData(Subscriber<? super String> subscriber, String html) {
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

  @Override
  public void back() {
    // Leaves at once when the title or body is empty; otherwise the user is asked about saving.
    // The getEditData call also refreshes selectedPhoto, which the draft choice then reads.
    if (TextUtils.isEmpty(title.getText().toString().trim()) || TextUtils.isEmpty(getEditData())) {
      super.back();
    } else {
      showSaveHint();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is handled here; every other key keeps its default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {   //监控/拦截/屏蔽返回键
      //if App can't connect Internet
      if (!NetworkUtils.isAvailableByPing(Latte.<String>getConfiguration(ConfigKeys.PING_HOST))) {
        onBackPressed();
        return true;
      }
      if (TextUtils.isEmpty(title.getText().toString().trim()) || TextUtils.isEmpty(getEditData())) {
        onBackPressed();
      } else {
        showSaveHint();
      }
      // Returning true consumes the back key, so only the code above decides whether the screen
      // closes.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  //保存提示
  private void showSaveHint() {
    // The left button saves the post as a draft; the right one leaves without saving. Tapping
    // outside does not close the dialog, so one of the two must be chosen.
    final NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
    builder.setContentText("当前信息未保存,您需要保存吗？");
    builder.setLeftButtonText("确定");
    builder.setLeftButtonTextColor(R.color.sj_yellow);
    builder.setRightButtonText("不需要");
    builder.setRightButtonTextColor(R.color.dialog_cancel);
    builder.setCanceledOnTouchOutside(false);
    builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
      @Override
      public void clickLeftButton(NormalAlertDialog dialog, View view) {
        runStatus = 1; //保存到草稿箱
        // Uses the same choice as the apply button: pictures first go through upLoadFile,
        // otherwise the post is sent at once.
        if (selectedPhoto.size() == 0) {
          navPost();
        } else {
          upLoadFile();
        }
        dialog.dismiss();
      }

      @Override
      public void clickRightButton(NormalAlertDialog dialog, View view) {
        dialog.dismiss();
        onBackPressed();
      }
    });
    new NormalAlertDialog(builder).show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful PhotoPicker result with a non-empty list is used; anything else is
    // ignored.
    if (resultCode == RESULT_OK) {
      if (requestCode == PhotoPicker.REQUEST_CODE) {
        if (data != null) {
          ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
          if (photos != null) {
            if (photos.size() > 0) {
              // The paths are added here so they are listed right away; getEditData later rebuilds
              // the list from the editor.
              selectedPhoto.addAll(photos);
              insertImage(photos);
            }
          }
        }
      }
    }
  }

  /**
   * measure(0, 0) measures with unspecified sizes so getMeasuredWidth has a value to size each
   * picture with; the pictures are inserted in the order they were picked.
   */
  private void insertImage(ArrayList<String> photos) {
    content.measure(0, 0);
    for (int i = 0; i < photos.size(); i++) {
      String path = photos.get(i);
      content.insertImage(path, content.getMeasuredWidth());
    }
  }
}
