/*
 * Hosts three bottom tabs (index, discover, personal) as fragments swapped with showHideFragment,
 * tracking the visible one in mCurrentDelegate. Tab taps, IndexDelegate's goToDiscover callback
 * and onNewIntent each read mCurrentDelegate as the fragment to hide and then update it. On
 * creation it may prompt for notification permission and starts a version check. As
 * PersonalDelegate's share callback, share sets isShare. If the activity later restarts and has
 * not resumed within 300 ms, a shareActivity request is posted. A registered receiver refreshes
 * the personal tab's user info.
 */
package com.zero.point.one.driver.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;
import com.zero.point.one.driver.App;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.base.activity.TRActivity;
import com.zero.point.one.driver.latte_core.delegates.LatteDelegate;
import com.zero.point.one.driver.latte_core.net.RestClient;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;
import com.zero.point.one.driver.main.discover.DiscoverDelegate;
import com.zero.point.one.driver.main.index.IndexDelegate;
import com.zero.point.one.driver.main.personal.PersonalDelegate;
import com.zero.point.one.driver.utils.ChannelUtils;
import com.zero.point.one.driver.utils.NotificationsUtils;
import com.zero.point.one.driver.utils.SpUtil;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:首页
 */
public class HomeActivity extends TRActivity implements PersonalDelegate.shareInterface {

    private static final String TAG = "HomeActivity";
    /**
     * Index into mFragments of the fragment now shown; it must be updated after each swap so the
     * next switch hides the right fragment.
     */
    private int mCurrentDelegate = 0;
    /**
     * Tab positions double as indexes into mFragments, mTitles and both icon arrays, so those
     * arrays must keep the same length and order.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    private CommonTabLayout mTabLayout = null;
    private LatteDelegate[] mFragments = new LatteDelegate[3];
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private String[] mTitles = {"首页", "鸟巢", "我的"};
    private int[] mIconUnselectIds = {
            R.mipmap.bottom_item_tab_index_nor, R.mipmap.bottom_item_tab_discover_nor,
            R.mipmap.bottom_item_tab_personal_nor};
    private int[] mIconSelectIds = {
            R.mipmap.bottom_item_tab_index_sel, R.mipmap.bottom_item_tab_discover_sel,
            R.mipmap.bottom_item_tab_personal_sel};
    /**
     * isResume is true between onResume and onPause; isShare is set by share and cleared in
     * onResume.
     */
    private boolean isResume;
    private boolean isShare;
    /**
     * Share target names handed to showPop; initViews fills it with "friend" and "circle".
     */
    private List<String> datas;

    private LocalBroadcastManager manager;
    @Override
    public Object setLayout() {
        return R.layout.activity_home1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTabLayout = findViewById(R.id.CommonTabLayout);
        datas = new ArrayList<>();
        datas.add("friend");
        datas.add("circle");
        // initFragment must come before initTabLayout, because the tab listener indexes into
        // mFragments, which initFragment fills.
        initFragment();
        initTabLayout();
        checkPermission();
        startCheckNewVersion();
        // Listens for "com.bird.wx_user", which the bind screens send with sendBroadcast, to refresh
        // the personal tab's user info. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.bird.wx_user");
        registerReceiver(receiver, intentFilter);

        Log.i(TAG, "initViews: "+ ChannelUtils.getChannel(this));
    }

    /**
     * Casts the THIRD slot to PersonalDelegate; this works because registration happens only after
     * initFragment has filled the slot.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           ((PersonalDelegate)mFragments[THIRD]).setUerInfo();
        }
    };

    private void checkPermission(){
        // Asks only when notifications are disabled; the dialog's button opens this app's system
        // details settings page.
        if(!NotificationsUtils.isNotificationEnabled(this)){
            requirePermission();
        }
    }

    private void requirePermission(){
        NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
        builder.setTitleVisible(true);
        builder.setContentText("请您开启应用通知以便您能接收到最新的应用消息！");
        builder.setCanceledOnTouchOutside(true);
        builder.setSingleMode(true);
        builder.setSingleButtonText("好的");
        builder.setSingleClickListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
            @Override
            public void clickSingleButton(NormalAlertDialog dialog, View view) {
                dialog.dismiss();
                Intent i = new Intent("android.settings.SETTINGS");
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI carrying this app's package name is what
                // ACTION_APPLICATION_DETAILS_SETTINGS uses to pick the app to show.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                i.setData(uri);
                startActivity(i);
            }
        });
        NormalAlertDialog dialog = new NormalAlertDialog(builder);
        dialog.show();
    }

    @Override
    public void share(String content, String title, String url, String img, int type) {
        // isShare is set only when showPop is actually called, so without WeChat onRestart never
        // posts a share record.
        if(isWechatAvailable()){
            isShare = true;
            showPop(url,title,type,img,content,datas,null);
        }else{
            ToastUtils.showShort("请先安装微信");
        }
    }

    private void initFragment() {
        // With no IndexDelegate attached, all three delegates are created and loaded with slot 0
        // shown. If one is already attached, the existing instances are looked up instead of being
        // added a second time.
        LatteDelegate firstDelegate = findFragment(IndexDelegate.class);
        if (firstDelegate == null) {
            mFragments[FIRST] = new IndexDelegate();
            mFragments[SECOND] = new DiscoverDelegate();
            mFragments[THIRD] = new PersonalDelegate();
            loadMultipleRootFragment(R.id.fl_container, 0, mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]);
        }else{
            mFragments[FIRST] = firstDelegate;
            mFragments[SECOND] = findFragment(DiscoverDelegate.class);
            mFragments[THIRD] = findFragment(PersonalDelegate.class);
        }

        ((IndexDelegate)(mFragments[FIRST])).setListener(new IndexDelegate.GoToDiscover() {
            @Override
            public void goToDiscover() {
                mTabLayout.setCurrentTab(SECOND);
                showHideFragment(mFragments[SECOND], mFragments[mCurrentDelegate]);
                mCurrentDelegate = SECOND;
            }
        });
    }

    private void initTabLayout() {
        for (int i = 0, length = mTitles.length; i < length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        mTabLayout.setTabData(mTabEntities);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Hides the old fragment and shows the new one before updating mCurrentDelegate;
                // updating first would hide the newly chosen fragment.
                showHideFragment(mFragments[position], mFragments[mCurrentDelegate]);
                mCurrentDelegate = position;
                // Opening the personal tab while not logged in asks PersonalDelegate to refresh
                // its sign-in data. Each tab then records its own analytics event id.
                if (position==THIRD && !SPUtils.getInstance().getBoolean("isLogin",false) && findFragment(PersonalDelegate.class) != null){
                    findFragment(PersonalDelegate.class).refreshSignInData();
                }
                if(position == THIRD){
                    MobclickAgent.onEvent(HomeActivity.this,"20010001");
                }else if(position == FIRST){
                    MobclickAgent.onEvent(HomeActivity.this,"30010001");
                }else if(position == SECOND){
                    MobclickAgent.onEvent(HomeActivity.this,"40010001");
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        mTabLayout.setCurrentTab(FIRST);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Sign-out lands here with "index" 0: show that tab.
        int index = intent.getIntExtra("index", -1);
        if (index >= 0 && index != mCurrentDelegate) {
            mTabLayout.setCurrentTab(index);
            showHideFragment(mFragments[index], mFragments[mCurrentDelegate]);
            mCurrentDelegate = index;
        }
        if(findFragment(PersonalDelegate.class)!=null){
            findFragment(PersonalDelegate.class).onRefresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After 300 ms the runnable checks isResume. If onResume has set it by then, nothing is
        // sent; otherwise shareActivity is posted with the stored share_type, or -1 if none is
        // stored.
        if(isShare){
            isShare = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isResume){
                        //分享
                        RestClient
                                .builder()
                                .url("v1/activityTask/shareActivity")
                                .params("shareType",SpUtil.getInstance(HomeActivity.this).getInt("share_type",-1))
                                .loader(HomeActivity.this, LoaderStyle.BallSpinFadeLoaderIndicator)
                                .build()
                                .postJson();
                    }
                }
            },300);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing isShare here means a later onRestart without a fresh share call sends nothing.
        isShare = false;
        isResume = true;
        // App.fromH5 acts as a one-shot flag: it is reset here, so the personal tab refreshes once
        // each time the flag is set.
        if(App.fromH5 && findFragment(PersonalDelegate.class)!=null){
            App.fromH5 = false;
            findFragment(PersonalDelegate.class).onRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews, so the receiver does not outlive the
        // activity.
        unregisterReceiver(receiver);
    }
}
