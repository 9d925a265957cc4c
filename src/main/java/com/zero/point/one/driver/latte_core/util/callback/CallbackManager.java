package com.zero.point.one.driver.latte_core.util.callback;

import java.util.HashMap;

/**
 * Callbacks kept by tag between screens, e.g. the web page's handler for a finished WeChat payment.
 */
public final class CallbackManager {

    private static final CallbackManager INSTANCE = new CallbackManager();
    private final HashMap<Object, IGlobalCallback> mCallbacks = new HashMap<>();

    private CallbackManager() {
    }

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public CallbackManager addCallback(Object tag, IGlobalCallback callback) {
        mCallbacks.put(tag, callback);
        return this;
    }

    public IGlobalCallback getCallback(Object tag) {
        return mCallbacks.get(tag);
    }
}
