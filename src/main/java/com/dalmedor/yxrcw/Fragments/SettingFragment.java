/*
 * Settings screen with three actions: going back, opening the personal-data screen, and a button
 * that posts to the settings endpoint. A path returned by the personal-data screen is kept in
 * mPath and passed back to the previous fragment on return, but only if one was received. The
 * button's request saves the token from the response and opens the login screen when statusCode is
 * "200". Otherwise, and on network failure, it only shows a toast.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.LoggerUtils;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

public class SettingFragment extends YXFragment implements View.OnClickListener{
    private ImageView mReturn;
    private RelativeLayout mgrzl;
    private Button mbutton_tc;
    /**
     * Empty until onFragmentResult stores a path. While it stays empty, the return button sets no
     * result.
     */
    private String mPath="";
    private static final String TAG = "SettingFragment";
    /**
     * Request code given to startForResult, so onFragmentResult can tell the personal-data result
     * apart from any other.
     */
    private static final int REQUEST_MODIFY_DATA = 101;  // 定义请求码常量

    @Override
    public Object setLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mReturn = rootView.findViewById(R.id.return1);
        mgrzl = rootView.findViewById(R.id.grzl);
        mbutton_tc = rootView.findViewById(R.id.button_tc);

        mReturn.setOnClickListener(this);
        mgrzl.setOnClickListener(this);
        mbutton_tc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return1:
                Bundle bundle = new Bundle();
                bundle.putString("path", mPath);
                // Only a non-empty path is reported, so with no path the previous fragment gets no
                // RESULT_OK; pop runs either way.
                if (!TextUtils.isEmpty(mPath)) setFragmentResult(RESULT_OK, bundle);
                pop();
                break;
            case R.id.grzl:
                getBaseActivity().startForResult(new Personal_data_Fragment(), REQUEST_MODIFY_DATA);
                break;
            case R.id.button_tc:
                // Posts an empty body; onSuccess reads the statusCode, message and token fields of
                // the JSON reply.
                RequestClass.postSetting("", new HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        String code = jsonObject.getString("statusCode");
                        String message = jsonObject.getString("message");
                        String token=jsonObject.getString("token");
                        if (code.equals("200")) {
                            SharedPrefrenceUtils sharedPrefrenceUtils = new SharedPrefrenceUtils();
                            // Replaces the saved "token" value with whatever token the response
                            // carried, before moving to the login screen.
                            sharedPrefrenceUtils.putString(SettingFragment.this.getBaseActivity(),"token",token);
                            Toast.makeText(SettingFragment.this.getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                            SettingFragment.this.getBaseActivity().start(new LoginFragment());
                        }else
                            {
                            Toast.makeText(SettingFragment.this.getBaseActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        Toast.makeText(SettingFragment.this.getBaseActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODIFY_DATA && resultCode == RESULT_OK) {
                // Keeps the path from the personal-data screen so the next click on return can
                // hand it on.
                mPath=data.getString("path");
            LoggerUtils.d(TAG, mPath);
        }
    }
}
