/*
 * Part of the server's stand-in (see StubServer): sign-in, the image captcha, SMS codes, WeChat sign-in and binding,
 * phone binding, sign-out, the settings calls, hobbies and the data dictionary.
 * Two plain stand-ins live here for what can't be had on this machine:
 * - the SMS gateway: a code "sent" is written to the server's log and kept in the table smsCodes (last one per phone);
 * - WeChat's sign-in: the code WeChat hands the app names its identity by its form, "wx:<openid>:<anything>" (each
 *   code once, as WeChat's are); any other code is one WeChat did not authorize;
 * - the real-name check: a name with a well-formed ID number (its check digit) passes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.UUID;

final class SignRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CAPTCHA_CHARS = "23456789abcdefghjkmnpqrstuvwxyz";

    static void register(final StubServer s) {
        // the image captcha: a token names a code, drawn as a picture at getimage?Token=
        s.route("v2/imagescode/gettokennum", call -> {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
            }
            JsonObject row = new JsonObject();
            row.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            row.addProperty("code", code.toString());
            s.table("captchas").add(row);
            JsonObject o = StubServer.ok();
            o.add("Token", row.get("token"));
            return o;
        });
        s.route("v2/imagescode/getimage", call -> {
            String query = call.exchange.getRequestURI().getQuery();
            JsonObject captcha = query == null ? null : row(s, "captchas", "token", query.replace("Token=", ""));
            if (captcha == null) {
                return StubServer.fail("I0001", "图形验证码已失效");
            }
            byte[] png = Pictures.png(draw(captcha.get("code").getAsString()));
            call.exchange.getResponseHeaders().set("Content-Type", "image/png");
            call.exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = call.exchange.getResponseBody()) {
                out.write(png);
            }
            return null;
        });
        // the captcha must match its token; the code goes out through the SMS gateway's stand-in
        s.route("v1/smsController/sendVerifyCode", call -> {
            String phone = call.str("mobilePhone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return StubServer.fail("S0001", "手机号格式不正确");
            }
            JsonObject captcha = row(s, "captchas", "token", call.str("token"));
            if (captcha == null || !captcha.get("code").getAsString().equalsIgnoreCase(call.str("code"))) {
                return StubServer.fail("S0002", "图形验证码错误");
            }
            s.table("captchas").remove(captcha);
            JsonObject old = row(s, "smsCodes", "mobilePhone", phone);
            if (old != null) {
                s.table("smsCodes").remove(old);
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("mobilePhone", phone);
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("smsCodeType", call.num("smsCodeType", 1));
            s.table("smsCodes").add(sms);
            // The code only reaches this server's console output and the smsCodes table, and no
            // text message is delivered to the phone. A real SMS gateway would deliver it, so a
            // tester signing in against this stub reads the six-digit code from the log.
            System.out.println("[SMS gateway stand-in] to " + phone + ": 验证码 " + sms.get("code").getAsString());
            return StubServer.ok();
        });
        // a phone without an account gets a new one, with no nickname yet (the app's guide asks for it)
        s.route("v1/userAccount/login", call -> {
            String phone = call.str("loginAccount");
            if (!smsCodeMatches(s, phone, call.str("smsVerificationCode"), 1)) {
                return StubServer.fail("UA000018", "短信验证码错误");
            }
            consumeSmsCode(s, phone);
            JsonObject user = row(s, "users", "mobilePhone", phone);
            if (user == null) {
                user = newUser(s, "", phone);
            }
            return signedIn(s, user);
        });
        s.userRoute("v1/userAccount/loginOut", call -> {
            s.sessions.remove(call.exchange.getRequestHeaders().getFirst("authkey"));
            return StubServer.ok();
        });
        s.userRoute("v1/userAccount/updateUserInfoById", call -> {
            if (call.body.has("nickName") && (call.str("nickName") == null || call.str("nickName").trim().isEmpty())) {
                return StubServer.fail("UA00010", "昵称不能为空");
            }
            for (String key : new String[]{"nickName", "personalSign", "sex", "birthday", "hobbies", "avatarUrl"}) {
                if (call.body.has(key)) {
                    call.user.add(key, call.body.get(key));
                }
            }
            return StubServer.ok();
        });
        s.userRoute("v1/userAccount/updateUserHobby", call -> {
            call.user.addProperty("hobbies", call.str("hobbies"));
            return StubServer.ok();
        });
        s.route("v1/dataDictionary/queryDataDictionaryByType", call -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : s.table("dataDictionary")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(call.str("type"))) {
                    items.add(e);
                }
            }
            return StubServer.list(StubServer.page(items, call, 0), items.size());
        });

        // WeChat sign-in: a bound identity signs in; one without an account gets a draft account and must bind a phone
        s.route("v1/userAccount/getWeiXinLoginInfo", call -> {
            JsonObject identity = wechatIdentity(s, call.str("code"));
            JsonObject o = StubServer.ok();
            o.addProperty("authorization", identity != null);
            if (identity == null) {
                return o;
            }
            JsonObject user = s.user(identity.get("userId").getAsInt());
            o.addProperty("canYouLogin", user != null);
            if (user != null) {
                JsonObject in = signedIn(s, user);
                o.add("authkey", in.get("authkey"));
                o.add("userAccount", user);
                return o;
            }
            JsonObject draft = new JsonObject();
            draft.addProperty("id", 0);
            draft.add("nickName", identity.get("nickName"));
            draft.addProperty("mobilePhone", "");
            draft.addProperty("isPhoneVerified", false);
            draft.addProperty("whetherToBindWeiXin", true);
            o.add("userAccount", draft);
            JsonObject auth = new JsonObject();
            auth.add("id", identity.get("id"));
            o.add("userAuth", auth);
            return o;
        });
        s.route("v1/userAccount/weiXinModifyUserInfo", call -> bindPhone(s, call, false));
        s.route("v1/weiXinController/weiXinChangeTiePhone", call -> bindPhone(s, call, true));
        s.userRoute("v1/weiXinController/bindWeChat", call -> {
            JsonObject identity = wechatIdentity(s, call.str("code"));
            if (identity == null) {
                return StubServer.fail("U0023", "微信未授权");
            }
            int owner = identity.get("userId").getAsInt();
            if (owner != 0 && owner != call.userId()) {
                JsonObject o = StubServer.fail("U0024", "该微信已在平台绑定账号");
                o.addProperty("exception", true);
                return o;
            }
            unbindWeChat(s, call.user);
            identity.addProperty("userId", call.userId());
            call.user.addProperty("whetherToBindWeiXin", true);
            return StubServer.ok();
        });
        s.userRoute("v1/weiXinController/unBindWeiXin", call -> {
            if (!unbindWeChat(s, call.user)) {
                return StubServer.fail("U0026", "当前账号未绑定微信");
            }
            return StubServer.ok();
        });

        // changing the phone: the old number first, then the new one with its SMS code
        s.userRoute("v1/userAccount/oldPhoneNumberCheck", call -> {
            if (!call.user.get("mobilePhone").getAsString().equals(call.str("oldPhoneNum"))) {
                return StubServer.fail("UA00007", "原手机号不正确");
            }
            JsonObject check = new JsonObject();
            check.addProperty("userId", call.userId());
            s.table("phoneChecks").add(check);
            return StubServer.ok();
        });
        s.userRoute("v1/userAccount/updateUserMobilePhone", call -> {
            String phone = call.str("newMobilePhone");
            JsonObject check = s.find("phoneChecks", "userId", call.userId());
            if (check == null) {
                return StubServer.fail("UA00011", "请先验证原手机号");
            }
            if (!smsCodeMatches(s, phone, call.str("smsVerificationCode"), 2)) {
                return StubServer.fail("UA00008", "验证码错误");
            }
            JsonObject other = row(s, "users", "mobilePhone", phone);
            if (other != null && other != call.user) {
                return StubServer.fail("UA00009", "该手机号已被其他账号绑定");
            }
            consumeSmsCode(s, phone);
            s.table("phoneChecks").remove(check);
            call.user.addProperty("mobilePhone", phone);
            call.user.addProperty("isPhoneVerified", true);
            return StubServer.ok();
        });

        // the real-name check can't be had here: a well-formed ID number (its check digit) and a name pass
        s.userRoute("v1/userAccount/userAuthentication", call -> {
            String name = call.str("realName");
            if (name == null || name.trim().isEmpty() || !validIdNumber(call.str("cardId"))) {
                return StubServer.fail("UA00012", "姓名或身份证号码有误");
            }
            if (call.user.get("isIdentityVerified").getAsBoolean()) {
                return StubServer.fail("UA00013", "该账号已实名认证");
            }
            call.user.addProperty("realName", name.trim());
            call.user.addProperty("cardId", call.str("cardId"));
            call.user.addProperty("isIdentityVerified", true);
            return StubServer.ok();
        });
        s.userRoute("v1/feedBack/addFeedBack", call -> {
            String content = call.str("content");
            if (content == null || content.trim().isEmpty()) {
                return StubServer.fail("F0001", "反馈内容不能为空");
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", s.newId());
            row.addProperty("userId", call.userId());
            row.addProperty("content", content);
            s.table("feedbacks").add(row);
            return StubServer.ok();
        });
    }

    private static boolean smsCodeMatches(StubServer s, String phone, String code, int type) {
        JsonObject sms = row(s, "smsCodes", "mobilePhone", phone);
        return sms != null && sms.get("code").getAsString().equals(code) && sms.get("smsCodeType").getAsInt() == type;
    }

    private static void consumeSmsCode(StubServer s, String phone) {
        s.table("smsCodes").remove(row(s, "smsCodes", "mobilePhone", phone));
    }

    private static JsonObject row(StubServer s, String table, String key, String value) {
        for (JsonElement e : s.table(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject newUser(StubServer s, String nickName, String phone) {
        JsonObject user = new JsonObject();
        int id = s.newId();
        user.addProperty("id", id);
        user.addProperty("nickName", nickName);
        user.addProperty("mobilePhone", phone);
        user.addProperty("sex", "1");
        user.addProperty("personalSign", "");
        user.addProperty("userType", 0);
        user.addProperty("avatarUrl", s.base + "files/avatar" + id + ".png");
        user.addProperty("isPhoneVerified", true);
        user.addProperty("isIdentityVerified", false);
        user.addProperty("whetherToBindWeiXin", false);
        s.table("users").add(user);
        return user;
    }

    private static JsonObject signedIn(StubServer s, JsonObject user) {
        JsonObject o = StubServer.ok();
        o.addProperty("authkey", s.newSession(user.get("id").getAsInt()));
        o.add("userAccount", user);
        return o;
    }

    /** WeChat's sign-in stand-in: the identity a code names (created on first sight), or null for a bad or used code. */
    private static JsonObject wechatIdentity(StubServer s, String code) {
        String[] parts = code == null ? new String[0] : code.split(":", 3);
        // A real WeChat authorization code is opaque, and the server exchanges it with WeChat's
        // servers for the openid. Here nothing is asked of WeChat: the openid is read straight out
        // of the code's own text, the second of its three colon-separated parts. Each full code is
        // then recorded in wechatCodes so that it works only once.
        if (parts.length != 3 || !parts[0].equals("wx") || parts[1].isEmpty() || row(s, "wechatCodes", "code", code) != null) {
            return null;
        }
        JsonObject used = new JsonObject();
        used.addProperty("code", code);
        s.table("wechatCodes").add(used);
        String openid = parts[1];
        JsonObject identity = row(s, "wechatUsers", "openid", openid);
        if (identity == null) {
            identity = new JsonObject();
            identity.addProperty("id", s.newId());
            identity.addProperty("openid", openid);
            identity.addProperty("nickName", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
            identity.addProperty("userId", 0);
            s.table("wechatUsers").add(identity);
        }
        return identity;
    }

    private static boolean unbindWeChat(StubServer s, JsonObject user) {
        boolean bound = false;
        for (JsonElement e : s.table("wechatUsers")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == user.get("id").getAsInt()) {
                e.getAsJsonObject().addProperty("userId", 0);
                bound = true;
            }
        }
        user.addProperty("whetherToBindWeiXin", false);
        return bound;
    }

    /**
     * A WeChat identity (authId) gets the phone's account, a new one if the phone has none; a phone whose account
     * already has a WeChat is refused (U0024) unless rebind moves it. Without an identity, the signed-in account
     * binds the phone.
     */
    private static JsonObject bindPhone(StubServer s, StubServer.Call call, boolean rebind) {
        JsonObject draft = call.body.getAsJsonObject("userAccount");
        String phone = draft == null || draft.get("mobilePhone").isJsonNull() ? null : draft.get("mobilePhone").getAsString();
        if (!smsCodeMatches(s, phone, call.str("smsVerificationCode"), 2)) {
            return StubServer.fail("UA000018", "短信验证码错误");
        }
        JsonObject owner = row(s, "users", "mobilePhone", phone);
        JsonObject identity = s.find("wechatUsers", "id", call.num("authId", 0));
        if (identity == null) {
            if (call.user == null) {
                return StubServer.fail("U0025", "微信授权已失效,请重新登录");
            }
            if (owner != null && owner != call.user) {
                return StubServer.fail("UA00009", "该手机号已被其他账号绑定");
            }
            consumeSmsCode(s, phone);
            call.user.addProperty("mobilePhone", phone);
            call.user.addProperty("isPhoneVerified", true);
            JsonObject o = StubServer.ok();
            o.addProperty("authkey", call.exchange.getRequestHeaders().getFirst("authkey"));
            o.add("userAccount", call.user);
            return o;
        }
        if (owner != null && owner.get("whetherToBindWeiXin").getAsBoolean() && !rebind) {
            return StubServer.fail("U0024", "该手机已在平台绑定过微信");
        }
        consumeSmsCode(s, phone);
        if (owner == null) {
            owner = newUser(s, draft.get("nickName").getAsString(), phone);
        }
        unbindWeChat(s, owner);
        identity.addProperty("userId", owner.get("id").getAsInt());
        owner.addProperty("whetherToBindWeiXin", true);
        return signedIn(s, owner);
    }

    private static boolean validIdNumber(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static BufferedImage draw(String code) {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF4D6));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0xC9B27C));
        for (int i = 0; i < 6; i++) {
            g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
        }
        g.setColor(new Color(0x2B3248));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        g.drawString(code, 14, 30);
        g.dispose();
        return image;
    }
}
