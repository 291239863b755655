/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the coupon area — couponList.php, couponGetAction.php (claim a free
 * coupon or exchange member points for one) and getCouponToUse.php (the coupons a member holds).
 * Data: "coupons" (cost in points, discount and minSpend for the cart, useIn "shop"|"book"|"all", expiry)
 * and "memberCoupons" ({cpGetID, cpID, memberId, used, got}); texts in "shopTexts".
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class CouponEndpoints {
    private CouponEndpoints() {
    }

    static void register(Backend b) {
        b.on("couponList", CouponEndpoints::list);
        b.on("couponGetAction", CouponEndpoints::claim);
        b.on("getCouponToUse", CouponEndpoints::mine);
    }

    static JSONObject coupon(Backend b, String cpID) throws JSONException {
        JSONArray cs = b.list("coupons");
        for (int i = 0; i < cs.length(); i++) {
            if (cs.getJSONObject(i).getString("cpID").equals(cpID)) return cs.getJSONObject(i);
        }
        return null;
    }

    /** The member's unused coupon with that cpGetID, or null. */
    static JSONObject held(Backend b, JSONObject m, String cpGetID) throws JSONException {
        JSONArray held = b.list("memberCoupons");
        for (int i = 0; m != null && i < held.length(); i++) {
            JSONObject h = held.getJSONObject(i);
            if (h.getString("cpGetID").equals(cpGetID) && h.getString("memberId").equals(m.getString("memberId"))
                    && !h.getBoolean("used")) return h;
        }
        return null;
    }

    private static boolean claimed(Backend b, JSONObject m, String cpID) throws JSONException {
        JSONArray held = b.list("memberCoupons");
        for (int i = 0; m != null && i < held.length(); i++) {
            JSONObject h = held.getJSONObject(i);
            if (h.getString("cpID").equals(cpID) && h.getString("memberId").equals(m.getString("memberId"))) return true;
        }
        return false;
    }

    /** A coupon can be used for a shop or booking total when it is meant for that and the total reaches minSpend. */
    static boolean usable(JSONObject cp, String use, double total) throws JSONException {
        String in = cp.getString("useIn");
        return (in.equals(use) || in.equals("all")) && total >= cp.getDouble("minSpend");
    }

    /** [ [ [coupon, coupon], [coupon] ] ], coupon = {cpID, cpTopic, cpCost, cpDetail, cpUseExpTimeFinal, cpMemCanUse} */
    static String list(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        JSONArray cs = b.list("coupons");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < cs.length(); i++) {
            JSONObject cp = Backend.localize(cs.getJSONObject(i), Backend.chi(q));
            if (i % 2 == 0) rows.put(new JSONArray());
            rows.getJSONArray(rows.length() - 1).put(new JSONObject().put("cpID", cp.getString("cpID"))
                    .put("cpTopic", cp.getString("topic")).put("cpCost", cp.getString("cost"))
                    .put("cpDetail", cp.getString("detail"))
                    .put("cpUseExpTimeFinal", ShopEndpoints.text(b, "validUntil", q) + cp.getString("expiry"))
                    .put("cpMemCanUse", claimed(b, m, cp.getString("cpID")) ? "No" : "Yes"));
        }
        return new JSONArray().put(rows).toString();
    }

    /** couponID: {"result": "done"|"fail", "topic", "msg"}; each member claims a coupon once, paying its cost in points. */
    static String claim(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        JSONObject cp = coupon(b, q.getOrDefault("couponID", ""));
        String refusal = m == null ? "cpLogin" : cp == null ? "cpUnknown" : claimed(b, m, cp.getString("cpID")) ? "cpHeld"
                : m.optInt("points") < cp.getInt("cost") ? "cpPoints" : null;
        if (refusal != null) {
            return new JSONObject().put("result", "fail").put("topic", ShopEndpoints.text(b, "cpSorry", q))
                    .put("msg", ShopEndpoints.text(b, refusal, q)).toString();
        }
        m.put("points", m.optInt("points") - cp.getInt("cost"));
        b.list("memberCoupons").put(new JSONObject().put("cpGetID", b.nextId("couponGet")).put("cpID", cp.getString("cpID"))
                .put("memberId", m.getString("memberId")).put("used", false).put("got", Backend.now()));
        return new JSONObject().put("result", "done")
                .put("topic", ShopEndpoints.text(b, cp.getInt("cost") > 0 ? "cpExchangedTopic" : "cpGotTopic", q))
                .put("msg", ShopEndpoints.text(b, "cpGot", q)).toString();
    }

    /** info1 view|shop|book, info2 the total: [ [ {cpGetID, cpOrgID, cpTopic, cpDetail, cpUseExpTime1, okToUse} ] ] */
    static String mine(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        String use = q.getOrDefault("info1", "");
        double total;
        try {
            total = Double.parseDouble(q.getOrDefault("info2", ""));
        } catch (NumberFormatException e) {
            total = 0;
        }
        JSONArray out = new JSONArray();
        JSONArray held = b.list("memberCoupons");
        for (int i = 0; m != null && i < held.length(); i++) {
            JSONObject h = held.getJSONObject(i);
            if (!h.getString("memberId").equals(m.getString("memberId")) || h.getBoolean("used")) continue;
            JSONObject cp = Backend.localize(coupon(b, h.getString("cpID")), Backend.chi(q));
            out.put(new JSONObject().put("cpGetID", h.getString("cpGetID")).put("cpOrgID", cp.getString("cpID"))
                    .put("cpTopic", cp.getString("topic")).put("cpDetail", cp.getString("detail"))
                    .put("cpUseExpTime1", ShopEndpoints.text(b, "validUntil", q) + cp.getString("expiry"))
                    .put("okToUse", use.equals("view") || usable(cp, use, total) ? "Yes" : "No"));
        }
        return new JSONArray().put(out).toString();
    }
}
