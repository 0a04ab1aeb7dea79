/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth:qqopensdk), which no registry serves and whose
 * sign-in host cannot be reached. It keeps the session (open id, access token, expiry) for real, but
 * login() has no QQ app to talk to: it only stores the listener, and the answer arrives the way the
 * SDK delivers it, through onActivityResultData.
 *
 * How a test delivers the QQ login answer:
 *   Intent data = new Intent();
 *   data.putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0,\"openid\":\"OPENID\",\"access_token\":\"TOKEN\",\"expires_in\":\"7776000\"}");
 *   loginFragment.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, data);
 *     (the app's onActivityResult calls Tencent.onActivityResultData(..., its listener)), or directly
 *   Tencent.onActivityResultData(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, data, null);
 *     (a null listener means the one stored by the last login()).
 * The listener's onComplete gets an org.json.JSONObject of that text. Another result code than
 * RESULT_OK, or no data/response, calls onCancel; text that is not JSON calls onError.
 * The user info that follows is delivered with com.tencent.connect.UserInfo.setUserInfoResponse.
 * Only the members the app calls are here.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {

    /** Request code of the login answer (the SDK's Constants.REQUEST_LOGIN). */
    public static final int REQUEST_LOGIN = 11101;
    /** Intent extra holding the login answer's JSON text. */
    public static final String KEY_RESPONSE = "key_response";

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();
    private static IUiListener sLoginListener;

    private final QQToken mQQToken;

    private Tencent(String appId) {
        mQQToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = INSTANCES.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            INSTANCES.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isSessionValid() {
        return mQQToken.isSessionValid();
    }

    /**
     * @return 0: the login has started; its answer comes through onActivityResultData
     */
    public int login(Fragment fragment, String scope, IUiListener listener) {
        sLoginListener = listener;
        return 0;
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /**
     * @return true if the result was a login answer and went to a listener
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        IUiListener target = listener != null ? listener : sLoginListener;
        sLoginListener = null;
        if (target == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            target.onCancel();
            return true;
        }
        try {
            target.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            target.onError(new UiError(-4, "response is not JSON", response));
        }
        return true;
    }
}
