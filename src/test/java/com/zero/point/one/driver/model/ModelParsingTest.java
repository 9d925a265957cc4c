/*
 * Gson tests showing that two response models parse into what the list adapters read, including
 * the item type that each entry works out for itself.
 */
package com.zero.point.one.driver.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zero.point.one.driver.model.model.CollectionActivityListBean;
import com.zero.point.one.driver.model.response.PhotoAlbumModel;

import org.junit.Test;

public class ModelParsingTest {

    @Test
    public void envelopeAndAlbumsParseAsTheAdaptersNeedThem() {
        // The JSON has the common envelope (success, exception and responseStatus) plus one album
        // under atlasList.
        PhotoAlbumModel model = new Gson().fromJson("{\"success\":true,\"exception\":false,"
                + "\"responseStatus\":{\"code\":\"0000\",\"message\":\"ok\"},"
                + "\"atlasList\":[{\"id\":3,\"atlasName\":\"a\"}]}", PhotoAlbumModel.class);
        assertTrue(model.isSuccess());
        assertFalse(model.isException());
        assertEquals("0000", model.getResponseStatus().getCode());
        // a parsed album is a picture tile (1); only the local "add" tile is 0
        assertEquals(1, model.getAtlasList().get(0).getItemType());
    }

    @Test
    public void collectedPostTypeFollowsItsPictures() {
        // The first post has one image and the second has an empty image list. The item type is 1
        // when images are present and 0 when none are.
        CollectionActivityListBean bean = new Gson().fromJson("{\"detailsPO\":{\"postsList\":["
                + "{\"id\":1,\"imagesAddressList\":[\"http://h/p.png\"]},{\"id\":2,\"imagesAddressList\":[]}]}}",
                CollectionActivityListBean.class);
        assertEquals(1, bean.getDetailsPO().getPostsList().get(0).getItemType());
        assertEquals(0, bean.getDetailsPO().getPostsList().get(1).getItemType());
    }
}
