/*
 * Part of the server's stand-in (see StubServer): picture uploads and publishing posts and routes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PublishRoutes {

    static void register(final StubServer s) {
        // the multipart part "file" is kept under a new name and served back at the url answered
        s.userRoute("v1/fileupload/imageFileUpload", call -> {
            byte[] bytes = part(call, "file");
            if (bytes == null) {
                return StubServer.fail("9999", "没有文件");
            }
            String name = s.newId() + ".jpg";
            s.files.put(name, bytes);
            JsonObject o = StubServer.ok();
            o.addProperty("url", s.base + "files/" + name);
            return o;
        });
        // a post: new without id, else the author's own post is updated; the body is the editor's HTML
        s.userRoute("v1/forum/addOrUpdatePort", call -> {
            JsonObject d;
            if (call.body.has("id")) {
                d = s.find("details", "id", call.num("id", 0));
                if (d == null || d.get("userId").getAsInt() != call.userId()) {
                    return StubServer.fail("9999", "帖子不存在");
                }
            } else {
                d = newDetail(s, call, 1);
            }
            String html = call.str("content");
            d.addProperty("detailsName", call.str("title"));
            d.addProperty("detailsText", html);
            d.addProperty("describtion", html.replaceAll("<[^>]*>", ""));
            d.addProperty("detailsLabels", call.str("labels"));
            JsonArray images = new JsonArray();
            Matcher m = Pattern.compile("<img src=\"([^\"]*)\"").matcher(html);
            while (m.find()) {
                images.add(m.group(1));
            }
            d.add("imagesAddressList", images);
            d.addProperty("runStatus", runStatus(call.num("status", 1)));
            return StubServer.ok();
        });
        // a route: one picture, a category, a title and a description
        s.userRoute("v1/bbs/addDetails", call -> {
            JsonObject in = call.body.getAsJsonObject("detail");
            JsonObject d = newDetail(s, call, in.get("detailsType").getAsInt());
            d.add("detailsName", in.get("detailsName"));
            d.add("detailsText", in.get("detailsText"));
            d.add("describtion", in.get("detailsText"));
            d.add("detailsLabels", in.get("detailsLabels"));
            JsonArray images = new JsonArray();
            if (in.has("imagesAddress") && !in.get("imagesAddress").getAsString().isEmpty()) {
                images.add(in.get("imagesAddress"));
            }
            d.add("imagesAddressList", images);
            d.addProperty("runStatus", runStatus(in.get("runStatus").getAsInt()));
            return StubServer.ok();
        });
    }

    private static JsonObject newDetail(StubServer s, StubServer.Call call, int type) {
        JsonObject d = new JsonObject();
        d.addProperty("id", s.newId());
        d.addProperty("detailsType", type);
        d.addProperty("userId", call.userId());
        d.addProperty("createTime", System.currentTimeMillis());
        d.addProperty("pageviews", 0);
        d.addProperty("status", 1);
        s.table("details").add(d);
        return d;
    }

    // The app sends 1 for a draft and 2 for publishing. This stand-in has no review, so what is
    // published is approved at once (4, as the post lists read it); a draft stays 1.
    private static int runStatus(int sent) {
        return sent == 2 ? 4 : 1;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] part(StubServer.Call call, String name) {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (m == null || !m.find()) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes
        String text = "\r\n" + new String(call.raw, StandardCharsets.ISO_8859_1);
        String delim = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf(delim); at >= 0; ) {
            int next = text.indexOf(delim, at + delim.length());
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = text.substring(at, headersEnd);
            if (headers.contains("name=\"" + name + "\"")) {
                return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
            at = next;
        }
        return null;
    }
}
