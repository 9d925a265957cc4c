package com.zero.point.one.driver.latte_core.app;

public enum ConfigKeys {
    API_HOST,
    APPLICATION_CONTEXT,
    CONFIG_READY,
    // The API host's name, for NetworkUtils.isAvailableByPing(String)
    PING_HOST
}
