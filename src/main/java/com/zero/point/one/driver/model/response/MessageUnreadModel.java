/*
 * Carries one int, the count of unread messages, which stays 0 if the field is absent.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

public class MessageUnreadModel extends BaseModel {
    private int notReadMsgCount;

    public int getNotReadMsgCount() {
        return notReadMsgCount;
    }
}
