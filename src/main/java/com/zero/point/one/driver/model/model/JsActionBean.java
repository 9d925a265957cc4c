/*
 * Holds one action string that can only be read, and it stays null until filled.
 */
package com.zero.point.one.driver.model.model;

public class JsActionBean {
    private String action;

    public String getAction() {
        return action;
    }
}
