/*
 * Same nested shape as UpdateCollectionRequest: one CollectionRelationBean under
 * collectionRelation with an Integer id and an int detailsId, all reachable through getters and
 * setters. A relation whose id was never set keeps it null, which a null-skipping serializer
 * leaves out of the output.
 */
package com.zero.point.one.driver.model.request;

public class UpdateCollectionRequestBean {
    private CollectionRelationBean collectionRelation;

    public CollectionRelationBean getCollectionRelation() {
        return collectionRelation;
    }

    public void setCollectionRelation(CollectionRelationBean collectionRelation) {
        this.collectionRelation = collectionRelation;
    }

    public static class CollectionRelationBean {
        private Integer id;
        private int detailsId;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public int getDetailsId() {
            return detailsId;
        }

        public void setDetailsId(int detailsId) {
            this.detailsId = detailsId;
        }
    }
}
