/*
 * Holds integer codes for push actions, each described by its own comment.
 */
package com.dalmedor.yxrcw.jpush;

public class ActionType {

    //用户未登录
    public static final int LOGIN = 101;
    //vip登陆过期
    public static final int VIP = 102;
}
