/*
 * Paged query for the comments on one detailId, shaped like ChildCommentListRequest with detailId
 * in place of commentId. Setters only; unset orderBy and sort stay null and unset numbers stay 0.
 */
package com.zero.point.one.driver.model.request;

public class QueryCommentRequest {
    private boolean isPaging;
    private int currentPage;
    private String sort;
    private int detailId;
    private int limit;
    private String orderBy;

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
