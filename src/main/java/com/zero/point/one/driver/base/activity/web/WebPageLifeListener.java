/*
 * Callbacks for a page starting and finishing its load, carrying no arguments.
 */
package com.zero.point.one.driver.base.activity.web;

public interface WebPageLifeListener {

    void onPageStart();

    void onPageFinish();
}
