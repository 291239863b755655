/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the booking area — getSchedule2.php (staffList / serviceList),
 * getSchedule3.php (scheduleList), bookOrderCreate.php (bookConfirm), the home's "book" section,
 * and the quiz getMcQuestion.php (mcQuestionList).
 * Data: "bookingIndex" (categories/staff), "bookingItems" (price, currency, days shown ahead, slot
 * times of a day, booking questions), "mcQuestions"; bookings made here go to the home's "bookings"
 * ({..., staffID = bkItemID, orderID}) once their order is submitted or paid (see booked).
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.TreeSet;

final class BookingEndpoints {

    private BookingEndpoints() {
    }

    static void register(Backend b) {
        b.on("getSchedule2", BookingEndpoints::getSchedule2);
        b.on("getSchedule3", BookingEndpoints::getSchedule3);
        b.on("bookOrderCreate", BookingEndpoints::bookOrderCreate);
        b.on("getMcQuestion", (be, q, body) -> new JSONArray().put(be.list("mcQuestions")).toString());
        b.homeSections.put("book", BookingEndpoints::homeSection);
    }

    /**
     * [ [ {bkIndexID, bkIndexName, bkIndexDetail, bookedCountInIndex1} ],
     *   { "<bkIndexID>": [ {bkItemID, bkCat2Name, bkCat3Name, bkPrice, bkPriceUnit, remainCount, bookedCount} ] } ]
     * Counts are over the days an item shows ahead: booked slots and free ones.
     */
    static String getSchedule2(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONArray index = new JSONArray();
        JSONObject items = new JSONObject();
        JSONArray all = b.list("bookingItems");
        JSONArray src = b.list("bookingIndex");
        for (int n = 0; n < src.length(); n++) {
            JSONObject idx = Backend.localize(src.getJSONObject(n), chi);
            String id = idx.optString("bkIndexID");
            JSONArray list = new JSONArray();
            int bookedInIndex = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject it = Backend.localize(all.getJSONObject(i), chi);
                if (!it.optString("bkIndexID").equals(id)) continue;
                int free = 0, booked = 0;
                JSONArray days = days(b, it, null);
                for (int d = 0; d < days.length(); d++) {
                    JSONArray slots = days.getJSONObject(d).getJSONArray("slots");
                    for (int s = 0; s < slots.length(); s++) {
                        if (slots.getJSONObject(s).getString("status").equals("Yes")) free++;
                        else booked++;
                    }
                }
                bookedInIndex += booked;
                list.put(new JSONObject()
                        .put("bkItemID", it.optString("bkItemID"))
                        .put("bkCat2Name", it.optString("bkCat2Name"))
                        .put("bkCat3Name", it.optString("bkCat3Name"))
                        .put("bkPrice", it.optString("bkPrice"))
                        .put("bkPriceUnit", it.optString("bkPriceUnit"))
                        .put("remainCount", String.valueOf(free))
                        .put("bookedCount", String.valueOf(booked)));
            }
            index.put(new JSONObject()
                    .put("bkIndexID", id)
                    .put("bkIndexName", idx.optString("bkIndexName"))
                    .put("bkIndexDetail", idx.optString("bkIndexDetail"))
                    .put("bookedCountInIndex1", String.valueOf(bookedInIndex)));
            items.put(id, list);
        }
        return new JSONArray().put(index).put(items).toString();
    }

    /**
     * [ {bkItemID, bkCat2Name}, [ {date yyyyMMdd, slots: [ {time HHMM, status Yes|My|No} ]} ], null x8,
     *   [ {inforName, inforMust} ] ] — index 10 is what bookQuestionList reads.
     */
    static String getSchedule3(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        String id = q.getOrDefault("bkItemID", "");
        JSONObject it = item(b, id);
        it = it == null ? new JSONObject() : Backend.localize(it, chi);
        JSONArray questions = new JSONArray();
        JSONArray src = it.optJSONArray("questions");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject l = Backend.localize(src.getJSONObject(i), chi);
            questions.put(new JSONObject().put("inforName", l.optString("inforName")).put("inforMust", l.optString("inforMust")));
        }
        JSONArray out = new JSONArray()
                .put(new JSONObject().put("bkItemID", id).put("bkCat2Name", it.optString("bkCat2Name")))
                .put(days(b, it, b.auth(q)));
        for (int i = 0; i < 8; i++) out.put(JSONObject.NULL);
        return out.put(questions).toString();
    }

    /**
     * bkItemID, bookDate, bookTime, orderInforNeeded1..N: a new unpaid "book" order for a slot free to this member.
     * [ {result "done"|"fail", orderID, shopCurr, totalprice, nextAction "gopayment"|"complete"}, [ {Var1, Var2, Var3} ] ]
     */
    static String bookOrderCreate(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONObject m = b.auth(q);
        JSONObject src = item(b, q.getOrDefault("bkItemID", ""));
        String date = q.getOrDefault("bookDate", "");
        String time = q.getOrDefault("bookTime", "");
        JSONArray fail = new JSONArray().put(new JSONObject().put("result", "fail").put("orderID", "")).put(new JSONArray());
        if (m == null || src == null || !status(days(b, src, m), date, time).equals("Yes")) return fail.toString();
        JSONObject it = Backend.localize(src, chi);
        String currency = it.optString("currency");
        String price = it.optString("bkPrice");
        double total = price.isEmpty() ? 0 : Double.parseDouble(price);
        JSONArray lines = new JSONArray().put(new JSONObject()
                .put("Var1", it.optString("bkCat2Name"))
                .put("Var2", total > 0 ? currency + " " + price : "")
                .put("Var3", LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE) + " "
                        + time.substring(0, time.length() - 2) + ":" + time.substring(time.length() - 2)));
        JSONArray answers = new JSONArray();
        JSONArray qs = it.optJSONArray("questions");
        for (int i = 0; qs != null && i < qs.length(); i++) {
            String a = q.getOrDefault("orderInforNeeded" + (i + 1), "");
            answers.put(a);
            lines.put(new JSONObject().put("Var1", Backend.localize(qs.getJSONObject(i), chi).optString("inforName"))
                    .put("Var2", "").put("Var3", a));
        }
        JSONObject order = OrderEndpoints.create(b, m, "book", lines, total, currency)
                .put("bkItemID", src.getString("bkItemID")).put("bookDate", date).put("bookTime", time).put("answers", answers);
        return new JSONArray().put(new JSONObject()
                        .put("result", "done")
                        .put("orderID", order.getString("orderID"))
                        .put("shopCurr", currency)
                        .put("totalprice", price.isEmpty() ? "0" : price)
                        .put("nextAction", total > 0 ? "gopayment" : "complete"))
                .put(lines).toString();
    }

    /** A "book" order becomes a booking of the home's "bookings" once submitted or paid (areas that do so call this). */
    static void booked(Backend b, JSONObject order) throws Exception {
        JSONObject it = item(b, order.getString("bkItemID"));
        b.list("bookings").put(new JSONObject()
                .put("bookingId", b.nextId("booking"))
                .put("memberId", order.getString("memberId"))
                .put("date", order.getString("bookDate"))
                .put("time", order.getString("bookTime"))
                .put("staffID", order.getString("bkItemID"))
                .put("bookServiceEng", it.optString("bkCat2NameEng"))
                .put("bookServiceChi", it.optString("bkCat2NameChi"))
                .put("status", "booked")
                .put("orderID", order.getString("orderID")));
    }

    /** Home section "book": the booking categories {bkIndexID, bkIndexName, bkIndexDetail}. */
    static JSONArray homeSection(Backend b, JSONObject section, JSONObject m, Map<String, String> q) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray src = b.list("bookingIndex");
        for (int i = 0; i < src.length(); i++) {
            JSONObject l = Backend.localize(src.getJSONObject(i), Backend.chi(q));
            out.put(new JSONObject().put("bkIndexID", l.optString("bkIndexID"))
                    .put("bkIndexName", l.optString("bkIndexName")).put("bkIndexDetail", l.optString("bkIndexDetail")));
        }
        return out;
    }

    private static JSONObject item(Backend b, String id) throws Exception {
        JSONArray all = b.list("bookingItems");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("bkItemID").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    /**
     * The item's days: the next "days" days from tomorrow, plus the days of the member's own later bookings of
     * it; each with the item's slot times, "Yes" when free, "My" when booked by the member, "No" when by another.
     */
    private static JSONArray days(Backend b, JSONObject it, JSONObject m) throws Exception {
        String id = it.optString("bkItemID");
        String me = m == null ? null : m.optString("memberId");
        LocalDate today = LocalDate.now();
        TreeSet<String> dates = new TreeSet<>();
        for (int i = 1; i <= it.optInt("days", 0); i++) dates.add(today.plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
        JSONArray bookings = b.list("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject bk = bookings.getJSONObject(i);
            if (bk.optString("memberId").equals(me) && bk.optString("staffID").equals(id) && !bk.optString("status").equals("cancelled")
                    && bk.optString("date").compareTo(today.format(DateTimeFormatter.BASIC_ISO_DATE)) > 0) {
                dates.add(bk.optString("date"));
            }
        }
        JSONArray out = new JSONArray();
        JSONArray times = it.optJSONArray("slots");
        for (String date : dates) {
            JSONArray slots = new JSONArray();
            for (int t = 0; times != null && t < times.length(); t++) {
                String status = "Yes";
                for (int i = 0; i < bookings.length(); i++) {
                    JSONObject bk = bookings.getJSONObject(i);
                    if (bk.optString("staffID").equals(id) && bk.optString("date").equals(date)
                            && bk.optString("time").equals(times.getString(t)) && !bk.optString("status").equals("cancelled")) {
                        status = bk.optString("memberId").equals(me) ? "My" : "No";
                    }
                }
                slots.put(new JSONObject().put("time", times.getString(t)).put("status", status));
            }
            out.put(new JSONObject().put("date", date).put("slots", slots));
        }
        return out;
    }

    private static String status(JSONArray days, String date, String time) throws Exception {
        for (int d = 0; d < days.length(); d++) {
            if (!days.getJSONObject(d).getString("date").equals(date)) continue;
            JSONArray slots = days.getJSONObject(d).getJSONArray("slots");
            for (int s = 0; s < slots.length(); s++) {
                if (slots.getJSONObject(s).getString("time").equals(time)) return slots.getJSONObject(s).getString("status");
            }
        }
        return "";
    }
}
