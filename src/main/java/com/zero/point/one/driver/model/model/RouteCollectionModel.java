/*
 * Extends the base response with a nullable Integer collection id, exposed as getId and setId
 * rather than under the field's own name.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class RouteCollectionModel extends BaseModel {
    private Integer collectionId;

    public Integer getId() {
        return collectionId;
    }

    public void setId(Integer collectionId) {
        this.collectionId  = collectionId;
    }
}
