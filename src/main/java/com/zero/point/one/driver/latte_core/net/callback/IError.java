/*
 * Receives the HTTP status code and reason phrase of a non-2xx response, on the main thread.
 */
package com.zero.point.one.driver.latte_core.net.callback;

public interface IError {
    void onError(int code, String msg);
}
