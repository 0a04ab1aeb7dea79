/*
 * Backend stand-in for the app's server (which can't be had): articles of the five types (publish and edit,
 * public lists with paging and keywords, "my" lists, delete, edit form, area options), search across the types,
 * article detail (also serving help and activity items, one id space), comments (write, "mine" and "on mine",
 * reply, show/hide, delete) and the help centre list.
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ArticleApi extends Api {
    ArticleApi(Store store, StandInServer server) {
        super(store, server);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("postArticleList", this::articleList);
        routes.put("postSearchArticles", this::searchArticles);
        routes.put("postArticleDetail", this::articleDetail);
        routes.put("postReleaseInformation", this::releaseInformation);
        routes.put("postSaveUpdateArticlePage", this::saveUpdateArticlePage);
        routes.put("postArticleFormData", this::articleFormData);
        routes.put("postReleaseArticle", this::releaseArticle);
        routes.put("postDeleteArticleById", this::deleteArticles);
        routes.put("postArticleComment", this::comment);
        routes.put("postManagement", this::management);
        routes.put("postReplyComment", this::replyComment);
        routes.put("postChangeAudit", this::changeAudit);
        routes.put("postDeleteArticleComment", this::deleteComments);
        routes.put("postHelp_center", this::helpCenter);
    }

    /** Type "0".."4" for a list code such as "twsb", else null. */
    static String typeOf(String code) {
        int i = Arrays.asList(Store.ARTICLE_CODES).indexOf(code);
        return i < 0 ? null : String.valueOf(i);
    }

    /** One list row with the keys that every article list of the app reads. */
    JSONObject row(JSONObject a) {
        JSONObject r = new JSONObject(true);
        r.put("id", a.getString("id"));
        r.put("title", a.getString("title"));
        r.put("desc", Store.excerpt(a.getString("content"), 60));
        r.put("image", abs(a.getString("img")));
        r.put("createTime", a.getString("createTime"));
        r.put("url", pageUrl("article", a.getString("id")));
        r.put("price", str(a, "jiage"));
        r.put("city", str(a, "city"));
        r.put("tel", str(a, "tel"));
        r.put("phone", str(a, "tel"));
        return r;
    }

    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    List<JSONObject> ofType(String type, String ownerId, String keywords) {
        return Store.newest(store.articles, a -> a.getString("type").equals(type)
                && (ownerId == null || ownerId.equals(a.getString("owner"))) && contains(a.getString("title"), keywords));
    }

    /** The banner of list screens: the newest activity item. */
    JSONObject banner() {
        List<JSONObject> acts = Store.newest(store.articles, a -> "activity".equals(a.getString("type")));
        JSONObject b = new JSONObject(true);
        b.put("id", acts.isEmpty() ? "" : acts.get(0).getString("id"));
        b.put("image", acts.isEmpty() ? "" : abs(acts.get(0).getString("img")));
        return b;
    }

    // ---- public reads ----

    private JSONObject articleList(Call c) {
        String type = typeOf(c.str("type"));
        if (type == null) {
            return fail("文章类型错误");
        }
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject(true);
        d.put("banner", banner());
        d.put("list", page(r, c, ofType(type, null, c.str("keywords")), this::row));
        return with(r, "data", d);
    }

    private JSONObject searchArticles(Call c) {
        String key = c.str("searchKey");
        List<JSONObject> rows = Store.newest(store.articles, a -> typeOf(codeOf(a)) != null
                && (contains(a.getString("title"), key) || contains(Store.excerpt(a.getString("content"), 100000), key)));
        JSONObject r = ok("获取成功");
        return with(r, "articleList", page(r, c, rows, a -> {
            JSONObject o = new JSONObject(true);
            o.put("id", a.getString("id"));
            o.put("image", abs(a.getString("img")));
            o.put("title", a.getString("title"));
            o.put("author", store.name(a.getString("owner")));
            o.put("createTime", a.getString("createTime"));
            o.put("commentArticleCount", String.valueOf(visibleComments(a.getString("id")).size()));
            o.put("url", pageUrl("article", a.getString("id")));
            return o;
        }));
    }

    /** The list code of an article ("twsb"...), or "" for help and activity items. */
    static String codeOf(JSONObject a) {
        String t = a.getString("type");
        return t.length() == 1 ? Store.ARTICLE_CODES[t.charAt(0) - '0'] : "";
    }

    List<JSONObject> visibleComments(String articleId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : store.comments.values()) {
            if (m.getString("articleId").equals(articleId) && "1".equals(m.getString("visible"))) {
                list.add(m);
            }
        }
        return list;
    }

    private JSONObject articleDetail(Call c) {
        JSONObject a = store.articles.get(c.str("articleId"));
        if (a == null) {
            return fail("文章不存在或已删除");
        }
        JSONObject d = new JSONObject(true);
        d.put("id", a.getString("id"));
        d.put("title", a.getString("title"));
        d.put("createTime", a.getString("createTime"));
        d.put("content", str(a, "content"));
        d.put("url", pageUrl("article", a.getString("id")));
        JSONArray list = new JSONArray();
        for (JSONObject m : visibleComments(a.getString("id"))) {
            JSONObject o = new JSONObject(true);
            o.put("id", m.getString("id"));
            o.put("zzName", store.name(a.getString("owner")));
            o.put("type", m.getString("type"));
            o.put("plContent", m.getString("content"));
            o.put("plrName", store.name(m.getString("owner")));
            list.add(o);
        }
        d.put("comArtList", list);
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject helpCenter(Call c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : store.articles.values()) {
            if ("help".equals(a.getString("type"))) {
                rows.add(a);
            }
        }
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject();
        d.put("list", page(r, c, rows, a -> {
            JSONObject o = new JSONObject(true);
            o.put("id", a.getString("id"));
            o.put("createTime", a.getString("createTime"));
            o.put("title", a.getString("title"));
            o.put("url", pageUrl("article", a.getString("id")));
            return o;
        }));
        return with(r, "data", d);
    }

    // ---- publishing ----

    private JSONObject releaseInformation(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        int type = c.integer("type", -1);
        if (type < 0 || type > 4) {
            return fail("文章类型错误");
        }
        if (c.str("title").isEmpty()) {
            return fail("请输入标题");
        }
        JSONObject a;
        if (!c.str("articleId").isEmpty()) {
            a = store.articles.get(c.str("articleId"));
            if (a == null || !c.userId().equals(a.getString("owner"))) {
                return fail("文章不存在或无权修改");
            }
        } else {
            a = new JSONObject(true);
            a.put("owner", c.userId());
        }
        a.put("type", String.valueOf(type));
        copy(c, a, "title", "content");
        a.put("img", rel(c.str("img")));
        if (type == 2) {
            copy(c, a, "jiage", "tel", "city");
        }
        if (a.getString("id") == null) {
            store.add(store.articles, a);
            return ok("发布成功");
        }
        return ok("修改成功");
    }

    private JSONObject saveUpdateArticlePage(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject a = store.articles.get(c.str("articleId"));
        if (a == null || !c.userId().equals(a.getString("owner"))) {
            return fail("文章不存在或无权修改");
        }
        JSONObject o = new JSONObject(true);
        o.put("id", a.getString("id"));
        o.put("title", a.getString("title"));
        o.put("content", str(a, "content"));
        o.put("image", abs(a.getString("img")));
        o.put("price", str(a, "jiage"));
        o.put("tel", str(a, "tel"));
        o.put("city", str(a, "city"));
        return with(ok("获取成功"), "article", o);
    }

    private JSONObject articleFormData(Call c) {
        return with(ok("获取成功"), "quyu", store.filterList("articleArea", false).getJSONObject(0));
    }

    private JSONObject releaseArticle(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        String type = typeOf(c.str("type"));
        if (type == null) {
            return fail("文章类型错误");
        }
        JSONObject r = ok("获取成功");
        return with(r, "articleList", page(r, c, ofType(type, c.userId(), ""), this::row));
    }

    private JSONObject deleteArticles(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        String[] ids = ownIds(c, store.articles, "ids");
        if (ids == null) {
            return fail("文章不存在或无权删除");
        }
        for (String id : ids) {
            store.articles.remove(id);
            store.comments.values().removeIf(m -> m.getString("articleId").equals(id));
        }
        return ok("删除成功");
    }

    // ---- comments ----

    private JSONObject newComment(Call c, String articleId, String content, String type) {
        JSONObject m = new JSONObject(true);
        m.put("articleId", articleId);
        m.put("owner", c.userId());
        m.put("content", content);
        m.put("type", type);
        m.put("visible", "1");
        return store.add(store.comments, m);
    }

    private JSONObject comment(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        if (!store.articles.containsKey(c.str("articleId"))) {
            return fail("文章不存在或已删除");
        }
        if (c.str("content").isEmpty()) {
            return fail("请输入评论内容");
        }
        newComment(c, c.str("articleId"), c.str("content"), "0");
        return ok("评论成功");
    }

    private JSONObject management(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject();
        if (c.integer("type", 1) == 1) {
            List<JSONObject> mine = Store.newest(store.comments, m -> c.userId().equals(m.getString("owner")));
            d.put("ArticleList", page(r, c, mine, m -> {
                JSONObject a = store.articles.get(m.getString("articleId"));
                JSONObject o = new JSONObject(true);
                o.put("articleId", a.getString("id"));
                o.put("title", a.getString("title"));
                o.put("createTime", m.getString("createTime"));
                o.put("desc", m.getString("content"));
                o.put("source", store.name(a.getString("owner")));
                o.put("url", pageUrl("article", a.getString("id")));
                return o;
            }));
        } else {
            List<JSONObject> onMine = Store.newest(store.comments, m -> !c.userId().equals(m.getString("owner"))
                    && c.userId().equals(store.articles.get(m.getString("articleId")).getString("owner")));
            d.put("commentArticleList", page(r, c, onMine, m -> {
                JSONObject o = new JSONObject(true);
                o.put("id", m.getString("id"));
                o.put("createTime", m.getString("createTime"));
                o.put("content", m.getString("content"));
                o.put("lyr", store.name(m.getString("owner")));
                o.put("visible", m.getString("visible"));
                return o;
            }));
        }
        return with(r, "data", d);
    }

    private JSONObject replyComment(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject m = store.comments.get(c.str("commentArticleId"));
        if (m == null) {
            return fail("评论不存在或已删除");
        }
        if (c.str("replyContent").isEmpty()) {
            return fail("请输入回复内容");
        }
        newComment(c, m.getString("articleId"), "回复" + store.name(m.getString("owner")) + "：" + c.str("replyContent"), "1");
        return ok("回复成功");
    }

    /** The comment if it is on one of the user's articles, else null. */
    private JSONObject commentOnMine(Call c, String id) {
        JSONObject m = store.comments.get(id);
        return m != null && c.userId().equals(store.articles.get(m.getString("articleId")).getString("owner")) ? m : null;
    }

    private JSONObject changeAudit(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject m = commentOnMine(c, c.str("id"));
        if (m == null) {
            return fail("评论不存在或无权操作");
        }
        boolean visible = c.integer("value", 1) == 1;
        m.put("visible", visible ? "1" : "0");
        return ok(visible ? "评论已显示" : "评论已隐藏");
    }

    private JSONObject deleteComments(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        String[] ids = c.str("commentIds").split(",");
        for (String id : ids) {
            JSONObject m = store.comments.get(id.trim());
            if (m == null || (commentOnMine(c, id.trim()) == null && !c.userId().equals(m.getString("owner")))) {
                return fail("评论不存在或无权删除");
            }
        }
        for (String id : ids) {
            store.comments.remove(id.trim());
        }
        return ok("删除成功");
    }
}
