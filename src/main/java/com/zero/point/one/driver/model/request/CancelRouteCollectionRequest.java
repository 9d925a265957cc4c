/*
 * Sends one Integer id, which stays null until setId is called.
 */
package com.zero.point.one.driver.model.request;

public class CancelRouteCollectionRequest {
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
