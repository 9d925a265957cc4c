/*
 * Mutable bean of app version and device fields with getters and setters, for attaching client
 * details to a request.
 */
package com.zero.point.one.driver.model;

public class BaseRequestModel {
    private String appVersion;
    private String deviceId;
    private String deviceName;
    /**
     * deviceType is an int, unlike the other fields, and defaults to 0 until it is set.
     */
    private int deviceType;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
