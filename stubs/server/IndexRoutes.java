/*
 * Part of the server's stand-in (see StubServer): the home tab's calls.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class IndexRoutes {

    static void register(final StubServer s) {
        s.route("v1/banner/queryBannerList", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("banners")) {
                if (e.getAsJsonObject().get("platform").getAsInt() == call.num("platform", 0)) {
                    list.add(e);
                }
            }
            return StubServer.list(list, list.size());
        });
        s.route("v1/userAccount/queryHotUsers", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("userType") && u.get("userType").getAsInt() == call.num("userType", 1)) {
                    list.add(u);
                }
            }
            return StubServer.list(StubServer.page(list, call, 0), list.size());
        });
        // each label with its newest published routes
        s.route("v1/bbs/queryRecommendLabels", call -> {
            JsonArray out = new JsonArray();
            for (JsonElement l : s.table("labels")) {
                if (out.size() == call.num("labelCount", 5)) {
                    break;
                }
                String name = l.getAsJsonObject().get("labelName").getAsString();
                JsonArray acts = new JsonArray();
                for (JsonElement e : s.table("details")) {
                    JsonObject d = e.getAsJsonObject();
                    if (acts.size() < call.num("labelActsCount", 5) && d.get("detailsType").getAsInt() == 2
                            && d.get("runStatus").getAsInt() == 4
                            && d.get("detailsLabels").getAsString().equals(name)) {
                        acts.add(s.detailView(d, call));
                    }
                }
                JsonObject labelPO = new JsonObject();
                labelPO.addProperty("labelName", name);
                JsonObject detailsPO = new JsonObject();
                detailsPO.add("activitysList", acts);
                JsonObject item = new JsonObject();
                item.add("labelPO", labelPO);
                item.add("detailsPO", detailsPO);
                out.add(item);
            }
            JsonObject o = StubServer.ok();
            o.add("recommendDetailsPOList", out);
            return o;
        });
        s.userRoute("v1/activityTask/shareActivity", call -> {
            JsonObject share = new JsonObject();
            share.addProperty("userId", call.userId());
            share.addProperty("shareType", call.str("shareType"));
            share.addProperty("detailsId", call.num("detailsId", 0));
            s.table("shares").add(share);
            return StubServer.ok();
        });
    }
}
