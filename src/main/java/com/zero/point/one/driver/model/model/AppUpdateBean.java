/*
 * App update reply, separate from BaseModel: an update type plus an entity with the new version,
 * download URL, release notes and package size.
 */
package com.zero.point.one.driver.model.model;

public class AppUpdateBean {
    private String updateType;
    private EntityBean entity;

    public String getUpdateType() {
        return updateType;
    }

    public EntityBean getEntity() {
        return entity;
    }

    /**
     * Every field here is a string, package size included, so callers must parse any number
     * themselves.
     */
    public static class EntityBean {
        private String version;
        private String appDownUrl;
        private String content;
        private String packageSize;

        public String getVersion() {
            return version;
        }

        public String getAppDownUrl() {
            return appDownUrl;
        }

        public String getContent() {
            return content;
        }

        public String getPackageSize() {
            return packageSize;
        }
    }
}
