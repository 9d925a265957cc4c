/*
 * Holds a trade number and a map of string pairs, exposed through getters only, with no setters.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.Map;

public class BuyGoodsModel extends BaseModel {
    private String tradeNo;
    private Map<String, String> dataMap;

    public String getTradeNo() {
        return tradeNo;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }
}
