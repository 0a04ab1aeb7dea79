/*
 * Runs the first step of password recovery: the user enters a phone number, asks for an SMS code
 * and submits the code. The send-SMS reply gives an smsToken that the recovery request sends back
 * with the phone and code. On a 200 reply the page clears its inputs and replaces itself with
 * ModifyFragment, passing "dl" as "2" and the phone as "loginId". A 60-second countdown locks the
 * SMS button between requests, and it is cancelled when the view is destroyed.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;

/**
 * 找回密码页面
 */
public class RetrieveFragment extends YXFragment {

    private static final String TAG = "RetrieveFragment";

    private Context mContext;
    /**
     * mbutton_zhmm submits the recovery request and mhqyzm requests the SMS code.
     */
    private Button mbutton_zhmm,mhqyzm;
    private EditText mphone,mVerification;
    private ImageView mReturn;
    /**
     * SMS button lock: 1 lets a tap send a code, 2 means a countdown is running; only the
     * countdown's onFinish sets it back to 1.
     */
    private int smsState = 1;

    /**
     * Token from the latest send-SMS reply; null until a reply arrives and overwritten by each new
     * one, whatever its status code.
     */
    private String smsToken;

    /** The running SMS countdown, cancelled when the page's view goes. */
    private CountDownTimer timer;

    /**
     * Both are fields rewritten by button taps; the SMS button rewrites srphone as well.
     */
    private String srphone;
    private String srVerification;

    @Override
    public Object setLayout() {
        return R.layout.fragment_retrieve;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

        mContext = view.getContext();

        //控件初始化
        mphone = view.findViewById(R.id.phone);
        mVerification = view.findViewById(R.id.Verification);
        mhqyzm = view.findViewById(R.id.hqyzm);
        mbutton_zhmm = view.findViewById(R.id.button_zhmm);
        mReturn = view.findViewById(R.id.return1);

        // Checks the phone first and then the code, showing only the first missing one; when both
        // are present it posts loginId, code and smsToken to the recovery endpoint.
        mbutton_zhmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                srphone = mphone.getText().toString();
                srVerification = mVerification.getText().toString();

                if (srphone.isEmpty()){
                    Toast.makeText(mContext,"请输入电话！",Toast.LENGTH_SHORT).show();
                }else if (srVerification.isEmpty()){
                    Toast.makeText(mContext,"请输入验证码！",Toast.LENGTH_SHORT).show();
                }else {

                    JSONObject data =new JSONObject();
                    data.put("loginId",srphone);
                    data.put("code",srVerification);
                    data.put("smsToken",smsToken);
                    RequestClass.postRetrieve(data.toJSONString(), new HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            // The raw reply is logged before parsing.
                            LoggerUtils.d(TAG,result);
                            JSONObject jsonObject = JSON.parseObject(result);
                            String message = jsonObject.getString("message");
                            String statusCode = jsonObject.getString("statusCode");

                            // 207 and 209 show the server message. 200 clears the fields and opens
                            // ModifyFragment. Other codes show nothing.
                            if ("207".equals(statusCode)){
                                Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                            }else if ("200".equals(statusCode)){

                                //清空操作
                                mphone.setText("");
                                mVerification.setText("");

                                //转跳页面
                                ModifyFragment fragment = new ModifyFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("dl", "2");
                                // srphone is read when the reply arrives, so it holds the phone
                                // from the latest tap of either button.
                                bundle.putString("loginId", srphone);
                                fragment.setArguments(bundle);
                                // startWithPop is used, so this page is replaced by ModifyFragment
                                // rather than left under it.
                                getBaseActivity().startWithPop(fragment);  //存在退出栈

                            }else if ("209".equals(statusCode)){
                                Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Exception error) {
                            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });

        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        //获取短信验证码
        mhqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read before the lock check, so the empty test sees the current text even during
                // a countdown.
                srphone = mphone.getText().toString();

                if (smsState == 1){
                    // An empty phone only shows its message: no request, no lock, no countdown.
                    if (srphone.isEmpty()){
                        Toast.makeText(mContext,"请输入电话！",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        // Locked before the request goes out, so taps while the request runs do
                        // nothing; a network failure still leaves the button locked for the full
                        // countdown.
                        smsState = 2;
                        JSONObject data =new JSONObject();
                        data.put("loginId",srphone);
                        RequestClass.postSendSms(data.toJSONString(), new HttpCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject jsonObject = JSON.parseObject(result);
                                String message = jsonObject.getString("message");
                                smsToken = jsonObject.getString("smsToken");
                                String statusCode = jsonObject.getString("statusCode");

                                if ("200".equals(statusCode)) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                } else if ("204".equals(statusCode)) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    // Starts as soon as the request is sent, not when the reply comes: 60000 ms in
                    // 1000 ms ticks, stored in timer so onDestroyView can cancel it.
                    timer = new CountDownTimer(60000,1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Shows the whole seconds left, truncated: 42500 ms left shows 42.
                            mhqyzm.setText((millisUntilFinished/1000) + "秒");
                        }

                        @Override
                        public void onFinish() {
                            // Releases the lock and replaces the seconds label with the retry
                            // text.
                            smsState = 1;
                            mhqyzm.setText("再次获取");
                        }
                    }.start();

                }


            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks from writing to mhqyzm after the view is gone; timer is null if no
        // code was ever requested.
        if (timer != null) timer.cancel();
    }
}
