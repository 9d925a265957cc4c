/*
 * Holds one detail id; its setter returns this, so creating the request and setting the id can be
 * chained in one expression.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseModel;

public class PostDetailsRequest extends BaseModel {
    private int detailId;

    public int getDetailId() {
        return detailId;
    }

    public PostDetailsRequest setDetailId(int detailId) {
        this.detailId = detailId;
        return this;
    }
}
