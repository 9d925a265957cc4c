/*
 * Part of the server's stand-in (see StubServer): a post's or route's detail, its comments and replies, post
 * collections, the post's delete, reports, complaints about comments and blocks.
 * One table "comments" holds both kinds: the forum calls of posts (content, superCommentId) and the bbs calls of
 * routes (commentText, commentId, scores, pictures). A row: id, detailsId, userId, content, createTime, parentId
 * (0 for a comment on the detail itself), replyUserId (0 when it answers the head comment), images, score.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PostRoutes {

    static void register(final StubServer s) {
        // a post or route with its author, counts, the caller's praise and collection, labels and the users
        // whose hobbies hold its label; every look counts as a view
        s.route("v1/bbs/queryDetails", call -> {
            JsonObject d = s.find("details", "id", call.num("detailId", 0));
            if (d == null) {
                return StubServer.fail("9999", "内容不存在或已删除");
            }
            d.addProperty("pageviews", d.get("pageviews").getAsInt() + 1);
            JsonObject detail = s.detailView(d, call);
            List<String> images = new ArrayList<>();
            for (JsonElement e : d.getAsJsonArray("imagesAddressList")) {
                images.add(e.getAsString());
            }
            detail.addProperty("imagesAddress", String.join(",", images));
            String label = d.get("detailsLabels").getAsString();
            JsonArray labels = new JsonArray();
            for (String l : label.split(",")) {
                if (!l.isEmpty()) {
                    labels.add(l);
                }
            }
            JsonArray related = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                String hobbies = u.has("hobbies") ? u.get("hobbies").getAsString() : "";
                if (u.get("id").getAsInt() != d.get("userId").getAsInt() && !label.isEmpty()
                        && hobbies.contains(label)) {
                    JsonObject r = new JsonObject();
                    r.add("id", u.get("id"));
                    r.add("nickName", u.get("nickName"));
                    r.add("photoSrc", u.get("avatarUrl"));
                    JsonArray hobbyList = new JsonArray();
                    for (String h : hobbies.split(",")) {
                        hobbyList.add(h);
                    }
                    r.add("labelsList", hobbyList);
                    related.add(r);
                }
            }
            JsonObject o = StubServer.ok();
            o.add("detail", detail);
            o.add("nickName", detail.get("nickName"));
            o.add("photoSrc", detail.get("photoSrc"));
            o.add("praiseId", detail.get("praiseId"));
            o.add("collectionId", detail.get("collectionId"));
            o.add("detailsLabelsList", labels);
            o.add("userAccountPOsList", related);
            return o;
        });
        s.userRoute("v1/forum/deleteById", call -> {
            JsonObject d = s.find("details", "id", call.num("id", 0));
            if (d == null || d.get("userId").getAsInt() != call.userId()) {
                return StubServer.fail("9999", "只能删除自己的帖子");
            }
            s.table("details").remove(d);
            return StubServer.ok();
        });

        // post collections: one row per user and detail in "collections"
        s.userRoute("v1/bbs/addCollection", call -> {
            JsonObject rel = call.body.getAsJsonObject("collectionRelation");
            int detailId = rel.get("detailsId").getAsInt();
            if (s.find("details", "id", detailId) == null) {
                return StubServer.fail("9999", "内容不存在或已删除");
            }
            JsonObject row = null;
            for (JsonElement e : s.table("collections")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("detailsId").getAsInt() == detailId && c.get("userId").getAsInt() == call.userId()) {
                    row = c;
                }
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("id", s.newId());
                row.addProperty("detailsId", detailId);
                row.addProperty("detailsType", rel.has("detailsType") ? rel.get("detailsType").getAsInt() : 1);
                row.addProperty("userId", call.userId());
                row.addProperty("createTime", System.currentTimeMillis());
                s.table("collections").add(row);
            }
            JsonObject o = StubServer.ok();
            o.add("collectionId", row.get("id"));
            return o;
        });
        s.userRoute("v1/bbs/updateCollection", call -> {
            JsonObject rel = call.body.getAsJsonObject("collectionRelation");
            JsonObject c = rel.has("id") ? s.find("collections", "id", rel.get("id").getAsInt()) : null;
            if (c == null || c.get("userId").getAsInt() != call.userId()) {
                return StubServer.fail("9999", "没有这条收藏");
            }
            s.table("collections").remove(c);
            return StubServer.ok();
        });

        // --- comments of a post (forum calls) ---
        s.route("v1/forum/queryCommentPage", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject c : comments(s, call, "detailsId", call.num("detailId", 0))) {
                JsonObject row = postComment(s, c);
                List<JsonObject> children = comments(s, call, "parentId", c.get("id").getAsInt());
                row.addProperty("childCommentNum", children.size());
                if (!children.isEmpty()) {
                    JsonObject newest = postComment(s, children.get(0));
                    JsonObject vo = new JsonObject();
                    vo.add("nickName", newest.get("nickName"));
                    vo.add("content", newest.get("content"));
                    vo.add("replyNickName", newest.get("replyNickName"));
                    row.add("commentVO", vo);
                }
                rows.add(row);
            }
            return StubServer.list(StubServer.page(rows, call, 8), rows.size());
        });
        s.route("v1/forum/queryCommentDetailPage", call -> {
            JsonObject head = s.find("comments", "id", call.num("commentId", 0));
            if (head == null) {
                return StubServer.fail("9999", "评论不存在或已删除");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject c : comments(s, call, "parentId", head.get("id").getAsInt())) {
                rows.add(postComment(s, c));
            }
            JsonObject o = StubServer.list(StubServer.page(rows, call, 8), rows.size());
            o.add("superComment", postComment(s, head));
            return o;
        });
        s.userRoute("v1/forum/addComment", call -> {
            JsonObject c = addComment(s, call, call.num("detailId", 0), 0, 0, call.str("content"), new JsonArray(), 0);
            if (c == null) {
                return StubServer.fail("9999", "评论内容不能为空");
            }
            JsonObject o = StubServer.ok();
            o.add("id", c.get("id"));
            return o;
        });
        // a reply to a comment of the post, under that comment
        s.userRoute("v1/forum/addChildComment", call -> {
            JsonObject head = s.find("comments", "id", call.num("superCommentId", 0));
            JsonObject c = head == null ? null : addComment(s, call, head.get("detailsId").getAsInt(),
                    head.get("id").getAsInt(), 0, call.str("content"), new JsonArray(), 0);
            return c == null ? StubServer.fail("9999", "评论内容不能为空或评论已删除") : StubServer.ok();
        });
        // a reply to a reply: it joins the thread of the head comment and names the user it answers
        s.userRoute("v1/forum/addReply", call -> {
            JsonObject target = s.find("comments", "id", call.num("superCommentId", 0));
            if (target == null) {
                return StubServer.fail("9999", "评论已删除");
            }
            int headId = target.get("parentId").getAsInt() == 0 ? target.get("id").getAsInt()
                    : target.get("parentId").getAsInt();
            JsonObject c = addComment(s, call, target.get("detailsId").getAsInt(), headId,
                    call.num("replyUserId", 0), call.str("content"), new JsonArray(), 0);
            return c == null ? StubServer.fail("9999", "评论内容不能为空") : StubServer.ok();
        });
        // one's own comment, with its replies
        s.userRoute("v1/bbs/deleteComment", call -> {
            JsonObject c = s.find("comments", "id", call.num("id", 0));
            if (c == null || c.get("userId").getAsInt() != call.userId()) {
                return StubServer.fail("9999", "只能删除自己的评论");
            }
            int id = c.get("id").getAsInt();
            for (Iterator<JsonElement> it = s.table("comments").iterator(); it.hasNext(); ) {
                JsonObject r = it.next().getAsJsonObject();
                if (r.get("id").getAsInt() == id || r.get("parentId").getAsInt() == id) {
                    it.remove();
                }
            }
            return StubServer.ok();
        });

        // --- comments of a route (bbs calls) ---
        s.route("v1/bbs/queryCommentsList", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject c : comments(s, call, "detailsId", call.num("detailId", 0))) {
                JsonObject row = routeComment(s, c);
                List<JsonObject> children = comments(s, call, "parentId", c.get("id").getAsInt());
                row.addProperty("sonComments", children.size());
                if (!children.isEmpty()) {
                    row.add("childComment", routeComment(s, children.get(0)));
                }
                rows.add(row);
            }
            JsonObject o = StubServer.ok();
            o.add("commentsList", StubServer.page(rows, call, 10));
            return o;
        });
        s.route("v1/bbs/queryChildCommentsList", call -> {
            JsonObject head = s.find("comments", "id", call.num("commentId", 0));
            if (head == null) {
                return StubServer.fail("9999", "评论不存在或已删除");
            }
            JsonArray rows = new JsonArray();
            for (JsonObject c : comments(s, call, "parentId", head.get("id").getAsInt())) {
                rows.add(routeComment(s, c));
            }
            JsonObject o = StubServer.ok();
            o.add("entity", routeComment(s, head));
            o.add("childList", StubServer.page(rows, call, 10));
            return o;
        });
        // commentType 0 answers the head comment commentId, 1 answers the user relpyUserId in its thread
        s.userRoute("v1/bbs/addComment", call -> {
            JsonObject in = call.body.getAsJsonObject("comment");
            JsonObject head = s.find("comments", "id", in.get("commentId").getAsInt());
            if (head == null) {
                return StubServer.fail("9999", "评论已删除");
            }
            JsonArray images = new JsonArray();
            if (in.has("imagesAddress") && !in.get("imagesAddress").getAsString().isEmpty()) {
                for (String url : in.get("imagesAddress").getAsString().split(",")) {
                    images.add(url);
                }
            }
            int replyTo = in.get("commentType").getAsInt() == 1 ? in.get("relpyUserId").getAsInt() : 0;
            JsonObject c = addComment(s, call, head.get("detailsId").getAsInt(), head.get("id").getAsInt(), replyTo,
                    in.has("commentText") ? in.get("commentText").getAsString() : null, images, 0);
            return c == null ? StubServer.fail("9999", "评论内容不能为空") : StubServer.ok();
        });
        // a scored comment on the route: score 0 to 10, with its pictures
        s.userRoute("v1/bbs/addScore", call -> {
            JsonObject po = call.body.getAsJsonObject("scorePO");
            double score = po.has("score") ? po.get("score").getAsDouble() : 0;
            if (score <= 0 || score > 10) {
                return StubServer.fail("9999", "请先评分");
            }
            JsonArray images = po.has("imagesAddressList") ? po.getAsJsonArray("imagesAddressList") : new JsonArray();
            JsonObject c = addComment(s, call, po.get("detailsId").getAsInt(), 0, 0,
                    po.has("evaluate") ? po.get("evaluate").getAsString() : null, images, score);
            return c == null ? StubServer.fail("9999", "评论内容不能为空") : StubServer.ok();
        });

        // --- reports of a post or route, complaints about a comment, blocks ---
        s.userRoute("v1/bbs/isReported", call -> {
            JsonObject r = report(s, call.userId(), call.num("bbsId", 0));
            JsonObject o = StubServer.ok();
            o.addProperty("reported", r != null);
            if (r != null) {
                o.add("reprotTypes", r.get("reportTypes"));
            }
            return o;
        });
        s.userRoute("v1/bbs/report", call -> {
            int detailId = call.num("bbsId", 0);
            JsonArray types = call.body.has("reportType") ? call.body.getAsJsonArray("reportType") : new JsonArray();
            if (s.find("details", "id", detailId) == null) {
                return StubServer.fail("9999", "内容不存在或已删除");
            }
            if (types.size() == 0) {
                return StubServer.fail("9999", "请选择举报理由");
            }
            if (report(s, call.userId(), detailId) != null) {
                return StubServer.fail("9999", "您已经举报过了");
            }
            JsonArray ints = new JsonArray();
            for (JsonElement t : types) {
                ints.add(t.getAsInt());
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", s.newId());
            r.addProperty("userId", call.userId());
            r.addProperty("detailsId", detailId);
            r.add("reportTypes", ints);
            s.table("reports").add(r);
            return StubServer.ok();
        });
        // remark: the reasons ticked, joined by ","
        s.userRoute("v1/bbs/addCommentBlock", call -> {
            JsonObject c = s.find("comments", "id", call.num("cid", 0));
            String remark = call.str("remark");
            if (c == null) {
                return StubServer.fail("9999", "评论不存在或已删除");
            }
            if (remark == null || remark.isEmpty()) {
                return StubServer.fail("9999", "请选择投诉理由");
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", s.newId());
            r.addProperty("userId", call.userId());
            r.addProperty("commentId", c.get("id").getAsInt());
            r.addProperty("targetUserId", c.get("userId").getAsInt());
            r.addProperty("remark", remark);
            s.table("complaints").add(r);
            return StubServer.ok();
        });
        s.userRoute("v1/userAccount/userInteraction/isBlacklist", call -> {
            JsonObject o = StubServer.ok();
            o.addProperty("blacked", blocked(s, call.userId(), call.num("blackedUserId", 0)));
            return o;
        });
        s.userRoute("v1/userAccount/userInteraction/defriend", call -> {
            int target = call.num("blackedUserId", 0);
            if (s.user(target) == null || target == call.userId()) {
                return StubServer.fail("9999", "不能拉黑该用户");
            }
            if (!blocked(s, call.userId(), target)) {
                JsonObject b = new JsonObject();
                b.addProperty("userId", call.userId());
                b.addProperty("blackedUserId", target);
                s.table("blocks").add(b);
            }
            return StubServer.ok();
        });
        s.userRoute("v1/userAccount/userInteraction/cancelDefriend", call -> {
            int target = call.num("blackedUserId", 0);
            for (Iterator<JsonElement> it = s.table("blocks").iterator(); it.hasNext(); ) {
                JsonObject b = it.next().getAsJsonObject();
                if (b.get("userId").getAsInt() == call.userId() && b.get("blackedUserId").getAsInt() == target) {
                    it.remove();
                    return StubServer.ok();
                }
            }
            return StubServer.fail("9999", "Ta不在黑名单中");
        });
    }

    /**
     * The comments whose key (detailsId: the detail's own comments; parentId: a thread's replies) has the value,
     * newest first, without those of users the caller blocked.
     */
    private static List<JsonObject> comments(StubServer s, StubServer.Call call, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            boolean top = c.get("parentId").getAsInt() == 0;
            if (c.get(key).getAsInt() == value && (key.equals("parentId") || top)
                    && !blocked(s, call.userId(), c.get("userId").getAsInt())) {
                out.add(c);
            }
        }
        out.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()) != 0
                ? Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong())
                : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        return out;
    }

    /** A new comment, or null when its text is empty or its detail is gone. */
    private static JsonObject addComment(StubServer s, StubServer.Call call, int detailId, int parentId, int replyUserId,
                                         String text, JsonArray images, double score) {
        if (text == null || text.trim().isEmpty() || s.find("details", "id", detailId) == null) {
            return null;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("detailsId", detailId);
        c.addProperty("userId", call.userId());
        c.addProperty("content", text.trim());
        c.addProperty("createTime", System.currentTimeMillis());
        c.addProperty("parentId", parentId);
        c.addProperty("replyUserId", replyUserId);
        c.add("images", images);
        c.addProperty("score", score);
        s.table("comments").add(c);
        // a comment message (MessageRoutes) to whom it answers: the author of the detail, the head comment
        // or the user replied to
        int to = replyUserId != 0 ? replyUserId : parentId != 0
                ? s.find("comments", "id", parentId).get("userId").getAsInt()
                : s.find("details", "id", detailId).get("userId").getAsInt();
        if (to != call.userId()) {
            JsonObject m = new JsonObject();
            m.addProperty("id", s.newId());
            m.addProperty("toUserId", to);
            m.addProperty("sendUserId", call.userId());
            m.addProperty("messageType", 1);
            m.add("message", c.get("content"));
            m.addProperty("relevanceId", detailId);
            m.add("createTime", c.get("createTime"));
            m.addProperty("read", false);
            m.add("commentId", c.get("id"));
            s.table("messages").add(m);
        }
        return c;
    }

    /** A comment as the post screens read it (CommentsOnPostModel, ChildCommentListBean). */
    private static JsonObject postComment(StubServer s, JsonObject c) {
        JsonObject u = s.user(c.get("userId").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("userId", c.get("userId"));
        o.add("detailId", c.get("detailsId"));
        o.add("content", c.get("content"));
        o.add("nickName", u.get("nickName"));
        o.add("photoSrc", u.get("avatarUrl"));
        o.addProperty("sex", u.get("sex").getAsInt());
        o.add("createTime", c.get("createTime"));
        o.add("replyNickName", replyNickName(s, c));
        return o;
    }

    /** A comment as the route screens read it (CommentModel, CommentDetailModel): createTime as a string. */
    private static JsonObject routeComment(StubServer s, JsonObject c) {
        JsonObject u = s.user(c.get("userId").getAsInt());
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("commentUserId", c.get("userId"));
        o.add("nickName", u.get("nickName"));
        o.add("photoSrc", u.get("avatarUrl"));
        o.add("commentText", c.get("content"));
        o.addProperty("createTime", String.valueOf(c.get("createTime").getAsLong()));
        o.add("score", c.get("score"));
        o.addProperty("praises", 0);
        o.add("imagesAddressList", c.get("images"));
        o.add("commentId", c.get("parentId"));
        o.add("relpyUserId", c.get("replyUserId"));
        o.addProperty("commentType", c.get("replyUserId").getAsInt() == 0 ? 0 : 1);
        o.add("replyNickName", replyNickName(s, c));
        return o;
    }

    private static JsonElement replyNickName(StubServer s, JsonObject c) {
        JsonObject to = s.user(c.get("replyUserId").getAsInt());
        return to == null ? com.google.gson.JsonNull.INSTANCE : new JsonPrimitive(to.get("nickName").getAsString());
    }

    private static JsonObject report(StubServer s, int userId, int detailId) {
        for (JsonElement e : s.table("reports")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsInt() == userId && r.get("detailsId").getAsInt() == detailId) {
                return r;
            }
        }
        return null;
    }

    private static boolean blocked(StubServer s, int userId, int blackedUserId) {
        for (JsonElement e : s.table("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("userId").getAsInt() == userId && b.get("blackedUserId").getAsInt() == blackedUserId) {
                return true;
            }
        }
        return false;
    }
}
