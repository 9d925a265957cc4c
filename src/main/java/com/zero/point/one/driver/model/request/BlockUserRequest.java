/*
 * Pairs two int user ids, blackUserId and blackedUserId, on top of BaseRequestModel; nothing else
 * is stored or checked.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class BlockUserRequest extends BaseRequestModel {

    /**
     * Both ids start at 0 until their setters are called.
     */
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
