/*
 * Checks the version check and the storage-permission flow that the home screen runs at start, as
 * well as the version check from the settings. installed rewrites the package's versionName, which
 * changes the server's answer. startAndGrant builds HomeActivity, checks the permissions it asked
 * for and reports them granted. Dialogs are found by their text: dialogWith searches shown dialogs
 * newest first through find, a depth-first search for a TextView with exactly that text. started
 * drains the activity's started intents until one matches an action or a MIME type.
 */
package com.zero.point.one.driver.base.activity;

import static com.zero.point.one.driver.AppTesting.await;
import static com.zero.point.one.driver.AppTesting.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zero.point.one.driver.AppTesting;
import com.zero.point.one.driver.R;
import com.zero.point.one.driver.main.HomeActivity;
import com.zero.point.one.driver.main.personal.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * One denial per entry of STORAGE, passed as the results to onRequestPermissionsResult.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    /**
     * Compared with assertArrayEquals, so both the entries and their order must match what
     * HomeActivity requests.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"};

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = server();
        app = RuntimeEnvironment.getApplication();
    }

    /** The server's versions are 0.9.0 (forced), 1.0.0 and 1.1.0; the installed one decides the answer. */
    private void installed(String version) {
        // Changes the package info that Robolectric keeps, so later reads of the app's own
        // versionName return this value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** Starts the app's home, which asks for the storage permission, and grants it. */
    private HomeActivity startAndGrant() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // new int[3] is all zeros, which is PERMISSION_GRANTED for each of the three permissions.
        home.onRequestPermissionsResult(request.requestCode, STORAGE, new int[3]);
        return home;
    }

    @Test
    public void optionalUpdateAtStartAndFromTheSettingsShowsTheUpdateDialog() throws Exception {
        installed("1.0.0");
        startAndGrant();
        // The check goes over the network, so the dialog is awaited; with 1.0.0 installed and
        // 1.1.0 on offer, the dialog is the optional one with a skip button.
        await(() -> dialogWith("是否升级到1.1.0版本？") != null);
        Dialog update = dialogWith("是否升级到1.1.0版本？");
        assertNotNull(find(update.getWindow().getDecorView(), "以后再说"));
        update.dismiss();

        AppTesting.signIn(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.cl_version).performClick();
        // From settings, the check first shows a dialog with a 去更新 button, and tapping that label
        // leads to the same update dialog as at start.
        await(() -> dialogWith("去更新") != null);
        find(dialogWith("去更新").getWindow().getDecorView(), "去更新").performClick();
        await(() -> dialogWith("是否升级到1.1.0版本？") != null);
    }

    @Test
    public void forcedUpdateCannotBeSkippedAndDownloadsTheServersPackage() throws Exception {
        // 0.8.0 is below the forced 0.9.0, so the dialog cannot be skipped, even though it offers
        // 1.1.0.
        installed("0.8.0");
        HomeActivity home = startAndGrant();
        await(() -> dialogWith("更新提示") != null);
        Dialog forced = dialogWith("更新提示");
        assertNotNull(find(forced.getWindow().getDecorView(), "您需要下载安装\n最新版1.1.0，才能正常使用"));
        assertNull(find(forced.getWindow().getDecorView(), "以后再说"));
        // Back is ignored, so the dialog stays shown.
        forced.onBackPressed();
        assertTrue(forced.isShowing());

        forced.findViewById(R.id.btn_normal_alert_single).performClick();
        // The package is downloaded into external storage under a name built from the version; the
        // install intent is awaited before its bytes are compared with the server's copy.
        File apk = new File(Environment.getExternalStorageDirectory(), "driver-1.1.0.apk");
        await(() -> started(home, "application/vnd.android.package-archive") != null);
        assertArrayEquals(server.files.get("driver-1.1.0.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void upToDateStartShowsNoDialog() throws Exception {
        installed("1.1.0");
        startAndGrant();
        // No condition marks a dialog that never comes, so the looper is idled 50 times with 20 ms
        // sleeps, about a second, giving a late answer time to arrive.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(dialogWith("是否升级到1.1.0版本？"));
        assertNull(dialogWith("更新提示"));
    }

    @Test
    public void permissionDeniedRationaleAndNeverAskDialogs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertArrayEquals(STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // denied: "好的" asks again, through the rationale, whose "好的" sends the request
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // With the rationale flag on, the denial shows the re-request dialog; its left button
        // leads to the rationale dialog, whose single button sends a new request object.
        home.onRequestPermissionsResult(0, STORAGE, DENIED);
        dialogWith("拒绝权限可能导致应用不可正常使用,是否重新申请权限?").findViewById(R.id.btn_normal_alert_left).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        dialogWith("应用缺少必须权限,是否立即申请?").findViewById(R.id.btn_normal_alert_single).performClick();
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());

        // denied for good: "好的" opens the app's page in the system settings
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // With the flag off, the denial is treated as final, and the left button opens this
        // package's page in the system settings.
        home.onRequestPermissionsResult(0, STORAGE, DENIED);
        dialogWith("为保障鸟斯基正常运行,应用需要向您申请权限").findViewById(R.id.btn_normal_alert_left).performClick();
        Intent settings = started(home, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** The next intent the activity started with the action or the type, or null. */
    private static Intent started(Activity activity, String actionOrType) {
        // Each call removes an intent from the queue, so intents that do not match are consumed
        // and a later call will not see them.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (actionOrType.equals(next.getAction()) || actionOrType.equals(next.getType())) {
                return next;
            }
        }
        return null;
    }

    /** The newest shown dialog that holds the text. */
    private static Dialog dialogWith(String text) {
        // Searching from the end returns the most recent match, and dialogs that are no longer
        // showing are skipped.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // contentEquals needs the whole text to match, so a text that only contains the string
        // does not count.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
