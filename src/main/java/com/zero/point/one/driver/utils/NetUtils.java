/*
 * Checks whether an active network is connected, and in checkNetwork shows a short toast with the
 * no-network string when it is not.
 */
package com.zero.point.one.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zero.point.one.driver.R;

public class NetUtils {

    public static boolean isNetworkAvalible(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // info is null when no network is active, so being offline returns false, the same as a
        // null context or manager.
        return info != null && info.isConnected();
    }

    public static void checkNetwork(Activity activity) {
        if (activity != null && !isNetworkAvalible(activity)) {
            Toast.makeText(activity, R.string.net_utils_no_network, Toast.LENGTH_SHORT).show();
        }
    }
}
