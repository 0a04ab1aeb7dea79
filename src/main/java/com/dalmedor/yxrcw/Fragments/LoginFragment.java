/*
 * Signs a user in by phone and password, by QQ, or by starting a WeChat authorization, and can
 * also request an SMS code for the entered phone. On success the server token is saved in shared
 * preferences, and for password login memberId and jobsId are saved too. Then the fragment either
 * pops back when it was opened with fromPush, or replaces itself with a new MainFragment. QQ
 * sign-in chains two listeners: the login listener fills the Tencent session, and the user-info
 * listener sends the profile and session values to the server. onActivityResult must forward
 * results to the Tencent SDK for that chain to start. onNewBundle finishes a sign-in from a token
 * passed in new arguments.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class LoginFragment extends YXFragment implements View.OnClickListener {
    private static final String TAG = "LoginFragment";
    private EditText mphone;
    private EditText mVerification;
    private EditText mpassword;
    private TextView mwjmm;
    private TextView mqzc;
    private Button mbutton_login;
    private Button mhqyzm;
    private ImageView mwx;
    private ImageView mqq;
    private String srphone = "a";
    private String srpassword;
    private String srVerification = "a";
    private Context mContext;
    /**
     * Overwritten by every successful SMS response, whatever its status code. It becomes null if
     * the reply has no smsToken.
     */
    private String smsToken;
    /**
     * Read once in onBindView. It decides whether a successful login pops back to the previous
     * screen or starts MainFragment in place of this one.
     */
    private boolean fromPush;

    private static final SendAuth.Req req = new SendAuth.Req();
    private IWXAPI api;
    private String memberId = null;
    private Tencent mTencent;

    /**
     * First QQ step. When ret is 0, it installs openid, access token and expiry into mTencent, so
     * later getQQToken calls return them, then requests the user's profile through
     * mUserInfoListener. A non-zero ret, an error or a cancel leaves the screen unchanged.
     */
    private IUiListener mQQLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The SDK result is parsed from its string form as JSON.
            JSONObject json = JSON.parseObject(o.toString());

            int ret = json.getIntValue("ret");
            LoggerUtils.d(TAG, "ret: " + ret);
            if (ret == 0) {
                String accessToken = json.getString("access_token");
                String openId = json.getString("openid");
                String expiresIn = json.getString("expires_in");
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(accessToken, expiresIn);
                QQToken qqToken = mTencent.getQQToken();
                UserInfo info = new UserInfo(getBaseActivity().getApplicationContext(), qqToken);
                info.getUserInfo(mUserInfoListener);
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Second QQ step. It posts the nickname together with the openid and access token stored by
     * the first step. Only a server statusCode of "200" saves the returned token and leaves the
     * screen.
     */
    private IUiListener mUserInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            JSONObject json = JSON.parseObject(o.toString());
            int ret = json.getIntValue("ret");
            if (ret == 0) {
                String nickName = json.getString("nickname");
                JSONObject params = new JSONObject();
                params.put("nickname", nickName);
                params.put("openid", mTencent.getQQToken().getOpenId());
                params.put("access_token", mTencent.getQQToken().getAccessToken());
                RequestClass.postQqLogin(params.toJSONString(), new HttpCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        JSONObject msg = JSON.parseObject(json);
                        String stateCode = msg.getString("statusCode");
                        LoggerUtils.d(TAG, "statusCode: " + stateCode);

                        if (stateCode.equals("200")) {
                            String token = msg.getString("token");
                            SharedPrefrenceUtils.putString(getBaseActivity(), "token", token);
                            MainFragment mainFragment = new MainFragment();
                            if(fromPush){
                                pop();
                            }else {
                                getBaseActivity().startWithPop(mainFragment);
                            }
                        } else {
                            Toast.makeText(getBaseActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Network failures show a toast and leave the user on this screen to
                        // retry.
                        Toast.makeText(getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public Object setLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
         // The fragment must be started with an arguments bundle. A missing "fromPush" key reads
         // as false.
         fromPush = getArguments().getBoolean("fromPush");
        mContext = view.getContext();
        mphone = view.findViewById(R.id.phone);
        mVerification = view.findViewById(R.id.Verification);
        mpassword = view.findViewById(R.id.password);
        mwjmm = view.findViewById(R.id.wjmm);
        mqzc = view.findViewById(R.id.qzc);
        mbutton_login = view.findViewById(R.id.button_login);
        mhqyzm = view.findViewById(R.id.hqyzm);
        mwx = view.findViewById(R.id.wx);
        mqq = view.findViewById(R.id.qq);
        mwjmm.setOnClickListener(this);
        mqzc.setOnClickListener(this);
        mbutton_login.setOnClickListener(this);
        mhqyzm.setOnClickListener(this);
        mwx.setOnClickListener(this);
        mqq.setOnClickListener(this);

        // Both SDK handles are created at bind time, and the WeChat and QQ click cases rely on
        // them existing.
        api = WXAPIFactory.createWXAPI(getBaseActivity(), "WECHAT_APP_ID_PLACEHOLDER", false);
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this.getBaseActivity().getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qzc:
                RegisterFragment registerFragment = new RegisterFragment();
                getBaseActivity().start(registerFragment);
                break;
            case R.id.wjmm:
                RetrieveFragment retrieveFragment = new RetrieveFragment();
                getBaseActivity().start(retrieveFragment);
                break;
            case R.id.button_login:
                // Only phone and password are checked. An empty value stops the request with a
                // toast before anything is sent.
                srphone = mphone.getText().toString();
                srpassword = mpassword.getText().toString();
                if (srphone.isEmpty()) {
                    Toast.makeText(mContext, "请输入电话！", Toast.LENGTH_SHORT).show();
                } else if (srpassword.isEmpty()) {
                    Toast.makeText(mContext, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject params = new JSONObject();
                    params.put("loginId", srphone);
                    params.put("password", srpassword);
                    RequestClass.postLogin(params.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String json) {

                            JSONObject msg = JSON.parseObject(json);
                            String stateCode = msg.getString("statusCode");
                            String message = msg.getString("message");
                            String memberId = msg.getString("memberId");
                            String token = msg.getString("token");
                            String jobsId = msg.getString("jobsId");
                            LoggerUtils.d(TAG,jobsId);

                            // "200" saves token, memberId and jobsId before navigating away, so
                            // later screens can read them. "202" shows the server's message, and
                            // any other status does nothing.
                            if ("200".equals(stateCode)) {
                                SharedPrefrenceUtils.putString(mContext, "token", token);
                                SharedPrefrenceUtils.putString(mContext, "memberId", memberId);
                                SharedPrefrenceUtils.putString(mContext, "jobsId", jobsId);
                                if(fromPush){
                                    pop();
                                }else {
                                    getBaseActivity().startWithPop(new MainFragment());
                                }
                            } else if ("202".equals(stateCode)) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.hqyzm:
                // The SMS request needs only the phone number, which is re-read from the field on
                // each tap.
                srphone = mphone.getText().toString();
                if (srphone.isEmpty()) {
                    Toast.makeText(mContext, "请输入电话！", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject params = new JSONObject();
                    params.put("loginId", srphone);

                    RequestClass.postSendSms(params.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String json) {

                            LoggerUtils.json(TAG, json);
                            JSONObject msg = JSON.parseObject(json);

                            String message = msg.getString("message");
                            smsToken = msg.getString("smsToken");
                            String statusCode = msg.getString("statusCode");

                            // Statuses 200 and 204 both show the server's message; any other
                            // status shows nothing.
                            if ("200".equals(statusCode)) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            } else if ("204".equals(statusCode)) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.wx:
                // A new request object is built on each tap with the fixed scope and state.
                // sendReq only starts the authorization, and this case waits for no result.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "yxrcw";
                api.sendReq(req);
                break;
            case R.id.qq:
                // With a session that is still valid, the tap does nothing, so QQ login starts
                // only when no session exists.
                if(!mTencent.isSessionValid()) {
                    mTencent.login(this, "get_user_info", mQQLoginListener);
                }
                break;


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerUtils.d(TAG,"走到这了");
        // Forwards the QQ login result to the SDK, which then calls mQQLoginListener. Without this
        // call the QQ chain would never run.
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
    }

    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        // The new bundle replaces the arguments, and its "token" is saved as the login token.
        // fromPush is not re-read here, so it keeps the value read in onBindView.
        setArguments(args);
        String token = args.getString("token");
        SharedPrefrenceUtils.putString(getBaseActivity(), "token", token);
        if(fromPush){
            pop();
        }else {
            getBaseActivity().startWithPop(new MainFragment());
        }

    }
}
