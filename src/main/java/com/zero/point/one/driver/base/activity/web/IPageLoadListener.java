/*
 * Callback pair signalling that a page load has begun and has finished with its URL.
 */
package com.zero.point.one.driver.base.activity.web;

public interface IPageLoadListener {
    void onLoadStart();
    void onLoadEnd(String url);
}
