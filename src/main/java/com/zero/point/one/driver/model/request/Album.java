/*
 * Wraps one AtlasBean under atlas, the shape used both to create and to update an album. Getters
 * and setters cover every field, so the getter-reading path and the field-reading path see the
 * same four values.
 */
package com.zero.point.one.driver.model.request;

/**
 * Create is sent with fastjson, which reads getters; update with Gson.
 */
public class Album {
    private AtlasBean atlas;

    public AtlasBean getAtlas() {
        return atlas;
    }

    public void setAtlas(AtlasBean atlas) {
        this.atlas = atlas;
    }

    public static class AtlasBean {
        private String atlasName;
        private int atlasUserId;
        private int id;
        private boolean isDeleted;

        public String getAtlasName() {
            return atlasName;
        }

        public void setAtlasName(String atlasName) {
            this.atlasName = atlasName;
        }

        public int getAtlasUserId() {
            return atlasUserId;
        }

        public void setAtlasUserId(int atlasUserId) {
            this.atlasUserId = atlasUserId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * JavaBeans naming turns isIsDeleted into the property isDeleted, matching the field name
         * that field-based readers use.
         */
        public boolean isIsDeleted() {
            return isDeleted;
        }

        public void setIsDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
        }
    }
}
