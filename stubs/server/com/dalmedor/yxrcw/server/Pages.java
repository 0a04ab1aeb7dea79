/*
 * Backend stand-in for the app's server (which can't be had): the share pages behind the `url` keys of the
 * replies, GET /page/<kind>/<id> with kind article (articles, help and activity items), employ, apply or shop,
 * and the registration agreement (GET /view/..., from the seed).
 * A plain HTML page with the item's title, time and stored text.
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONObject;

class Pages {
    private final Store store;

    Pages(Store store) {
        this.store = store;
    }

    /** The page for a path such as /page/article/12, or null when there is no such item. */
    String page(String path) {
        if (path.startsWith("/view/")) {
            JSONObject agreement = store.seed.getJSONObject("agreement");
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(agreement.getString("title"))
                    + "</title></head><body><h1>" + escape(agreement.getString("title")) + "</h1>" + agreement.getString("content") + "</body></html>";
        }
        String[] p = path.split("/");
        if (p.length != 4) {
            return null;
        }
        JSONObject o;
        String title;
        String body;
        switch (p[2]) {
            case "article":
                o = store.articles.get(p[3]);
                title = o == null ? "" : o.getString("title");
                body = o == null ? "" : o.getString("content");
                break;
            case "employ":
                o = store.recruits.get(p[3]);
                title = o == null ? "" : o.getString("companyName") + "：招聘" + o.getString("name");
                body = o == null ? "" : o.getString("description") + o.getString("introduce");
                break;
            case "apply":
                o = store.resumes.get(p[3]);
                title = o == null ? "" : o.getString("title");
                body = o == null ? "" : escape(o.getString("name") + " " + o.getString("sex") + " " + o.getString("expectCity"))
                        + o.getString("comment");
                break;
            case "shop":
                o = store.shops.get(p[3]);
                title = o == null ? "" : o.getString("title");
                body = o == null ? "" : o.getString("content");
                break;
            default:
                return null;
        }
        if (o == null) {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(o.getString("createTime")) + "</p>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
