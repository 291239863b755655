/*
 * Stand-in for the Everwin app's PHP backend (the real one cannot be had), written from what the
 * app sends and parses. This file: the news feed — getBlog.php (feedsList), postBlogAct2.php
 * (likes from feedsList, comments from feedsComment) and getBlogCmt.php (feedsComment).
 * A post in data.json "posts": {blogID, subBlog, blogNameEng/Chi, blogContextEng/Chi, blogTime, blogPrivate,
 *   blogGoNameEng/Chi, blogGoViewName, blogGoViewVar, blogVideoLink, blogMemberType, blogSenderID,
 *   likes: [memberId...], comments: [{blogActID, memberId, blogActTime, blogActDetail}...]}.
 * Its pictures are image/<appID>_blog_<blogID>_1.png (and _2.png, the admin avatar), served only when stored.
 */
package com.gartafen.everwin.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class FeedEndpoints {
    private FeedEndpoints() {
    }

    static void register(Backend b) {
        b.on("getBlog", FeedEndpoints::getBlog);
        b.on("postBlogAct2", FeedEndpoints::postBlogAct2);
        b.on("getBlogCmt", FeedEndpoints::getBlogCmt);
    }

    /**
     * [ [post {blogID, blogName, blogContext, blogTime, blogLike, blogCmtCount, blogPrivate, blogSelf ("Yes" when
     *   the member likes it), blogGoNameEng, blogGoNameChi, blogGoViewName, blogGoViewVar, blogVideoLink,
     *   blogMemberType, blogSenderID}...] ] of the sub-blog asked for (subBlog, the pref blogSubType; "" is 0).
     */
    static String getBlog(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        String sub = q.getOrDefault("subBlog", "").isEmpty() ? "0" : q.get("subBlog");
        JSONArray posts = b.list("posts");
        JSONArray out = new JSONArray();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (!p.optString("subBlog", "0").equals(sub)) continue;
            JSONObject l = Backend.localize(p, Backend.chi(q));
            JSONObject o = new JSONObject();
            for (String k : new String[]{"blogID", "blogName", "blogContext", "blogTime", "blogPrivate", "blogGoNameEng",
                    "blogGoNameChi", "blogGoViewName", "blogGoViewVar", "blogVideoLink", "blogMemberType", "blogSenderID"}) {
                o.put(k, l.optString(k));
            }
            JSONArray likes = p.optJSONArray("likes");
            o.put("blogLike", String.valueOf(likes == null ? 0 : likes.length()));
            o.put("blogCmtCount", String.valueOf(p.optJSONArray("comments") == null ? 0 : p.getJSONArray("comments").length()));
            o.put("blogSelf", m != null && indexOf(likes, m.getString("memberId")) >= 0 ? "Yes" : "No");
            out.put(o);
        }
        return new JSONArray().put(out).toString();
    }

    /**
     * blogActAction like|unlike (reply not read by the app) -> {"result":"done"};
     * comment -> {"result": new blogActID} ("0" when refused); delcomment of one's own -> {"result":"done"}.
     */
    static String postBlogAct2(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        JSONObject p = post(b, q.getOrDefault("blogID", ""));
        String action = q.getOrDefault("blogActAction", "");
        JSONObject reply = new JSONObject().put("result", action.equals("comment") ? "0" : "fail");
        if (m == null || p == null) return reply.toString();
        String me = m.getString("memberId");
        if (!p.has("likes")) p.put("likes", new JSONArray());
        if (!p.has("comments")) p.put("comments", new JSONArray());
        JSONArray likes = p.getJSONArray("likes");
        JSONArray comments = p.getJSONArray("comments");
        switch (action) {
            case "like":
                if (indexOf(likes, me) < 0) likes.put(me);
                return reply.put("result", "done").toString();
            case "unlike":
                if (indexOf(likes, me) >= 0) likes.remove(indexOf(likes, me));
                return reply.put("result", "done").toString();
            case "comment":
                String id = nextCommentId(b);
                comments.put(new JSONObject().put("blogActID", id).put("memberId", me)
                        .put("blogActTime", Backend.now()).put("blogActDetail", q.getOrDefault("blogActDetail", "")));
                return reply.put("result", id).toString();
            case "delcomment":
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject c = comments.getJSONObject(i);
                    if (c.optString("blogActID").equals(q.getOrDefault("blogActID", "")) && c.optString("memberId").equals(me)) {
                        comments.remove(i);
                        return reply.put("result", "done").toString();
                    }
                }
                return reply.toString();
            default:
                return reply.toString();
        }
    }

    /**
     * [ [comment {blogActID, blogActUserName, blogActTime, blogActDetail, blogSelf ("Yes" on the member's own),
     *   blogActUserID}...], [memberId of the caller, "0" for a guest] ].
     */
    static String getBlogCmt(Backend b, Map<String, String> q, byte[] body) throws Exception {
        JSONObject m = b.auth(q);
        String me = m != null ? m.getString("memberId") : "0";
        JSONObject p = post(b, q.getOrDefault("blogID", ""));
        JSONArray comments = p != null ? p.optJSONArray("comments") : null;
        JSONArray out = new JSONArray();
        for (int i = 0; comments != null && i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            JSONObject who = b.memberById(c.optString("memberId"));
            out.put(new JSONObject()
                    .put("blogActID", c.optString("blogActID"))
                    .put("blogActUserName", who != null ? who.optString("nickName") : "")
                    .put("blogActTime", c.optString("blogActTime"))
                    .put("blogActDetail", c.optString("blogActDetail"))
                    .put("blogSelf", c.optString("memberId").equals(me) ? "Yes" : "No")
                    .put("blogActUserID", c.optString("memberId")));
        }
        return new JSONArray().put(out).put(new JSONArray().put(me)).toString();
    }

    private static JSONObject post(Backend b, String blogID) throws JSONException {
        JSONArray posts = b.list("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).optString("blogID").equals(blogID)) return posts.getJSONObject(i);
        }
        return null;
    }

    /** One above the highest comment id of all posts. */
    private static String nextCommentId(Backend b) throws JSONException {
        int max = 0;
        JSONArray posts = b.list("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONArray cs = posts.getJSONObject(i).optJSONArray("comments");
            for (int j = 0; cs != null && j < cs.length(); j++) {
                max = Math.max(max, cs.getJSONObject(j).optInt("blogActID"));
            }
        }
        return String.valueOf(max + 1);
    }

    private static int indexOf(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(v)) return i;
        }
        return -1;
    }
}
