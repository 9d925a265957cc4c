/*
 * Sends one platform code as an int, 0 until set.
 */
package com.zero.point.one.driver.model.request;

public class IndexBannerRequest {
    private int platform;

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
