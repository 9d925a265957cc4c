/*
 * Response of Api's getImage, which sends a search request to the label list path and keeps only
 * each label entry's image address.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class LabelImageModel extends BaseModel {
    private List<LabelListBean> labelList;

    public List<LabelListBean> getLabelList() {
        return labelList;
    }

    public static class LabelListBean {
        private String imagesAddress;

        public String getImagesAddress() {
            return imagesAddress;
        }
    }
}
