/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves. It is a plain
 * stand-in: no push service is reached. It keeps the alias the app registers in the app's
 * preferences and reports success (code 0) on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";

    // No push service to start.
    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("alias", alias).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, Collections.<String>emptySet());
                }
            });
        }
    }
}
