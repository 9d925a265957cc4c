/*
 * Api's upLoadFile emits this, carrying the uploaded image's url, or null if the reply has none.
 */
package com.zero.point.one.driver.model.response;

/**
 * Upload answer: {"url":"..."}.
 */
public class Result {
    private String url;

    public String getUrl() {
        return url;
    }
}
