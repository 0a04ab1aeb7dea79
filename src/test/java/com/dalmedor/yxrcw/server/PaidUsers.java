package com.dalmedor.yxrcw.server;

import com.alibaba.fastjson.JSONObject;

/** Test code only: marks a user of the backend stand-in paid (VIP for a year) or unpaid. */
public final class PaidUsers {
    private PaidUsers() {
    }

    /** The user is found by loginId, else by nickname (QQ and WeChat accounts). */
    public static void mark(StandInServer server, String loginId, boolean paid) {
        Store store = server.store();
        synchronized (store) {
            JSONObject user = store.userBy("loginId", loginId);
            if (user == null) {
                user = store.userBy("nickname", loginId);
            }
            if (user == null) {
                throw new IllegalArgumentException("no such user: " + loginId);
            }
            user.put("vip", paid);
            user.put("vipUntil", paid ? System.currentTimeMillis() + 365L * 24 * 3600 * 1000 : 0L);
        }
    }
}
