/*
 * Part of the server's stand-in (see StubServer): the personal tab's calls. Users' follows ("follows": userId follows
 * targetUserId), albums ("atlases") and their pictures ("pictures"; one upload is one "batch"), collections, own posts
 * and routes, and the timeline, which is read from the published posts and routes and the picture batches, less
 * the entries the owner deleted ("hiddenTimeAxis").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PersonalRoutes {

    static void register(final StubServer s) {
        s.userRoute("v1/userAccount/queryCurrentUserInfo", call -> {
            JsonObject o = StubServer.ok();
            o.add("userAccount", call.user);
            o.addProperty("attentionNum", s.count("follows", "userId", call.userId()));
            o.addProperty("fansNum", s.count("follows", "targetUserId", call.userId()));
            o.addProperty("postsNum", details(s, call.userId(), 1, 4).size());
            return o;
        });
        s.route("v1/userAccount/queryOtherUsersInfo", call -> {
            int uid = call.num("watchUid", 0);
            JsonObject u = s.user(uid);
            if (u == null) {
                return StubServer.fail("UA00001", "用户不存在");
            }
            JsonObject o = StubServer.ok();
            o.addProperty("uid", uid);
            for (String key : new String[]{"nickName", "avatarUrl", "personalSign", "sex", "hobbies"}) {
                o.add(key, u.get(key));
            }
            o.addProperty("attentionNum", s.count("follows", "userId", uid));
            o.addProperty("fansNum", s.count("follows", "targetUserId", uid));
            o.addProperty("postsNum", details(s, uid, 1, 4).size());
            o.addProperty("activityNum", details(s, uid, 2, 4).size());
            o.addProperty("attentioned", follows(s, call.userId(), uid));
            return o;
        });
        s.userRoute("v1/userAccount/attentionUser", call -> {
            int target = call.num("followedUid", 0);
            if (s.user(target) == null || target == call.userId()) {
                return StubServer.fail("UA00020", "不能关注该用户");
            }
            if (!follows(s, call.userId(), target)) {
                JsonObject f = new JsonObject();
                f.addProperty("id", s.newId());
                f.addProperty("userId", call.userId());
                f.addProperty("targetUserId", target);
                f.addProperty("createTime", System.currentTimeMillis());
                s.table("follows").add(f);
            }
            return StubServer.ok();
        });
        s.userRoute("v1/userAccount/cancelAttentionUser", call -> {
            int target = call.num("followedUid", 0);
            for (Iterator<JsonElement> it = s.table("follows").iterator(); it.hasNext(); ) {
                JsonObject f = it.next().getAsJsonObject();
                if (f.get("userId").getAsInt() == call.userId() && f.get("targetUserId").getAsInt() == target) {
                    it.remove();
                    return StubServer.ok();
                }
            }
            return StubServer.fail("UA00021", "未关注该用户");
        });
        // whom targetUserId follows / who follows targetUserId, newest first, each with the caller's own follow state
        s.route("v1/userAccount/queryAttentionList", call -> userList(s, call, "userId", "targetUserId"));
        s.route("v1/userAccount/queryFansList", call -> userList(s, call, "targetUserId", "userId"));

        s.route("v1/bbs/queryTimeAxis", call -> {
            JsonArray all = timeline(s, call.num("userId", 0));
            JsonObject o = StubServer.ok();
            o.add("timeAxisPOList", StubServer.page(all, call, 5));
            return o;
        });
        s.userRoute("v1/bbs/updateTimeAxis", call -> {
            int id = call.body.getAsJsonObject("timeAxis").get("id").getAsInt();
            for (JsonElement e : timeline(s, call.userId())) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject h = new JsonObject();
                    h.addProperty("id", id);
                    h.addProperty("userId", call.userId());
                    s.table("hiddenTimeAxis").add(h);
                    return StubServer.ok();
                }
            }
            return StubServer.fail("9999", "动态不存在");
        });

        // a user's posts (queryType 1, status 4 = published only) or routes (queryType 2), newest first;
        // drafts only to their author
        s.route("v1/bbs/queryDetailsByUser", call -> {
            int type = call.num("queryType", 1);
            int uid = call.num("userId", 0);
            JsonArray items = new JsonArray();
            for (JsonObject d : details(s, uid, type, uid == call.userId() ? call.num("status", 0) : 4)) {
                JsonObject v = s.detailView(d, call);
                JsonElement average = average(s, d.get("id").getAsInt());
                if (average != null) {
                    v.add("average", average);
                }
                items.add(v);
            }
            JsonObject po = new JsonObject();
            po.add(type == 1 ? "postsList" : "activitysList", StubServer.page(items, call, 10));
            JsonObject o = StubServer.ok();
            o.add("detailsPO", po);
            return o;
        });

        // the posts userId collected, newest collection first
        s.route("v1/bbs/queryCollectionDetails", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject c : collected(s, call.num("userId", 0), 1)) {
                JsonObject v = s.detailView(s.find("details", "id", c.get("detailsId").getAsInt()), call);
                v.add("collectionId", c.get("id"));
                items.add(v);
            }
            JsonObject po = new JsonObject();
            po.add("postsList", StubServer.page(items, call, 10));
            JsonObject o = StubServer.ok();
            o.add("detailsPO", po);
            return o;
        });
        // the routes the caller collected, each with its five newest collectors
        s.userRoute("v1/forum/queryMyCollectionRoutePage", call -> {
            JsonArray items = new JsonArray();
            for (JsonObject c : collected(s, call.userId(), 2)) {
                int id = c.get("detailsId").getAsInt();
                JsonObject d = s.find("details", "id", id);
                JsonObject r = new JsonObject();
                r.addProperty("id", id);
                r.add("collectionId", c.get("id"));
                r.add("title", d.get("detailsName"));
                r.addProperty("collection", s.count("collections", "detailsId", id));
                r.add("pageviews", d.get("pageviews"));
                r.add("pictureUrl", d.get("imagesAddressList"));
                JsonArray users = new JsonArray();
                for (JsonObject other : byTime(rows(s, "collections", "detailsId", id))) {
                    JsonObject u = s.user(other.get("userId").getAsInt());
                    if (users.size() < 5 && u != null) {
                        JsonObject cu = new JsonObject();
                        cu.add("id", u.get("id"));
                        cu.add("photoSrc", u.get("avatarUrl"));
                        cu.addProperty("sex", u.get("sex").getAsInt());
                        users.add(cu);
                    }
                }
                r.add("collectionUserList", users);
                items.add(r);
            }
            return StubServer.list(StubServer.page(items, call, 10), items.size());
        });

        s.route("v1/bbs/queryAtlasList", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : sorted(rows(s, "atlases", "atlasUserId", call.num("userId", 0)))) {
                list.add(a);
            }
            JsonObject o = StubServer.ok();
            o.add("atlasList", StubServer.page(list, call, 18));
            return o;
        });
        s.userRoute("v1/bbs/buildAtlas", call -> {
            JsonObject in = call.body.getAsJsonObject("atlas");
            String name = in.has("atlasName") ? in.get("atlasName").getAsString().trim() : "";
            if (name.isEmpty()) {
                return StubServer.fail("9999", "请先输入相册名称");
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", s.newId());
            a.addProperty("atlasName", name);
            a.addProperty("atlasUserId", call.userId());
            a.addProperty("coverImage", "");
            a.addProperty("sort", rows(s, "atlases", "atlasUserId", call.userId()).size() + 1);
            s.table("atlases").add(a);
            JsonObject o = StubServer.ok();
            o.add("atlas", a);
            return o;
        });
        // deletes an album with its pictures
        s.userRoute("v1/bbs/updateAtlas", call -> {
            JsonObject a = ownAtlas(s, call, call.body.getAsJsonObject("atlas").get("id").getAsInt());
            if (a == null) {
                return StubServer.fail("9999", "相册不存在");
            }
            JsonObject in = call.body.getAsJsonObject("atlas");
            if (in.has("isDeleted") && in.get("isDeleted").getAsBoolean()) {
                s.table("atlases").remove(a);
                for (JsonObject p : rows(s, "pictures", "atlasId", a.get("id").getAsInt())) {
                    s.table("pictures").remove(p);
                }
                renumber(sorted(rows(s, "atlases", "atlasUserId", call.userId())));
            }
            return StubServer.ok();
        });
        // index is the album's new place counted from 1 (the "add" tile sits before the first)
        s.userRoute("v1/bbs/changeLocation", call -> {
            JsonObject a = ownAtlas(s, call, call.num("atlasId", 0));
            if (a == null) {
                return StubServer.fail("9999", "相册不存在");
            }
            move(sorted(rows(s, "atlases", "atlasUserId", call.userId())), a, call.num("index", 1));
            return StubServer.ok();
        });
        s.route("v1/bbs/queryPicturesList", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : sorted(rows(s, "pictures", "atlasId", call.num("atlasId", 0)))) {
                JsonObject v = new JsonObject();
                v.add("id", p.get("id"));
                v.add("address", p.get("address"));
                list.add(v);
            }
            JsonObject o = StubServer.ok();
            o.add("pictureList", StubServer.page(list, call, 24));
            return o;
        });
        // one upload of comma-joined addresses: one batch, one timeline entry
        s.userRoute("v1/bbs/addPictures", call -> {
            JsonObject a = ownAtlas(s, call, call.num("atlasId", 0));
            if (a == null) {
                return StubServer.fail("9999", "相册不存在");
            }
            int sort = rows(s, "pictures", "atlasId", a.get("id").getAsInt()).size();
            int batch = s.newId();
            long now = System.currentTimeMillis();
            for (String address : String.valueOf(call.str("picturesAddress")).split(",")) {
                if (!address.trim().isEmpty()) {
                    JsonObject p = new JsonObject();
                    p.addProperty("id", s.newId());
                    p.add("atlasId", a.get("id"));
                    p.addProperty("userId", call.userId());
                    p.addProperty("address", address.trim());
                    p.addProperty("sort", ++sort);
                    p.addProperty("batch", batch);
                    p.addProperty("createTime", now);
                    s.table("pictures").add(p);
                }
            }
            return StubServer.ok();
        });
        s.userRoute("v1/bbs/updatePictures", call -> {
            JsonObject a = ownAtlas(s, call, call.num("atlasId", 0));
            if (a == null) {
                return StubServer.fail("9999", "相册不存在");
            }
            List<String> ids = java.util.Arrays.asList(String.valueOf(call.str("pictureIds")).split(","));
            for (JsonObject p : rows(s, "pictures", "atlasId", a.get("id").getAsInt())) {
                if (ids.contains(p.get("id").getAsString())) {
                    s.table("pictures").remove(p);
                }
            }
            renumber(sorted(rows(s, "pictures", "atlasId", a.get("id").getAsInt())));
            return StubServer.ok();
        });
        // the cover is the given picture of the album, or none
        s.userRoute("v1/bbs/updateCoverImage", call -> {
            JsonObject a = ownAtlas(s, call, call.num("atlasId", 0));
            JsonObject p = s.find("pictures", "id", call.num("pictureId", 0));
            if (a == null || (p != null && p.get("atlasId").getAsInt() != a.get("id").getAsInt())) {
                return StubServer.fail("9999", "相册不存在");
            }
            a.addProperty("coverImage", p == null ? "" : p.get("address").getAsString());
            return StubServer.ok();
        });
        s.userRoute("v1/bbs/changePicLocation", call -> {
            JsonObject a = ownAtlas(s, call, call.num("atlasId", 0));
            JsonObject p = s.find("pictures", "id", call.num("pictureId", 0));
            if (a == null || p == null || p.get("atlasId").getAsInt() != a.get("id").getAsInt()) {
                return StubServer.fail("9999", "照片不存在");
            }
            move(sorted(rows(s, "pictures", "atlasId", a.get("id").getAsInt())), p, call.num("index", 1));
            return StubServer.ok();
        });
    }

    static boolean follows(StubServer s, int userId, int targetUserId) {
        for (JsonObject f : rows(s, "follows", "userId", userId)) {
            if (f.get("targetUserId").getAsInt() == targetUserId) {
                return true;
            }
        }
        return false;
    }

    /** The users on the other side of the follows whose `key` is targetUserId, as the follow lists show them. */
    private static JsonObject userList(StubServer s, StubServer.Call call, String key, String other) {
        List<JsonObject> found = byTime(rows(s, "follows", key, call.num("targetUserId", 0)));
        JsonArray list = new JsonArray();
        for (JsonObject f : found) {
            JsonObject u = s.user(f.get(other).getAsInt());
            int uid = u.get("id").getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("uid", uid);
            r.add("nickName", u.get("nickName"));
            r.add("imageAddress", u.get("avatarUrl"));
            r.add("sex", u.get("sex"));
            r.add("personalSign", u.get("personalSign"));
            // 0 not followed by the caller, 1 followed, 2 followed both ways
            r.addProperty("attentionType", !follows(s, call.userId(), uid) ? 0 : follows(s, uid, call.userId()) ? 2 : 1);
            list.add(r);
        }
        return StubServer.list(StubServer.page(list, call, 20), list.size());
    }

    /** A user's posts (type 1) or routes (type 2), newest first; status 0 means any review state. */
    private static List<JsonObject> details(StubServer s, int userId, int type, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows(s, "details", "userId", userId)) {
            if (d.get("detailsType").getAsInt() == type && (status == 0 || d.get("runStatus").getAsInt() == status)) {
                out.add(d);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject d) -> d.get("createTime").getAsLong()).reversed());
        return out;
    }

    /** The mean score of a route's scored comments, or null. */
    private static JsonElement average(StubServer s, int detailId) {
        double sum = 0;
        int n = 0;
        for (JsonObject c : rows(s, "comments", "detailsId", detailId)) {
            if (c.has("score") && c.get("score").getAsDouble() > 0) {
                sum += c.get("score").getAsDouble();
                n++;
            }
        }
        return n == 0 ? null : new com.google.gson.JsonPrimitive(sum / n);
    }

    /** A user's collections of existing details of the type, newest first. */
    private static List<JsonObject> collected(StubServer s, int userId, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : byTime(rows(s, "collections", "userId", userId))) {
            JsonObject d = s.find("details", "id", c.get("detailsId").getAsInt());
            if (d != null && d.get("detailsType").getAsInt() == type) {
                out.add(c);
            }
        }
        return out;
    }

    /**
     * A user's timeline, newest first: each published post (axisType 1) and route (2) with its detail's id, and each
     * upload of pictures (3) with its batch's id; an entry the user deleted stays away.
     */
    private static JsonArray timeline(StubServer s, int userId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject d : rows(s, "details", "userId", userId)) {
            if (d.get("runStatus").getAsInt() == 4) {
                JsonObject t = entry(d.get("id").getAsInt(), d.get("detailsType").getAsInt(), d.get("id").getAsInt(),
                        userId, d.get("createTime"));
                t.add("describtion", d.get("detailsName"));
                t.add("text", d.get("describtion"));
                t.add("picturesList", d.get("imagesAddressList"));
                items.add(t);
            }
        }
        Map<Integer, JsonObject> batches = new LinkedHashMap<>();
        for (JsonObject p : rows(s, "pictures", "userId", userId)) {
            int batch = p.get("batch").getAsInt();
            if (!batches.containsKey(batch)) {
                JsonObject atlas = s.find("atlases", "id", p.get("atlasId").getAsInt());
                JsonObject t = entry(batch, 3, p.get("atlasId").getAsInt(), userId, p.get("createTime"));
                t.add("describtion", atlas.get("atlasName"));
                t.addProperty("text", "");
                t.add("picturesList", new JsonArray());
                batches.put(batch, t);
            }
            batches.get(batch).getAsJsonArray("picturesList").add(p.get("address"));
        }
        items.addAll(batches.values());
        for (JsonObject h : rows(s, "hiddenTimeAxis", "userId", userId)) {
            items.removeIf(t -> t.get("id").getAsInt() == h.get("id").getAsInt());
        }
        JsonArray out = new JsonArray();
        for (JsonObject t : byTime(items)) {
            out.add(t);
        }
        return out;
    }

    private static JsonObject entry(int id, int axisType, int detailsId, int userId, JsonElement createTime) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("axisType", axisType);
        t.addProperty("detailsId", detailsId);
        t.addProperty("axisUserId", userId);
        t.add("createTime", createTime);
        return t;
    }

    /** The caller's own album, or null. */
    private static JsonObject ownAtlas(StubServer s, StubServer.Call call, int id) {
        JsonObject a = s.find("atlases", "id", id);
        return a != null && a.get("atlasUserId").getAsInt() == call.userId() ? a : null;
    }

    /** Puts the row at place index (from 1) of the ordered rows and numbers their "sort" again. */
    private static void move(List<JsonObject> ordered, JsonObject row, int index) {
        ordered.remove(row);
        ordered.add(Math.max(0, Math.min(index - 1, ordered.size())), row);
        renumber(ordered);
    }

    private static void renumber(List<JsonObject> ordered) {
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).addProperty("sort", i + 1);
        }
    }

    private static List<JsonObject> rows(StubServer s, String table, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsInt() == value) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt((JsonObject r) -> r.get("sort").getAsInt()));
        return rows;
    }

    /** Newest first by createTime; rows without one count as oldest. */
    private static List<JsonObject> byTime(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.has("createTime") ? r.get("createTime").getAsLong() : 0)
                .reversed());
        return rows;
    }
}
