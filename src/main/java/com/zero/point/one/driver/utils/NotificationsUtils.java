/*
 * Asks NotificationManagerCompat whether notifications from this app are enabled.
 */
package com.zero.point.one.driver.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
