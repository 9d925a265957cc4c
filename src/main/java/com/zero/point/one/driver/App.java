package com.zero.point.one.driver;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.zero.point.one.driver.latte_core.app.Latte;
import com.zero.point.one.driver.utils.ChannelUtils;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {

    public static IWXAPI api;
    public static boolean isBlocked;
    public static boolean fromH5;
    public static boolean hasUnread;

    @Override
    public void onCreate() {
        super.onCreate();
        // The API host is the api_host setting, which points at this machine.
        Latte.init(this)
                .withApiHost(getString(R.string.api_host))
                .configure();
        Utils.init(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        JPushInterface.init(this);
        // preInit only: nothing is collected or sent until a consent that this app never asks for
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this));
    }
}
