/*
 * Reads the channel name from the app's own manifest meta-data through PackageManager, and falls
 * back to a fixed name, so callers always get a non-empty string.
 */
package com.zero.point.one.driver.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtils {

    /**
     * The manifest's application meta-data UMENG_CHANNEL, or "default" without one.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data; get returns the raw
            // value, so a numeric channel becomes text through toString.
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            if (channel != null && channel.toString().length() > 0) {
                return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "default";
    }
}
