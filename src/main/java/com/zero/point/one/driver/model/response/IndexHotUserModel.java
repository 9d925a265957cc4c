/*
 * Hot users response from Api's getHotUser, nested as data, then list; each entry carries an int
 * id, nickName, avatarUrl and a hobbies string. Reading a user takes two null checks, on data and
 * on its list, since either stays null when the JSON leaves it out.
 */
package com.zero.point.one.driver.model.response;

import com.zero.point.one.driver.model.BaseModel;

import java.util.List;

public class IndexHotUserModel extends BaseModel {
    private IndexHotUserBean data;

    public IndexHotUserBean getData() {
        return data;
    }

    public static class IndexHotUserBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private String nickName;
            private String avatarUrl;
            private String hobbies;

            public int getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getHobbies() {
                return hobbies;
            }
        }
    }
}
