package com.zero.point.one.driver.model.model;

public class RouteInterestedModel {
    public static class DataBean {
        public static class ListBean {
            private int id;
            private String nickName;
            private String photoSrc;
            private int sex;
            private String personalSign;

            public int getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPhotoSrc() {
                return photoSrc;
            }

            public int getSex() {
                return sex;
            }

            public String getPersonalSign() {
                return personalSign;
            }
        }
    }
}
