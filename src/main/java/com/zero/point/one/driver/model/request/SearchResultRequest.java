/*
 * Paged search query with a condition string and an int queryType alongside currentPage, limit and
 * isPaging. Setters only, so an unset condition stays null and unset numbers stay 0.
 */
package com.zero.point.one.driver.model.request;

public class SearchResultRequest {
    private int currentPage;
    private boolean isPaging;
    private String condition;
    private int queryType;
    private int limit;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
