package com.zero.point.one.driver.model.model;

/**
 * purchaseNum defaults to 0. The setter returns this so calls can be chained.
 */
public class WebBean {
    private int purchaseNum;

    /**
     * 获取 购买数量
     * @return
     */
    public int getPurchaseNum() {
        return purchaseNum;
    }

    /**
     * 设置 购买数量
     * @param purchaseNum
     * @return
     */
    public WebBean setPurchaseNum(int purchaseNum) {
        this.purchaseNum = purchaseNum;
        return this;
    }
}
