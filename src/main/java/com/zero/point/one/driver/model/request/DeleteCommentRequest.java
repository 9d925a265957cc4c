/*
 * Sends a single comment id, which reads 0 until setId is called.
 */
package com.zero.point.one.driver.model.request;

public class DeleteCommentRequest {
    private int id;

    public void setId(int id) {
        this.id = id;
    }
}
