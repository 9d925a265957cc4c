/*
 * Carries a single detail id on top of BaseRequestModel; an unset id stays 0.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class RouteCollectionRequest extends BaseRequestModel {

    private int detailId;

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }
}
