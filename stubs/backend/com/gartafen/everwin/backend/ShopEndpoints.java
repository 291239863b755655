/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the shop area — marketList.php, marketAddCart.php (plain text),
 * marketItemDetail.php, marketAddCart2.php, marketcartList.php, marketUpdateCart.php, marketOrderCreate.php,
 * getShopRecord.php and getShopRecordDetail.php.
 * Data: "shopConfig", "productCategories", "products" (items of one "group" are the variants of one product;
 * the first is the head that holds the shared fields), "carts" (memberId -> lines), "shipOptions",
 * "promotionCodes", "shopTexts"; coupons are CouponEndpoints'. Shop orders go to the shared "orders" with
 * orderRef, shipID, shipInfo, couponGetID, promotionCode, discount and summary (the lines the app shows).
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Pattern;

final class ShopEndpoints {
    private ShopEndpoints() {
    }

    static void register(Backend b) {
        b.on("marketList", ShopEndpoints::list);
        b.on("marketAddCart", (be, q, body) -> {
            JSONObject m = be.auth(q);
            JSONObject item = product(be, q.getOrDefault("itemID", ""));
            return m == null || item == null ? "fail" : add(be, m, item, "");
        });
        b.on("marketItemDetail", ShopEndpoints::detail);
        b.on("marketAddCart2", (be, q, body) -> {
            JSONObject m = be.auth(q);
            JSONObject item = product(be, q.getOrDefault("itemID", ""));
            String r = m == null || item == null ? "fail" : add(be, m, item, q.getOrDefault("addOn", ""));
            return new JSONObject().put("result", r).toString();
        });
        b.on("marketcartList", ShopEndpoints::cartList);
        b.on("marketUpdateCart", ShopEndpoints::updateCart);
        b.on("marketOrderCreate", ShopEndpoints::orderCreate);
        b.on("getShopRecord", ShopEndpoints::records);
        b.on("getShopRecordDetail", ShopEndpoints::recordDetail);
    }

    // ---------------------------------------------------------------- products

    static String text(Backend b, String key, Map<String, String> q) throws JSONException {
        JSONObject t = b.object("shopTexts").optJSONObject(key);
        return t == null ? key : Backend.localize(t, Backend.chi(q)).optString("string");
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    static String curr(Backend b) throws JSONException {
        return b.object("shopConfig").optString("currency", "HK$");
    }

    static JSONObject product(Backend b, String itemID) throws JSONException {
        JSONArray ps = b.list("products");
        for (int i = 0; i < ps.length(); i++) {
            if (ps.getJSONObject(i).getString("itemID").equals(itemID)) return ps.getJSONObject(i);
        }
        return null;
    }

    /** The items of the product's group; the first (the head) holds the shared fields. */
    static List<JSONObject> group(Backend b, JSONObject item) throws JSONException {
        List<JSONObject> g = new ArrayList<>();
        JSONArray ps = b.list("products");
        for (int i = 0; i < ps.length(); i++) {
            if (ps.getJSONObject(i).getString("group").equals(item.getString("group"))) g.add(ps.getJSONObject(i));
        }
        return g;
    }

    /** The item with the head's fields it does not have itself, localized. */
    static JSONObject full(Backend b, JSONObject item, boolean chi) throws JSONException {
        JSONObject f = new JSONObject(group(b, item).get(0).toString());
        for (java.util.Iterator<String> it = item.keys(); it.hasNext(); ) {
            String k = it.next();
            f.put(k, item.get(k));
        }
        if (!item.has("variantEng")) f.put("variantEng", "").put("variantChi", "");
        return Backend.localize(f, chi);
    }

    private static JSONObject byName(JSONArray named, String name) throws JSONException {
        for (int i = 0; named != null && i < named.length(); i++) {
            JSONObject o = named.getJSONObject(i);
            if (o.getString("nameEng").equals(name) || o.getString("nameChi").equals(name)) return o;
        }
        return null;
    }

    /** [ [rows of two products], {shopStyle, shopTitle, cartTotal}, [], [level-1 names, "All" first],
     *    [{level-1: [level-2 names]}], [{itemType, photoid} as [3]], {level-1: [{itemType2, photoid}]} ] */
    static String list(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONObject m = b.auth(q);
        JSONObject conf = Backend.localize(b.object("shopConfig"), chi);
        String word = q.getOrDefault("searchWord", "").trim().toLowerCase();
        String catName = q.getOrDefault("searchWord2", ""), subName = q.getOrDefault("searchWord3", "");
        JSONArray cats = b.list("productCategories");
        JSONObject cat = byName(cats, catName);
        JSONObject sub = cat == null ? null : byName(cat.getJSONArray("subs"), subName);
        List<JSONObject> shown = new ArrayList<>();
        JSONArray ps = b.list("products");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            if (!p.has("cat")) continue; // a variant: its head stands for it
            if (!catName.isEmpty() && (cat == null || !cat.getString("nameEng").equals(p.getString("cat")))) continue;
            if (!subName.isEmpty() && (sub == null || !sub.getString("nameEng").equals(p.getString("sub")))) continue;
            if (!(p.optString("nameEng") + "\n" + p.optString("nameChi")).toLowerCase().contains(word)) continue;
            shown.add(Backend.localize(p, chi));
        }
        JSONArray rows = new JSONArray();
        for (int i = 0; i < shown.size(); i += 2) {
            JSONObject row = new JSONObject();
            for (int n = 1; n <= 2; n++) {
                JSONObject p = i + n - 1 < shown.size() ? shown.get(i + n - 1) : null;
                row.put("itemID" + n, p == null ? "" : p.getString("itemID"))
                        .put("itemDetail" + n, p == null ? "" : p.getString("name"))
                        .put("itemDetail" + n + "2", p == null ? "" : p.getString("line2"))
                        .put("itemPriceCurr" + n, p == null ? "" : curr(b))
                        .put("itemPrice" + n, p == null ? "" : money(p.getDouble("price")))
                        .put("itemPriceOrg" + n, p == null ? "" : money(p.getDouble("priceOrg")));
            }
            rows.put(row);
        }
        String all = text(b, "all", q);
        JSONArray names = new JSONArray().put(all);
        JSONObject subNames = new JSONObject();
        JSONArray bar = new JSONArray().put(new JSONObject().put("itemType", all).put("photoid", "0"));
        JSONObject subBars = new JSONObject();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = Backend.localize(cats.getJSONObject(i), chi);
            JSONArray sn = new JSONArray(), sb = new JSONArray();
            for (int j = 0; j < c.getJSONArray("subs").length(); j++) {
                JSONObject s = Backend.localize(c.getJSONArray("subs").getJSONObject(j), chi);
                sn.put(s.getString("name"));
                sb.put(new JSONObject().put("itemType2", s.getString("name")).put("photoid", s.getString("photoid")));
            }
            names.put(c.getString("name"));
            subNames.put(c.getString("name"), sn);
            bar.put(new JSONObject().put("itemType", c.getString("name")).put("photoid", c.getString("photoid")));
            subBars.put(c.getString("name"), sb);
        }
        JSONObject head = new JSONObject().put("shopStyle", conf.optString("shopStyle", "0"))
                .put("shopTitle", conf.optString("title")).put("cartTotal", m == null ? "" : String.valueOf(count(cart(b, m))));
        return new JSONArray().put(rows).put(head).put(new JSONArray()).put(names)
                .put(new JSONArray().put(subNames)).put(bar).put(subBars).toString();
    }

    /** [ [one object per variant, the product's fields on each], {cartTotal} ] */
    static String detail(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONObject m = b.auth(q);
        JSONObject item = product(b, q.getOrDefault("itemID", ""));
        if (item == null) return "[]";
        JSONArray variants = new JSONArray();
        for (JSONObject v : group(b, item)) {
            JSONObject f = full(b, v, chi);
            JSONArray classes = new JSONArray();
            JSONArray src = f.optJSONArray("addOnClass");
            for (int i = 0; src != null && i < src.length(); i++) {
                JSONObject c = Backend.localize(src.getJSONObject(i), chi);
                JSONArray detail = new JSONArray();
                for (int j = 0; j < c.getJSONArray("detail").length(); j++) {
                    JSONObject a = Backend.localize(c.getJSONArray("detail").getJSONObject(j), chi);
                    detail.put(new JSONObject().put("aoID", a.getString("aoID")).put("aoName", a.getString("aoName"))
                            .put("aoDetail", a.getDouble("price") > 0 ? "+" + curr(b) + money(a.getDouble("price")) : ""));
                }
                classes.put(new JSONObject().put("selectString", c.getString("selectString"))
                        .put("aocMinPick", c.getString("aocMinPick")).put("aocMaxPick", c.getString("aocMaxPick"))
                        .put("detail", detail));
            }
            variants.put(new JSONObject().put("subtopic1", "").put("subtopic3", "").put("subtopic4", "")
                    .put("itemPriceOrg", money(f.getDouble("priceOrg"))).put("itemPrice", money(f.getDouble("price")))
                    .put("itemDetail1", f.getString("name")).put("itemPriceCurr", curr(b))
                    .put("itemDetail4", f.getString("tag")).put("itemDetail2", f.getString("detail"))
                    .put("itemDetail5", f.getString("shipTo")).put("noOfImage", f.getString("noOfImage"))
                    .put("itemID", f.getString("itemID")).put("itemDetail3", f.getString("variant"))
                    .put("itemForWhichSubShop", f.optString("subShop", "0")).put("orderTime", f.getString("orderTime"))
                    .put("addOnClass", classes));
        }
        return new JSONArray().put(variants)
                .put(new JSONObject().put("cartTotal", m == null ? "" : String.valueOf(count(cart(b, m))))).toString();
    }

    // ---------------------------------------------------------------- cart

    static JSONArray cart(Backend b, JSONObject m) throws JSONException {
        JSONObject carts = b.object("carts");
        if (!carts.has(m.getString("memberId"))) carts.put(m.getString("memberId"), new JSONArray());
        return carts.getJSONArray(m.getString("memberId"));
    }

    static int count(JSONArray cart) throws JSONException {
        int n = 0;
        for (int i = 0; i < cart.length(); i++) n += cart.getJSONObject(i).getInt("quantity");
        return n;
    }

    /** The add-on objects of the ids (sent joined by *^*), or null when an id is unknown or a group's
     *  count is outside its aocMinPick..aocMaxPick. */
    static List<JSONObject> addOns(Backend b, JSONObject item, String ids) throws JSONException {
        TreeSet<String> picked = new TreeSet<>();
        for (String id : ids.split(Pattern.quote("*^*"))) if (!id.isEmpty()) picked.add(id);
        List<JSONObject> found = new ArrayList<>();
        JSONArray classes = group(b, item).get(0).optJSONArray("addOnClass");
        for (int i = 0; classes != null && i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            int n = 0;
            for (int j = 0; j < c.getJSONArray("detail").length(); j++) {
                JSONObject a = c.getJSONArray("detail").getJSONObject(j);
                if (picked.contains(a.getString("aoID"))) {
                    found.add(a);
                    n++;
                }
            }
            if (n < c.getInt("aocMinPick") || n > c.getInt("aocMaxPick")) return null;
        }
        return found.size() == picked.size() ? found : null;
    }

    /** The new cart count, "had" (same item and add-ons in the cart), "outofstock" or "fail". */
    static String add(Backend b, JSONObject m, JSONObject item, String ids) throws JSONException {
        List<JSONObject> found = addOns(b, item, ids);
        if (found == null) return "fail";
        if (item.optInt("stock") <= 0) return "outofstock";
        JSONArray picked = new JSONArray();
        for (JSONObject a : found) picked.put(a.getString("aoID"));
        JSONArray cart = cart(b, m);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject l = cart.getJSONObject(i);
            if (l.getString("itemID").equals(item.getString("itemID")) && l.getJSONArray("addOns").toString().equals(picked.toString())) return "had";
        }
        cart.put(new JSONObject().put("cartID", b.nextId("cart")).put("itemID", item.getString("itemID"))
                .put("addOns", picked).put("quantity", 1));
        return String.valueOf(count(cart));
    }

    /** The member's cart priced: line views, subtotal, and the coupon or promotion code that applies. */
    static final class Priced {
        final JSONArray lines = new JSONArray();
        double subtotal;
        double discount;
        JSONObject held; // the member's coupon (memberCoupons entry) that applies
        JSONObject promo;
        String discountID = "", discountPicture = "", discountName = "";
    }

    static Priced price(Backend b, JSONObject m, Map<String, String> q) throws JSONException {
        boolean chi = Backend.chi(q);
        Priced p = new Priced();
        JSONArray cart = m == null ? new JSONArray() : cart(b, m);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject l = cart.getJSONObject(i);
            JSONObject item = product(b, l.getString("itemID"));
            JSONObject f = full(b, item, chi);
            double unit = f.getDouble("price");
            StringBuilder names = new StringBuilder(), ids = new StringBuilder();
            for (int j = 0; j < l.getJSONArray("addOns").length(); j++) ids.append("*^*").append(l.getJSONArray("addOns").getString(j));
            for (JSONObject a : addOns(b, item, ids.toString())) {
                unit += a.getDouble("price");
                names.append(names.length() > 0 ? ", " : "").append(Backend.localize(a, chi).getString("aoName"));
            }
            double total = unit * l.getInt("quantity");
            p.subtotal += total;
            p.lines.put(new JSONObject().put("itemID", item.getString("itemID")).put("Var1", f.getString("name"))
                    .put("Var2", names.toString()).put("Var5", curr(b)).put("Var3", money(total))
                    .put("Var6", f.getString("variant")).put("Var4", group(b, item).get(0).getString("itemID"))
                    .put("cartID", l.getString("cartID")).put("quantity", String.valueOf(l.getInt("quantity"))));
        }
        JSONObject held = CouponEndpoints.held(b, m, q.getOrDefault("coupon", ""));
        if (held != null) {
            JSONObject cp = Backend.localize(CouponEndpoints.coupon(b, held.getString("cpID")), chi);
            if (CouponEndpoints.usable(cp, "shop", p.subtotal)) {
                p.held = held;
                p.discount = Math.min(cp.getDouble("discount"), p.subtotal);
                p.discountID = held.getString("cpGetID");
                p.discountPicture = cp.getString("cpID");
                p.discountName = cp.getString("topic");
            }
        }
        String code = q.getOrDefault("promotionCode", "").trim();
        JSONArray promos = b.list("promotionCodes");
        for (int i = 0; p.held == null && !code.isEmpty() && i < promos.length(); i++) {
            JSONObject pc = Backend.localize(promos.getJSONObject(i), chi);
            if (pc.getString("code").equalsIgnoreCase(code) && p.subtotal >= pc.getDouble("minSpend")) {
                p.promo = pc;
                p.discount = Math.min(pc.getDouble("discount"), p.subtotal);
                p.discountID = pc.getString("promoID");
                p.discountName = pc.getString("name");
            }
        }
        return p;
    }

    /** [ [lines], {cartTotalPrice, shopCurr, couponOpen, couponID, cpOrgID, couponName, deliveryHow},
     *    [ship options {shipID, shipNeedCount, payRequest, shipDetail, shipDetail2}], {shipID: [{inforName, inforMust}]} ] */
    static String cartList(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        Priced p = price(b, b.auth(q), q);
        JSONObject conf = Backend.localize(b.object("shopConfig"), chi);
        JSONObject head = new JSONObject().put("cartTotalPrice", money(p.subtotal - p.discount)).put("shopCurr", curr(b))
                .put("couponOpen", conf.optString("couponOpen", "Yes")).put("couponID", p.discountID)
                .put("cpOrgID", p.discountPicture).put("couponName", p.discountName)
                .put("deliveryHow", conf.optString("deliveryHow"));
        JSONArray options = new JSONArray();
        JSONObject forms = new JSONObject();
        JSONArray ships = b.list("shipOptions");
        for (int i = 0; i < ships.length(); i++) {
            JSONObject s = Backend.localize(ships.getJSONObject(i), chi);
            JSONArray form = new JSONArray();
            for (int j = 0; j < s.getJSONArray("fields").length(); j++) {
                JSONObject f = Backend.localize(s.getJSONArray("fields").getJSONObject(j), chi);
                form.put(new JSONObject().put("inforName", f.getString("name")).put("inforMust", f.getString("must")));
            }
            options.put(new JSONObject().put("shipID", s.getString("shipID")).put("shipNeedCount", String.valueOf(form.length()))
                    .put("payRequest", s.getString("payRequest")).put("shipDetail", s.getString("name"))
                    .put("shipDetail2", s.getString("note")));
            forms.put(s.getString("shipID"), form);
        }
        return new JSONArray().put(p.lines).put(head).put(options).put(forms).toString();
    }

    /** cartID and action = the line's new quantity (0 removes it): {"result": "done"|"outofstock"|"fail"} */
    static String updateCart(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        JSONArray cart = m == null ? new JSONArray() : cart(b, m);
        for (int i = 0; i < cart.length(); i++) {
            JSONObject l = cart.getJSONObject(i);
            if (!l.getString("cartID").equals(q.get("cartID"))) continue;
            int qty;
            try {
                qty = Integer.parseInt(q.getOrDefault("action", ""));
            } catch (NumberFormatException e) {
                break;
            }
            if (qty <= 0) {
                cart.remove(i);
            } else if (qty > product(b, l.getString("itemID")).optInt("stock")) {
                return new JSONObject().put("result", "outofstock").toString();
            } else {
                l.put("quantity", qty);
            }
            return new JSONObject().put("result", "done").toString();
        }
        return new JSONObject().put("result", "fail").toString();
    }

    // ---------------------------------------------------------------- orders

    private static JSONObject line(String var1, String var3, String var2) throws JSONException {
        return new JSONObject().put("Var1", var1).put("Var3", var3).put("Var2", var2);
    }

    /** payForWhat=shop, orderShipID, coupon, promotionCode, orderInforNeeded1..N: makes an unpaid order of the
     *  cart (stock taken, coupon used, cart emptied) -> [ {result, orderID, shopCurr, totalprice}, [summary lines] ] */
    static String orderCreate(Backend b, Map<String, String> q, byte[] body) throws Exception {
        boolean chi = Backend.chi(q);
        JSONObject m = b.auth(q);
        String fail = new JSONArray().put(new JSONObject().put("result", "fail").put("orderID", "").put("shopCurr", "")
                .put("totalprice", "")).put(new JSONArray()).toString();
        JSONObject ship = null;
        JSONArray ships = b.list("shipOptions");
        for (int i = 0; i < ships.length(); i++) {
            if (ships.getJSONObject(i).getString("shipID").equals(q.get("orderShipID"))) ship = Backend.localize(ships.getJSONObject(i), chi);
        }
        if (m == null || ship == null || !"shop".equals(q.get("payForWhat"))) return fail;
        Priced p = price(b, m, q);
        JSONArray cart = cart(b, m);
        if (cart.length() == 0) return fail;
        for (int i = 0; i < cart.length(); i++) {
            if (product(b, cart.getJSONObject(i).getString("itemID")).optInt("stock") < cart.getJSONObject(i).getInt("quantity")) return fail;
        }
        JSONArray info = new JSONArray();
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < ship.getJSONArray("fields").length(); i++) {
            JSONObject f = Backend.localize(ship.getJSONArray("fields").getJSONObject(i), chi);
            String a = q.getOrDefault("orderInforNeeded" + (i + 1), "").trim();
            if (a.isEmpty() && f.getString("must").equals("Yes")) return fail;
            info.put(new JSONObject().put("name", f.getString("name")).put("value", a));
            if (!a.isEmpty()) answers.append(answers.length() > 0 ? "\n" : "").append(a);
        }
        String c = curr(b);
        JSONArray lines = new JSONArray(), summary = new JSONArray();
        Random random = new Random();
        for (int i = 0; i < cart.length(); i++) {
            JSONObject l = cart.getJSONObject(i), v = p.lines.getJSONObject(i);
            JSONObject item = product(b, l.getString("itemID"));
            item.put("stock", item.getInt("stock") - l.getInt("quantity"));
            JSONArray codes = new JSONArray();
            for (int n = 0; full(b, item, chi).optBoolean("redeem") && n < l.getInt("quantity"); n++) {
                codes.put(new JSONObject().put("qrID", b.nextId("redeemCode")).put("qrRadomNum", String.valueOf(100000 + random.nextInt(900000)))
                        .put("qrStatus", "open"));
            }
            String sub = (v.getString("Var6") + ", " + v.getString("Var2")).replaceAll("^, |, $", "");
            lines.put(new JSONObject().put("itemID", l.getString("itemID")).put("name", v.getString("Var1"))
                    .put("addOns", l.getJSONArray("addOns")).put("quantity", l.getInt("quantity"))
                    .put("price", Double.parseDouble(v.getString("Var3"))).put("codes", codes));
            summary.put(line(v.getString("Var1") + " x " + l.getInt("quantity"), sub, c + v.getString("Var3")));
        }
        summary.put(line(text(b, "delivery", q) + ": " + ship.getString("name"), answers.toString(),
                ship.getDouble("fee") > 0 ? c + money(ship.getDouble("fee")) : ""));
        if (p.discount > 0) summary.put(line(p.discountName, "", "-" + c + money(p.discount)));
        double total = p.subtotal - p.discount + ship.getDouble("fee");
        JSONObject order = OrderEndpoints.create(b, m, "shop", lines, total, c);
        order.put("orderRef", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + order.getString("orderID"))
                .put("shipID", ship.getString("shipID")).put("shipInfo", info).put("discount", p.discount)
                .put("couponGetID", p.held == null ? "" : p.held.getString("cpGetID"))
                .put("promotionCode", p.promo == null ? "" : p.promo.getString("code")).put("summary", summary);
        if (p.held != null) p.held.put("used", true);
        b.object("carts").put(m.getString("memberId"), new JSONArray());
        return new JSONArray().put(new JSONObject().put("result", "done").put("orderID", order.getString("orderID"))
                .put("shopCurr", c).put("totalprice", money(total))).put(summary).toString();
    }

    /** The member's shop orders, newest first: [ {orderID, ordePaidRef, orderTime, payAmount, orderPaidCurr, paymentType, payment} ] */
    static String records(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        JSONArray out = new JSONArray();
        JSONArray orders = b.list("orders");
        for (int i = orders.length() - 1; m != null && i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (!o.getString("memberId").equals(m.getString("memberId")) || !o.getString("payForWhat").equals("shop")) continue;
            String status = o.getString("status");
            out.put(new JSONObject().put("orderID", o.getString("orderID")).put("ordePaidRef", o.getString("orderRef"))
                    .put("orderTime", o.getString("created")).put("payAmount", money(o.getDouble("total")))
                    .put("orderPaidCurr", o.getString("currency")).put("paymentType", o.getString("payType"))
                    .put("payment", status.substring(0, 1).toUpperCase() + status.substring(1)));
        }
        return out.toString();
    }

    /** [ {result, orderID, shopCurr, totalprice, orderRef, orderPaidStatus}, [summary lines; a product line's Var4 =
     *    its redeem codes {qrStatus, qrID, qrRadomNum} once the order is submitted or paid] ] */
    static String recordDetail(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject o = OrderEndpoints.find(b, b.auth(q), q.getOrDefault("orderID", ""));
        if (o == null || !o.getString("payForWhat").equals("shop")) {
            return new JSONArray().put(new JSONObject().put("result", "fail").put("orderID", "")).put(new JSONArray()).toString();
        }
        JSONArray summary = new JSONArray(o.getJSONArray("summary").toString());
        JSONArray lines = o.getJSONArray("lines");
        for (int i = 0; !o.getString("status").equals("unpaid") && i < lines.length(); i++) {
            summary.getJSONObject(i).put("Var4", lines.getJSONObject(i).getJSONArray("codes"));
        }
        return new JSONArray().put(new JSONObject().put("result", "done").put("orderID", o.getString("orderID"))
                .put("shopCurr", o.getString("currency")).put("totalprice", money(o.getDouble("total")))
                .put("orderRef", o.getString("orderRef")).put("orderPaidStatus", text(b, "status_" + o.getString("status"), q)))
                .put(summary).toString();
    }
}
