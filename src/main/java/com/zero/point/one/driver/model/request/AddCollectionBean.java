/*
 * Builds a request body by nesting one CollectionRelationBean, filled through setters, under
 * collectionRelation. There are no getters; an unset relation stays null, and an unset detailsId
 * or detailsType inside it stays 0.
 */
package com.zero.point.one.driver.model.request;

public class AddCollectionBean {
    private CollectionRelationBean collectionRelation;

    public void setCollectionRelation(CollectionRelationBean collectionRelation) {
        this.collectionRelation = collectionRelation;
    }

    public static class CollectionRelationBean {
        private int detailsId;
        private int detailsType;

        public void setDetailsId(int detailsId) {
            this.detailsId = detailsId;
        }

        public void setDetailsType(int detailsType) {
            this.detailsType = detailsType;
        }
    }
}
