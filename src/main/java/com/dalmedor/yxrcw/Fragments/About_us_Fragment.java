/*
 * Shows the about page: onBindView binds the title bar and a WebView, then posts the stored token
 * to the about-us request. On a "200" reply the returned title and class name replace the two
 * header texts and the returned HTML is rendered in the WebView. A "500" reply only shows its
 * message, and a failure changes nothing. The callback works on the views bound earlier in the
 * same onBindView call, so those lookups must run before the request.
 */
package com.dalmedor.yxrcw.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;
import com.dalmedor.yxrcw.net.callback.HttpCallBack;
import com.dalmedor.yxrcw.utils.SharedPrefrenceUtils;

// 1、继承 YXFragment
public class About_us_Fragment extends YXFragment {

    private Context mContext;
    private TextView mTitle;
    private TextView mHeading;
    private ImageView mReturn;
    /**
     * Stays null when no token is stored, and is then put into the request as null.
     */
    private String token = null ;
    private WebView webView;
    private ProgressBar progressBar;
    // 2、返回资源布局文件
    @Override
    public Object setLayout() {
        return R.layout.fragment_about_us;
    }

    // 3、绑定控件与事件
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mContext = view.getContext();

        mTitle = view.findViewById(R.id.gywm);
        mHeading = view.findViewById(R.id.dbwz);
        mReturn = view.findViewById(R.id.return1);
        progressBar =view.findViewById(R.id.progressbar);
        webView = view.findViewById(R.id.webview);
        // 替换标题等
        mReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        // Placeholder texts; only a "200" reply replaces them.
        mTitle.setText("标题");
        mHeading.setText("关于我们");

        token = SharedPrefrenceUtils.getString(mContext, "token", null);
        JSONObject params = new JSONObject();
        params.put("token",token);
        RequestClass.postAbout_us(params.toJSONString(), new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                String code = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if ("200".equals(code)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String content = data.getString("content");
                    String title = data.getString("title");
                    String className = data.getString("className");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    mTitle.setText(title);
                    mHeading.setText(className);

                    // The content is rendered as an HTML string with no base URL, so relative
                    // links in it have nothing to resolve against.
                    webView.loadDataWithBaseURL(null,content,"text/html","utf-8",null);

                    // These settings turn on JavaScript and pinch or built-in zoom for the page
                    // shown.
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setSupportZoom(true); //设置可以支持缩放
                    webSettings.setBuiltInZoomControls(true);  //设置是否支持多点触摸缩放
                }else if ("500".equals(code)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

}
