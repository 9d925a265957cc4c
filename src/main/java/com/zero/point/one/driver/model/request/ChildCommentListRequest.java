/*
 * Paging query for the replies under one comment: commentId picks the parent, currentPage and
 * limit size the page, and orderBy with sort set the ordering. Setters only; unset strings stay
 * null and unset numbers stay 0.
 */
package com.zero.point.one.driver.model.request;

public class ChildCommentListRequest {
    private boolean isPaging;
    private int limit;
    private int commentId;
    private int currentPage;
    private String orderBy;
    private String sort;

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
