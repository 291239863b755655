/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses.
 *
 * This file: the orders every area shares (shop orders, bookings, custom amounts, plans) in data.json
 * "orders", and paymentSubmitNoPayment.php, which marketShopConfirm, bookConfirm and marketPayment (PayMe)
 * call to submit an order without an online payment.
 * An order: {orderID, memberId, payForWhat ("shop", "book", ...), lines [...], total, currency,
 *            status ("unpaid", "submitted", "paid"), payType, created, ...area fields}.
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OrderEndpoints {
    private OrderEndpoints() {
    }

    static void register(Backend b) {
        b.on("paymentSubmitNoPayment", (be, q, body) -> {
            JSONObject order = find(be, be.auth(q), q.getOrDefault("orderID", ""));
            JSONObject reply = new JSONObject().put("result", "fail").put("orderID", "");
            if (order == null || !order.optString("status").equals("unpaid")) return reply.toString();
            order.put("status", "submitted");
            if (order.getString("payForWhat").equals("book")) BookingEndpoints.booked(be, order);
            return reply.put("result", "done").put("orderID", order.getString("orderID")).toString();
        });
    }

    /** A new unpaid order of the member, added to data.json "orders". */
    static JSONObject create(Backend b, JSONObject member, String payForWhat, JSONArray lines, double total, String currency)
            throws JSONException {
        JSONObject order = new JSONObject()
                .put("orderID", b.nextId("order"))
                .put("memberId", member.getString("memberId"))
                .put("payForWhat", payForWhat)
                .put("lines", lines)
                .put("total", total)
                .put("currency", currency)
                .put("status", "unpaid")
                .put("payType", "")
                .put("created", Backend.now());
        b.list("orders").put(order);
        return order;
    }

    /** The member's order with that id, or null (also when the member is null). */
    static JSONObject find(Backend b, JSONObject member, String orderID) throws JSONException {
        if (member == null) return null;
        JSONArray orders = b.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getString("orderID").equals(orderID) && o.getString("memberId").equals(member.getString("memberId"))) return o;
        }
        return null;
    }
}
