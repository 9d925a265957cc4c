/*
 * Single-method callback interface whose onTimer takes no arguments and returns nothing.
 */
package com.zero.point.one.driver.latte_core.util.timer;

/**
 * 定时器回调用接口
 */

public interface ITimerListener {

    void onTimer();

}
