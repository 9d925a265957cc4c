/*
 * Checked IOException subtype for a missing network, with or without a detail message.
 */
package com.zero.point.one.driver.net;

import java.io.IOException;

public class NoNetWorkException extends IOException {

    public NoNetWorkException() {

    }

    public NoNetWorkException(String detailMessage) {
        super(detailMessage);
    }
}
