/*
 * Backend stand-in for the app's server (which can't be had): the home page (postIndex), assembled from what is
 * stored: the newest activity items, recruitment posts, résumés, shops and articles of each type, with the
 * section titles and icons from the seed (each nav entry's icon is an image beside the seed, served as an upload). Every key the app reads is always present (lists may be empty).
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

class IndexApi extends Api {
    /** Index sections filled with articles, and the article type of each. */
    private static final String[][] ARTICLE_SECTIONS = {{"newImages", "1"}, {"educations", "4"}, {"devices", "0"},
            {"setAside", "2"}, {"software", "3"}};

    private final ArticleApi articles;
    private final JobApi jobs;
    private final ShopApi shops;

    IndexApi(Store store, StandInServer server, ArticleApi articles, JobApi jobs, ShopApi shops) {
        super(store, server);
        this.articles = articles;
        this.jobs = jobs;
        this.shops = shops;
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("postIndex", this::index);
    }

    private JSONObject section(String name, List<JSONObject> items, Function<JSONObject, JSONObject> mapper) {
        JSONObject s = new JSONObject(true);
        JSONObject def = store.seed.getJSONObject("sections").getJSONObject(name);
        s.put("id", def.getString("id"));
        s.put("title", def.getString("title"));
        s.put("icon", def.getString("icon"));
        JSONArray list = new JSONArray();
        int max = store.seed.getIntValue("indexRows");
        for (int i = 0; i < items.size() && i < max; i++) {
            list.add(mapper.apply(items.get(i)));
        }
        s.put("list", list);
        return s;
    }

    private JSONObject index(Call c) {
        JSONObject d = new JSONObject(true);
        d.put("banner", articles.banner());
        JSONArray nav = new JSONArray();
        JSONArray entries = store.seed.getJSONArray("navList");
        for (int i = 0; i < entries.size() && i < 8; i++) {
            JSONObject entry = entries.getJSONObject(i);
            nav.add(new JSONObject(true).fluentPut("id", String.valueOf(i + 1)).fluentPut("name", entry.getString("name"))
                    .fluentPut("icon", abs("/upload/" + entry.getString("icon"))));
        }
        d.put("navList", nav);
        // The carousel shows every activity item, newest first; its list is called imageList.
        JSONObject actives = section("newActives",
                Store.newest(store.articles, a -> "activity".equals(a.getString("type"))), articles::row);
        actives.put("imageList", actives.remove("list"));
        d.put("newActives", actives);
        d.put("employInfos", section("employInfos", Store.newest(store.recruits, p -> true), jobs::employRow));
        d.put("applyInfos", section("applyInfos", Store.newest(store.resumes, j -> true), jobs::applyRow));
        d.put("shopTransfer", section("shopTransfer", Store.newest(store.shops, s -> true), shops::row));
        for (String[] s : ARTICLE_SECTIONS) {
            d.put(s[0], section(s[0], articles.ofType(s[1], null, ""), articles::row));
        }
        return with(ok("获取成功"), "data", d);
    }
}
