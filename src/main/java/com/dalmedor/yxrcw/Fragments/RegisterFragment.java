/*
 * Runs the registration page: the user types a phone number, asks for an SMS code, enters the code
 * and a password twice, and submits. One click handler, switched on view id, serves the agreement
 * link, the login link, the SMS button and the register button. The SMS request stores the
 * smsToken from its reply, and the register request later sends that token back with the code,
 * phone and password. A 60-second countdown locks the SMS button between code requests, and the
 * agreement checkbox turns the register button on or off.
 */
package com.dalmedor.yxrcw.Fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;

/**
 * 注册页面
 */
public class RegisterFragment extends YXFragment implements View.OnClickListener {

    /**
     * Taken from the bound view in onBindView and used for every toast and for the success dialog.
     */
    private Context mContext;
    private EditText mphone;
    private EditText mVerification;
    private EditText mpassword;
    private EditText mpassword2;
    private Button mbutton_Register;
    private Button mhqyzm;
    /**
     * SMS button lock: 1 lets a tap send a code, 2 means a countdown is running; only the
     * countdown's onFinish puts it back to 1.
     */
    private int smsState = 1;
    private LinearLayout mqdl;
    /**
     * Token from the latest send-SMS reply, sent with the register request; it stays null until
     * such a reply arrives, and each new reply overwrites it.
     */
    private String smsToken;
    private TextView mXy;
    private CheckBox mCheckBox;

    /** The running SMS countdown, cancelled when the page's view goes. */
    private CountDownTimer timer;

    /**
     * Field values read from the inputs at the moment of a tap; the SMS and register taps both
     * rewrite srphone.
     */
    private String srphone;
    private String srVerification;
    private String srpassword;
    private String srpassword2;

    @Override
    public Object setLayout() {
        return  R.layout.fragment_register;
    }

    /**
     * Finds the inputs, attaches this fragment as the click listener for the four clickable views,
     * and wires the agreement checkbox to the register button.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mContext = view.getContext();

        //控件初始化
        mphone = view.findViewById(R.id.phone);
        mVerification = view.findViewById(R.id.Verification);
        mpassword = view.findViewById(R.id.password);
        mpassword2 = view.findViewById(R.id.password2);
        mbutton_Register = view.findViewById(R.id.button_Register);
        mhqyzm = view.findViewById(R.id.hqyzm);
        mqdl = view.findViewById(R.id.qdl);
        mXy = view.findViewById(R.id.xy);
        mCheckBox = view.findViewById(R.id.checkBox);

        //点击事件监听
        mhqyzm.setOnClickListener(this);
        mqdl.setOnClickListener(this);
        mbutton_Register.setOnClickListener(this);
        mXy.setOnClickListener(this);
        // Unchecked disables the register button and gives it the shape_btn_enable background with
        // dark text; checked enables it with the login_button background and white text.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked == false) {
                    mbutton_Register.setEnabled(false);
                    mbutton_Register.setBackground(getResources().getDrawable(R.drawable.shape_btn_enable));
                    mbutton_Register.setTextColor(Color.parseColor("#333333"));
                }else {
                    mbutton_Register.setEnabled(true);
                    mbutton_Register.setBackground(getResources().getDrawable(R.drawable.login_button));
                    mbutton_Register.setTextColor(Color.parseColor("#ffffff"));
                }

            }
        });

        // CompoundButton calls the listener only when the checked state actually changes, so if
        // the layout already starts checked, the button keeps its layout styling rather than the
        // listener's.
        mCheckBox.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        // The ids are the ones given this listener in onBindView; any other id falls through the
        // switch and does nothing.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.xy:
                getBaseActivity().start(new RegisterProtectFragment());
                break;
            case R.id.qdl:
                start(new LoginFragment());
                break;
            case R.id.hqyzm:

                // Read before the lock check so the empty test below sees the current text.
                srphone = mphone.getText().toString();

                // A tap while the countdown runs (smsState is 2) does nothing.
                if (smsState == 1) {
                    // An empty phone only shows its message: no request, no lock, no countdown.
                    if (srphone.isEmpty()) {
                        Toast.makeText(mContext, "请输入电话！", Toast.LENGTH_SHORT).show();
                        break;
                    }else {
                        // The lock is set before the request goes out, so a second tap during the
                        // request cannot send a second SMS; a network failure still leaves the
                        // button locked until the countdown ends.
                        smsState = 2;
                        JSONObject data = new JSONObject();
                        data.put("loginId", srphone);
                        RequestClass.postSendSms(data.toJSONString(), new HttpCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject jsonObject = JSON.parseObject(result);
                                String message = jsonObject.getString("message");
                                // Stored whatever the status code is, so a reply that is not 200
                                // or 204 still replaces any earlier token.
                                smsToken = jsonObject.getString("smsToken");
                                String statusCode = jsonObject.getString("statusCode");

                                // Only 200 and 204 show the server message. Other codes show
                                // nothing.
                                if ("200".equals(statusCode)){
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }else if ("204".equals(statusCode)){
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Exception error) {
                                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    // Started as soon as the request is sent, not when the reply comes: 60000 ms
                    // in 1000 ms steps, and it is kept in timer so onDestroyView can stop it.
                    timer = new CountDownTimer(60000, 1000){

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Whole seconds left, truncated: 42500 ms left shows 42.
                            mhqyzm.setText((millisUntilFinished/1000) + "秒");
                        }

                        @Override
                        public void onFinish() {
                            // Unlocks the button for the next tap and replaces the seconds label.
                            smsState = 1;
                            mhqyzm.setText("再次获取");
                        }
                    }.start();
                }

                break;
            case R.id.button_Register:

                // All four inputs are read on every tap; only the first check that fails shows its
                // message, in the order phone, code, either password, then equality.
                srphone = mphone.getText().toString();
                srVerification = mVerification.getText().toString();
                srpassword = mpassword.getText().toString();
                srpassword2 = mpassword2.getText().toString();

                // 判空
                if (srphone.isEmpty()){
                    Toast.makeText(mContext,"请输入电话！",Toast.LENGTH_SHORT).show();
                }else if (srVerification.isEmpty()){
                    Toast.makeText(mContext,"请输入验证码！",Toast.LENGTH_SHORT).show();
                }else if (srpassword.isEmpty() || srpassword2.isEmpty()){
                    Toast.makeText(mContext,"请输密码！",Toast.LENGTH_SHORT).show();
                }else {
                    // The comparison is exact and case-sensitive, with no trimming of spaces.
                    if (!srpassword.equals(srpassword2)) {
                        Toast.makeText(mContext,"两次输入的密码不相同！",Toast.LENGTH_SHORT).show();
                    }else {
                        // Sends smsToken as held now; it is the token of the most recent send-SMS
                        // reply, or null if none has come.
                        JSONObject data = new JSONObject();
                        data.put("loginId", srphone);
                        data.put("code", srVerification);
                        data.put("password", srpassword);
                        data.put("smsToken", smsToken);
                        RequestClass.postRegis(data.toJSONString(), new HttpCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                JSONObject jsonObject= JSON.parseObject(result);
                                String message= jsonObject.getString("message");
                                String statusCode= jsonObject.getString("statusCode");

                                // 205 and 207 only show the message. 200 asks for confirmation
                                // before opening the login page, and Cancel stays here. Other
                                // codes are silent.
                                if ("205".equals(statusCode)) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }else if ("207".equals(statusCode)) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }else if ("200".equals(statusCode)) {

                                    // The dialog is built on mContext from onBindView, so it needs
                                    // the page to still be attached when the reply arrives.
                                    new AlertDialog.Builder(mContext)
                                            .setTitle("提示")
                                            .setMessage(message)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirm goes to LoginFragment; the negative button
                                                    // has no listener and only closes the dialog.
                                                    start(new LoginFragment());
                                                }
                                            }).setNegativeButton("取消", null)
                                            .show();

                                }
                            }
                            @Override
                            public void onFailure(Exception error) {
                                Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so onTick and onFinish no longer write to mhqyzm once the page's
        // views are gone; timer is null if no code was ever requested.
        if (timer != null) timer.cancel();
    }
}
