/*
 * Receives WeChat pay results and, on success, confirms the order with the server before reporting
 * back. onCreate and onNewIntent pass each incoming intent to the SDK, which calls onResp. For an
 * OK pay result the trade number saved under trade_infor in SPUtils is posted to the order query
 * endpoint; trade status 3 in the reply triggers the IS_FROM_WX_PAY callback registered with
 * CallbackManager, if any. Other pay result codes only show a toast, and every pay result ends
 * with onBackPressed.
 */
package com.zero.point.one.driver.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.util.callback.CallbackManager;
import com.zero.point.one.driver.latte_core.util.callback.CallbackType;
import com.zero.point.one.driver.latte_core.util.callback.IGlobalCallback;
import com.zero.point.one.driver.model.response.OrderInforModel;
import com.zero.point.one.driver.utils.SpUtil;

import java.util.Locale;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler{

    /**
     * Set in onCreate and cleared in onDestroy; handleIntent needs it non-null.
     */
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each pay result is handled once: here for the starting intent, in onNewIntent for later ones.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest pay result intent before it is handled.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Only pay responses are handled; other types are ignored and do not close the screen.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {

                RestClient.builder()
                        .url("v1/userPay/queryPayOrderInfo")
                        .params("tradeNo",SPUtils.getInstance().getString("trade_infor"))
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                OrderInforModel orderInforModel = new Gson().fromJson(response, OrderInforModel.class);
                                // Gson returns null for an empty reply body, so that case is
                                // reported here before any getter is called.
                                if(orderInforModel == null){
                                    ToastUtils.showShort("返回的数据体为空");
                                    return;
                                }
                                // Accepted only when isSuccess is true and the status code is
                                // "0000"; otherwise the server message is shown.
                                if(orderInforModel.isSuccess() && "0000".equals(orderInforModel.getResponseStatus().getCode())){
                                    // Trade status 3 toasts success, fires the callback and
                                    // finishes; 4 and 5 only toast; any other status shows
                                    // nothing.
                                    if (orderInforModel.getPayOrderInfo().getTradeStatus() == 3) {
                                        String playerDetailUrl = "https://m.app.example/worldBoy/userDetail?playerId=%d&purchaseNum=%d";
                                        playerDetailUrl = String.format(Locale.CHINA,playerDetailUrl,SpUtil.getInstance(WXPayEntryActivity.this).getInt("player_id",-1),orderInforModel.getPayOrderInfo().getTradeAmount());
                                        ToastUtils.showShort("支付成功！");
                                        // The registered IS_FROM_WX_PAY callback, if any, receives
                                        // true; nothing else is passed to it.
                                        IGlobalCallback callback = CallbackManager.getInstance().getCallback(CallbackType.IS_FROM_WX_PAY);
                                        if (callback != null) {
                                            callback.executeCallback(true);
                                        }
                                        finish();
                                    } else if (orderInforModel.getPayOrderInfo().getTradeStatus() == 4) {
                                        ToastUtils.showShort("支付失败！");
                                    } else if (orderInforModel.getPayOrderInfo().getTradeStatus() == 5) {
                                        ToastUtils.showShort("支付超时！");
                                    }
                                }else{
                                    ToastUtils.showShort(orderInforModel.getResponseStatus().getMessage());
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
                                ToastUtils.showShort("查询订单出现异常!");
                            }
                        })
                        .build()
                        .postJson();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                ToastUtils.showShort("出现异常了");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showShort("用户取消支付");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
                ToastUtils.showShort("支付失败");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                ToastUtils.showShort("被拒绝了");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
                ToastUtils.showShort("不支持");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_BAN) {
                ToastUtils.showShort("Bang！！挂了");
            }
            // Called for every pay result, so for ERR_OK it runs as soon as postJson returns,
            // independent of the query's reply.
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        iwxapi = null;
        super.onDestroy();
    }

    /**
     * Requests coming from WeChat are ignored here.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }
}
