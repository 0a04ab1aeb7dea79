/*
 * Backend stand-in for the app's server (which can't be had): what every group of handlers shares. The reply
 * envelope (code and statusCode with the same value, plus a Chinese message), request reading (strings or
 * ints, missing = ""), the token user (missing or unknown token = guest), paging (1-based start, pageSize, and
 * nextPage = start + 1 while more rows exist, else 0) and image paths (relative on the write side, absolute
 * <base>+path on the read side).
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

abstract class Api {
    interface Handler {
        JSONObject handle(Call call);
    }

    /** A request the stand-in refuses with HTTP 400 (the app's onFailure path). */
    static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** One request: its body and the user its token names (null = guest). */
    static class Call {
        final JSONObject body;
        final JSONObject user;

        Call(JSONObject body, Store store) {
            this.body = body;
            this.user = store.userByToken(body.getString("token"));
        }

        String str(String key) {
            Object v = body.get(key);
            return v == null ? "" : String.valueOf(v);
        }

        boolean has(String key) {
            return body.get(key) != null;
        }

        int integer(String key, int fallback) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String userId() {
            return user == null ? null : user.getString("id");
        }
    }

    final Store store;
    final StandInServer server;

    Api(Store store, StandInServer server) {
        this.store = store;
        this.server = server;
    }

    abstract void register(Map<String, Handler> routes);

    // ---- envelope ----

    static JSONObject reply(String code, String message) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("statusCode", code);
        o.put("message", message);
        return o;
    }

    static JSONObject ok(String message) {
        return reply("200", message);
    }

    static JSONObject fail(String message) {
        return reply("500", message);
    }

    static JSONObject needLogin() {
        return fail("请先登录");
    }

    static JSONObject with(JSONObject reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    // ---- paging ----

    /**
     * Puts one page of rows (mapped) into the reply's paging keys and returns it: start is 1-based, pageSize
     * defaults to 10, nextPage is start+1 when more rows exist, else 0.
     */
    static JSONArray page(JSONObject reply, Call call, List<JSONObject> rows, Function<JSONObject, JSONObject> mapper) {
        int start = Math.max(1, call.integer("start", 1));
        int size = call.integer("pageSize", 10);
        size = size <= 0 ? 10 : size;
        JSONArray list = new JSONArray();
        int from = (start - 1) * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            list.add(mapper.apply(rows.get(i)));
        }
        reply.put("nextPage", rows.size() > from + size ? start + 1 : 0);
        reply.put("totalCount", String.valueOf(rows.size()));
        reply.put("start", String.valueOf(start));
        return list;
    }

    // ---- images and links ----

    /** Absolute URL for a stored host-relative path; "" stays "". */
    String abs(String path) {
        return path == null || path.isEmpty() ? "" : server.url() + path;
    }

    /** Host-relative path from whatever the app sent: any leading scheme://host is stripped. */
    static String rel(String url) {
        String p = url == null ? "" : url.trim().replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
        return p.isEmpty() || p.startsWith("/") ? p : "/" + p;
    }

    String pageUrl(String kind, String id) {
        return server.url() + "/page/" + kind + "/" + id;
    }

    /** True when the stored field passes a list filter value ("" and "不限" mean no filter). */
    static boolean matches(JSONObject item, String field, String wanted) {
        return wanted.isEmpty() || "不限".equals(wanted) || wanted.equals(item.getString(field));
    }

    static boolean contains(String text, String keywords) {
        return keywords.isEmpty() || (text != null && text.contains(keywords));
    }

    /** Copies the given keys from the request into the item as strings ("" when absent). */
    static void copy(Call call, JSONObject item, String... keys) {
        for (String k : keys) {
            item.put(k, call.str(k));
        }
    }

    /** Ids from "3,7" that all exist in the table and belong to the user, or null when any does not. */
    static String[] ownIds(Call call, Map<String, JSONObject> table, String key) {
        String[] ids = call.str(key).split(",");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            JSONObject item = table.get(ids[i]);
            if (item == null || !call.userId().equals(item.getString("owner"))) {
                return null;
            }
        }
        return ids;
    }
}
