/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the member area — login by SMS/e-mail code (member_Join),
 * profile (profile_setting), push token, admin approval, logout, photo upload and referrals
 * (memberReferList). The password of a member is the last code they verified.
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves the member actions that register binds to Backend names; each reads the query map and
 * returns reply text. register2 checks the phone or e-mail against settings.appLogInType, the
 * country codes and the patterns. When no member exists under the lowercased e-mail, or the
 * country code plus phone (the bare phone for 852), it adds one, then stores a code from
 * b.sendCode. verify must follow: only a matching code becomes the password, and it is then
 * cleared. Handlers that call b.auth stop when it gives null, except regPushToken, which still
 * stores the device.
 */
final class MemberEndpoints {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s&#%]+@[^@\\s&#%]+\\.[^@\\s&#%]+$");
    private static final Pattern PHONE = Pattern.compile("^[0-9]{8,15}$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+([.][0-9]+)?$");
    private static final Pattern IMAGE_NAME = Pattern.compile("^[A-Za-z0-9_\\-]+$");
    private static final String SEP = "*^^*";

    private MemberEndpoints() {
    }

    static void register(Backend b) {
        b.on("memregister2", MemberEndpoints::register2);
        b.on("memVerify", MemberEndpoints::verify);
        b.on("changeProfile", MemberEndpoints::changeProfile);
        b.on("getProfile", MemberEndpoints::getProfile);
        b.on("memRegPN", MemberEndpoints::regPushToken);
        b.on("checkLoginApprove", MemberEndpoints::checkLoginApprove);
        b.on("memLogOut", MemberEndpoints::logOut);
        b.on("uploadImgaeAndroid", MemberEndpoints::uploadImage);
        b.on("referList", MemberEndpoints::referList);
        b.on("referAdd", MemberEndpoints::referAdd);
    }

    // ---------------------------------------------------------------- login

    /**
     * memberName = the bare phone or the e-mail, smsplace = country code ("" for e-mail).
     * [ {result: "Registration is completed!" (new) | "done resent" (known) | error text,
     *    var: [ {type, string, var1, var2, varStdString1, varStdString2}... ]} ]
     */
    static String register2(Backend b, Map<String, String> q, byte[] body) throws Exception {
        String typed = q.getOrDefault("memberName", "").trim();
        String place = q.getOrDefault("smsplace", "").trim();
        String allowed = b.settings().optString("appLogInType", "Both");
        boolean email = typed.contains("@") || place.isEmpty();
        String loginName;
        String error = null;
        if (email) {
            loginName = typed.toLowerCase();
            if (allowed.equals("SMS")) error = "loginTypeClosed";
            else if (!EMAIL.matcher(typed).matches()) error = "badEmail";
        } else {
            loginName = place.equals("852") ? typed : place + typed;
            if (allowed.equals("Email")) error = "loginTypeClosed";
            else if (!knownPlace(b, place)) error = "badPlace";
            else if (!PHONE.matcher(typed).matches()) error = "badPhone";
        }
        JSONArray questions = registrationQuestions(b, q);
        if (error != null) {
            return reply(b.text(error, q), questions);
        }
        JSONObject m = b.member(loginName);
        String result = "done resent";
        if (m == null) {
            result = "Registration is completed!";
            m = new JSONObject()
                    .put("memberId", b.nextId("member"))
                    .put("loginType", email ? "Email" : "SMS")
                    .put("smsPlace", email ? "" : place)
                    .put(email ? "email" : "phone", email ? loginName : typed)
                    .put("nickName", "")
                    .put("answers", new JSONArray())
                    .put("points", 0)
                    .put("password", "")
                    .put("approved", b.settings().optString("newMemberApproved", "No"))
                    .put("referredBy", "")
                    .put("joinTime", Backend.now());
            b.members().put(loginName, m);
        }
        m.put("code", b.sendCode(loginName, typed));
        m.put("phoneId", q.getOrDefault("memberPhoneId", ""));
        return reply(result, questions);
    }

    private static String reply(String result, JSONArray questions) throws Exception {
        return new JSONArray().put(new JSONObject().put("result", result).put("var", questions)).toString();
    }

    private static boolean knownPlace(Backend b, String place) throws Exception {
        JSONArray places = b.settings().optJSONArray("countryCodes");
        for (int i = 0; places != null && i < places.length(); i++) {
            if (places.getJSONObject(i).optString("smsPlaceNoHead").equals(place)) return true;
        }
        return false;
    }

    /** The questions as member_Join reads them: picker labels in var1/var2, stored values in varStdString1/2. */
    private static JSONArray registrationQuestions(Backend b, Map<String, String> q) throws Exception {
        boolean chi = Backend.chi(q);
        JSONArray qs = b.list("questions");
        JSONArray out = new JSONArray();
        for (int i = 0; i < qs.length(); i++) {
            JSONObject src = qs.getJSONObject(i);
            JSONObject l = Backend.localize(src, chi);
            boolean picker = src.optString("type").equals("picker");
            out.put(new JSONObject()
                    .put("type", src.optString("type"))
                    .put("string", l.optString("string"))
                    .put("var1", picker ? l.optString("var1") : l.optString("hint"))
                    .put("var2", picker ? l.optString("var2") : "")
                    .put("varStdString1", picker ? src.optString("var1Eng") : "")
                    .put("varStdString2", picker ? src.optString("var2Eng") : ""));
        }
        return out;
    }

    /**
     * memberName = the login name, verfyCode = the 6 digits.
     * Right code: [ {name: nick name, "" for a new member} ] and the code becomes the password.
     * Wrong code: plain text (the app shows it as it is).
     */
    static String verify(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.member(q.getOrDefault("memberName", ""));
        String code = q.getOrDefault("verfyCode", "").trim();
        if (m == null || m.optString("code").isEmpty()) {
            return b.text("noCode", q);
        }
        if (!m.optString("code").equals(code)) {
            return b.text("wrongCode", q);
        }
        m.put("password", code);
        m.put("code", "");
        m.put("phoneId", q.getOrDefault("memberPhoneId", m.optString("phoneId")));
        m.put("lastLogin", Backend.now());
        return new JSONArray().put(new JSONObject().put("name", m.optString("nickName"))).toString();
    }

    // ---------------------------------------------------------------- profile

    /**
     * var1 = answer to question 0 (the name), otherInfo = answers to questions 1.. joined by "*^^*";
     * first=Yes comes from registration. "done" when saved; a text without "done" when refused
     * (the app then shows "Profile cannot update").
     */
    static String changeProfile(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        if (m == null) return "fail: not logged in";
        JSONArray qs = b.list("questions");
        String name = q.getOrDefault("var1", "").trim();
        String other = q.getOrDefault("otherInfo", "");
        List<String> answers = other.isEmpty() ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(other.split(Pattern.quote(SEP), -1)));
        if (answers.size() != Math.max(0, qs.length() - 1)) {
            return "fail: " + answers.size() + " answers for " + Math.max(0, qs.length() - 1) + " questions";
        }
        if (name.length() > 50) return "fail: name too long";
        String bad = qs.length() > 0 ? check(qs.getJSONObject(0), name) : null;
        for (int i = 0; bad == null && i < answers.size(); i++) {
            answers.set(i, answers.get(i).trim());
            bad = check(qs.getJSONObject(i + 1), answers.get(i));
        }
        if (bad != null) return "fail: " + bad;
        m.put("nickName", name);
        m.put("answers", new JSONArray(answers));
        if ("Yes".equals(q.get("first"))) m.put("registerTime", Backend.now());
        return "done";
    }

    /** null if the answer fits the question, else why not. */
    private static String check(JSONObject question, String answer) {
        String label = question.optString("nameEng");
        if (answer.isEmpty()) return label + " is empty";
        switch (question.optString("type")) {
            case "number":
                return NUMBER.matcher(answer).matches() ? null : label + " is not a number";
            case "picker":
                return answer.equals(question.optString("var1Eng")) || answer.equals(question.optString("var2Eng"))
                        ? null : label + " is not one of the choices";
            default:
                return null;
        }
    }

    /**
     * [ {memberId, otherinfoarray: [ {nameEng, nameChi, infoAns, questionDetail?}... ]} ] where the rows are
     * 0 = question 0 (name), 1 = login, 2 = member no., 3 = points (1-3 read-only in the app), 4.. = questions 1..;
     * a picker row has questionDetail {mLItype: "picker", mLIVar1Eng, mLIVar2Eng, mLIVar1Chi, mLIVar2Chi}.
     */
    static String getProfile(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        if (m == null) return "fail: not logged in";
        JSONArray qs = b.list("questions");
        JSONArray answers = m.optJSONArray("answers") != null ? m.getJSONArray("answers") : new JSONArray();
        JSONArray rows = new JSONArray();
        rows.put(row(b, qs.length() > 0 ? qs.getJSONObject(0) : null, "rowName", m.optString("nickName")));
        boolean sms = m.optString("loginType").equals("SMS");
        rows.put(row(b, null, sms ? "rowPhone" : "rowEmail",
                sms ? "+" + m.optString("smsPlace") + " " + m.optString("phone") : m.optString("email")));
        rows.put(row(b, null, "rowMemberNo", m.optString("memberId")));
        rows.put(row(b, null, "rowPoints", String.valueOf(m.optInt("points"))));
        for (int i = 1; i < qs.length(); i++) {
            rows.put(row(b, qs.getJSONObject(i), null, answers.optString(i - 1, "")));
        }
        return new JSONArray().put(new JSONObject()
                .put("memberId", m.optString("memberId"))
                .put("otherinfoarray", rows)).toString();
    }

    private static JSONObject row(Backend b, JSONObject question, String labelKey, String answer) throws Exception {
        JSONObject r = new JSONObject();
        if (question != null) {
            r.put("nameEng", question.optString("nameEng")).put("nameChi", question.optString("nameChi"));
            if (question.optString("type").equals("picker")) {
                r.put("questionDetail", new JSONObject()
                        .put("mLItype", "picker")
                        .put("mLIVar1Eng", question.optString("var1Eng"))
                        .put("mLIVar2Eng", question.optString("var2Eng"))
                        .put("mLIVar1Chi", question.optString("var1Chi"))
                        .put("mLIVar2Chi", question.optString("var2Chi")));
            }
        } else {
            r.put("nameEng", b.text(labelKey, Map.of("languge", "stringEng")))
                    .put("nameChi", b.text(labelKey, Map.of("languge", "stringChi")));
        }
        return r.put("infoAns", answer);
    }

    // ---------------------------------------------------------------- device, approval, logout

    /** Stores the push token by device (devicePhoneID), linked to the member when the login is right. "done". */
    static String regPushToken(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        String device = q.getOrDefault("devicePhoneID", "");
        if (device.isEmpty()) device = q.getOrDefault("deviceToken", "");
        if (device.isEmpty()) return "fail: no device";
        b.object("devices").put(device, new JSONObject()
                .put("deviceToken", q.getOrDefault("deviceToken", ""))
                .put("deviceModel", q.getOrDefault("deviceModel", ""))
                .put("statusSB", q.getOrDefault("statusSB", ""))
                .put("statusNews", q.getOrDefault("statusNews", ""))
                .put("function", q.getOrDefault("function", ""))
                .put("memberName", m != null ? Backend.normalizeLogin(q.get("memberName")) : "")
                .put("time", Backend.now()));
        return m != null || q.getOrDefault("memberName", "").isEmpty() ? "done" : "fail: not logged in";
    }

    /** {result: "done"} when the member's "approved" is "Yes"; {result: "waiting"} or {result: "fail"} else. */
    static String checkLoginApprove(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        String result = m == null ? "fail" : "Yes".equals(m.optString("approved")) ? "done" : "waiting";
        return new JSONObject().put("result", result).toString();
    }

    /** Unlinks the member from the device. "done", or "fail" when the login is wrong. */
    static String logOut(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        if (m == null) return "fail: not logged in";
        String login = Backend.normalizeLogin(q.get("memberName"));
        String device = q.getOrDefault("devicePhoneID", "");
        JSONObject devices = b.object("devices");
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject d = devices.getJSONObject(id);
            if (login.equals(d.optString("memberName")) && (device.isEmpty() || device.equals(id))) {
                d.put("memberName", "");
            }
        }
        m.put("lastLogout", Backend.now());
        return "done";
    }

    /** POST form: image_name (e.g. 001_memicon_12), image_path (base64 JPEG). Served at image/<image_name>.png. */
    static String uploadImage(Backend b, Map<String, String> q, byte[] body) throws Exception {
        String name = q.getOrDefault("image_name", "");
        String data = q.getOrDefault("image_path", "");
        if (!IMAGE_NAME.matcher(name).matches() || data.isEmpty()) return "Please Try Again";
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data.replace(' ', '+').getBytes(StandardCharsets.US_ASCII));
        } catch (IllegalArgumentException e) {
            return "Please Try Again";
        }
        if (bytes.length == 0) return "Please Try Again";
        b.putImage(name + ".png", bytes);
        Backend.log("image stored: image/" + name + ".png (" + bytes.length + " bytes)");
        return "Your Image Has Been Uploaded.";
    }

    // ---------------------------------------------------------------- referrals

    /** [ [ {refID, memberNickName, refTime, refFromGet}... ] ]: the members I referred and the points I got. */
    static String referList(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        if (m == null) return "fail: not logged in";
        JSONArray refs = b.list("referrals");
        JSONArray out = new JSONArray();
        for (int i = 0; i < refs.length(); i++) {
            JSONObject r = refs.getJSONObject(i);
            if (!r.optString("fromMemberId").equals(m.optString("memberId"))) continue;
            JSONObject to = b.memberById(r.optString("toMemberId"));
            out.put(new JSONObject()
                    .put("refID", r.optString("refID"))
                    .put("memberNickName", to != null ? to.optString("nickName") : "")
                    .put("refTime", r.optString("refTime"))
                    .put("refFromGet", r.optString("points")));
        }
        return new JSONArray().put(out).toString();
    }

    /**
     * referFrom = the referrer's member no. or login name. {result: "done"|"fail", topic, msg}.
     * The referrer gets settings.referPoints points.
     */
    static String referAdd(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        String code = q.getOrDefault("referFrom", "").trim();
        JSONObject from = code.isEmpty() ? null : b.member(code);
        if (from == null && !code.isEmpty()) from = b.memberById(code);
        String error = m == null ? "loginFirst"
                : !m.optString("referredBy").isEmpty() ? "referTwice"
                : from == null ? "referUnknown"
                : from == m ? "referSelf" : null;
        if (error != null) {
            return new JSONObject().put("result", "fail")
                    .put("topic", b.text("referFailTopic", q)).put("msg", b.text(error, q)).toString();
        }
        String points = b.settings().optString("referPoints", "0");
        int p;
        try {
            p = Integer.parseInt(points);
        } catch (NumberFormatException e) {
            p = 0;
        }
        b.list("referrals").put(new JSONObject()
                .put("refID", b.nextId("referral"))
                .put("fromMemberId", from.optString("memberId"))
                .put("toMemberId", m.optString("memberId"))
                .put("refTime", Backend.now())
                .put("points", String.valueOf(p)));
        from.put("points", from.optInt("points") + p);
        m.put("referredBy", from.optString("memberId"));
        return new JSONObject().put("result", "done")
                .put("topic", b.text("referDoneTopic", q)).put("msg", b.text("referDone", q)).toString();
    }
}
