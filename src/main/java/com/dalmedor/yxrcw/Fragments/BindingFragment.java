/*
 * Account-binding screen: it binds the back icon, the wx and qq rows and the other labels and
 * icons, and routes every click to the fragment's own onClick. onClick picks the action by view
 * id. Only the back icon acts, by popping the screen. Taps on the wx and qq rows reach onClick but
 * do nothing.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;

// 1、继承 YXFragment
public class BindingFragment extends YXFragment implements View.OnClickListener {


    private ImageView mReturn;
    private TextView mbd1;
    private TextView mbd2;
    private ImageView mdd2;
    private RelativeLayout mwx;
    private RelativeLayout mqq;
    private ImageView mdd3;
    // 2、返回资源布局文件
    @Override
    public Object setLayout() {
        return R.layout.fragment_binding;
    }

    // 3、绑定控件与事件
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        mReturn = view.findViewById(R.id.return1);
        mwx = view.findViewById(R.id.wx);
        mqq = view.findViewById(R.id.qq);
        mdd2 = view.findViewById(R.id.dd2);
        mdd3 = view.findViewById(R.id.dd3);
        mbd1 = view.findViewById(R.id.bd1);
        mbd2 = view.findViewById(R.id.bd2);
        // The fragment itself is the listener for all three views.
        mReturn.setOnClickListener(this);
        mwx.setOnClickListener(this);
        mqq.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return1:
                pop();
                break;
            // Both rows fall through to break with no action.
            case R.id.wx:
                break;
            case R.id.qq:
                break;
        }
    }
}
