/*
 * Enum of tags under which callbacks are stored and looked up.
 */
package com.zero.point.one.driver.latte_core.util.callback;

public enum CallbackType {
    IS_FROM_WX_PAY
}
