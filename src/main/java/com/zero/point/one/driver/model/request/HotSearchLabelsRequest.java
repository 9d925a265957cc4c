/*
 * Paging-only query with the same three fields as DiscoverLabelRequest; unset values read false or
 * 0.
 */
package com.zero.point.one.driver.model.request;

public class HotSearchLabelsRequest {
    private boolean isPaging;
    private int currentPage;
    private int limit;

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
