/*
 * Stand-in for the QQ SDK's UserInfo (com.tencent.connect), which no registry serves and whose
 * server cannot be reached. getUserInfo answers on the main thread from the user info last
 * delivered with setUserInfoResponse (what the QQ server would have returned), e.g.
 *   UserInfo.setUserInfoResponse("{\"ret\":0,\"nickname\":\"Tester\"}");
 * before the login answer is delivered (see com.tencent.tauth.Tencent). The listener's onComplete gets
 * an org.json.JSONObject of that text; with nothing delivered, or text that is not JSON, onError.
 * Only the members the app calls are here.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private static volatile String sUserInfoResponse;

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * Sets the JSON text the QQ server gives for the signed-in user (keys ret, nickname, ...).
     */
    public static void setUserInfoResponse(String json) {
        sUserInfoResponse = json;
    }

    public void getUserInfo(final IUiListener listener) {
        final String response = sUserInfoResponse;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    listener.onError(new UiError(-1, "no user info delivered", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject(response));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, "response is not JSON", response));
                }
            }
        });
    }
}
