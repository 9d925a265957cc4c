/*
 * Part of the server's stand-in (see StubServer): the message centre's calls and the users who collected a route.
 * Table "messages": what users sent each other (messageType 1 comment, its "commentId" in "comments"; 2 like and
 * 3 follow, "relevanceId" the post), each with its read mark; "systemMessages": what the app's operator sent all.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MessageRoutes {

    static void register(final StubServer s) {
        // messageType 0 counts the system messages newer than the app's last seen one (nsjMessageId);
        // 1 comment, 2 like, 3 follow count the caller's unread user messages of that kind, no type all of them
        s.route("v1/userMessage/queryUserNotReadMessageCount", call -> {
            int type = call.num("messageType", -1);
            int n = 0;
            if (type == 0) {
                int seen = call.num("nsjMessageId", 0);
                for (JsonElement e : s.table("systemMessages")) {
                    if (e.getAsJsonObject().get("id").getAsInt() > seen) {
                        n++;
                    }
                }
            } else {
                for (JsonElement e : s.table("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("toUserId").getAsInt() == call.userId() && !m.get("read").getAsBoolean()
                            && (type == -1 || m.get("messageType").getAsInt() == type)) {
                        n++;
                    }
                }
            }
            JsonObject o = StubServer.ok();
            o.addProperty("notReadMsgCount", n);
            return o;
        });
        // the caller's comments, likes and follows, newest first
        s.userRoute("v1/userMessage/queryCommentOnMeMessage", call -> {
            JsonArray rows = new JsonArray();
            for (JsonObject m : received(s, call, 1)) {
                rows.add(commentView(s, m));
            }
            return StubServer.list(StubServer.page(rows, call, 10), rows.size());
        });
        s.userRoute("v1/userMessage/queryLikeMessage", call -> userMessages(s, call, 2));
        s.userRoute("v1/userMessage/queryAttentionMessage", call -> userMessages(s, call, 3));
        s.userRoute("v1/userMessage/readUserMessage", call -> {
            JsonObject m = s.find("messages", "id", call.num("id", 0));
            if (m == null || m.get("toUserId").getAsInt() != call.userId()) {
                return StubServer.fail("M0001", "消息不存在");
            }
            m.addProperty("read", true);
            return StubServer.ok();
        });
        // messageType 1, 2 or 3 marks that kind read, none all of the caller's messages
        s.userRoute("v1/userMessage/readAllUserMessage", call -> {
            int type = call.num("messageType", -1);
            for (JsonElement e : s.table("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("toUserId").getAsInt() == call.userId() && (type == -1 || m.get("messageType").getAsInt() == type)) {
                    m.addProperty("read", true);
                }
            }
            return StubServer.ok();
        });
        // the system messages newer than the app's last seen one (id), newest first: the app keeps the older ones
        s.route("v1/systemMessage/querySystemMessage", call -> {
            int seen = call.num("id", 0);
            List<JsonObject> newer = new ArrayList<>();
            for (JsonElement e : s.table("systemMessages")) {
                if (e.getAsJsonObject().get("id").getAsInt() > seen) {
                    newer.add(e.getAsJsonObject());
                }
            }
            newer.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            JsonArray rows = new JsonArray();
            newer.forEach(rows::add);
            return StubServer.list(StubServer.page(rows, call, 10), rows.size());
        });
        // the users who collected a route, newest collection first
        s.route("v1/forum/queryRouteCollectionPage", call -> {
            int detailId = call.num("detailId", 0);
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
                    row.addProperty("sex", u.get("sex").getAsInt());
                    row.add("personalSign", u.get("personalSign"));
                    users.add(row);
                }
            }
            return StubServer.list(StubServer.page(users, call, 10), users.size());
        });
    }

    /** The caller's messages of a kind, newest first. */
    private static List<JsonObject> received(StubServer s, StubServer.Call call, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("toUserId").getAsInt() == call.userId() && m.get("messageType").getAsInt() == type) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        return out;
    }

    /** Likes or follows as UserMessageModel reads them; relevanceId is null once the post is gone. */
    private static JsonObject userMessages(StubServer s, StubServer.Call call, int type) {
        JsonArray rows = new JsonArray();
        for (JsonObject m : received(s, call, type)) {
            JsonObject from = s.user(m.get("sendUserId").getAsInt());
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.add("sendUserId", m.get("sendUserId"));
            o.add("nickName", from.get("nickName"));
            o.add("photoSrc", from.get("avatarUrl"));
            o.add("message", m.get("message"));
            o.add("createTime", m.get("createTime"));
            o.add("relevanceId", detail(s, m) == null ? JsonNull.INSTANCE : m.get("relevanceId"));
            rows.add(o);
        }
        return StubServer.list(StubServer.page(rows, call, 10), rows.size());
    }

    /** A comment message as CommentMessageModel reads it: postId or rootId is null once the post or comment is gone. */
    private static JsonObject commentView(StubServer s, JsonObject m) {
        JsonObject from = s.user(m.get("sendUserId").getAsInt());
        JsonObject c = m.has("commentId") ? s.find("comments", "id", m.get("commentId").getAsInt()) : null;
        JsonObject d = detail(s, m);
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        o.add("sendUserId", m.get("sendUserId"));
        o.add("nickName", from.get("nickName"));
        o.add("photoSrc", from.get("avatarUrl"));
        o.addProperty("sex", from.get("sex").getAsInt());
        o.add("createTime", m.get("createTime"));
        o.add("message", c == null ? m.get("message") : c.get("content"));
        // 0 a comment on the post, 1 a reply that quotes the comment it answers
        int parentId = c == null ? 0 : c.get("parentId").getAsInt();
        o.addProperty("messageType", parentId == 0 ? 0 : 1);
        o.add("rootId", c == null ? JsonNull.INSTANCE : parentId == 0 ? c.get("id") : c.get("parentId"));
        JsonObject parent = parentId == 0 ? null : s.find("comments", "id", parentId);
        if (parent != null) {
            o.add("subclassReply", parent.get("content"));
            o.add("subclassReplyNicKName", s.user(parent.get("userId").getAsInt()).get("nickName"));
        }
        o.add("postId", d == null ? JsonNull.INSTANCE : d.get("id"));
        if (d != null) {
            JsonObject author = s.user(d.get("userId").getAsInt());
            o.add("detailsName", d.get("detailsName"));
            o.add("authorNickName", author.get("nickName"));
            o.add("authorPhotoSrc", author.get("avatarUrl"));
            o.addProperty("authorSex", author.get("sex").getAsInt());
        }
        return o;
    }

    private static JsonObject detail(StubServer s, JsonObject m) {
        JsonElement id = m.get("relevanceId");
        return id == null || id.isJsonNull() ? null : s.find("details", "id", id.getAsInt());
    }
}
