/*
 * Paged query for posts under a label: currentPage, limit and isPaging drive paging,
 * labelActsCount is a separate count, and the label name travels nested in a LabelPOBean.
 */
package com.zero.point.one.driver.model.request;

public class DiscoverActionAndPostsRequest {
    private int currentPage;
    private int limit;
    private int labelActsCount;
    private boolean isPaging;
    /**
     * Stays null unless setLabelPO is called with a LabelPOBean, whose labelName is itself null
     * until set.
     */
    private LabelPOBean labelPO;

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLabelActsCount(int labelActsCount) {
        this.labelActsCount = labelActsCount;
    }

    public void setIsPaging(boolean isPaging) {
        this.isPaging = isPaging;
    }

    public void setLabelPO(LabelPOBean labelPO) {
        this.labelPO = labelPO;
    }

    public static class LabelPOBean {
        private String labelName;

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }
}
