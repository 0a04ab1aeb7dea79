/*
 * Password change screen. It reads a mode and a login id from its arguments and shows an image
 * captcha that is redrawn when tapped. On submit it checks, in this order, that the captcha field
 * is filled, that both passwords are filled and equal, and that the captcha matches. Mode "1" then
 * posts the stored token with the new password, and mode "2" posts the login id with it. A "200"
 * reply closes the screen. After validation, a mode other than these two sends nothing.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.os.Bundle;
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
import com.dalmedor.yxrcw.other.RxCaptcha;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

public class ModifyFragment extends YXFragment {
    private Context mContext;
    private EditText mpassword,mpassword2,mVerification;             //密码
    private ImageView mReturn;                  //返回
    private Button mbutton_xgmm;
    private String srVerification,srpassword,srpassword2;
    private ImageView ivCode;
    /**
     * Expected captcha answer. It is replaced on every redraw, and the submit handler compares the
     * user's input against it.
     */
    private String  captchaCode;
    private String token=null;
    /**
     * The "0" default is overwritten in onBindView by the "dl" argument before any click can read
     * it.
     */
    private String mode ="0";
    private String loginId = "";

    @Override
    public Object setLayout() {
        return R.layout.fragment_modify;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mContext = view.getContext();
        mVerification = view.findViewById(R.id.Verification);
        mpassword = view.findViewById(R.id.password);
        mpassword2 = view.findViewById(R.id.password2);
        // getArguments() is dereferenced directly, and mode is later compared with equals, so
        // callers must pass a bundle containing "dl". loginId is needed only in mode "2".
        Bundle bundle = getArguments();
        mode = bundle.getString("dl");
        loginId = bundle.getString("loginId");
        // 初始化iv
        ivCode = view.findViewById(R.id.iv_code);
        // 初始化部分 size 和颜色
        RxCaptcha.build()
                .backColor(0xADADAD)
                .codeLength(4)
                .fontSize(60)
                .lineNumber(12)
                .size(200, 70)
                .type(RxCaptcha.TYPE.NUMBER) // 支持数字验证码
                .into(ivCode);
        // The expected answer is read from a separate build().getCode() call made right after
        // drawing. It must be refreshed together with every into() call, as the tap handler below
        // does.
        captchaCode = RxCaptcha.build().getCode();
        // The first image uses TYPE.NUMBER, but each tap redraws with TYPE.CHARS, so after a tap
        // the code can contain letters. That is why the submit check lowercases both sides.
        ivCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 更换图片
                RxCaptcha.build()
                        .backColor(0xADADAD)
                        .codeLength(4)
                        .fontSize(60)
                        .lineNumber(12)
                        .size(200, 70)
                        .type(RxCaptcha.TYPE.CHARS) // 支持数字+字符 验证码
                        .into(ivCode);
                captchaCode = RxCaptcha.build().getCode();
            }
        });

        mbutton_xgmm = view.findViewById(R.id.button_xgmm);
        mReturn = view.findViewById(R.id.return1);

        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mbutton_xgmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the fields on each click, so edits made after an earlier
                // failed attempt are picked up.
                srVerification = mVerification.getText().toString();
                srpassword = mpassword.getText().toString();
                srpassword2 = mpassword2.getText().toString();

                LoggerUtils.d("","captchaCode = "+captchaCode+", srVerification = "+srVerification);
                // An empty captcha is reported before the passwords are checked, so a user who
                // leaves everything blank first sees the captcha message.
                if (srVerification.isEmpty()) {
                    Toast.makeText(mContext,"请输入验证码！",Toast.LENGTH_SHORT).show();
                }else{

                    if(!srpassword.isEmpty()&&!srpassword2.isEmpty()){
                        if (srpassword.equals(srpassword2)) {
                            // Case-insensitive match: a code "Xy7q" and the input "xY7Q" both
                            // lower to "xy7q" and pass. Any other difference, including extra
                            // spaces, shows the wrong-code toast.
                            if (!captchaCode.toLowerCase().equals(srVerification.toLowerCase())) {                           //判断是否验证码
                                Toast.makeText(mContext,"输入的验证码错误！",Toast.LENGTH_SHORT).show();
                            } else {
                                // Mode "1" authenticates with the token stored in preferences.
                                // Mode "2" sends the loginId from the arguments together with the
                                // password instead of a token.
                                if(mode.equals("1")){
                                    // Read at submit time, with an empty string as the default
                                    // when no token is stored.
                                    token = SharedPrefrenceUtils.getString(mContext,"token","");

                                    JSONObject jsonObject =new JSONObject();
                                    jsonObject.put("token",token);
                                    jsonObject.put("password",srpassword);
                                    RequestClass.postModify2(jsonObject.toJSONString(), new HttpCallBack() {
                                        @Override
                                        public void onSuccess(String data) {
                                            LoggerUtils.d(ModifyFragment.class.getSimpleName(), data);
                                            JSONObject jsonObject = JSON.parseObject(data);
                                            String statusCode = jsonObject.getString("statusCode");
                                            String message = jsonObject.getString("message");
                                            // "200" closes this screen and "500" shows the server
                                            // message. Any other status shows nothing.
                                            if("200".equals(statusCode)){
                                                pop();
                                            }else if("500".equals(statusCode)){
                                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else if(mode.equals("2")) {
                                    JSONObject jsonObject =new JSONObject();
                                    token = SharedPrefrenceUtils.getString(mContext,"token","");
                                    jsonObject.put("password",srpassword);
                                    jsonObject.put("loginId",loginId);
                                    // Body is {"password", "loginId"}. The reply's "200"/"500"
                                    // handling matches the mode "1" branch.
                                    RequestClass.postModify(jsonObject.toJSONString(), new HttpCallBack() {
                                        @Override
                                        public void onSuccess(String data) {
                                            LoggerUtils.d(ModifyFragment.class.getSimpleName(), data);
                                            JSONObject jsonObject = JSON.parseObject(data);
                                            String message = jsonObject.getString("message");
                                            String statusCode = jsonObject.getString("statusCode");
                                            if("200".equals(statusCode)){
                                                pop();
                                            }else if("500".equals(statusCode)){
                                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            LoggerUtils.d(ModifyFragment.class.getSimpleName(), e);
                                            Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }else{
                            // The passwords were both filled but differ; nothing is sent.
                            Toast.makeText(mContext,"两次输入的密码不相同！",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // Reached when either password field is empty; the captcha is not checked
                        // in this case.
                        Toast.makeText(mContext,"请入输密码！",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }
}
