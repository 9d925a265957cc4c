/*
 * Base activity that gives its subclasses a bottom share sheet, WeChat sharing, post reporting,
 * user blocking, and a dialog driven by broadcasts. showPop builds a popup whose grid entries come
 * from the caller's list of keys. A click on a key routes to sendToWX, to judgeTarget for the
 * report check, or to toBlockOperation, which asks for confirmation and then calls toBlock or
 * cancelBlock. Those two requests flip the static App.isBlocked flag, which decides the icon,
 * label and dialog wording the next time the sheet or dialog is built. sendToWX dismisses the
 * popupWindow field that showPop creates, so it relies on showPop having run first. A receiver
 * registered in onResume and unregistered in onPause either shows a re-login prompt or logs the
 * account out.
 */
package com.zero.point.one.driver.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.commonAdapter.CommonAdapter;
import com.zero.point.one.driver.commonAdapter.CommonViewHolder;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.latte_core.util.ImgUtils;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.discover.ReportActivity;
import com.zero.point.one.driver.main.discover.ReportSuccessActivity;
import com.zero.point.one.driver.model.ReportStatueModel;
import com.zero.point.one.driver.model.model.BlockUserResult;
import com.zero.point.one.driver.model.model.SignOutBean;
import com.zero.point.one.driver.model.request.BlockUserRequest;
import com.zero.point.one.driver.model.request.CancelBlockUserRequest;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Abstract, so each screen extends it and calls showPop or sendToWX from its own code.
 */
public abstract class TRActivity extends PermissionCheckerActivity {
     /**
      * A new popup is assigned on each showPop call. The cancel button, the item clicks and
      * sendToWX all dismiss whatever popup is stored here, which is the one created most recently.
      */
     private PopupWindow popupWindow = null;
     /**
      * A new instance is assigned on every onResume, so each resume and pause pair registers and
      * then unregisters one receiver.
      */
     private GlobalReceiver receiver = null;
     private static final String TAG = "TRActivity";

     @Override
     protected void onResume() {
          super.onResume();
          // Because registration happens while the activity is resumed, only the activity in the
          // foreground handles the dialog broadcast. A broadcast sent while this activity is
          // paused is not received here.
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction("com.bird.global.dialog");
          receiver = new GlobalReceiver();
          registerReceiver(receiver, intentFilter);
     }

     @Override
     protected void onPause() {
          super.onPause();
          // Pairs with the registration in onResume so the receiver is not kept registered past
          // the visible lifetime.
          if(receiver != null) {
               unregisterReceiver(receiver);
          }
     }

     /**
      * Shows the bottom share sheet. data lists the entry keys in display order: friend, circle,
      * report and block. Any other key renders as a complaint entry. url, title, type, imgPath and
      * content pass through to sendToWX. bundle supplies detailId, blackUserId, blackedUserId,
      * title, nick_name and type, and it must be non-null whenever a report or block entry is
      * present.
      */
     public void showPop(final String url, final String title,
                         final int type, final String imgPath, final String content,
                         final List<String> data,final Bundle bundle) {
          // Posts the work to the UI thread so callers on any thread can request the sheet. The
          // Thread object is only used as a Runnable and is never started.
          runOnUiThread(new Thread() {
               @Override
               public void run() {
                    // The listeners below read the field rather than a local variable, so they act
                    // on whichever popup was created last.
                    popupWindow = new PopupWindow();
                    View menuView = LayoutInflater.from(TRActivity.this).inflate(R.layout.share_layout, null, false);
                    //取消按钮
                    menuView.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                              //销毁弹出框
                              popupWindow.dismiss();
                         }
                    });
                    //分享选项列表
                    RecyclerView rvShare = menuView.findViewById(R.id.rv_share);
                    // Four columns, so six keys lay out as one row of four and one row of two.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(TRActivity.this, 4);
                    CommonAdapter<String> adapter = new CommonAdapter<String>(TRActivity.this, data, R.layout.item_share) {
                         @Override
                         public void convert(CommonViewHolder holder, String item) {
                              // Each cell first resets the label colour to the default, because a
                              // recycled holder may still carry the grey colour set below for the
                              // blocked state.
                              holder.setTextColor(R.id.tv_path, "#FF2B3248");
                              if ("friend".equals(item)) {
                                   AppCompatImageView iconPath = holder.getView(R.id.img_path);
                                   iconPath.setImageResource(R.mipmap.share_session);
                                   holder.setText(R.id.tv_path, "微信好友");
                              } else if ("circle".equals(item)) {
                                   AppCompatImageView iconPath = holder.getView(R.id.img_path);
                                   iconPath.setImageResource(R.mipmap.share_circle);
                                   holder.setText(R.id.tv_path, "微信朋友圈");
                              } else if("report".equals(item)) {
                                   AppCompatImageView iconPath = holder.getView(R.id.img_path);
                                   iconPath.setImageResource(R.mipmap.icon_report);
                                   holder.setText(R.id.tv_path, "举报");
                              } else if("block".equals(item)) {
                                   AppCompatImageView iconPath = holder.getView(R.id.img_path);
                                   // App.isBlocked is read at bind time, so the block cell shows
                                   // the state as it was when the sheet was built.
                                   iconPath.setImageResource(App.isBlocked ? R.mipmap.has_defriend_icon : R.mipmap.no_defriend_icon);
                                   holder.setText(R.id.tv_path, App.isBlocked ? "取消拉黑" : "拉黑");
                                   holder.setTextColor(R.id.tv_path, App.isBlocked ? "#FFBDBDBD" : "#FF2B3248");
                              } else {
                                   AppCompatImageView iconPath = holder.getView(R.id.img_path);
                                   iconPath.setImageResource(R.mipmap.icon_report);
                                   holder.setText(R.id.tv_path, "投诉");
                              }
                         }

                         @Override
                         public int getItemCount() {
                              // Counts the caller's list directly, so data must not be null.
                              return data.size();
                         }
                    };
                    adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                         @Override
                         public void onItemClick(View view, int position) {
                              // position indexes the same list the adapter renders.
                              String item = data.get(position);
                              // both shares report the post or route they share (WXEntryActivity reads share_id)
                              if (("friend".equals(item) || "circle".equals(item)) && (type == 3 || type == 4) && bundle != null) {
                                   // Written before sendToWX runs, with -1 when the bundle has no
                                   // detailId. Share types other than 3 and 4 write nothing, so
                                   // any earlier share_id stays as it was.
                                   SpUtil.getInstance(TRActivity.this).putInt("share_id", bundle.getInt("detailId", -1));
                              }
                              // shareType 1 selects a chat share and 0 selects the timeline,
                              // matching the scene choice in sendToWX.
                              if ("friend".equals(item)) {
                                   sendToWX(1, url, title, type, imgPath, content);
                              } else if ("circle".equals(item)) {
                                   sendToWX(0, url, title, type, imgPath, content);
                              } else if ("report".equals(item)) {
                                   // Reporting needs a signed-in user. Otherwise the sign-in
                                   // screen opens and the sheet closes without checking report
                                   // status.
                                   if(!SPUtils.getInstance().getBoolean("isLogin")) {
                                        ToastUtils.showShort("请先登录");
                                        startActivity(new Intent(TRActivity.this, SignInActivity.class));
                                        popupWindow.dismiss();
                                   } else {
                                        // judgeTarget is asynchronous, so the sheet closes at once
                                        // while the status request runs.
                                        judgeTarget(bundle);
                                        popupWindow.dismiss();
                                   }
                              } else if("block".equals(item)) {
                                   // No login check is made for blocking. The confirmation dialog
                                   // belongs to the activity, so closing the sheet afterwards
                                   // leaves it open.
                                   toBlockOperation(bundle);
                                   popupWindow.dismiss();
                              }
                         }

                         @Override
                         public void onItemLongClick(View view, int position) {

                         }
                    });
                    rvShare.setLayoutManager(gridLayoutManager);
                    rvShare.setAdapter(adapter);
                    //设置SelectPicPopupWindow弹出窗体的宽
                    popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
                    //设置SelectPicPopupWindow弹出窗体的高
                    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    //设置动画
                    popupWindow.setAnimationStyle(R.style.pop_animation);
                    //白色背景
                    popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(TRActivity.this, R.color.white)));
                    popupWindow.setContentView(menuView);
                    //设置SelectPicPopupWindow弹出窗体可点击
                    popupWindow.setFocusable(true);
                    // Restores full window opacity however the sheet closes (cancel, item click or
                    // outside touch), which undoes the dimming applied just before showing.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                         @Override
                         public void onDismiss() {
                              WindowManager.LayoutParams lp = getWindow().getAttributes();
                              lp.alpha = 1.0f;
                              getWindow().setAttributes(lp);
                         }
                    });

                    //点击外部可关闭
                    popupWindow.setOutsideTouchable(true);
                    //弹出时背景变暗
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Dims the activity window to 70% opacity while the sheet is visible.
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    // Anchored to the root of the decor view with bottom gravity and zero offsets,
                    // so the sheet sits flush along the bottom edge.
                    popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
               }
          });
     }

     /**
      * Reads the two user ids from the bundle, with 0 when either is absent, and passes them
      * unchanged to cancelBlock or toBlock. The dialog wording depends on App.isBlocked: if the
      * user is already blocked, the left button releases them; otherwise it blocks them.
      */
     private void toBlockOperation(Bundle bundle) {
          final int blockUserId = bundle.getInt("blackUserId", 0);
          final int blackedUserId = bundle.getInt("blackedUserId", 0);
          // In the content text, the + joins only the two halves of the message for the
          // not-blocked case, because concatenation binds tighter than the conditional operator.
          NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this)
                    .setTitleVisible(true)
                    .setTitleTextColor(R.color.sj_theme_color)
                    .setTitleText("温馨提示")
                    .setTitleTextSize(14)
                    .setContentTextSize(14)
                    .setContentText(App.isBlocked ? "确定把Ta从小黑屋放出来吗?" : "真的要拉黑Ta吗?" +
                              " 拉黑了就看\n不见Ta的评论了哦!")
                    .setLeftButtonText(App.isBlocked ? "确认" : "残忍拉黑")
                    .setRightButtonText(App.isBlocked ? "取消" : "我再想想")
                    .setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                         @Override
                         public void clickLeftButton(NormalAlertDialog dialog, View view) {
                              // The dialog closes before the request starts. Neither block request
                              // sets a loader, so no progress indicator appears.
                              dialog.dismiss();
                              // The flag decides the direction: true sends the release request and
                              // false sends the block request.
                              if (App.isBlocked) {
                                   //取消拉黑
                                   cancelBlock(blockUserId, blackedUserId);
                              } else {
                                   toBlock(blockUserId, blackedUserId);
                              }
                         }

                         @Override
                         public void clickRightButton(NormalAlertDialog dialog, View view) {
                              dialog.dismiss();
                         }
                    });
          builder.build().show();
     }

     /**
      * Posts both ids as a raw JSON body to the release endpoint. App.isBlocked is cleared only
      * when the success flag is set and the code is 0000. Any other response shows the server
      * message and leaves the flag unchanged. An empty body is ignored. No failure or error
      * callbacks are set, so a network error shows no message from here.
      */
     private void cancelBlock(int blackUserId, int blackedUserId) {
          CancelBlockUserRequest request = new CancelBlockUserRequest();
          request.setBlackUserId(blackUserId);
          request.setBlackedUserId(blackedUserId);
          RestClient.builder()
                    .url("v1/userAccount/userInteraction/cancelDefriend")
                    .raw(new Gson().toJson(request))
                    .success(new ISuccess() {
                         @Override
                         public void onSuccess(String response) {
                              if(TextUtils.isEmpty(response)) {
                                   return;
                              }
                              BlockUserResult result = new Gson().fromJson(response, BlockUserResult.class);
                              if(result.isSuccess() && "0000".equals(result.getResponseStatus().getCode())) {
                                   App.isBlocked = false;
                                   ToastUtils.showShort("取消拉黑");
                              } else {
                                   ToastUtils.showShort(result.getResponseStatus().getMessage());
                              }
                         }
                    })
                    .build()
                    .post();
     }

     /**
      * Mirrors cancelBlock for the block endpoint. On success with code 0000 it sets App.isBlocked
      * to true, so the next sheet shows a grey release entry and the next dialog offers release.
      */
     private void toBlock(int blackUserId, int blackedUserId) {
          BlockUserRequest request = new BlockUserRequest();
          request.setBlackUserId(blackUserId);
          request.setBlackedUserId(blackedUserId);
          RestClient.builder()
                    .url("v1/userAccount/userInteraction/defriend")
                    .raw(new Gson().toJson(request))
                    .success(new ISuccess() {
                         @Override
                         public void onSuccess(String response) {
                              if(TextUtils.isEmpty(response)) {
                                   return;
                              }
                              BlockUserResult result = new Gson().fromJson(response, BlockUserResult.class);
                              // Gson returns null for a body that is the JSON literal null, so
                              // this returns early instead of dereferencing.
                              if(result == null) {
                                   return;
                              }
                              if("0000".equals(result.getResponseStatus().getCode()) && result.isSuccess()) {
                                   App.isBlocked = true;
                                   ToastUtils.showShort("成功拉黑");
                              } else {
                                   ToastUtils.showShort(result.getResponseStatus().getMessage());
                              }
                         }
                    })
                    .build()
                    .post();
     }

     /**
      * Asks the server whether the post was already reported, showing a loading indicator while it
      * waits. If it was, the report-success screen opens. If not, the report form opens with the
      * title, nickname, id and type copied under the keys title_report, user_report, detailId and
      * type.
      */
     private void judgeTarget(final Bundle bundle) {
          // getInt without a default gives 0 when detailId is missing, so 0 is sent here, whereas
          // the form's extras below fall back to -1.
          RestClient.builder()
                    .url("v1/bbs/isReported")
                    .params("bbsId", bundle.getInt("detailId"))
                    .loader(this, LoaderStyle.BallSpinFadeLoaderIndicator)
                    .success(new ISuccess() {
                         @Override
                         public void onSuccess(String response) {
                              ReportStatueModel statueModel = new Gson().fromJson(response, ReportStatueModel.class);
                              // A business failure shows the server message. Transport failures
                              // and error codes go to the failure and error callbacks further
                              // down.
                              if(statueModel.isSuccess() && "0000".equals(statueModel.getResponseStatus().getCode())) {
                                   if(statueModel.isReported()) {
                                        startActivity(new Intent(TRActivity.this, ReportSuccessActivity.class));
                                   } else {
                                        Intent intent = new Intent(TRActivity.this, ReportActivity.class);
                                        Bundle bundleReport = new Bundle();
                                        bundleReport.putString("title_report", bundle.getString("title"));
                                        bundleReport.putString("user_report", bundle.getString("nick_name"));
                                        bundleReport.putInt("detailId", bundle.getInt("detailId", -1));
                                        bundleReport.putInt("type", bundle.getInt("type"));
                                        intent.putExtras(bundleReport);
                                        startActivity(intent);
                                   }
                              } else {
                                   ToastUtils.showShort(statueModel.getResponseStatus().getMessage());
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
                    .postJson();
     }

     /**
      * Builds a web-page share message and sends it to WeChat: to a chat when shareType is 1, and
      * to the timeline for any other value. type is saved under share_type before sending and
      * chooses the description, which is a fixed text for 3 and content for every other type.
      * Without imgPath, a bundled image chosen by type becomes the thumbnail and the request goes
      * out at once. With imgPath, Glide loads the image first and the request goes out when the
      * bitmap arrives. The sheet is dismissed afterwards in both cases.
      */
     public void sendToWX(final int shareType,final String url,final String title,
                          final int type, final String imgPath, final String content) {
          WXWebpageObject webpageObject = new WXWebpageObject();
          webpageObject.webpageUrl = url;
          final WXMediaMessage message = new WXMediaMessage(webpageObject);
          message.title = title;
          SpUtil.getInstance(this).putInt("share_type", type);
          if(type == 3) {
               message.description = "鸟斯基，玩到青春浪漫时~";
          } else if(type == 4) {
               message.description = content;
          } else {
               message.description = content;
          }
          if(TextUtils.isEmpty(imgPath)) {
               //默认图片
               Bitmap bitmapBg = null;
               // Default thumbnails: types 6 and 9 share one image, types 7 and 8 each have their
               // own, and any other type gets the placeholder.
               if(type == 9 || type == 6) {
                    bitmapBg = BitmapFactory.decodeResource(getResources(), R.mipmap.index_world_mr);
               } else if(type == 7) {
                    bitmapBg = BitmapFactory.decodeResource(getResources(), R.mipmap.bird_egg);
               } else if(type == 8) {
                    bitmapBg = BitmapFactory.decodeResource(getResources(), R.mipmap.action);
               } else {
                    bitmapBg = BitmapFactory.decodeResource(getResources(), R.mipmap.image_label_placeholder);
               }
               Bitmap bitmap = ImgUtils.getZoomImage(bitmapBg, 300, 300);
               message.setThumbImage(bitmap);
               SendMessageToWX.Req req = new SendMessageToWX.Req();
               if(shareType == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
               } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
               }
               req.message = message;
               // The current time in milliseconds becomes the transaction string that tags this
               // request, so two shares sent in different milliseconds carry different tags.
               req.transaction = String.valueOf(System.currentTimeMillis());
               App.api.sendReq(req);
               popupWindow.dismiss();
          } else {
               // Wraps Glide's callback in an Observable so that the thumbnail arrives through
               // onNext. Only onNext is emitted here, never onCompleted.
               Observable.create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(final Subscriber<? super Bitmap> subscriber) {
                         Glide.with(TRActivity.this)
                                   .asBitmap()
                                   .apply(new RequestOptions().error(R.mipmap.image_label_placeholder))
                                   .load(imgPath)
                                   .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                             // The loaded bitmap is scaled to exactly 240 by 240
                                             // with filtering, ignoring its aspect ratio, so a
                                             // 1080 by 720 image becomes a square.
                                             Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 240, 240, true);
                                             subscriber.onNext(thumbBmp);
                                        }
                                   });
                    }
               }).observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                         .subscribe(new Observer<Bitmap>() {
                              @Override
                              public void onCompleted() {
                              }

                              @Override
                              public void onError(Throwable e) {
                                   popupWindow.dismiss();
                              }

                              @Override
                              public void onNext(Bitmap bitmap) {
                                   // The scaled bitmap is re-encoded by compressImage before it is
                                   // attached as the thumbnail.
                                   Bitmap zoomImage = compressImage(bitmap);
                                   message.setThumbImage(zoomImage);
                                   SendMessageToWX.Req req = new SendMessageToWX.Req();
                                   if(shareType == 1) {
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                   } else {
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                   }
                                   req.message = message;
                                   req.transaction = String.valueOf(System.currentTimeMillis());
                                   App.api.sendReq(req);
                                   runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                             popupWindow.dismiss();
                                        }
                                   });
                              }
                         });
          }
     }

     /**
      * 压缩图片
      */
     private Bitmap compressImage(Bitmap bitmap) {
          // Encodes once at quality 100. Then, while the encoded size in whole KB (integer
          // division, so 32.9 KB still passes) is above 32, it re-encodes at the current quality
          // and lowers the quality by 10. The first pass of the loop repeats quality 100, so a 50
          // KB image is tried at 100, 100, 90 and so on until it fits. The final bytes are decoded
          // into a new Bitmap.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
          int options = 100;
          while(baos.toByteArray().length / 1024 > 32) {
               baos.reset();
               bitmap.compress(Bitmap.CompressFormat.JPEG,options,baos);
               options = options - 10;
          }
          ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
          Bitmap newBitmap = BitmapFactory.decodeStream(isBm,null,null);
          return newBitmap;
     }

     /**
      * 检测是否安装微信客户端
      * @return 是否安装了微信客户端
      */
     public boolean isWechatAvailable() {
          // Scans every installed package for the client's package name and returns true on the
          // first match. A null list counts as not installed.
          PackageManager pm = getPackageManager();
          List<PackageInfo> packageInfos = pm
                    .getInstalledPackages(0);
          if (packageInfos != null) {
               for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (pn.equals("com.tencent.mm")) {
                         return true;
                    }
               }
          }

          return false;
     }

     /**
      * An inner receiver, so it can start activities and use the application context of the
      * enclosing activity. The dialog_type extra picks the action: 1001 shows a re-login prompt
      * and 1002 logs out through the server. The value 0, which is the default when the extra is
      * absent, and any other value do nothing.
      */
     class GlobalReceiver extends BroadcastReceiver {
          @Override
          public void onReceive(final Context context, Intent intent) {
               int type = intent.getIntExtra("dialog_type", 0);
               if(type == 1001) {
                    NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(context)
                              .setSingleMode(true)
                              .setContentText("当前账号已下线,请您重新登录")
                              .setButtonTextSize(14)
                              .setCanceledOnTouchOutside(false)
                              .setSingleClickListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                                   @Override
                                   public void clickSingleButton(NormalAlertDialog dialog, View view) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(context, SignInActivity.class);
                                        // is_to_home_activity is set to true for the sign-in
                                        // screen to read. The intent is then wrapped in a copy
                                        // before it is started.
                                        intent.putExtra("is_to_home_activity", true);
                                        startActivity(new Intent(intent));
                                   }
                              });
                    builder.setCanceledOnTouchOutside(true);
                    builder.build().show();
               } else if(type == 1002) {
                    // Posts an empty JSON object to the logout endpoint with a loader. Local state
                    // is cleared only when the success flag is set and the code is 0000. Otherwise
                    // the server message is shown.
                    RestClient.builder()
                              .url("v1/userAccount/loginOut")
                              .raw("{}")
                              .loader(context, LoaderStyle.BallSpinFadeLoaderIndicator)
                              .success(new ISuccess() {
                                   @Override
                                   public void onSuccess(String response) {
                                        if(TextUtils.isEmpty(response)) {
                                             return;
                                        }
                                        SignOutBean bean = new Gson().fromJson(response, SignOutBean.class);
                                        if(bean == null) {
                                             return;
                                        }
                                        // After a confirmed logout, a Handler on the thread
                                        // running this callback waits one second. It then wipes
                                        // the SpUtil preferences, sets isLogin to false, empties
                                        // authkey, resets message_id to -1, and opens the home
                                        // screen at index 0.
                                        if(bean.isSuccess() && bean.getResponseStatus().getCode().equals("0000")) {
                                             //一秒后再退出
                                             new Handler().postDelayed(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                       SpUtil.getInstance(context).clear();
                                                       SPUtils.getInstance().put("isLogin", false);
                                                       SPUtils.getInstance().put("authkey", "");
                                                       SPUtils.getInstance().put("message_id", -1);
                                                       // The intent is built with the application context,
                                                       // but it is started from the activity through the
                                                       // enclosing instance.
                                                       Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                       intent.putExtra("index", 0);
                                                       startActivity(intent);
                                                  }
                                             }, 1000);
                                        } else {
                                             ToastUtils.showShort(bean.getResponseStatus().getMessage());
                                        }
                                   }
                              }).build().post();
               }
          }
     }
}
