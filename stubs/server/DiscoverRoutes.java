/*
 * Part of the server's stand-in (see StubServer): the discover tab's calls, search, routes, their
 * collections ("interested") and members, and likes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DiscoverRoutes {

    static void register(final StubServer s) {
        // all labels, or those whose name holds `condition` (the search's label picture)
        s.route("v1/bbs/queryLabelsList", call -> {
            String condition = bare(call.str("condition"));
            JsonArray labels = new JsonArray();
            for (JsonElement e : s.table("labels")) {
                if (bare(e.getAsJsonObject().get("labelName").getAsString()).contains(condition)) {
                    labels.add(e);
                }
            }
            JsonObject o = StubServer.ok();
            o.add("labelList", StubServer.page(labels, call, 0));
            return o;
        });
        // the posts of one label, newest first
        s.route("v1/bbs/queryLabelDetails", call -> {
            String label = call.body.getAsJsonObject("labelPO").get("labelName").getAsString();
            JsonArray posts = new JsonArray();
            for (JsonObject d : newest(s, 1)) {
                if (d.get("detailsLabels").getAsString().equals(label)) {
                    posts.add(s.detailView(d, call));
                }
            }
            JsonObject detailsPO = new JsonObject();
            detailsPO.add("postsList", StubServer.page(posts, call, 10));
            JsonObject o = StubServer.ok();
            o.add("detailsPO", detailsPO);
            return o;
        });
        // posts (queryType 1) or routes (2) whose name, labels or text hold the condition, newest first
        s.route("v1/bbs/searchDetails", call -> {
            String condition = bare(call.str("condition"));
            int type = call.num("queryType", 1);
            JsonArray found = new JsonArray();
            for (JsonObject d : newest(s, type)) {
                if (matches(d, condition)) {
                    found.add(s.detailView(d, call));
                }
            }
            JsonObject detailsPO = new JsonObject();
            detailsPO.add(type == 2 ? "activitysList" : "postsList", StubServer.page(found, call, 8));
            JsonObject o = StubServer.ok();
            o.add("detailsPO", detailsPO);
            return o;
        });
        // users whose nickname holds the text, 10 a page, with their counts
        s.route("v1/userAccount/queryUsersByNickName", call -> {
            String name = call.str("nickName") == null ? "" : call.str("nickName");
            JsonArray users = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("nickName") && u.get("nickName").getAsString().contains(name)) {
                    int id = u.get("id").getAsInt();
                    JsonObject row = new JsonObject();
                    row.addProperty("id", id);
                    row.add("nickName", u.get("nickName"));
                    row.add("avatarUrl", u.get("avatarUrl"));
                    row.addProperty("attentionNumber", s.count("follows", "userId", id));
                    row.addProperty("fansNumber", s.count("follows", "targetUserId", id));
                    int routes = 0;
                    for (JsonObject d : newest(s, 2)) {
                        routes += d.get("userId").getAsInt() == id ? 1 : 0;
                    }
                    row.addProperty("activityNum", routes);
                    row.addProperty("sex", sex(u) == 1 ? "男" : "女");
                    users.add(row);
                }
            }
            return StubServer.list(slice(users, call.num("currentPage", 1), 10), users.size());
        });

        // likes: one per user and post; the author is told (a like message)
        s.userRoute("v1/bbs/addPraise", call -> {
            int detailId = call.body.getAsJsonObject("praisesRelation").get("detailsId").getAsInt();
            JsonObject d = s.find("details", "id", detailId);
            if (d == null) {
                return StubServer.fail("9999", "内容不存在");
            }
            JsonObject praise = mine(s, "praises", detailId, call.userId());
            if (praise == null && d.get("userId").getAsInt() != call.userId()) {
                JsonObject m = new JsonObject();
                m.addProperty("id", s.newId());
                m.add("toUserId", d.get("userId"));
                m.addProperty("sendUserId", call.userId());
                m.addProperty("messageType", 2);
                m.addProperty("message", "赞了你的帖子");
                m.addProperty("relevanceId", detailId);
                m.addProperty("createTime", System.currentTimeMillis());
                m.addProperty("read", false);
                s.table("messages").add(m);
            }
            if (praise == null) {
                praise = relation(s, "praises", detailId, call.userId());
            }
            JsonObject o = StubServer.ok();
            o.add("praisesRelationId", praise.get("id"));
            return o;
        });
        s.userRoute("v1/bbs/updatePraise", call -> {
            int id = call.body.getAsJsonObject("praisesRelation").get("id").getAsInt();
            return remove(s, "praises", id, call.userId()) ? StubServer.ok() : StubServer.fail("9999", "没有点过赞");
        });

        // the routes of a label ("#x#"), or of a search text, newest first, 10 a page
        s.route("v1/forum/queryRouteList", call -> {
            String label = call.str("labels") == null ? "" : call.str("labels");
            JsonArray routes = new JsonArray();
            for (JsonObject d : newest(s, 2)) {
                if (label.startsWith("#") ? d.get("detailsLabels").getAsString().equals(label) : matches(d, label)) {
                    JsonObject row = new JsonObject();
                    row.add("id", d.get("id"));
                    row.add("title", d.get("detailsName"));
                    row.addProperty("collection", s.count("collections", "detailsId", d.get("id").getAsInt()));
                    row.add("pageviews", d.get("pageviews"));
                    row.add("pictureUrl", d.get("imagesAddressList"));
                    row.add("collectionUserList", collectors(s, d.get("id").getAsInt()));
                    routes.add(row);
                }
            }
            return StubServer.list(slice(routes, call.num("currentPage", 1), 10), routes.size());
        });
        // one route; each look counts as a view
        s.route("v1/forum/queryRouteDetail", call -> {
            JsonObject d = s.find("details", "id", call.num("id", 0));
            if (d == null || d.get("detailsType").getAsInt() != 2) {
                return StubServer.fail("9999", "路线不存在");
            }
            d.addProperty("pageviews", d.get("pageviews").getAsInt() + 1);
            JsonObject view = s.detailView(d, call);
            JsonObject route = new JsonObject();
            route.add("id", d.get("id"));
            route.add("userId", d.get("userId"));
            route.add("nickName", view.get("nickName"));
            route.add("title", d.get("detailsName"));
            route.add("content", d.get("detailsText"));
            route.add("pictureUrl", d.get("imagesAddressList"));
            route.add("pageviews", d.get("pageviews"));
            route.add("createTime", d.get("createTime"));
            route.add("collection", view.get("collections"));
            route.add("collectionId", view.get("collectionId"));
            route.add("collectionUserList", collectors(s, d.get("id").getAsInt()));
            JsonObject o = StubServer.ok();
            o.add("routeVO", route);
            return o;
        });
        // mark a route interested (a collection) and undo it
        s.userRoute("v1/forum/addDetailCollection", call -> {
            int detailId = call.num("detailId", 0);
            if (s.find("details", "id", detailId) == null) {
                return StubServer.fail("9999", "路线不存在");
            }
            JsonObject c = mine(s, "collections", detailId, call.userId());
            if (c == null) {
                c = relation(s, "collections", detailId, call.userId());
            }
            JsonObject o = StubServer.ok();
            o.add("collectionId", c.get("id"));
            return o;
        });
        s.userRoute("v1/forum/deleteDetailCollection", call ->
                remove(s, "collections", call.num("id", 0), call.userId()) ? StubServer.ok()
                        : StubServer.fail("9999", "没有收藏过"));
        // everyone who collected a detail, newest first
        s.route("v1/bbs/queryCollectionsUsers", call -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : collectors(s, call.num("detailId", 0))) {
                JsonObject u = e.getAsJsonObject();
                u.remove("sex");
                users.add(u);
            }
            JsonObject o = StubServer.ok();
            o.add("userAccountPOsList", StubServer.page(users, call, 40));
            return o;
        });
        // the author's delete (detail.isDeleted)
        s.userRoute("v1/bbs/updateDetails", call -> {
            JsonObject in = call.body.getAsJsonObject("detail");
            JsonObject d = s.find("details", "id", in.get("id").getAsInt());
            if (d == null || d.get("userId").getAsInt() != call.userId()) {
                return StubServer.fail("9999", "只能删除自己发布的内容");
            }
            if (in.has("isDeleted") && in.get("isDeleted").getAsBoolean()) {
                s.table("details").remove(d);
            }
            return StubServer.ok();
        });
    }

    /** 1 man, 0 woman (the seed keeps it as text). */
    private static int sex(JsonObject u) {
        return u.has("sex") && !u.get("sex").isJsonNull() ? u.get("sex").getAsInt() : 1;
    }

    /** Text without the labels' '#'. */
    private static String bare(String text) {
        return text == null ? "" : text.replace("#", "").trim();
    }

    private static boolean matches(JsonObject d, String text) {
        String t = bare(text);
        return d.get("detailsName").getAsString().contains(t) || bare(d.get("detailsLabels").getAsString()).contains(t)
                || (d.has("describtion") && d.get("describtion").getAsString().contains(t));
    }

    /** The published (runStatus 4) posts (1) or routes (2), newest first: drafts stay out of public lists. */
    private static java.util.List<JsonObject> newest(StubServer s, int type) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        JsonArray all = s.table("details");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i).getAsJsonObject();
            if (d.get("detailsType").getAsInt() == type && d.get("runStatus").getAsInt() == 4) {
                out.add(d);
            }
        }
        return out;
    }

    /** Page `page` (from 1; 0 is 1) of `limit` rows. */
    private static JsonArray slice(JsonArray all, int page, int limit) {
        JsonArray out = new JsonArray();
        for (int i = (Math.max(1, page) - 1) * limit; i < Math.min(all.size(), Math.max(1, page) * limit); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** The users who collected a detail, newest collection first: id, nickName, photoSrc, sex. */
    private static JsonArray collectors(StubServer s, int detailId) {
        JsonArray users = new JsonArray();
        JsonArray all = s.table("collections");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (c.get("detailsId").getAsInt() == detailId) {
                JsonObject u = s.user(c.get("userId").getAsInt());
                JsonObject row = new JsonObject();
                row.add("id", u.get("id"));
                row.add("nickName", u.get("nickName"));
                row.add("photoSrc", u.get("avatarUrl"));
                row.addProperty("sex", sex(u));
                users.add(row);
            }
        }
        return users;
    }

    /** The user's row in a relation table (praises, collections) for a detail, or null. */
    private static JsonObject mine(StubServer s, String table, int detailId, int userId) {
        for (JsonElement e : s.table(table)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("detailsId").getAsInt() == detailId && r.get("userId").getAsInt() == userId) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject relation(StubServer s, String table, int detailId, int userId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", s.newId());
        r.addProperty("detailsId", detailId);
        r.addProperty("userId", userId);
        r.addProperty("createTime", System.currentTimeMillis());
        s.table(table).add(r);
        return r;
    }

    /** Removes the user's own row `id` from a relation table; false when there is none. */
    private static boolean remove(StubServer s, String table, int id, int userId) {
        JsonObject r = s.find(table, "id", id);
        return r != null && r.get("userId").getAsInt() == userId && s.table(table).remove(r);
    }
}
