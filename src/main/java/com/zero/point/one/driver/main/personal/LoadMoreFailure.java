package com.zero.point.one.driver.main.personal;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zero.point.one.driver.latte_core.net.callback.IError;
import com.zero.point.one.driver.latte_core.net.callback.IFailure;

/**
 * A next page's request that failed, by the network or by an HTTP error: the list's load-more row
 * says so, and a tap on it asks for the page again.
 */
class LoadMoreFailure implements IFailure, IError {

    private final BaseQuickAdapter<?, ?> adapter;

    LoadMoreFailure(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onFailure() {
        adapter.loadMoreFail();
    }

    @Override
    public void onError(int code, String msg) {
        adapter.loadMoreFail();
    }
}
