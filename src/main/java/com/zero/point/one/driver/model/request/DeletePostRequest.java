/*
 * Carries only the id of the post to delete, defaulting to 0.
 */
package com.zero.point.one.driver.model.request;

public class DeletePostRequest {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
