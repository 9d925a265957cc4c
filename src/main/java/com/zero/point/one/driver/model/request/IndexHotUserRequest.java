/*
 * Paged query for users of a given userType, with currentPage, limit and isPaging setting the
 * page; each of the four fields reads 0 or false until its setter runs.
 */
package com.zero.point.one.driver.model.request;

public class IndexHotUserRequest {
    private int currentPage;
    private int limit;
    private int userType;
    private boolean isPaging;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }
}
