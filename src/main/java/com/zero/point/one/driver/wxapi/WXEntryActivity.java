/*
 * Receives results that the WeChat SDK delivers back to the app and acts on them. onCreate and
 * onNewIntent hand each incoming intent to the SDK, which calls onResp. For an auth result the
 * returned code is posted to one of two server endpoints, chosen by the bind_type preference
 * (default login), and for a share result a completion report is posted. A login reply may save
 * the user account, login flag and authkey and open the home screen, or store authid and open
 * phone binding; a bind reply updates the stored account and broadcasts the outcome. Every onResp
 * ends with onBackPressed.
 */
package com.zero.point.one.driver.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.BindPhoneActivity;
import com.zero.point.one.driver.model.model.BindWXModel;
import com.zero.point.one.driver.model.model.UserAccountBean;
import com.zero.point.one.driver.model.model.WxLoginModel;
import com.zero.point.one.driver.utils.SpUtil;

/**
 * 描述：微信登陆时候的回调
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each response is handled once: the launching intent here, later ones in onNewIntent.
		// handleIntent passes it to the SDK, which calls onReq or onResp here.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest result intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		api = null;
	}

	/**
	 * Requests coming from WeChat are ignored; this screen only reacts to responses.
	 */
	@Override
	public void onReq(BaseReq baseReq) {

	}

	//应用发送到微信的请求，其响应结果回调到onResp方法
	@Override
	public void onResp(BaseResp baseResp) {
		// Only auth and share responses are handled; any other type falls straight through to
		// onBackPressed.
		if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The auth code is the only value sent in either request below.
				String code = ((SendAuth.Resp) baseResp).code;
				// bind_type selects the request: login when unset or "login", bind when "bind";
				// any other value sends nothing.
				if("login".equals(SPUtils.getInstance().getString("bind_type","login"))){
					RestClient.builder()
							.params("code",code)
							.url("v1/userAccount/getWeiXinLoginInfo")
							.success(new ISuccess() {
								@Override
								public void onSuccess(String response) {
									WxLoginModel wxLoginModel = new Gson().fromJson(response, WxLoginModel.class);
									// A reply counts as accepted only when isSuccess is true and
									// the status code is "0000"; otherwise its message is shown.
									if (wxLoginModel.isSuccess() && "0000".equals(wxLoginModel.getResponseStatus().getCode())) {
										if(wxLoginModel.isAuthorization()){
											// The account is stored before the login check, so it
											// is saved in both branches below.
											SpUtil.getInstance(WXEntryActivity.this).putObject("user_account",wxLoginModel.getUserAccount());
											if(wxLoginModel.isCanYouLogin()){//允许登录
												// Sets the login flag; authkey is only overwritten
												// when the reply carries a non-empty one, so a blank
												// key leaves any earlier value in place.
												SPUtils.getInstance().put("isLogin",true);
												if(!TextUtils.isEmpty(wxLoginModel.getAuthkey())){
													SPUtils.getInstance().put("authkey",wxLoginModel.getAuthkey());
												}
												Intent intent = new Intent(WXEntryActivity.this,HomeActivity.class);
												startActivity(intent);
												finish();
											}else if(!wxLoginModel.isCanYouLogin()){
												SPUtils.getInstance().put("authid",wxLoginModel.getUserAuth().getId());
												Intent intent = new Intent(WXEntryActivity.this,BindPhoneActivity.class);
												intent.putExtra("from","login");
												startActivity(intent);
												finish();
											}
										}else{
											ToastUtils.showShort("微信未获得授权!");
										}
									} else {
										ToastUtils.showShort(wxLoginModel.getResponseStatus().getMessage());
									}
								}
							})
							.failure(new IFailure() {
								@Override
								public void onFailure() {
									ToastUtils.showShort("微信登陆失败!");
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
				}else if("bind".equals(SPUtils.getInstance().getString("bind_type","login"))){//绑定微信

					RestClient.builder()
							.url("v1/weiXinController/bindWeChat")
							.params("code", code)
							.success(new ISuccess() {
								@Override
								public void onSuccess(String response) {
									BindWXModel bindWXModel = new Gson().fromJson(response, BindWXModel.class);
									// On success a bindWX broadcast is sent and the stored
									// user_account gets its WeChat-bound flag set; this reads the
									// object saved at login, so it must already exist.
									if(bindWXModel.isSuccess() && "0000".equals(bindWXModel.getResponseStatus().getCode())){
										Intent intent = new Intent();
										intent.setAction("com.bird.setting.bindWX");
										sendBroadcast(intent);

										UserAccountBean userAccountBean = (UserAccountBean) SpUtil.getInstance(WXEntryActivity.this).getObject("user_account");
										userAccountBean.setWhetherToBindWeiXin(true);
										SpUtil.getInstance(WXEntryActivity.this).putObject("user_account",userAccountBean);

										ToastUtils.showShort("绑定微信成功!");
										finish();
									}else {
										// An exception reply with code U0024 is reported by the
										// alreadyBindWX broadcast instead of a toast; every bind
										// outcome, including errors and failures, finishes the
										// screen.
										if (bindWXModel.isException() && "U0024".equals(bindWXModel.getResponseStatus().getCode())) {
											Intent intent = new Intent();
											intent.setAction("com.bird.setting.alreadyBindWX");
											sendBroadcast(intent);
										} else {
											ToastUtils.showShort(bindWXModel.getResponseStatus().getMessage());
										}
										finish();
									}
								}
							})
							.error(new IError() {
								@Override
								public void onError(int code, String msg) {
									ToastUtils.showShort(msg);
									finish();
								}
							})
							.failure(new IFailure() {
								@Override
								public void onFailure() {
									ToastUtils.showShort("请求接口失败,请稍后再试!");
									finish();
								}
							})
							.build()
							.postJson();
				}
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
				ToastUtils.showShort("出现异常了");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtils.showShort("登录取消了");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
				ToastUtils.showShort("登录失败");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				ToastUtils.showShort("被拒绝了");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
				ToastUtils.showShort("不支持");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_BAN) {
				Log.e("error",baseResp.errStr);
				ToastUtils.showShort("Bang！！挂了");
			}
		}else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				ToastUtils.showShort("分享成功了");

				// Reports a finished share using share_type (-1 if unset) and share_id (0 if
				// unset). These are read from SpUtil and so must be stored there before sharing.
				// No callbacks and no loader are set (this screen closes at once), so the reply is
				// not checked.
				RestClient.builder().url("v1/activityTask/shareActivity")
						.params("shareType",SpUtil.getInstance(this).getInt("share_type",-1))
						.params("detailsId",SpUtil.getInstance(this).getInt("share_id",0))
						.build().postJson();

			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
				ToastUtils.showShort("出现异常了");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				ToastUtils.showShort("分享取消了");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
				ToastUtils.showShort("分享失败");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				ToastUtils.showShort("被拒绝了");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
				ToastUtils.showShort("不支持");
			} else if (baseResp.errCode == BaseResp.ErrCode.ERR_BAN) {
				ToastUtils.showShort("Bang！！挂了");
			}
		}
		// Runs as soon as the branch above returns, which for the OK cases is right after postJson
		// is called; the reply callbacks above do their own navigation and finish.
		onBackPressed();
	}

}
