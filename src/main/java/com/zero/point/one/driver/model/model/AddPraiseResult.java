/*
 * Reply envelope that also carries the praise relation id, which may be null.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class AddPraiseResult extends BaseModel {
    private Integer praisesRelationId;

    public Integer getPraisesRelationId() {
        return praisesRelationId;
    }
}
