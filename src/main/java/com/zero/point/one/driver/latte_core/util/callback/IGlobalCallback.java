/*
 * Generic callback interface whose single method receives an argument that may be null.
 */
package com.zero.point.one.driver.latte_core.util.callback;

import android.support.annotation.Nullable;

public interface IGlobalCallback<T> {

    void executeCallback(@Nullable T args);
}
