/*
 * Album list response; atlasList holds AlbumModel entries, a type from this same package.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class PhotoAlbumModel extends BaseModel {
    private List<AlbumModel> atlasList;

    public List<AlbumModel> getAtlasList() {
        return atlasList;
    }
}
