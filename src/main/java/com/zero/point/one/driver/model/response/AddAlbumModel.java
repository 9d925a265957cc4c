/*
 * Response returning the created album as one AlbumModel under atlas, null if absent.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

public class AddAlbumModel extends BaseModel {
    private AlbumModel atlas;

    public AlbumModel getAtlas() {
        return atlas;
    }
}
