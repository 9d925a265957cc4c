/*
 * Paging-only query: limit and currentPage size the page and isPaging switches paging; unset
 * values read 0 or false.
 */
package com.zero.point.one.driver.model.request;

public class DiscoverLabelRequest {
    private int limit;
    private int currentPage;
    private boolean isPaging;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }
}
