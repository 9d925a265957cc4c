/*
 * Routes a permission request for PermissionCheckerActivity into one of three paths: the target
 * action, a rationale dialog, or a system request with code 0. onRequestPermissionsResult handles
 * the system's answer. It calls the target action when every permission is granted, and otherwise
 * tells never-ask-again apart from a plain denial by checking whether a rationale would still be
 * shown. Rationale dialogs get a PermissionRequest object that can later start the system request.
 */
package com.zero.point.one.driver.base.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionCheckerActivityPermissionsDispatcher {
    /**
     * The order and contents match the permission lists on the activity's annotated methods.
     * hasSelfPermissions and verifyPermissions need all of them granted.
     */
    private static final String[] PERMISSION_REQUESTPERMISSION = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CALL_PHONE"};
    /**
     * Both request calls pass the literal 0 and the result switch checks case 0, which matches
     * this value.
     */
    private static final int REQUEST_REQUESTPERMISSION = 0;

    private PermissionCheckerActivityPermissionsDispatcher() {
    }

    static void requestPermissionWithPermissionCheck(PermissionCheckerActivity permissionCheckerActivity) {
        // The checks run in a fixed order: all permissions already granted, then a rationale
        // needed, then a direct system request.
        if (PermissionUtils.hasSelfPermissions(permissionCheckerActivity, PERMISSION_REQUESTPERMISSION)) {
            permissionCheckerActivity.requestPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(permissionCheckerActivity, PERMISSION_REQUESTPERMISSION)) {
            permissionCheckerActivity.showAgain(new PermissionCheckerActivityRequestPermissionPermissionRequest(permissionCheckerActivity));
        } else {
            ActivityCompat.requestPermissions(permissionCheckerActivity, PERMISSION_REQUESTPERMISSION, 0);
        }
    }

    /**
     * Only request code 0 is handled. Results for any other code are ignored, so other requests in
     * the activity pass through untouched.
     */
    static void onRequestPermissionsResult(PermissionCheckerActivity permissionCheckerActivity, int i, int[] iArr) {
        switch (i) {
            case 0:
                if (PermissionUtils.verifyPermissions(iArr)) {
                    permissionCheckerActivity.requestPermission();
                    return;
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(permissionCheckerActivity, PERMISSION_REQUESTPERMISSION)) {
                    permissionCheckerActivity.onNeverAsk();
                    return;
                } else {
                    permissionCheckerActivity.onPermissionDenied();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Holds the activity through a WeakReference, so an open rationale dialog does not keep a
     * finished activity alive. proceed and cancel do nothing once the activity has been collected.
     */
    private static final class PermissionCheckerActivityRequestPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionCheckerActivity> weakTarget;

        private PermissionCheckerActivityRequestPermissionPermissionRequest(PermissionCheckerActivity permissionCheckerActivity) {
            this.weakTarget = new WeakReference<>(permissionCheckerActivity);
        }

        @Override
        public void proceed() {
            PermissionCheckerActivity permissionCheckerActivity = this.weakTarget.get();
            if (permissionCheckerActivity == null) {
                return;
            }
            ActivityCompat.requestPermissions(permissionCheckerActivity, PermissionCheckerActivityPermissionsDispatcher.PERMISSION_REQUESTPERMISSION, 0);
        }

        @Override
        public void cancel() {
            PermissionCheckerActivity permissionCheckerActivity = this.weakTarget.get();
            if (permissionCheckerActivity == null) {
                return;
            }
            permissionCheckerActivity.onPermissionDenied();
        }
    }
}
