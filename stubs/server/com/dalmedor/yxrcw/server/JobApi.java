/*
 * Backend stand-in for the app's server (which can't be had): recruitment posts (招聘: publish and edit, list with
 * filters, keywords and paging, detail, "mine", delete, form data with the VIP flag), résumés (求职: one per user,
 * upsert, form data, list with filters, detail with the VIP flag) and applications (apply answers 211 when the
 * applicant has no résumé; the post's owner sees the applications in postPay). Stored keys are the publish keys;
 * the read keys are renamed to the names the list, detail and form screens read.
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class JobApi extends Api {
    static final String[] RECRUIT_KEYS = {"quyu", "positionType", "companyName", "name", "positionName", "publishName",
            "mobile", "weixin", "qq", "salary", "address", "startTime", "endTime", "sex", "enterprise", "education",
            "treatment", "description", "introduce"};
    static final String[] RESUME_KEYS = {"title", "name", "sex", "age", "mobile", "qq", "enterpriseYear", "education",
            "positionType", "address", "expectCity", "salary", "comment", "jobType"};

    private final ArticleApi articles;

    JobApi(Store store, StandInServer server, ArticleApi articles) {
        super(store, server);
        this.articles = articles;
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("postEmployList", this::employList);
        routes.put("postEmployDetail", this::employDetail);
        routes.put("postRecuitmentFormData", this::recruitmentFormData);
        routes.put("postPublishRecruitment", this::publishRecruitment);
        routes.put("postRecruitment", this::myRecruitment);
        routes.put("postDeleteResumeById", this::deleteRecruitment);
        routes.put("postToApplyJob", this::toApplyJob);
        routes.put("postPay", this::pay);
        routes.put("postApplyList", this::applyList);
        routes.put("postApplyDetail", this::applyDetail);
        routes.put("postApplyFormData", this::applyFormData);
        routes.put("postPublishApply", this::publishApply);
    }

    static String orderValid(Store store, Call c) {
        return store.isVip(c.user) ? "1" : "0";
    }

    static JSONArray labels(JSONObject post) {
        JSONArray labels = new JSONArray();
        for (String s : ArticleApi.str(post, "treatment").split(",")) {
            if (!s.trim().isEmpty()) {
                labels.add(s.trim());
            }
        }
        return labels;
    }

    /** "" is not a salary RecruitmentFragment can parse (its parser takes "a-b元/月", a number, or words). */
    static String salary(JSONObject o) {
        String s = ArticleApi.str(o, "salary");
        return s.isEmpty() ? "面议" : s;
    }

    // ---- recruitment posts ----

    JSONObject employRow(JSONObject p) {
        JSONObject r = new JSONObject(true);
        r.put("id", p.getString("id"));
        r.put("jobName", p.getString("name"));
        r.put("city", p.getString("quyu"));
        r.put("street", p.getString("address"));
        r.put("experience", p.getString("enterprise"));
        r.put("educational", p.getString("education"));
        r.put("companyName", p.getString("companyName"));
        r.put("salary", salary(p));
        r.put("createTime", p.getString("createTime"));
        r.put("labels", labels(p));
        return r;
    }

    private JSONObject employList(Call c) {
        JSONArray filters = store.filterList("employList", true);
        String keywords = c.str("keywords");
        List<JSONObject> rows = Store.newest(store.recruits, p -> {
            for (int i = 0; i < filters.size(); i++) {
                String key = filters.getJSONObject(i).getString("key");
                if (!matches(p, key, c.str(key))) {
                    return false;
                }
            }
            return contains(p.getString("name") + " " + p.getString("positionName") + " " + p.getString("companyName")
                    + " " + p.getString("positionType"), keywords);
        });
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject(true);
        d.put("banner", articles.banner());
        d.put("filterList", filters);
        d.put("list", page(r, c, rows, this::employRow));
        return with(r, "data", d);
    }

    private JSONObject employDetail(Call c) {
        JSONObject p = store.recruits.get(c.str("recuitId"));
        if (p == null) {
            return fail("招聘信息不存在或已删除");
        }
        JSONObject banner = new JSONObject(true);
        banner.put("id", p.getString("id"));
        banner.put("image", abs(p.getString("img")));
        JSONObject owner = store.users.get(p.getString("owner"));
        banner.put("memberImage", owner == null ? "" : abs(owner.getString("img")));
        JSONObject d = new JSONObject(true);
        d.put("id", p.getString("id"));
        d.put("companyId", p.getString("owner"));
        d.put("banner", banner);
        d.put("companyName", p.getString("companyName"));
        d.put("employJobName", p.getString("name"));
        d.put("createTime", p.getString("createTime"));
        d.put("sex", p.getString("sex"));
        d.put("educational", p.getString("education"));
        d.put("province", store.setting("province"));
        d.put("city", p.getString("quyu"));
        d.put("experience", p.getString("enterprise"));
        d.put("salary", salary(p));
        d.put("startTime", p.getString("startTime"));
        d.put("endTime", p.getString("endTime"));
        d.put("labels", labels(p));
        d.put("linkName", p.getString("publishName"));
        d.put("linkPhone", p.getString("mobile"));
        d.put("positionType", p.getString("positionType"));
        d.put("qq", p.getString("qq"));
        d.put("wx", p.getString("weixin"));
        d.put("description", p.getString("description"));
        d.put("companyIntro", p.getString("introduce"));
        d.put("url", pageUrl("employ", p.getString("id")));
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject recruitmentFormData(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject p = null;
        if (!c.str("resumeId").isEmpty()) {
            p = store.recruits.get(c.str("resumeId"));
            if (p == null || !c.userId().equals(p.getString("owner"))) {
                return fail("招聘信息不存在或无权修改");
            }
        }
        JSONObject d = new JSONObject(true);
        for (String k : RECRUIT_KEYS) {
            d.put(k, p == null ? "" : p.getString(k));
        }
        d.put("id", p == null ? "" : p.getString("id"));
        d.put("image", p == null ? "" : abs(p.getString("img")));
        d.put("appType", "android");
        d.put("filterList", store.filterList("employForm", false));
        JSONObject r = ok("获取成功");
        r.put("orderValid", orderValid(store, c));
        return with(r, "data", d);
    }

    private JSONObject publishRecruitment(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        if (c.str("name").isEmpty()) {
            return fail("请输入职位名称");
        }
        JSONObject p;
        if (!c.str("resumeId").isEmpty()) {
            p = store.recruits.get(c.str("resumeId"));
            if (p == null || !c.userId().equals(p.getString("owner"))) {
                return fail("招聘信息不存在或无权修改");
            }
        } else if (!store.isVip(c.user)) {
            // The same rule as the app's gate before 发布招聘: new posts need VIP; edits do not.
            return fail("开通VIP后才能发布招聘");
        } else {
            p = new JSONObject(true);
            p.put("owner", c.userId());
        }
        copy(c, p, RECRUIT_KEYS);
        p.put("img", rel(c.str("img")));
        if (p.getString("id") == null) {
            store.add(store.recruits, p);
            return ok("发布成功");
        }
        return ok("修改成功");
    }

    private JSONObject myRecruitment(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject();
        d.put("list", page(r, c, Store.newest(store.recruits, p -> c.userId().equals(p.getString("owner"))), this::employRow));
        return with(r, "data", d);
    }

    private JSONObject deleteRecruitment(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        String[] ids = ownIds(c, store.recruits, "ids");
        if (ids == null) {
            return fail("招聘信息不存在或无权删除");
        }
        for (String id : ids) {
            store.recruits.remove(id);
            store.applications.values().removeIf(a -> a.getString("recruitId").equals(id));
        }
        return ok("删除成功");
    }

    // ---- applications ----

    private JSONObject toApplyJob(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject post = store.recruits.get(c.str("resumeId"));
        if (post == null) {
            return fail("招聘信息不存在或已删除");
        }
        if (c.userId().equals(post.getString("owner"))) {
            return fail("不能申请自己发布的职位");
        }
        JSONObject resume = store.resumeOf(c.user);
        if (resume == null) {
            return reply("211", "请先发布简历");
        }
        for (JSONObject a : store.applications.values()) {
            if (a.getString("recruitId").equals(post.getString("id")) && a.getString("applicant").equals(c.userId())) {
                return fail("您已申请过该职位");
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("recruitId", post.getString("id"));
        a.put("jobsId", resume.getString("id"));
        a.put("applicant", c.userId());
        a.put("postOwner", post.getString("owner"));
        store.add(store.applications, a);
        return ok("申请成功");
    }

    private JSONObject pay(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        List<JSONObject> received = Store.newest(store.applications,
                a -> c.userId().equals(a.getString("postOwner")) && store.resumes.containsKey(a.getString("jobsId")));
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject();
        d.put("list", page(r, c, received, a -> {
            JSONObject resume = store.resumes.get(a.getString("jobsId"));
            JSONObject o = new JSONObject(true);
            o.put("jobsId", resume.getString("id"));
            o.put("applicationtime", a.getString("createTime"));
            for (String k : new String[]{"name", "sex", "enterpriseYear", "positionType", "education"}) {
                o.put(k, resume.getString(k));
            }
            return o;
        }));
        return with(r, "data", d);
    }

    // ---- résumés ----

    JSONObject applyRow(JSONObject j) {
        JSONObject r = new JSONObject(true);
        r.put("id", j.getString("id"));
        r.put("applyName", j.getString("title"));
        r.put("sex", j.getString("sex"));
        r.put("age", j.getString("age"));
        r.put("educational", j.getString("education"));
        r.put("city", j.getString("expectCity"));
        r.put("createTime", j.getString("createTime"));
        r.put("salary", j.getString("salary"));
        return r;
    }

    private JSONObject applyList(Call c) {
        JSONArray filters = store.filterList("applyList", true);
        String keywords = c.str("keywords");
        List<JSONObject> rows = Store.newest(store.resumes, j -> {
            for (int i = 0; i < filters.size(); i++) {
                String key = filters.getJSONObject(i).getString("key");
                if (!matches(j, key, c.str(key))) {
                    return false;
                }
            }
            return contains(j.getString("title") + " " + j.getString("name") + " " + j.getString("positionType"), keywords);
        });
        JSONObject r = ok("获取成功");
        JSONObject d = new JSONObject(true);
        d.put("banner", articles.banner());
        d.put("filterList", filters);
        d.put("list", page(r, c, rows, this::applyRow));
        return with(r, "data", d);
    }

    private JSONObject applyDetail(Call c) {
        JSONObject j = store.resumes.get(c.str("jobsId"));
        if (j == null) {
            return fail("简历不存在");
        }
        JSONObject owner = store.users.get(j.getString("owner"));
        JSONObject d = new JSONObject(true);
        d.put("id", j.getString("id"));
        d.put("jobName", j.getString("title"));
        d.put("createTime", j.getString("createTime"));
        for (String k : new String[]{"name", "sex", "age", "mobile", "qq", "address", "expectCity", "comment"}) {
            d.put(k, j.getString(k));
        }
        d.put("experience", j.getString("enterpriseYear"));
        d.put("educational", j.getString("education"));
        d.put("jobType", j.getString("positionType"));
        d.put("city", j.getString("expectCity"));
        d.put("expectSalary", j.getString("salary"));
        d.put("expectJobCategory", j.getString("jobType"));
        d.put("expectIndustry", j.getString("positionType"));
        d.put("photo", owner == null ? "" : abs(owner.getString("img")));
        d.put("url", pageUrl("apply", j.getString("id")));
        JSONObject r = ok("获取成功");
        r.put("orderValid", orderValid(store, c));
        return with(r, "data", d);
    }

    private JSONObject applyFormData(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        // One résumé per user, found by token; a jobsId sent from stale prefs is ignored.
        JSONObject j = store.resumeOf(c.user);
        JSONObject d = new JSONObject(true);
        d.put("jobsId", j == null ? null : j.getString("id"));
        d.put("id", j == null ? "" : j.getString("id"));
        String[][] keys = {{"jobType", "positionType"}, {"sex", "sex"}, {"expectCity", "expectCity"}, {"jobName", "title"},
                {"address", "address"}, {"expectSalary", "salary"}, {"name", "name"}, {"age", "age"},
                {"educational", "education"}, {"experience", "enterpriseYear"}, {"comment", "comment"}, {"qq", "qq"},
                {"mobile", "mobile"}, {"expectJobCategory", "jobType"}};
        for (String[] k : keys) {
            d.put(k[0], j == null ? "" : j.getString(k[1]));
        }
        d.put("filterList", store.filterList("applyForm", false));
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject publishApply(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        if (c.str("title").isEmpty() || c.str("name").isEmpty()) {
            return fail("请填写求职标题和姓名");
        }
        // Upsert the user's single résumé whatever jobsId says.
        JSONObject j = store.resumeOf(c.user);
        boolean created = j == null;
        if (created) {
            j = new JSONObject(true);
            j.put("owner", c.userId());
        }
        copy(c, j, RESUME_KEYS);
        if (created) {
            store.add(store.resumes, j);
        }
        return with(ok(created ? "发布成功" : "修改成功"), "jobsId", j.getString("id"));
    }
}
