/*
 * Stores a current user id, under the field name cueerntUserId, and a detail id on top of
 * BaseRequestModel. Inside AddPostOrActionRequest and UpdateDetailsRequest the name DetailBean
 * means their own nested classes, not this one.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class DetailBean extends BaseRequestModel {

    private int cueerntUserId;
    private int detailId;

    public int getCueerntUserId() {
        return cueerntUserId;
    }

    public void setCueerntUserId(int cueerntUserId) {
        this.cueerntUserId = cueerntUserId;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }


}
