/*
 * Part of the server's stand-in (see StubServer): paying for goods and the app-update check.
 * The payment service is a stand-in too: it makes the prepay data of an order and answers that the order is
 * unpaid; only a test's own call (markPaid) marks an order paid, as the payment service's notice would.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PayRoutes {

    static final String APP_ID = "YOUR_WX_APP_ID";
    static final String MCH_ID = "1900000109";
    static final String PAY_KEY = "stand-in-pay-key";
    // tradeStatus: 1 waiting for payment, 3 paid, 4 failed, 5 timed out
    static final int UNPAID = 1;
    static final int PAID = 3;

    private PayRoutes() {
    }

    /** The payment service's notice that the order was paid; only tests call it. */
    public static void markPaid(StubServer s, String tradeNo) {
        synchronized (s) {
            order(s, tradeNo).addProperty("tradeStatus", PAID);
        }
    }

    private static JsonObject order(StubServer s, String tradeNo) {
        for (JsonElement e : s.table("payOrders")) {
            if (e.getAsJsonObject().get("tradeNo").getAsString().equals(tradeNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static void register(final StubServer s) {
        for (JsonElement e : s.table("appVersions")) {
            String version = e.getAsJsonObject().get("version").getAsString();
            s.files.put(apkName(version), ("stand-in package of version " + version + "\n").getBytes(StandardCharsets.UTF_8));
        }

        s.userRoute("v1/missWorld/payCommodity", call -> {
            JsonObject commodity = s.find("commodities", "id", call.num("commodityId", 0));
            int count = call.num("commodityCount", 0);
            if (commodity == null || count <= 0) {
                return StubServer.fail("P0001", "商品不存在");
            }
            String tradeNo = "T" + s.newId();
            JsonObject order = new JsonObject();
            order.addProperty("tradeNo", tradeNo);
            order.addProperty("userId", call.userId());
            order.addProperty("commodityId", commodity.get("id").getAsInt());
            order.addProperty("commodityCount", count);
            order.addProperty("missWorldUserId", call.num("missWorldUserId", 0));
            order.addProperty("tradeChannel", call.num("tradeChannel", 0));
            order.addProperty("tradeAmount", commodity.get("price").getAsInt() * count);
            order.addProperty("tradeStatus", UNPAID);
            order.addProperty("prepayId", "wx" + tradeNo);
            s.table("payOrders").add(order);

            // what the app hands WeChat: the payment service's prepay order, signed with the merchant key
            JsonObject data = new JsonObject();
            data.addProperty("appid", APP_ID);
            data.addProperty("mch_id", MCH_ID);
            data.addProperty("prepay_id", order.get("prepayId").getAsString());
            data.addProperty("nonce_str", Integer.toHexString(tradeNo.hashCode()));
            data.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", md5("appid=" + APP_ID + "&noncestr=" + data.get("nonce_str").getAsString()
                    + "&package=Sign=WXPay&partnerid=" + MCH_ID + "&prepayid=" + data.get("prepay_id").getAsString()
                    + "&timestamp=" + data.get("date").getAsString() + "&key=" + PAY_KEY).toUpperCase());
            JsonObject o = StubServer.ok();
            o.addProperty("tradeNo", tradeNo);
            o.add("dataMap", data);
            return o;
        });

        s.userRoute("v1/userPay/queryPayOrderInfo", call -> {
            JsonObject order = call.str("tradeNo") == null ? null : order(s, call.str("tradeNo"));
            if (order == null || order.get("userId").getAsInt() != call.userId()) {
                return StubServer.fail("P0002", "订单不存在");
            }
            JsonObject info = new JsonObject();
            info.add("tradeStatus", order.get("tradeStatus"));
            info.add("tradeAmount", order.get("tradeAmount"));
            JsonObject o = StubServer.ok();
            o.add("payOrderInfo", info);
            return o;
        });

        // "00" no update, "02" a newer version, "01" when a newer one than the caller's is marked forced;
        // the entity is always the newest version
        s.route("v1/appVersion/getLastVersion", call -> {
            // appType is a number (the start check sends 1, the settings 2); both get the same answer
            int appType;
            try {
                appType = call.num("appType", 0);
            } catch (NumberFormatException e) {
                appType = 0;
            }
            if (appType <= 0) {
                return StubServer.fail("V0001", "appType 有误");
            }
            String current = call.str("appVersion");
            JsonObject newest = null;
            boolean forced = false;
            for (JsonElement e : s.table("appVersions")) {
                JsonObject v = e.getAsJsonObject();
                String version = v.get("version").getAsString();
                if (newest == null || compare(version, newest.get("version").getAsString()) > 0) {
                    newest = v;
                }
                if (compare(version, current) > 0 && v.get("forced").getAsBoolean()) {
                    forced = true;
                }
            }
            String type = newest == null || compare(newest.get("version").getAsString(), current) <= 0 ? "00" : forced ? "01" : "02";
            JsonObject o = StubServer.ok();
            o.addProperty("updateType", type);
            if (newest != null) {
                String version = newest.get("version").getAsString();
                JsonObject entity = new JsonObject();
                entity.addProperty("version", version);
                entity.addProperty("appDownUrl", s.base + "files/" + apkName(version));
                entity.add("content", newest.get("content"));
                entity.addProperty("packageSize", s.files.get(apkName(version)).length + "B");
                o.add("entity", entity);
            }
            return o;
        });
    }

    private static String apkName(String version) {
        return "driver-" + version + ".apk";
    }

    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
