/*
 * Backend stand-in for the app's server (which can't be had): accounts, profile, uploads, VIP and the fixed
 * pages. Register with the SMS code it issued (printed to stdout, since no SMS can be sent), password login
 * (salted SHA-256), tokens, password change and reset, logout, QQ login by open id and WeChat login by code
 * (find or create), profile and avatar, image upload, VIP plans and the pay order for the billing host (it
 * never makes a user paid), about page and the unused options call.
 */
package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

class AccountApi extends Api {
    AccountApi(Store store, StandInServer server) {
        super(store, server);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("postSendSms", this::sendSms);
        routes.put("postRegis", this::regis);
        routes.put("postLogin", this::login);
        routes.put("postRetrieve", this::retrieve);
        routes.put("postModify", this::modify);
        routes.put("postModify2", this::modify2);
        routes.put("postSetting", c -> with(ok("已退出登录"), "token", ""));
        routes.put("postQqLogin", this::qqLogin);
        routes.put("postWxLogin", this::wxLogin);
        routes.put("postUser", this::user);
        routes.put("postPersonal", this::personal);
        routes.put("postPersonal2", this::personal2);
        routes.put("postUploadImage", this::uploadImage);
        routes.put("postWxPayPage", this::wxPayPage);
        routes.put("postWxPayOrder", this::wxPayOrder);
        routes.put("postAbout_us", this::aboutUs);
        routes.put("postOptions", this::options);
    }

    // ---- accounts ----

    private JSONObject sendSms(Call c) {
        String loginId = c.str("loginId");
        if (loginId.isEmpty()) {
            return reply("204", "请输入手机号");
        }
        String code = String.format("%06d", store.random.nextInt(1000000));
        String smsToken = store.hex(16);
        JSONObject entry = new JSONObject();
        entry.put("code", code);
        entry.put("smsToken", smsToken);
        entry.put("expires", System.currentTimeMillis() + Store.SMS_LIFETIME);
        store.sms.put(loginId, entry);
        store.lastSms.put(loginId, code);
        System.out.println("[stand-in] SMS code for " + loginId + ": " + code);
        JSONObject r = ok("验证码已发送");
        r.put("smsToken", smsToken);
        return r;
    }

    /** Checks the SMS code for loginId against the one issued (and its smsToken when sent), then uses it up. */
    private boolean takeSms(Call c, String loginId) {
        JSONObject entry = store.sms.get(loginId);
        if (entry == null || entry.getLongValue("expires") < System.currentTimeMillis()
                || !entry.getString("code").equals(c.str("code"))
                || (c.has("smsToken") && !entry.getString("smsToken").equals(c.str("smsToken")))) {
            return false;
        }
        store.sms.remove(loginId);
        return true;
    }

    private JSONObject regis(Call c) {
        String loginId = c.str("loginId");
        if (loginId.isEmpty() || c.str("password").isEmpty()) {
            return reply("205", "请输入手机号和密码");
        }
        if (store.userBy("loginId", loginId) != null) {
            return reply("205", "该手机号已注册");
        }
        if (!takeSms(c, loginId)) {
            return reply("207", "验证码错误或已过期");
        }
        JSONObject user = store.newUser(loginId, c.str("password"));
        JSONObject r = ok("注册成功，请登录");
        r.put("memberId", user.getString("id"));
        r.put("token", store.issueToken(user));
        return r;
    }

    private JSONObject login(Call c) {
        JSONObject user = store.userBy("loginId", c.str("loginId"));
        if (user == null || !store.checkPassword(user, c.str("password"))) {
            return reply("202", "账号或密码错误");
        }
        return loggedIn(user, "登录成功");
    }

    private JSONObject loggedIn(JSONObject user, String message) {
        JSONObject r = ok(message);
        r.put("token", store.issueToken(user));
        r.put("memberId", user.getString("id"));
        JSONObject resume = store.resumeOf(user);
        if (resume != null) {
            r.put("jobsId", resume.getString("id"));
        }
        return r;
    }

    private JSONObject retrieve(Call c) {
        String loginId = c.str("loginId");
        if (store.userBy("loginId", loginId) == null) {
            return reply("209", "该手机号未注册");
        }
        if (!takeSms(c, loginId)) {
            return reply("207", "验证码错误或已过期");
        }
        store.resetAllowed.put(loginId, System.currentTimeMillis() + Store.RESET_LIFETIME);
        return ok("验证成功，请设置新密码");
    }

    private JSONObject modify(Call c) {
        String loginId = c.str("loginId");
        Long until = store.resetAllowed.get(loginId);
        JSONObject user = store.userBy("loginId", loginId);
        if (until == null || until < System.currentTimeMillis() || user == null) {
            return fail("请先验证手机号");
        }
        if (c.str("password").isEmpty()) {
            return fail("请输入新密码");
        }
        store.resetAllowed.remove(loginId);
        store.setPassword(user, c.str("password"));
        return ok("密码已重置");
    }

    private JSONObject modify2(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        if (c.str("password").isEmpty()) {
            return fail("请输入新密码");
        }
        store.setPassword(c.user, c.str("password"));
        return ok("密码修改成功");
    }

    /** Finds the account by the QQ open id; the access token is required but can't be checked with QQ here. */
    private JSONObject qqLogin(Call c) {
        String nickname = c.str("nickname");
        String openid = c.str("openid");
        if (nickname.isEmpty() || openid.isEmpty() || c.str("access_token").isEmpty()) {
            return fail("登录失败");
        }
        JSONObject user = store.userBy("qqOpenId", openid);
        if (user == null) {
            user = store.newUser(null, store.hex(16));
            user.put("qqOpenId", openid);
            user.put("nickname", nickname);
        }
        return loggedIn(user, "登录成功");
    }

    private JSONObject wxLogin(Call c) {
        String code = c.str("code");
        if (code.isEmpty()) {
            return fail("登录失败");
        }
        // The code is matched as sent and kept as the account key, with no call to WeChat to trade
        // it for an open id, so an existing account is found only when the same code is sent
        // again.
        JSONObject user = store.userBy("wxCode", code);
        if (user == null) {
            user = store.newUser(null, store.hex(16));
            user.put("wxCode", code);
            user.put("nickname", "微信用户" + user.getString("id"));
        }
        return loggedIn(user, "登录成功");
    }

    // ---- profile ----

    private JSONObject user(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        boolean vip = store.isVip(c.user);
        JSONObject d = new JSONObject(true);
        d.put("sex", "1".equals(c.user.getString("gender")) ? "女" : "男");
        d.put("name", store.name(c.userId()));
        d.put("orderType", vip ? "1" : "0");
        d.put("lookJobsOrder", vip ? Store.date(c.user.getLongValue("vipUntil")) : "未开通VIP");
        d.put("lxkf", store.setting("serviceTel"));
        int received = 0;
        for (JSONObject a : store.applications.values()) {
            if (c.userId().equals(a.getString("postOwner"))) {
                received++;
            }
        }
        d.put("total", received);
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject personal(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject d = new JSONObject(true);
        d.put("id", c.userId());
        for (String k : new String[]{"mail", "phone", "weixin", "nickname", "introduce", "gender", "birthDay", "qq"}) {
            d.put(k, c.user.getString(k));
        }
        d.put("photo", abs(c.user.getString("img")));
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject personal2(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        for (String k : new String[]{"phone", "mail", "weixin", "qq", "nickname", "introduce"}) {
            if (c.has(k)) {
                c.user.put(k, c.str(k));
            }
        }
        if (c.has("img")) {
            c.user.put("img", rel(c.str("img")));
        }
        if (c.has("gender")) {
            c.user.put("gender", "1".equals(c.str("gender")) ? "1" : "0");
        }
        if (c.has("birthDay")) {
            // "yyyy-M-d" is stored padded as "yyyy-MM-dd".
            String day = c.str("birthDay");
            String[] p = day.split("-");
            if (p.length == 3 && day.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                day = String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            }
            c.user.put("birthDay", day);
        }
        return ok("保存成功");
    }

    private JSONObject uploadImage(Call c) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(c.str("annex"));
        } catch (IllegalArgumentException e) {
            throw new BadRequest("annex is not base64");
        }
        // An upload with no image bytes is refused in the reply itself: code 500 and no annexJson.
        if (bytes.length == 0) {
            return fail("上传的图片为空");
        }
        String name = store.hex(12) + ("image/png".equals(StandInServer.imageType(bytes)) ? ".png" : ".jpg");
        store.uploads.put(name, bytes);
        JSONObject annex = new JSONObject();
        annex.put("path", "/upload/" + name);
        return with(ok("上传成功"), "annexJson", annex.toJSONString());
    }

    // ---- VIP ----

    private JSONObject wxPayPage(Call c) {
        JSONObject d = new JSONObject();
        d.put("list", store.seed.getJSONArray("vipPlans"));
        return with(ok("获取成功"), "data", d);
    }

    /**
     * Answers an APP pay order as the billing host would take it: random nonce and prepay id, signed with this
     * stand-in's own key. No pay result ever comes back, so the user stays unpaid.
     */
    private JSONObject wxPayOrder(Call c) {
        if (c.user == null) {
            return needLogin();
        }
        JSONObject plan = null;
        JSONArray plans = store.seed.getJSONArray("vipPlans");
        for (int i = 0; i < plans.size(); i++) {
            if (plans.getJSONObject(i).getString("id").equals(c.str("payRuleId"))) {
                plan = plans.getJSONObject(i);
            }
        }
        if (plan == null) {
            return fail("请选择会员套餐");
        }
        Map<String, String> order = new TreeMap<>();
        order.put("appid", store.setting("wxAppId"));
        order.put("partnerid", store.setting("wxPartnerId"));
        order.put("prepayid", "wx" + store.hex(14));
        order.put("package", "Sign=WXPay");
        order.put("noncestr", store.hex(16));
        order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : order.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(server.payKey);
        JSONObject d = new JSONObject(true);
        d.putAll(order);
        d.put("sign", Store.digest("MD5", text.toString()).toUpperCase());
        System.out.println("[stand-in] pay order for user " + c.userId() + ", plan " + plan.getString("name")
                + " (" + plan.getString("price") + "): " + order.get("prepayid"));
        return with(ok("下单成功"), "data", d);
    }

    // ---- fixed pages ----

    private JSONObject aboutUs(Call c) {
        JSONObject about = store.seed.getJSONObject("about");
        JSONObject d = new JSONObject(true);
        d.put("id", about.getString("id"));
        d.put("title", about.getString("title"));
        d.put("className", about.getString("className"));
        d.put("content", about.getString("content"));
        d.put("appType", "android");
        return with(ok("获取成功"), "data", d);
    }

    private JSONObject options(Call c) {
        JSONObject d = new JSONObject();
        d.put("filterList", store.filterList("options", false).getJSONObject(0));
        return with(ok("获取成功"), "data", d);
    }
}
