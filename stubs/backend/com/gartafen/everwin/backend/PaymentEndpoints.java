/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses (marketPayment, marketPayment_customAmount, marketPayment_subList,
 * activity/PaymentActivityStripe). No money moves here: the providers (PayPal, Stripe, Alipay) only
 * answer "paid" on the device where a test sets their result; these endpoints record what the app
 * reports afterwards.
 *
 * This file: the payment area — marketgetPayInfo.php (total, currency and the payment types the shop
 * offers), paymentOrderAdd2.php (an order for a custom amount), getPaymentSubList.php (the plans),
 * payment/paymentDone.php (PayPal), payment/payment.php (Stripe, also a plan with chargeAction=Sub),
 * payment/payment_alipay.php and payment/payment_alipay_done.php (Alipay), and the PayMe QR picture
 * under image/. Data: data.json "payment" (currency, payTypes, plans, ...); plan charges go to
 * "paymentSubs". A payment marks the order of data.json "orders" paid (status "paid", payType); a paid
 * "book" order becomes a booking (BookingEndpoints.booked).
 */
package com.gartafen.everwin.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

import javax.imageio.ImageIO;

final class PaymentEndpoints {
    private PaymentEndpoints() {
    }

    static void register(Backend b) {
        b.on("marketgetPayInfo", PaymentEndpoints::payInfo);
        b.on("paymentOrderAdd2", PaymentEndpoints::customOrder);
        b.on("getPaymentSubList", PaymentEndpoints::plans);
        b.on("payment/paymentDone", (be, q, body) -> q.getOrDefault("paymentKey", "").isEmpty() ? "fail"
                : pay(be, q, "paypal", q.get("paymentKey")));
        b.on("payment/payment", PaymentEndpoints::stripe);
        b.on("payment/payment_alipay", PaymentEndpoints::alipayOrder);
        b.on("payment/payment_alipay_done", (be, q, body) -> q.getOrDefault("completeCode", "").isEmpty() ? "fail"
                : pay(be, q, null, q.get("completeCode")));
    }

    /**
     * [ {cartTotalPrice, shopCurr, shopCurrForPayment, customForWhat}, [ {paytypeName, paytypeVar1}... ] ].
     * With an orderID: that order's total while it is the member's and unpaid, else 0 (the app then shows
     * nothing). customAmount=Yes and payaction=Sub (the amount is typed or the plan's): total 0.
     */
    static String payInfo(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject p = Backend.localize(b.object("payment"), Backend.chi(q));
        String total = "0";
        if (!"Yes".equals(q.get("customAmount")) && !"Sub".equals(q.get("payaction"))) {
            JSONObject order = OrderEndpoints.find(b, b.auth(q), q.getOrDefault("orderID", ""));
            if (order != null && order.optString("status").equals("unpaid")) total = amount(order.getDouble("total"));
        }
        JSONArray types = p.optJSONArray("payTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.getJSONObject(i).optString("paytypeName").equals("paymeqr") && b.image(p.getString("paymeImage")) == null) {
                b.putImage(p.getString("paymeImage"), qrPng(p.getString("paymeLink")));
            }
        }
        return new JSONArray()
                .put(new JSONObject().put("cartTotalPrice", total).put("shopCurr", p.optString("shopCurr"))
                        .put("shopCurrForPayment", p.optString("currency")).put("customForWhat", p.optString("customForWhat")))
                .put(types == null ? new JSONArray() : types).toString();
    }

    /** {"result": new order id} for a logged-in member and an amount above 0, else {"result": ""}. */
    static String customOrder(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        double amount;
        try {
            amount = Double.parseDouble(q.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (m == null || !(amount > 0)) return new JSONObject().put("result", "").toString();
        JSONObject p = Backend.localize(b.object("payment"), false);
        JSONArray lines = new JSONArray().put(new JSONObject().put("name", p.optString("customForWhat")).put("amount", amount));
        return new JSONObject().put("result", OrderEndpoints.create(b, m, "custom", lines, amount, p.optString("currency"))
                .getString("orderID")).toString();
    }

    /** {"type": [ {paySubNameEng, paySubNameChi, paySubCurr, paySubAmount, paySubStripeName}... ], "topic": {topicWording}}. */
    static String plans(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject p = Backend.localize(b.object("payment"), Backend.chi(q));
        JSONArray plans = p.optJSONArray("plans");
        return new JSONObject().put("type", plans == null ? new JSONArray() : plans)
                .put("topic", new JSONObject().put("topicWording", p.optString("planTopic"))).toString();
    }

    /** Stripe: a token (source) pays the member's order, or with chargeAction=Sub starts the plan subPlanName. */
    static String stripe(Backend b, Map<String, String> q, byte[] body) throws Exception {
        String source = q.getOrDefault("source", "");
        if (source.isEmpty()) return "fail";
        if (!"Sub".equals(q.get("chargeAction"))) return pay(b, q, "stripe", source);
        JSONObject m = b.auth(q);
        JSONArray plans = b.object("payment").optJSONArray("plans");
        for (int i = 0; m != null && plans != null && i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("paySubStripeName").equals(q.get("subPlanName"))) {
                b.list("paymentSubs").put(new JSONObject().put("memberId", m.getString("memberId"))
                        .put("plan", plan.getString("paySubStripeName")).put("amount", plan.getString("paySubAmount"))
                        .put("currency", b.object("payment").optString("currency")).put("source", source)
                        .put("created", Backend.now()));
                return "done";
            }
        }
        return "fail";
    }

    /** {"result": "done", "orderString": URL-encoded Alipay order info} for the member's unpaid order, else result "fail". */
    static String alipayOrder(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject order = OrderEndpoints.find(b, b.auth(q), q.getOrDefault("orderID", ""));
        if (order == null || !order.optString("status").equals("unpaid")) {
            return new JSONObject().put("result", "fail").put("orderString", "").toString();
        }
        boolean hk = "HK".equals(q.get("alipayHKorNot"));
        order.put("alipayType", hk ? "alipayhk" : "alipayprc");
        String info = "out_trade_no=\"" + order.getString("orderID") + "\"&subject=\"Order " + order.getString("orderID")
                + "\"&total_fee=\"" + amount(order.getDouble("total")) + "\"&currency=\"" + order.optString("currency")
                + "\"&payment_inst=\"" + (hk ? "ALIPAYHK" : "ALIPAYCN") + "\"";
        return new JSONObject().put("result", "done").put("orderString", URLEncoder.encode(info, "UTF-8")).toString();
    }

    /** Marks the member's unpaid order paid by payType (null: the Alipay type chosen); "done", else "fail". */
    private static String pay(Backend b, Map<String, String> q, String payType, String reference) throws Exception {
        JSONObject order = OrderEndpoints.find(b, b.auth(q), q.getOrDefault("orderID", ""));
        if (order == null || !order.optString("status").equals("unpaid")) return "fail";
        order.put("status", "paid").put("payType", payType != null ? payType : order.optString("alipayType"))
                .put("paymentKey", reference).put("paid", Backend.now());
        if (order.getString("payForWhat").equals("book")) BookingEndpoints.booked(b, order);
        return "done";
    }

    private static String amount(double total) {
        return BigDecimal.valueOf(total).stripTrailingZeros().toPlainString();
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) img.setRGB(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
