/*
 * Part of the server's stand-in (see StubServer): the personal tab's calls.
 */
package server;

import com.google.gson.JsonObject;

final class PersonalRoutes {

    static void register(final StubServer s) {
        s.userRoute("v1/userAccount/queryCurrentUserInfo", call -> {
            JsonObject o = StubServer.ok();
            o.add("userAccount", call.user);
            o.addProperty("attentionNum", s.count("follows", "userId", call.userId()));
            o.addProperty("fansNum", s.count("follows", "targetUserId", call.userId()));
            o.addProperty("postsNum", s.count("details", "userId", call.userId()));
            return o;
        });
    }
}
