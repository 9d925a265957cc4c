/*
 * Wraps a PraisesRelationBean, holding a target details id and a praise type code, as the body of
 * a request built on BaseModel rather than BaseRequestModel.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseModel;

public class AddPraisesRequest extends BaseModel {

    private PraisesRelationBean praisesRelation;

    public PraisesRelationBean getPraisesRelation() {
        return praisesRelation;
    }

    public void setPraisesRelation(PraisesRelationBean praisesRelation) {
        this.praisesRelation = praisesRelation;
    }

    /**
     * This nested class is separate from CancelPraise.PraisesRelationBean, which also stores an
     * id, so instances cannot be passed between the two requests.
     */
    public static class PraisesRelationBean {
        private int detailsId;
        private int praisesType;

        public int getDetailsId() {
            return detailsId;
        }

        public void setDetailsId(int detailsId) {
            this.detailsId = detailsId;
        }

        public int getPraisesType() {
            return praisesType;
        }

        public void setPraisesType(int praisesType) {
            this.praisesType = praisesType;
        }
    }
}
