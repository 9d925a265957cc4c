/*
 * Read-only purchase order parsed from JSON: price, commodityId and commodityCount are ints,
 * alongside the ids nsjUserId and playerId and a returnUrl string. With no setters, any key the
 * JSON lacks reads as 0 or null.
 */
package com.zero.point.one.driver.model.request;

/**
 * Parsed from the JSON the H5 page passes to toWXPay.
 */
public class PurchaseRequest {
    private int price;
    private int nsjUserId;
    private int playerId;
    private String returnUrl;
    private int commodityCount;
    private int commodityId;

    public int getPrice() {
        return price;
    }

    public int getNsjUserId() {
        return nsjUserId;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public int getCommodityCount() {
        return commodityCount;
    }

    public int getCommodityId() {
        return commodityId;
    }
}
