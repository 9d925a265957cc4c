/*
 * Paged post query filtered by queryType, userId and status, with currentPage, limit and isPaging
 * controlling the page. All six fields are primitives set through setters only, so an unset filter
 * stays 0 rather than null and cannot mark itself as absent.
 */
package com.zero.point.one.driver.model.request;

public class PostListRequest {
    private boolean isPaging;
    private int limit;
    private int currentPage;
    private int queryType;
    private int userId;
    private int status;

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
