/*
 * Home banner response returned by Api's getIndexBanner: an object under data holding a list of
 * banners, each with picUrl, jumpUrl, an int jumpPage and bannerName. The fields have only
 * getters, so values come solely from deserialization, and any field missing from the JSON stays
 * null or 0.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class IndexBannerModel extends BaseModel {
    private IndexBannerBean data;

    public IndexBannerBean getData() {
        return data;
    }

    public static class IndexBannerBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String picUrl;
            private String jumpUrl;
            private int jumpPage;
            private String bannerName;

            public String getPicUrl() {
                return picUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public int getJumpPage() {
                return jumpPage;
            }

            public String getBannerName() {
                return bannerName;
            }
        }
    }
}
