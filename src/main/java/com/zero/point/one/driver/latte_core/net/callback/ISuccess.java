/*
 * Receives the body text of a 2xx response, on the main thread.
 */
package com.zero.point.one.driver.latte_core.net.callback;

public interface ISuccess {
    void onSuccess(String response);
}
