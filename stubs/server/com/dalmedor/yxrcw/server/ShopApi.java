/*
 * Backend stand-in for the app's server (which can't be had): shop transfers (门店转让). Publish and edit with a
 * thumbnail and photos, public list with the extendData encoding (keywords, one field per filter, two for sort),
 * detail with photo banner and recommended shops, form data, "my" shops, delete, and the filter lists.
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ShopApi extends Api {
    static final String[] SHOP_KEYS = {"title", "region", "rent", "area", "price", "address", "type", "income",
            "realName", "tel", "qq", "mail", "fee", "industry", "population", "state", "content"};
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private final ArticleApi articles;

    ShopApi(Store store, StandInServer server, ArticleApi articles) {
        super(store, server);
        this.articles = articles;
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("postShopTransferList", this::shopTransferList);
        routes.put("postTransferDetail", this::transferDetail);
        routes.put("postShopTransferFormData", this::formData);
        routes.put("postPublishShopTransfer", this::publish);
        routes.put("postReleaseStores", this::myStores);
        routes.put("postDeleteStoreById", this::deleteStores);
        routes.put("postStoresTransferData", c -> with(ok("获取成功"), "data",
                new JSONObject().fluentPut("filterList", store.filterList("shopForm", false))));
    }

    JSONObject row(JSONObject s) {
        JSONObject r = new JSONObject(true);
        r.put("id", s.getString("id"));
        r.put("title", s.getString("title"));
        r.put("cost", s.getString("price"));
        r.put("area", s.getString("area"));
        r.put("image", abs(s.getString("image")));
        r.put("rentPrice", s.getString("rent"));
        r.put("rentType", s.getString("type"));
        r.put("city", s.getString("region"));
        r.put("address", s.getString("address"));
        return r;
    }

    static double number(String text) {
        Matcher m = NUMBER.matcher(text == null ? "" : text);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    /**
     * extendData is keywords + "**," + one field per filter (the chosen condition name or ""), two fields for the
     * sort filter (its code and "2" ascending / "1" descending); each field may end in "**".
     */
    private JSONObject shopTransferList(Call c) {
        JSONArray filters = store.filterList("shopList", true);
        String[] f = c.str("extendData").split(",", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].endsWith("**") ? f[i].substring(0, f[i].length() - 2) : f[i];
        }
        String keywords = f[0];
        List<String[]> wanted = new ArrayList<>(); // {key, value} of non-sort filters
        String sortCode = "";
        String direction = "";
        int pos = 1;
        for (int i = 0; i < filters.size(); i++) {
            String key = filters.getJSONObject(i).getString("key");
            if ("sort".equals(key)) {
                sortCode = pos < f.length ? f[pos] : "";
                direction = pos + 1 < f.length ? f[pos + 1] : "";
                pos += 2;
            } else {
                wanted.add(new String[]{key, pos < f.length ? f[pos] : ""});
                pos++;
            }
        }
        List<JSONObject> rows = Store.newest(store.shops, s -> {
            for (String[] w : wanted) {
                if (!matches(s, w[0], w[1])) {
                    return false;
                }
            }
            return contains(s.getString("title") + " " + s.getString("address") + " " + s.getString("region")
                    + " " + s.getString("type"), keywords);
        });
        if (!sortCode.isEmpty()) {
            String field = sortCode;
            Comparator<JSONObject> order = "time".equals(field)
                    ? Comparator.comparingLong(s -> Long.parseLong(s.getString("id")))
                    : Comparator.comparingDouble(s -> number(s.getString(field)));
            rows.sort("1".equals(direction) ? order.reversed() : order);
        }
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject(true);
        d.put("banner", articles.banner());
        d.put("filterList", filters);
        d.put("list", page(r, c, rows, this::row));
        return with(r, "data", d);
    }

    private JSONObject transferDetail(Call c) {
        JSONObject s = store.shops.get(c.str("storeId"));
        if (s == null) {
            return fail("门店信息不存在或已删除");
        }
        JSONObject d = new JSONObject(true);
        d.put("id", s.getString("id"));
        d.put("shopName", s.getString("title"));
        d.put("createTime", s.getString("createTime"));
        d.put("rentPrice", s.getString("rent"));
        d.put("transferPrice", s.getString("price"));
        d.put("shopArea", s.getString("area"));
        d.put("rentType", s.getString("type"));
        d.put("city", s.getString("region"));
        d.put("linkPhone", s.getString("tel"));
        d.put("yearSalary", s.getString("income"));
        d.put("linkName", s.getString("realName"));
        d.put("address", s.getString("address"));
        d.put("shopNumber", String.format("MD%06d", Long.parseLong(s.getString("id"))));
        d.put("houseDesc", s.getString("content"));
        d.put("url", pageUrl("shop", s.getString("id")));
        JSONArray banners = new JSONArray();
        for (String path : photos(s)) {
            banners.add(new JSONObject(true).fluentPut("id", String.valueOf(banners.size() + 1)).fluentPut("image", path));
        }
        d.put("bannerList", banners);
        // Up to 4 other shops: those in the same region first, then the newest.
        List<JSONObject> others = Store.newest(store.shops, o -> o != s);
        others.sort(Comparator.comparing(o -> o.getString("region").equals(s.getString("region")) ? 0 : 1));
        JSONArray recommended = new JSONArray();
        for (JSONObject o : others.subList(0, Math.min(4, others.size()))) {
            JSONObject r = new JSONObject(true);
            r.put("shopId", o.getString("id"));
            r.put("shopName", o.getString("title"));
            r.put("transferPrice", o.getString("price"));
            r.put("rentPrice", o.getString("rent"));
            r.put("shopArea", o.getString("area"));
            r.put("rentType", o.getString("type"));
            r.put("city", o.getString("region"));
            r.put("address", o.getString("address"));
            r.put("shopThumb", abs(o.getString("image")));
            recommended.add(r);
        }
        d.put("recommandShopList", recommended);
        return with(ok("获取成功"), "data", d);
    }

    /** The shop's photo paths (relative), from image2 "p1,p2". */
    static List<String> photos(JSONObject s) {
        List<String> list = new ArrayList<>();
        for (String p : ArticleApi.str(s, "image2").split(",")) {
            if (!p.trim().isEmpty()) {
                list.add(p.trim());
            }
        }
        return list;
    }

    private JSONObject formData(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject s = null;
        if (!c.str("storeId").isEmpty()) {
            s = store.shops.get(c.str("storeId"));
            if (s == null || !c.userId().equals(s.getString("owner"))) {
                return fail("门店信息不存在或无权修改");
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("id", s == null ? "" : s.getString("id"));
        for (String k : SHOP_KEYS) {
            d.put(k, s == null ? "" : s.getString(k));
        }
        d.put("apptype", "android");
        d.put("image", s == null ? "" : abs(s.getString("image")));
        JSONArray image2 = new JSONArray();
        for (String p : s == null ? new ArrayList<String>() : photos(s)) {
            image2.add(new JSONObject().fluentPut("img2", abs(p)));
        }
        d.put("image2", image2);
        d.put("filterList", store.filterList("shopForm", false));
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject publish(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        if (c.str("title").isEmpty()) {
            return fail("请输入标题");
        }
        JSONObject s;
        if (!c.str("storeId").isEmpty()) {
            s = store.shops.get(c.str("storeId"));
            if (s == null || !c.userId().equals(s.getString("owner"))) {
                return fail("门店信息不存在或无权修改");
            }
        } else {
            s = new JSONObject(true);
            s.put("owner", c.userId());
        }
        copy(c, s, SHOP_KEYS);
        s.put("image", rel(c.str("image")));
        List<String> paths = new ArrayList<>();
        for (String p : c.str("image2").split(",")) {
            if (!p.trim().isEmpty()) {
                paths.add(rel(p));
            }
        }
        s.put("image2", String.join(",", paths));
        if (s.getString("id") == null) {
            store.add(store.shops, s);
            return ok("发布成功");
        }
        return ok("修改成功");
    }

    private JSONObject myStores(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject r = ok("获取成功");
        return with(r, "storeList", page(r, c, Store.newest(store.shops, s -> c.userId().equals(s.getString("owner"))), this::row));
    }

    private JSONObject deleteStores(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        String[] ids = ownIds(c, store.shops, "ids");
        if (ids == null) {
            return fail("门店信息不存在或无权删除");
        }
        for (String id : ids) {
            store.shops.remove(id);
        }
        return ok("删除成功");
    }
}
