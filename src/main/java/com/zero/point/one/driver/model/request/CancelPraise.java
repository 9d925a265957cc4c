/*
 * Wraps a PraisesRelationBean naming a details id, a relation id and a praise type, as the body of
 * a request that extends BaseRequestModel.
 */
package com.zero.point.one.driver.model.request;

import com.zero.point.one.driver.model.BaseRequestModel;

public class CancelPraise extends BaseRequestModel {

    private PraisesRelationBean praisesRelation;

    public PraisesRelationBean getPraisesRelation() {
        return praisesRelation;
    }

    public void setPraisesRelation(PraisesRelationBean praisesRelation) {
        this.praisesRelation = praisesRelation;
    }

    /**
     * Unlike AddPraisesRequest.PraisesRelationBean, this class also stores id; left unset, id is
     * 0, as are detailsId and praisesType.
     */
    public static class PraisesRelationBean {
        private int detailsId;
        private int id;
        private int praisesType;

        public int getDetailsId() {
            return detailsId;
        }

        public void setDetailsId(int detailsId) {
            this.detailsId = detailsId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPraisesType() {
            return praisesType;
        }

        public void setPraisesType(int praisesType) {
            this.praisesType = praisesType;
        }
    }
}
