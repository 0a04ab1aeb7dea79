/*
 * Handles WeChat callbacks. The activity passes its launch intent, and any later intent, to the
 * WeChat API, which calls back onReq or onResp. A successful authorization response is exchanged
 * with the server for a token, which is passed to MainActivity. Failures show a toast, and the
 * activity finishes after every callback.
 */
package com.dalmedor.yxrcw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.MainActivity;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // handleIntent reads the WeChat intent and calls onReq or onResp on this handler; any
        // exception is only printed, and the activity stays open.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the newest delivery rather than
        // the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        LoggerUtils.d(TAG, "走到这了");
    }

    @Override
    public void onReq(BaseReq req) {
        LoggerUtils.d(TAG, req);
        finish();
    }

    // 请求回调结果处理
    @Override
    public void onResp(BaseResp baseResp) {
        LoggerUtils.d(TAG, "errCode=" + baseResp.errCode);
        int errCode = baseResp.errCode;
        // 授权登录(SendAuth)的回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            if (errCode == BaseResp.ErrCode.ERR_OK) {
                String code = resp.code;
                JSONObject object = new JSONObject();
                object.put("code", code);
                // The one-time auth code is sent as a one-field body such as {"code":"abc123"},
                // and the server reply is handled in the callback below.
                RequestClass.postWxLogin(object.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject object = JSON.parseObject(result);
                        // Only a statusCode of "200" counts as success; a missing token still
                        // opens MainActivity, with a null "token" extra.
                        if ("200".equals(object.getString("statusCode"))) {
                            String token = object.getString("token");
                            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                            intent.putExtra("token", token);
                            startActivity(intent);
                        } else {
                            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(WXEntryActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every response, including right after the login request is posted, so it does
        // not wait for the server reply.
        finish();

    }


}
