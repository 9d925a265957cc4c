/*
 * Runs an app-update check only after storage and phone permissions are in place. Callers use
 * startCheckNewVersion, which hands off to PermissionCheckerActivityPermissionsDispatcher. The
 * dispatcher calls requestPermission once all three permissions are held, or shows the rationale
 * dialog, or asks the system. The system's answer comes back through onRequestPermissionsResult,
 * which leads to requestPermission, onNeverAsk or onPermissionDenied. requestPermission posts
 * version, channel and app type to the update endpoint, turns the JSON reply into an
 * UpdateAppBean, and opens either the library's update dialog or a forced-update dialog.
 */
package com.zero.point.one.driver.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.utils.AppUpdateUtils;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.model.model.AppUpdateBean;
import com.zero.point.one.driver.net.API;
import com.zero.point.one.driver.net.UpdateAppHttpUtil;
import com.zero.point.one.driver.utils.ChannelUtils;
import com.zero.point.one.driver.utils.PermissionPageUtils;
import com.zero.point.one.driver.view.dialog.DialogInterface;
import com.zero.point.one.driver.view.dialog.NormalAlertDialog;

import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public abstract class PermissionCheckerActivity extends BaseActivity {
    private boolean isShowDownloadProgress = false;

    /**
     * The shown dispatcher reaches this only after every listed permission is confirmed granted. A
     * direct call from a subclass would start the update request without that check.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE})
    public void requestPermission() {
        checkNewPermission();
    }

    /**
     * Entry point for subclasses. It goes through the dispatcher so that the permission check
     * always runs before the update request.
     */
    public void startCheckNewVersion() {
        PermissionCheckerActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(this);
    }

    @SuppressLint({"MissingPermission"})
    private void makeCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:4001234567"));
        startActivity(intent);
    }

    /**
     * Called when the user denies the request but the system would still show its prompt again.
     * The left button restarts the whole check through the dispatcher, so a grant here still leads
     * on to the update request.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE})
    void onPermissionDenied() {
        NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
        builder.setTitleText("温馨提示");
        builder.setContentText("拒绝权限可能导致应用不可正常使用,是否重新申请权限?");
        builder.setLeftButtonText("好的");
        builder.setRightButtonText("不了");
        builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
            @Override
            public void clickLeftButton(NormalAlertDialog normalAlertDialog, View view) {
                PermissionCheckerActivityPermissionsDispatcher.requestPermissionWithPermissionCheck(PermissionCheckerActivity.this);
            }

            @Override
            public void clickRightButton(NormalAlertDialog normalAlertDialog, View view) {
                normalAlertDialog.dismiss();
            }
        });
        // Outside taps do not close this dialog, so the user has to either retry or decline.
        builder.setCanceledOnTouchOutside(false);
        new NormalAlertDialog(builder).show();
    }

    /**
     * Called when a denial comes back and the system will no longer show its own prompt. Asking
     * again here would fail without a prompt, so the left button opens the app's permission
     * settings page instead.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE})
    void onNeverAsk() {
        NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
        builder.setTitleText("权限申请");
        builder.setContentText("为保障鸟斯基正常运行,应用需要向您申请权限");
        builder.setLeftButtonText("好的");
        builder.setRightButtonText("不了");
        builder.setOnClickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
            @Override
            public void clickLeftButton(NormalAlertDialog normalAlertDialog, View view) {
                new PermissionPageUtils(PermissionCheckerActivity.this).jumpPermissionPage();
                normalAlertDialog.dismiss();
            }

            @Override
            public void clickRightButton(NormalAlertDialog normalAlertDialog, View view) {
                normalAlertDialog.dismiss();
            }
        });
        builder.setCanceledOnTouchOutside(true);
        new NormalAlertDialog(builder).show();
    }

    /**
     * Called before the system prompt when a rationale should be shown. Its single button calls
     * proceed, which issues the system permission request. Nothing in this dialog calls cancel.
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE})
    void showAgain(final PermissionRequest permissionRequest) {
        NormalAlertDialog.Builder builder = new NormalAlertDialog.Builder(this);
        builder.setTitleText("权限申请");
        builder.setContentText("应用缺少必须权限,是否立即申请?");
        builder.setLeftButtonText("好的");
        builder.setSingleMode(true);
        builder.setSingleClickListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
            @Override
            public void clickSingleButton(NormalAlertDialog normalAlertDialog, View view) {
                permissionRequest.proceed();
                normalAlertDialog.dismiss();
            }
        });
        builder.setCanceledOnTouchOutside(true);
        new NormalAlertDialog(builder).show();
    }

    /**
     * Forwarding to the dispatcher is required. Without it, the grant, denial and never-ask
     * outcomes of a system request are never routed back to this class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCheckerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Builds the POST parameters from the installed version name and channel, with app type "1".
     * The external storage root is the download target, which is why write-storage permission is
     * gated first.
     */
    private void checkNewPermission() {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", AppUpdateUtils.getVersionName(this));
        params.put("appChannelId", ChannelUtils.getChannel(this));
        params.put("appType", "1");
        // The library calls parseJson with the raw response and then branches to hasNewApp or
        // noNewApp based on the bean it gets back. onBefore and onAfter wrap the request.
        new UpdateAppManager.Builder().setActivity(this).setHttpManager(new UpdateAppHttpUtil()).setPost(true).setUpdateUrl(API.GET_NEW_VERSION_INFO).setTopPic(R.mipmap.top_8).setThemeColor(-21411).setParams(params).setTargetPath(absolutePath).build().checkNewApp(new UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String json) {
                UpdateAppBean updateAppBean = new UpdateAppBean();
                AppUpdateBean appUpdateBean = new Gson().fromJson(json, AppUpdateBean.class);
                // The server's updateType is mapped as follows. "00" means no update. "01" means
                // an update with constraint true, so it is forced. "02" means an update with
                // constraint left at its default. Any other value leaves the update flag unset.
                if (appUpdateBean.getUpdateType().equals("00")) {
                    updateAppBean.setUpdate("No");
                    updateAppBean.setConstraint(false);
                } else if (appUpdateBean.getUpdateType().equals("01") || appUpdateBean.getUpdateType().equals("02")) {
                    updateAppBean.setUpdate("Yes");
                    if (appUpdateBean.getUpdateType().equals("01")) {
                        updateAppBean.setConstraint(true);
                    }
                }
                // Version, download URL, changelog and package size are copied for every
                // updateType, including "00", so the reply's entity is read in all cases.
                updateAppBean.setNewVersion(appUpdateBean.getEntity().getVersion());
                updateAppBean.setApkFileUrl(appUpdateBean.getEntity().getAppDownUrl());
                updateAppBean.setUpdateLog(appUpdateBean.getEntity().getContent());
                updateAppBean.setTargetSize(appUpdateBean.getEntity().getPackageSize());
                return updateAppBean;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateAppBean, UpdateAppManager updateAppManager) {
                // Constraint is set true only for updateType "01". That case gets the
                // single-button dialog, which allows no skipping. "02" gets the library's own
                // dialog.
                if (updateAppBean.isConstraint()) {
                    PermissionCheckerActivity.this.showDiyDialog(updateAppBean, updateAppManager);
                } else {
                    updateAppManager.showDialogFragment();
                }
            }

            @Override
            protected void onAfter() {
                super.onAfter();
            }

            @Override
            protected void noNewApp(String error) {
                super.noNewApp(error);
            }

            @Override
            protected void onBefore() {
                super.onBefore();
            }
        });
    }

    private void showDiyDialog(UpdateAppBean updateAppBean, final UpdateAppManager updateAppManager) {
        String targetSize = updateAppBean.getTargetSize();
        String updateLog = updateAppBean.getUpdateLog();
        String msg = "";
        if (!TextUtils.isEmpty(targetSize)) {
            msg = "新版本大小：" + targetSize + "\n\n";
        }
        if (!TextUtils.isEmpty(updateLog)) {
            msg += updateLog;
        }
        // The dialog has one button and ignores outside taps, so downloading is the only way
        // forward. The new version string fills the %s in the content text.
        new NormalAlertDialog.Builder(this).setTitleText("更新提示").setTitleVisible(true).setTitleTextColor(R.color.sj_theme_color).setContentTextColor(R.color.sj_theme_color).setSingleButtonText("确定").setSingleButtonTextColor(R.color.sj_yellow).setSingleMode(true).setContentText(String.format("您需要下载安装\n最新版%s，才能正常使用", updateAppBean.getNewVersion())).setSingleClickListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
            @Override
            public void clickSingleButton(NormalAlertDialog normalAlertDialog, View view) {
                // Starts the APK download through the same manager that ran the check, then closes
                // the dialog.
                updateAppManager.download();
                normalAlertDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).build().show();
    }
}
