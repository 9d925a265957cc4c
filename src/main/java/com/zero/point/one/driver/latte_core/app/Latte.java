/*
 * Static entry to the Configurator singleton: init starts the setter chain, and reads pass
 * straight through to it.
 */
package com.zero.point.one.driver.latte_core.app;

import android.content.Context;

public final class Latte {

    private Latte() {
    }

    public static Configurator init(Context context) {
        // Only the application context is stored, so the singleton holds no Activity.
        return Configurator.getInstance().withApplicationContext(context.getApplicationContext());
    }

    public static <T> T getConfiguration(Object key) {
        return Configurator.getInstance().getConfiguration(key);
    }

    public static Context getApplicationContext() {
        return getConfiguration(ConfigKeys.APPLICATION_CONTEXT);
    }
}
