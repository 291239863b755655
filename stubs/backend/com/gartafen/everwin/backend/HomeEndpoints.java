/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the home area — getHome.php (homeView, home type 1) and
 * getHomeType2.php (homeView2 / homeView2Adapter, home type 2), with the side menu, the member
 * box and the member's upcoming bookings (reminders and banner).
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class HomeEndpoints {

    /**
     * Builds the "array" of a getHomeType2 section whose data.json entry has no inline "items".
     * member is null for a guest. Areas register theirs in Backend.homeSections by section type.
     */
    public interface SectionBuilder {
        JSONArray items(Backend b, JSONObject section, JSONObject member, Map<String, String> query) throws Exception;
    }

    private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    private HomeEndpoints() {
    }

    static void register(Backend b) {
        b.on("getHome", HomeEndpoints::getHome);
        b.on("getHomeType2", HomeEndpoints::getHomeType2);
        b.homeSections.put("stamp", HomeEndpoints::stampCards);
    }

    /**
     * [ [slide {image1, image2, image3, var1, var2, var5, var6, var7}...],
     *   [ {memberId, memberNickName, memRemPoint} ],
     *   [ menu {menuName, menuType, menuVar1}... ] (never empty),
     *   {whatsappNumber},
     *   {yyyyMMdd: [Hmm...]...} of the member's upcoming bookings, or [] when none (never {}) ]
     */
    static String getHome(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONObject m = b.auth(q);
        JSONArray slides = new JSONArray();
        JSONArray src = b.object("home1").optJSONArray("slides");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject s = Backend.localize(src.getJSONObject(i), chi);
            JSONObject o = new JSONObject();
            for (String k : new String[]{"image1", "image2", "image3", "var1", "var2", "var5", "var6", "var7"}) {
                o.put(k, s.optString(k));
            }
            slides.put(o);
        }
        return new JSONArray()
                .put(slides)
                .put(new JSONArray().put(memberBox(m)))
                .put(menu(b, "1", chi))
                .put(new JSONObject().put("whatsappNumber", b.object("shop").optString("whatsapp")))
                .put(bookingTimes(upcomingBookings(b, m, chi)))
                .toString();
    }

    /**
     * [ [ {memberId, memberNickName, memRemPoint} ],
     *   [ menu {menuName, menuType, menuVar1}... ] (never empty),
     *   {yyyyMMdd: [Hmm...]...} or [],
     *   {home2topic, home2text, home2image, phoneNumber, emailAddress, emailTopic, emailText, whatsappNumber,
     *    myqrWord, contactWord, btnWord},
     *   [ section {type, title, var1, array: [items]}... ] (types shop|shopsmall|book|booksmall|blog|coupon|stamp|cirle),
     *   advert {blogID, blogGoViewName, blogGoViewVar} or [],
     *   [ upcoming booking {bookService, staffID, date, ...}... ] or [] ]
     * subShop (pref shopSubType) is passed on to the section builders.
     */
    static String getHomeType2(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONObject m = b.auth(q);
        JSONObject home2 = b.object("home2");
        JSONObject h = Backend.localize(home2, chi);
        JSONObject shop = b.object("shop");
        JSONObject contact = new JSONObject()
                .put("home2topic", h.optString("topic"))
                .put("home2text", h.optString("text"))
                .put("home2image", home2.optString("image", "no"))
                .put("phoneNumber", shop.optString("phone"))
                .put("emailAddress", shop.optString("email"))
                .put("emailTopic", shop.optString("emailTopic"))
                .put("emailText", shop.optString("emailText"))
                .put("whatsappNumber", shop.optString("whatsapp"))
                .put("myqrWord", h.optString("myqrWord"))
                .put("contactWord", h.optString("contactWord"))
                .put("btnWord", h.optString("btnWord"));

        JSONArray all = new JSONArray();
        JSONArray filled = new JSONArray();
        JSONArray conf = home2.optJSONArray("sections");
        for (int i = 0; conf != null && i < conf.length(); i++) {
            JSONObject c = conf.getJSONObject(i);
            JSONArray items = new JSONArray();
            JSONArray inline = c.optJSONArray("items");
            if (inline != null) {
                for (int j = 0; j < inline.length(); j++) items.put(Backend.localize(inline.getJSONObject(j), chi));
            } else if (b.homeSections.containsKey(c.optString("type"))) {
                items = b.homeSections.get(c.optString("type")).items(b, c, m, q);
            }
            JSONObject lc = Backend.localize(c, chi);
            JSONObject s = new JSONObject()
                    .put("type", c.optString("type"))
                    .put("title", lc.optString("title"))
                    .put("var1", c.optString("var1", "0"))
                    .put("array", items);
            all.put(s);
            if (items.length() > 0) filled.put(s);
        }
        // Empty sections are left out, unless that would leave none (the app then shows nothing at all).
        JSONArray sections = filled.length() > 0 ? filled : all;

        JSONObject advert = home2.optJSONObject("advert");
        List<JSONObject> upcoming = upcomingBookings(b, m, chi);
        return new JSONArray()
                .put(new JSONArray().put(memberBox(m)))
                .put(menu(b, "2", chi))
                .put(bookingTimes(upcoming))
                .put(contact)
                .put(sections)
                .put(advert != null && advert.length() > 0 ? Backend.localize(advert, chi) : new JSONArray())
                .put(new JSONArray(upcoming))
                .toString();
    }

    /** {memberId, memberNickName, memRemPoint}; a guest gets memberId "0", no name and no points. */
    static JSONObject memberBox(JSONObject m) throws Exception {
        return new JSONObject()
                .put("memberId", m != null ? m.optString("memberId") : "0")
                .put("memberNickName", m != null ? m.optString("nickName") : "")
                .put("memRemPoint", m != null ? String.valueOf(m.optInt("points")) : "0");
    }

    /** data.json "menu" entries for this home type ("homeTypes": ["1","2"], both when absent); never empty. */
    static JSONArray menu(Backend b, String homeType, boolean chi) throws Exception {
        JSONArray src = b.list("menu");
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject e = src.getJSONObject(i);
            JSONArray types = e.optJSONArray("homeTypes");
            boolean shown = types == null;
            for (int j = 0; types != null && j < types.length(); j++) shown |= homeType.equals(types.optString(j));
            if (!shown) continue;
            JSONObject l = Backend.localize(e, chi);
            out.put(new JSONObject()
                    .put("menuName", l.optString("menuName"))
                    .put("menuType", e.optString("menuType"))
                    .put("menuVar1", e.optString("menuVar1", "0")));
        }
        if (out.length() == 0) {
            out.put(new JSONObject().put("menuName", chi ? "主頁" : "Home").put("menuType", "homeview").put("menuVar1", "0"));
        }
        return out;
    }

    /**
     * The member's bookings in data.json "bookings" (memberId, date yyyyMMdd, time Hmm, status, staffID,
     * bookServiceEng/Chi...) that are not cancelled and not over, soonest first, localized.
     */
    static List<JSONObject> upcomingBookings(Backend b, JSONObject m, boolean chi) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        if (m == null) return out;
        JSONArray all = b.list("bookings");
        String nowKey = LocalDateTime.now().format(DAY_TIME);
        for (int i = 0; i < all.length(); i++) {
            JSONObject bk = all.getJSONObject(i);
            if (!bk.optString("memberId").equals(m.optString("memberId"))) continue;
            if (bk.optString("status").equals("cancelled")) continue;
            if (sortKey(bk).compareTo(nowKey) < 0) continue;
            out.add(Backend.localize(bk, chi));
        }
        out.sort(Comparator.comparing(HomeEndpoints::sortKey));
        return out;
    }

    private static String sortKey(JSONObject bk) {
        String t = bk.optString("time");
        while (t.length() < 4) t = "0" + t;
        return bk.optString("date") + t;
    }

    /** {yyyyMMdd: [Hmm, ...]} (the app uses [0] of each day), or [] when none: {} would crash the app. */
    static Object bookingTimes(List<JSONObject> bookings) throws Exception {
        if (bookings.isEmpty()) return new JSONArray();
        JSONObject days = new JSONObject();
        for (JSONObject bk : bookings) {
            String d = bk.optString("date");
            if (!days.has(d)) days.put(d, new JSONArray());
            days.getJSONArray(d).put(bk.optString("time"));
        }
        return days;
    }

    /**
     * Section "stamp": data.json "stampCards" ({stampID, stampDetail1Eng/Chi, stampDetail2Eng/Chi, count}) with the
     * member's collected stamps (member "stamps": {stampID: n}):
     * {stampID, stampDetail1, stampDetail2, stampWording: [{word: "1".., get: "yes"|"no"}...]}.
     */
    static JSONArray stampCards(Backend b, JSONObject section, JSONObject m, Map<String, String> q) throws Exception {
        JSONArray cards = b.list("stampCards");
        JSONObject got = m != null && m.optJSONObject("stamps") != null ? m.getJSONObject("stamps") : new JSONObject();
        JSONArray out = new JSONArray();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = Backend.localize(cards.getJSONObject(i), Backend.chi(q));
            String id = c.optString("stampID");
            int n = got.optInt(id, 0);
            JSONArray words = new JSONArray();
            for (int k = 1; k <= c.optInt("count", 0); k++) {
                words.put(new JSONObject().put("word", String.valueOf(k)).put("get", k <= n ? "yes" : "no"));
            }
            out.put(new JSONObject()
                    .put("stampID", id)
                    .put("stampDetail1", c.optString("stampDetail1"))
                    .put("stampDetail2", c.optString("stampDetail2"))
                    .put("stampWording", words));
        }
        return out;
    }
}
