/*
 * Collects the settings of one request through chained setters and hands them to a new RestClient
 * on build(). Anything not set stays null, and RestClient treats null as absent.
 */
package com.zero.point.one.driver.latte_core.net;

import android.content.Context;

import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;
import com.zero.point.one.driver.latte_core.net.callback.ISuccess;
import com.zero.point.one.driver.latte_core.ui.loader.LoaderStyle;

import java.io.File;
import java.util.HashMap;

public final class RestClientBuilder {

    private String url;
    // A HashMap, because some callers pass null values, which are sent as JSON nulls
    private final HashMap<String, Object> params = new HashMap<>();
    private String raw;
    private File file;
    private Context loaderContext;
    private LoaderStyle loaderStyle;
    private ISuccess success;
    private IError error;
    private IFailure failure;

    /**
     * Package-private, so RestClient.builder() is the way to get one.
     */
    RestClientBuilder() {
    }

    public RestClientBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RestClientBuilder params(String key, Object value) {
        // Setting the same key again replaces its earlier value.
        params.put(key, value);
        return this;
    }

    public RestClientBuilder raw(String raw) {
        this.raw = raw;
        return this;
    }

    public RestClientBuilder file(File file) {
        this.file = file;
        return this;
    }

    /**
     * A non-null context turns on the loader dialog for this request; the dialog shows only if the
     * context is a live Activity.
     */
    public RestClientBuilder loader(Context context, LoaderStyle style) {
        this.loaderContext = context;
        this.loaderStyle = style;
        return this;
    }

    public RestClientBuilder success(ISuccess success) {
        this.success = success;
        return this;
    }

    public RestClientBuilder error(IError error) {
        this.error = error;
        return this;
    }

    public RestClientBuilder failure(IFailure failure) {
        this.failure = failure;
        return this;
    }

    public RestClient build() {
        // The params map is passed on, not copied, so params added to this builder afterwards
        // still reach the built client.
        return new RestClient(url, params, raw, file, loaderContext, loaderStyle, success, error, failure);
    }
}
