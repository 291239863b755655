/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the opening area — Notis_get.php (member_Join: server probe and
 * app config), deClare.php (profile_TermsView: terms text) and aboutUs.php (about_us).
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class OpeningEndpoints {

    private OpeningEndpoints() {
    }

    static void register(Backend b) {
        b.on("Notis_get", OpeningEndpoints::notisGet);
        b.on("deClare", OpeningEndpoints::declare);
        b.on("aboutUs", OpeningEndpoints::aboutUs);
    }

    /**
     * Both the probe (?1=1, needs any non-empty array) and the config call (?1=1&os=android&version=3.5.5):
     * [ {notisShow, notisTopic, notisDetail, appOpen, logInRequest, appOtherInfo1, appOtherInfo3, appLogInType},
     *   [ {smsPlaceNoHead, stringEng, stringChi}... ],
     *   [ {varName, varStatus, varVar1..}... ] ]
     */
    static String notisGet(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject s = b.settings();
        JSONObject head = new JSONObject();
        for (String k : new String[]{"notisShow", "notisTopic", "notisDetail", "appOpen", "logInRequest",
                "appOtherInfo1", "appOtherInfo3", "appLogInType"}) {
            head.put(k, s.optString(k));
        }
        return new JSONArray()
                .put(head)
                .put(s.optJSONArray("countryCodes") != null ? s.getJSONArray("countryCodes") : new JSONArray())
                .put(s.optJSONArray("appVariables") != null ? s.getJSONArray("appVariables") : new JSONArray())
                .toString();
    }

    /** Plain text. The app sends no language, so both are given unless languge= is there. */
    static String declare(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject t = b.object("terms");
        if (q.containsKey("languge")) {
            return Backend.chi(q) ? t.optString("stringChi") : t.optString("stringEng");
        }
        String eng = t.optString("stringEng");
        String chi = t.optString("stringChi");
        return chi.isEmpty() ? eng : eng + "\n\n" + chi;
    }

    /**
     * [0] latitude, [1] longitude, [2] name, [3] address, [4] opening hours, [5] phone (var1 = number to dial),
     * [6] WhatsApp (var1 = number, var2), [7] e-mail (stringEng = the address, var1 = subject, var2 = body);
     * every element has stringEng and stringChi.
     */
    static String aboutUs(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject shop = b.object("shop");
        String phone = shop.optString("phone");
        String whatsapp = shop.optString("whatsapp");
        String email = shop.optString("email");
        Map<String, String> eng = Map.of("languge", "stringEng");
        Map<String, String> chi = Map.of("languge", "stringChi");
        return new JSONArray()
                .put(pair(shop.optString("latitude"), shop.optString("latitude")))
                .put(pair(shop.optString("longitude"), shop.optString("longitude")))
                .put(pair(shop.optString("nameEng"), shop.optString("nameChi")))
                .put(pair(shop.optString("addressEng"), shop.optString("addressChi")))
                .put(pair(shop.optString("hoursEng"), shop.optString("hoursChi")))
                .put(pair(b.text("aboutTel", eng) + phone, b.text("aboutTel", chi) + phone).put("var1", phone))
                .put(pair(b.text("aboutWhatsApp", eng) + whatsapp, b.text("aboutWhatsApp", chi) + whatsapp)
                        .put("var1", whatsapp).put("var2", ""))
                .put(pair(email, email).put("var1", shop.optString("emailTopic")).put("var2", shop.optString("emailText")))
                .toString();
    }

    private static JSONObject pair(String eng, String chi) throws Exception {
        return new JSONObject().put("stringEng", eng).put("stringChi", chi);
    }
}
