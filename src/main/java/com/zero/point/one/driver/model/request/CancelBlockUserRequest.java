/*
 * Carries the same two user ids as BlockUserRequest, blackUserId and blackedUserId, but as a
 * distinct type, so one cannot be passed where the other is expected.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class CancelBlockUserRequest extends BaseRequestModel {

    private int blackUserId;
    private int blackedUserId;

    public int getBlackUserId() {
        return blackUserId;
    }

    public void setBlackUserId(int blackUserId) {
        this.blackUserId = blackUserId;
    }

    public int getBlackedUserId() {
        return blackedUserId;
    }

    public void setBlackedUserId(int blackedUserId) {
        this.blackedUserId = blackedUserId;
    }
}
