/*
 * Holds two user ids, userId and blackedUserId, on top of BaseModel; it uses userId where
 * BlockUserRequest uses blackUserId, so the two classes do not match field for field.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseModel;

public class CheckBlockListRequest extends BaseModel {

    private int blackedUserId;
    private int userId;

    public int getBlackedUserId() {
        return blackedUserId;
    }

    public void setBlackedUserId(int blackedUserId) {
        this.blackedUserId = blackedUserId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
