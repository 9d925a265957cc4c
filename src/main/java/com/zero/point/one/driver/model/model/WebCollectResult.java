/*
 * collectionId is an Integer, so a response without it yields null rather than 0.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class WebCollectResult extends BaseModel {
    private Integer collectionId;

    public Integer getCollectionId() {
        return collectionId;
    }
}
