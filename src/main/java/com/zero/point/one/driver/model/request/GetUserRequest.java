/*
 * Looks up users by nickName one page at a time, carrying currentPage but no limit field.
 */
package com.zero.point.one.driver.model.request;

public class GetUserRequest {
    private int currentPage;
    private String nickName;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
