/*
 * Shows the registration agreement as a web page loaded from RequestClass.HOST plus a fixed path;
 * a back icon pops the page, and every link tapped stays inside the same WebView.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;
import com.dalmedor.yxrcw.net.RequestClass;

/**
 * 注册-用户协议
 */
public class RegisterProtectFragment extends YXFragment {

    private ImageView mIvBack;
    private WebView mWeb;

    @Override
    public Object setLayout() {
        return R.layout.fragment_register_protect;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mIvBack = view.findViewById(R.id.iv_back);
        mWeb =view.findViewById(R.id.web);

        // Loading the URL itself and returning true keeps link navigation inside this WebView, so
        // links do not open in another app.
        mWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //跳转时，用WebView显示网页
                view.loadUrl(url);
                return true;
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();  //返回到上个页面，取消当前页面。
            }
        });

        // The page address is built from RequestClass.HOST each time the view is bound.
        String url=RequestClass.HOST + "/view/yxrcwpc/7/493/view/1026.html?from=singlemessage";
        mWeb.loadUrl(url);

    }
}
