/*
 * Payment order response: payOrderInfo holds an int trade status and an int trade amount, both
 * plain ints, so an absent field reads as 0.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

public class OrderInforModel extends BaseModel {
    private PayOrderInfoBean payOrderInfo;

    public PayOrderInfoBean getPayOrderInfo() {
        return payOrderInfo;
    }

    public static class PayOrderInfoBean {
        private int tradeStatus;
        private int tradeAmount;

        public int getTradeStatus() {
            return tradeStatus;
        }

        public int getTradeAmount() {
            return tradeAmount;
        }
    }
}
