/*
 * Asks for one page of items filtered by labels, held as a single String.
 */
package com.zero.point.one.driver.model.request;

public class HotActionsRequest {
    private int currentPage;
    private String labels;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }
}
