/*
 * Part of the server's stand-in (see StubServer): the message centre's calls and the users who collected a route.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
}
