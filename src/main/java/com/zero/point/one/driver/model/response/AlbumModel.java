/*
 * One album tile for a multi-type adapter list: getItemType reports itemType to the adapter, and
 * selected is local UI state set after parsing.
 */
package com.zero.point.one.driver.model.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Type 0 is the local "add" tile; albums parsed from JSON keep type 1.
 */
public class AlbumModel implements MultiItemEntity {
    /**
     * The field initializer supplies the 1, so only an explicit setType call gives a tile another
     * value.
     */
    private int itemType = 1;
    private int id;
    private String atlasName;
    private String coverImage;
    private boolean selected;

    public void setType(int itemType) {
        this.itemType = itemType;
    }

    public int getId() {
        return id;
    }

    public String getAtlasName() {
        return atlasName;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
