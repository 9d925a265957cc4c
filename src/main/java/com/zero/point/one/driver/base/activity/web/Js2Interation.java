/*
 * Bridge object whose @JavascriptInterface methods let page JavaScript open native screens and
 * start payments in the owning TRActivity. Each method takes a JSON string from the page. event
 * and watchUserImgs open activities, navAction only parses its input, and toWXPay posts a purchase
 * through RestClient. toWXPay then turns the server's reply into a PayReq for the IWXAPI pay SDK.
 * The only shared state is the activity, which serves as the Context for intents, preferences, the
 * loading indicator and the SDK.
 */
package com.zero.point.one.driver.base.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.personal.PhotoAlbumActivity;
import com.zero.point.one.driver.model.model.JsActionBean;
import com.zero.point.one.driver.model.model.NavActionBean;
import com.zero.point.one.driver.model.request.PurchaseRequest;
import com.zero.point.one.driver.model.response.BuyGoodsModel;
import com.zero.point.one.driver.sign.SignInActivity;
import com.zero.point.one.driver.utils.SpUtil;

public class Js2Interation {
    /**
     * Context for every intent, preference write, loader and SDK call made by this bridge; it is
     * held for the bridge's whole lifetime.
     */
    private final TRActivity mActivity;

    public Js2Interation(TRActivity activity) {
        mActivity = activity;
    }


    /**
     * Expects JSON like {"action":"toSignIn"}. A null or empty string returns at once, and any
     * action value other than "toSignIn" does nothing.
     */
    @JavascriptInterface
    public void event(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        JsActionBean actionBean = new Gson().fromJson(params, JsActionBean.class);
        if (actionBean.getAction().equals("toSignIn")) {
            Intent intent = new Intent(mActivity, SignInActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Parses a navigation payload. A null or empty string, or a null parse result, returns without
     * doing anything.
     */
    @JavascriptInterface
    public void navAction(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        NavActionBean actionBean = new Gson().fromJson(params, NavActionBean.class);
        if (actionBean == null) {
            return;
        }
    }


    /**
     * Reads the price, commodity count, commodity id and user id from the page's JSON and saves
     * the price under "total_money" before the request is sent. It then posts the order. On
     * success, the reply's dataMap fills a PayReq that is handed to IWXAPI. An error, a failure or
     * a rejected reply each end in a toast.
     */
    @JavascriptInterface
    public void toWXPay(String params) {
        final PurchaseRequest purchaseRequest = new Gson().fromJson(params,PurchaseRequest.class);
        SpUtil.getInstance(mActivity).putInt("total_money", purchaseRequest.getPrice());
        RestClient.builder()
                .url("v1/missWorld/payCommodity")
                .params("commodityCount",purchaseRequest.getCommodityCount())
                .params("commodityId",purchaseRequest.getCommodityId())
                .params("missWorldUserId",purchaseRequest.getNsjUserId())
                .params("tradeChannel",1004)
                .loader(mActivity, LoaderStyle.BallSpinFadeLoaderIndicator) //定制动画
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                       BuyGoodsModel model = new Gson().fromJson(response,BuyGoodsModel.class);
                       if (model!=null){
                           Log.e("response---model",String.valueOf(model.getDataMap()));
                           // Payment starts only when the model reports success and the status
                           // code equals "0000". Otherwise the server's own message is shown.
                           if (model.isSuccess() && "0000".equals(model.getResponseStatus().getCode())) {
                               //go pay
                               final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
                               // Each PayReq field is copied from a dataMap key (appid, mch_id,
                               // prepay_id, nonce_str, date, sign), so these key names must match
                               // the server reply exactly.
                               final PayReq request = new PayReq();
                               //微信平台的AppID
                               request.appId =  model.getDataMap().get("appid");
                               Log.e("response---param1",model.getDataMap().get("mch_id"));
                               //商户ID
                               request.partnerId = model.getDataMap().get("mch_id");

                               Log.e("response---param2",model.getDataMap().get("prepay_id"));
                               //预支付交易ID
                               request.prepayId = model.getDataMap().get("prepay_id");
                               //随机字符串
                               Log.e("response---param3",model.getDataMap().get("nonce_str"));
                               request.nonceStr = model.getDataMap().get("nonce_str");
                               //10位时间戳
                               Log.e("response---param4",model.getDataMap().get("date"));
                               request.timeStamp =  model.getDataMap().get("date");
                               Log.e("response---param5",model.getDataMap().get("sign"));
                               request.sign = model.getDataMap().get("sign");
                               request.packageValue = "Sign=WXPay";
                               // sendReq hands the request to the pay SDK. The payment outcome is
                               // not reported back to this method.
                               iwxapi.sendReq(request);
                             } else {
                               Log.e("err----code", ""+model.getResponseStatus().getCode());
                               ToastUtils.showShort(model.getResponseStatus().getMessage());
                              }
                        }else {
                           ToastUtils.showShort("网络返回为空");
                      }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // RestClient supplies both a code and a message; only the message is shown
                        // to the user.
                        ToastUtils.showShort(msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A separate path from onError, which shows a fixed text carrying no
                        // server detail.
                        ToastUtils.showShort("购买商品失败!");
                    }
                })
                .build()
                .postJson();



    }

    /**
     * Expects JSON such as {"id":"42"} or {"id":42}. getString yields "42", which is parsed to the
     * int 42 and passed as the int extra "id" to PhotoAlbumActivity. A non-numeric id throws
     * NumberFormatException.
     */
    @JavascriptInterface
    public void watchUserImgs(String userImgs) {
        JSONObject jsonObject = JSONObject.parseObject(userImgs);
        String userBackgroundId = jsonObject.getString("id");
        Intent intent = new Intent(mActivity, PhotoAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id",Integer.parseInt(userBackgroundId));
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

}
