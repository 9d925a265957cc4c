/*
 * Part of the server's stand-in (see StubServer): the discover tab's calls.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class DiscoverRoutes {

    static void register(final StubServer s) {
        s.route("v1/bbs/queryLabelsList", call -> {
            JsonObject o = StubServer.ok();
            o.add("labelList", StubServer.page(s.table("labels"), call, 0));
            return o;
        });
        // the posts of one label, newest first
        s.route("v1/bbs/queryLabelDetails", call -> {
            String label = call.body.getAsJsonObject("labelPO").get("labelName").getAsString();
            JsonArray posts = new JsonArray();
            JsonArray all = s.table("details");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject d = all.get(i).getAsJsonObject();
                if (d.get("detailsType").getAsInt() == 1 && d.get("detailsLabels").getAsString().equals(label)) {
                    posts.add(s.detailView(d, call));
                }
            }
            JsonObject detailsPO = new JsonObject();
            detailsPO.add("postsList", StubServer.page(posts, call, 10));
            JsonObject o = StubServer.ok();
            o.add("detailsPO", detailsPO);
            return o;
        });
    }
}
