/*
 * Backend stand-in for the app's server (which can't be had): the in-memory store behind StandInServer.
 * It holds users, tokens, SMS codes, articles (the 5 types plus help and activity items, all in one id space),
 * comments, recruitment posts, résumés, applications, shop transfers and uploaded images, and loads
 * stubs/server/seed.json at start. Entities are fastjson JSONObjects keyed by their string id and keep the
 * key names of the publish calls; the handlers rename keys to what each read screen expects when they answer.
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {
    static final long SMS_LIFETIME = 10 * 60 * 1000L;
    static final long RESET_LIFETIME = 10 * 60 * 1000L;
    static final String[] ARTICLE_CODES = {"twsb", "yxxw", "jxmj", "qggs", "jypx"};

    final JSONObject seed;
    final SecureRandom random = new SecureRandom();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> user id
    final Map<String, JSONObject> sms = new HashMap<>();         // loginId -> {code, smsToken, expires}
    final Map<String, String> lastSms = new HashMap<>();         // loginId -> last code issued (test hook)
    final Map<String, Long> resetAllowed = new HashMap<>();      // loginId -> time until postModify is allowed
    final Map<String, JSONObject> articles = new LinkedHashMap<>(); // type "0".."4", "help", "activity"
    final Map<String, JSONObject> comments = new LinkedHashMap<>();
    final Map<String, JSONObject> recruits = new LinkedHashMap<>();
    final Map<String, JSONObject> resumes = new LinkedHashMap<>();
    final Map<String, JSONObject> applications = new LinkedHashMap<>();
    final Map<String, JSONObject> shops = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();         // file name -> bytes
    private long nextId = 1;
    private long seedClock;

    Store(String seedPath) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        // The home nav icons are image files beside the seed, served as uploads under their relative path.
        for (JSONObject nav : objects("navList")) {
            uploads.put(nav.getString("icon"), Files.readAllBytes(Paths.get(seedPath).resolveSibling(nav.getString("icon"))));
        }
        // Seed items get times a few hours apart over the last weeks, oldest first, so ids and times agree.
        seedClock = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        Map<String, String> seedUsers = new HashMap<>(); // seed loginId -> user id
        for (JSONObject u : objects("users")) {
            JSONObject user = newUser(u.getString("loginId"), hex(16)); // random password: nobody can log in
            user.put("nickname", u.getString("nickname"));
            user.put("phone", u.getString("phone"));
            user.put("gender", u.getString("gender"));
            seedUsers.put(u.getString("loginId"), user.getString("id"));
        }
        String[] articleKeys = {"title", "img", "content"};
        for (JSONObject a : objects("activities")) {
            seedItem(articles, a, null, articleKeys).put("type", "activity");
        }
        for (JSONObject a : objects("help")) {
            seedItem(articles, a, null, articleKeys).put("type", "help");
        }
        for (JSONObject a : objects("articles")) {
            seedItem(articles, a, seedUsers, articleKeys);
        }
        for (JSONObject a : objects("recruits")) {
            seedItem(recruits, a, seedUsers, JobApi.RECRUIT_KEYS).putIfAbsent("img", "");
        }
        for (JSONObject a : objects("resumes")) {
            seedItem(resumes, a, seedUsers, JobApi.RESUME_KEYS);
        }
        for (JSONObject a : objects("shops")) {
            JSONObject shop = seedItem(shops, a, seedUsers, ShopApi.SHOP_KEYS);
            shop.putIfAbsent("image", "");
            shop.putIfAbsent("image2", "");
        }
    }

    private List<JSONObject> objects(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** Stores a seed item as strings, with "" for any of the given keys the seed leaves out. */
    private JSONObject seedItem(Map<String, JSONObject> table, JSONObject source, Map<String, String> seedUsers,
                                String... keys) {
        seedClock += 7 * 3600 * 1000L;
        JSONObject item = new JSONObject(true);
        for (String k : keys) {
            item.put(k, "");
        }
        for (Map.Entry<String, Object> e : source.entrySet()) {
            item.put(e.getKey(), String.valueOf(e.getValue()));
        }
        if (seedUsers != null) {
            item.put("owner", seedUsers.get(source.getString("owner")));
        }
        return add(table, item, seedClock);
    }

    // ---- ids and times ----

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Gives the item a new id and creation time and stores it. */
    JSONObject add(Map<String, JSONObject> table, JSONObject item, long time) {
        String id = newId();
        item.put("id", id);
        item.put("createTime", time(time));
        table.put(id, item);
        return item;
    }

    JSONObject add(Map<String, JSONObject> table, JSONObject item) {
        return add(table, item, System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    /** Rows of a table that match, newest first. */
    static List<JSONObject> newest(Map<String, JSONObject> table, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : table.values()) {
            if (filter.test(o)) {
                rows.add(o);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    // ---- users ----

    JSONObject newUser(String loginId, String password) {
        JSONObject user = new JSONObject(true);
        user.put("loginId", loginId);
        for (String key : new String[]{"nickname", "img", "phone", "mail", "weixin", "qq", "birthDay", "introduce"}) {
            user.put(key, "");
        }
        user.put("phone", loginId == null ? "" : loginId);
        user.put("gender", "0");
        user.put("vip", false);
        user.put("vipUntil", 0L);
        setPassword(user, password);
        return add(users, user);
    }

    void setPassword(JSONObject user, String password) {
        String salt = hex(8);
        user.put("salt", salt);
        user.put("pwHash", sha256(salt + password));
    }

    boolean checkPassword(JSONObject user, String password) {
        return user.getString("pwHash").equals(sha256(user.getString("salt") + password));
    }

    JSONObject userBy(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject u : users.values()) {
            if (value.equals(u.getString(key))) {
                return u;
            }
        }
        return null;
    }

    JSONObject userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    String issueToken(JSONObject user) {
        String token = hex(16);
        tokens.put(token, user.getString("id"));
        return token;
    }

    /** The name shown for a user: nickname, else phone, else a made-up one. */
    String name(String userId) {
        JSONObject u = userId == null ? null : users.get(userId);
        if (u == null) {
            return "";
        }
        if (!u.getString("nickname").isEmpty()) {
            return u.getString("nickname");
        }
        return u.getString("phone").isEmpty() ? "用户" + u.getString("id") : u.getString("phone");
    }

    boolean isVip(JSONObject user) {
        return user != null && user.getBooleanValue("vip") && user.getLongValue("vipUntil") > System.currentTimeMillis();
    }

    JSONObject resumeOf(JSONObject user) {
        for (JSONObject r : resumes.values()) {
            if (user != null && user.getString("id").equals(r.getString("owner"))) {
                return r;
            }
        }
        return null;
    }

    // ---- seed settings ----

    String setting(String key) {
        return seed.getString(key);
    }

    /**
     * Builds a filter list ({id, name, key, conditions: [{id, name}]}, all strings) from the seed's "filters" entry. List screens get
     * a leading "不限" condition in every group except sort; sort conditions also carry their code.
     */
    JSONArray filterList(String which, boolean withAny) {
        JSONArray result = new JSONArray();
        JSONArray groups = seed.getJSONObject("filters").getJSONArray(which);
        for (int i = 0; i < groups.size(); i++) {
            result.add(filter(groups.getJSONObject(i), String.valueOf(i + 1), withAny));
        }
        return result;
    }

    JSONObject filter(JSONObject group, String id, boolean withAny) {
        JSONObject f = new JSONObject(true);
        f.put("id", id);
        f.put("name", group.getString("name"));
        f.put("key", group.getString("key"));
        JSONArray conditions = new JSONArray();
        JSONArray source = seed.getJSONObject("conditions").getJSONArray(group.getString("conditions"));
        boolean sort = "sort".equals(group.getString("key"));
        if (withAny && !sort) {
            conditions.add(condition("0", "不限", null));
        }
        for (int i = 0; i < source.size(); i++) {
            Object c = source.get(i);
            if (c instanceof JSONObject) {
                conditions.add(condition(String.valueOf(i + 1), ((JSONObject) c).getString("name"),
                        ((JSONObject) c).getString("code")));
            } else {
                conditions.add(condition(String.valueOf(i + 1), String.valueOf(c), null));
            }
        }
        f.put("conditions", conditions);
        return f;
    }

    private static JSONObject condition(String id, String name, String code) {
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("name", name);
        if (code != null) {
            c.put("code", code);
        }
        return c;
    }

    // ---- small helpers ----

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String sha256(String text) {
        return digest("SHA-256", text);
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plain-text excerpt of HTML content, for list rows' desc. */
    static String excerpt(String html, int max) {
        String text = html == null ? "" : html.replaceAll("(?s)<[^>]*>", " ").replace("&nbsp;", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
        return text.length() > max ? text.substring(0, max) + "…" : text;
    }
}
