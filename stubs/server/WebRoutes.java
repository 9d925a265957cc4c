/*
 * Part of the server's stand-in (see StubServer): the web pages the app opens in H5Activity (banners, system
 * messages), served at web/<name>.html from the table "webPages" in place of the app's fixed H5 host. Each page keeps
 * the login key the app hands it (jsBridgeUtils.saveAuthKey), tells the app its share/collect bar on load
 * (control.navAction) and offers the app's other bridge calls as buttons.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class WebRoutes {

    static void register(final StubServer s) {
        for (JsonElement e : s.table("webPages")) {
            final String name = e.getAsJsonObject().get("name").getAsString();
            s.route("web/" + name + ".html", call -> {
                JsonObject row = null;
                for (JsonElement p : s.table("webPages")) {
                    if (p.getAsJsonObject().get("name").getAsString().equals(name)) {
                        row = p.getAsJsonObject();
                    }
                }
                if (row == null) {
                    return StubServer.fail("404", "no such page: " + name);
                }
                byte[] html = page(row).getBytes(StandardCharsets.UTF_8);
                call.exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
                call.exchange.sendResponseHeaders(200, html.length);
                try (OutputStream out = call.exchange.getResponseBody()) {
                    out.write(html);
                }
                return null;
            });
        }
    }

    private static String page(JsonObject row) {
        String title = row.get("title").getAsString();
        StringBuilder b = new StringBuilder()
                .append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\">\n<title>").append(title).append("</title></head>\n<body>\n")
                .append("<h2>").append(title).append("</h2>\n<p>").append(row.get("text").getAsString()).append("</p>\n")
                .append("<p id=\"who\"></p>\n<p>\n")
                .append("<button onclick=\"ev('toSignIn')\">登录</button>\n")
                .append("<button onclick=\"ev('myAttention')\">我的关注</button>\n")
                .append("<button onclick=\"ev('myFans')\">我的粉丝</button>\n")
                .append("<button onclick=\"ev('toPost')\">发帖子</button>\n")
                .append("<button onclick=\"control.watchUserImgs(JSON.stringify({id: ''}))\">我的图册</button>\n");
        if (row.has("player")) {
            b.append("<button onclick=\"control.inviteShare(JSON.stringify({shareUrl: location.href, userInfo: ")
                    .append(row.get("player").toString().replace('"', '\'')).append("}))\">邀请助威</button>\n");
        }
        return b.append("</p>\n<p><input type=\"file\" accept=\"image/*\"></p>\n<script>\n")
                .append("function ev(a) { control.event(JSON.stringify({action: a})); }\n")
                .append("var jsBridgeUtils = {\n")
                .append("  saveAuthKey: function (k) { localStorage.authkey = k; document.getElementById('who').textContent = k ? '已登录' : '未登录'; },\n")
                .append("  replaceLocation: function (s) { location.reload(); },\n")
                .append("  replaceHistory: function (state, json) { history.replaceState(JSON.parse(json), '', state); location.reload(); }\n")
                .append("};\n")
                .append("if (window.control) control.navAction(JSON.stringify(").append(row.get("nav").toString()).append("));\n")
                .append("</script>\n</body></html>\n")
                .toString();
    }
}
