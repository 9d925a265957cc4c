/*
 * Reply envelope that also carries the id of the added comment.
 */
package com.zero.point.one.driver.model.model;

import com.zero.point.one.driver.model.BaseModel;

public class AddCommentOnPostResult extends BaseModel {
    private int id;

    public int getId() {
        return id;
    }
}
