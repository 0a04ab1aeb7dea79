/*
 * Callback contract for the network requests: onSuccess gets the raw response text, onFailure gets
 * the exception.
 */
package com.dalmedor.yxrcw.net.callback;

public interface HttpCallBack {
    //返回成功信息
    void onSuccess(String response);
    //返回接口失败信息
    void onFailure(Exception e);
}
