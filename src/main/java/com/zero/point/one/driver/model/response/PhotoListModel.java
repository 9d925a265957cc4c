/*
 * Picture list response whose entries also act as items of a multi-type list adapter: each
 * PictureListBean reports its itemType through MultiItemEntity, so the adapter can pick a layout
 * for each entry.
 */
package com.zero.point.one.driver.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class PhotoListModel extends BaseModel {
    private List<PictureListBean> pictureList;

    public List<PictureListBean> getPictureList() {
        return pictureList;
    }

    public static class PictureListBean implements MultiItemEntity {
        /**
         * Starts at 1 for any entry created through the constructor; setType is the only shown
         * code that changes it.
         */
        private int itemType = 1;
        private int id;
        private String address;
        private boolean selected;

        public void setType(int itemType) {
            this.itemType = itemType;
        }

        public int getId() {
            return id;
        }

        public String getAddress() {
            return address;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * Selection is a mutable flag on the model object itself, so every holder of the same
         * entry sees the change.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Type 0 is the local "add" tile; pictures parsed from JSON keep type 1.
         */
        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
