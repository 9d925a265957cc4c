/*
 * Holds the app's settings in one process-wide map. The setters chain during startup, configure()
 * marks them ready, and any read before that throws IllegalStateException.
 */
package com.zero.point.one.driver.latte_core.app;

import android.net.Uri;

import java.util.HashMap;

public final class Configurator {

    private static final Configurator INSTANCE = new Configurator();
    private final HashMap<Object, Object> configs = new HashMap<>();

    private Configurator() {
        // Seeded so the ready check can unbox it even before configure() runs.
        configs.put(ConfigKeys.CONFIG_READY, false);
    }

    static Configurator getInstance() {
        return INSTANCE;
    }

    Configurator withApplicationContext(Object context) {
        configs.put(ConfigKeys.APPLICATION_CONTEXT, context);
        return this;
    }

    public Configurator withApiHost(String host) {
        configs.put(ConfigKeys.API_HOST, host);
        configs.put(ConfigKeys.PING_HOST, Uri.parse(host).getHost());
        return this;
    }

    public void configure() {
        configs.put(ConfigKeys.CONFIG_READY, true);
    }

    @SuppressWarnings("unchecked")
    <T> T getConfiguration(Object key) {
        if (!(Boolean) configs.get(ConfigKeys.CONFIG_READY)) {
            throw new IllegalStateException("Latte is not configured: call configure() first");
        }
        // A key that was never set gives null.
        return (T) configs.get(key);
    }
}
