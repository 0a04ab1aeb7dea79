/*
 * Shows a prompt screen whose title and action button are chosen by its arguments. A messageType
 * of "0" gives the title 招聘详情 (recruitment details) and any other value 职位详情 (position details). A
 * tipsType of 0 makes the button, labelled 去登录 ("go log in"), open LoginFragment for a result. A
 * tipsType of 1 labels it 开通vip ("open VIP") and opens VIP_Fragment. Both pass fromPush on, and
 * the back icon finishes the host activity instead of popping.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;

public class PushTipsFragment extends YXFragment {

    private AppCompatTextView mBtnTipsAction;
    private TextView mTvTitle;
    private ImageView mIvBack;

    @Override
    public Object setLayout() {
        return R.layout.fragment_push_tips;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        mBtnTipsAction = rootView.findViewById(R.id.btn_tips_action);
        mTvTitle = rootView.findViewById(R.id.tv_title);
        mIvBack = rootView.findViewById(R.id.iv_back);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.finish();
            }
        });

        Bundle arguments = getArguments();
        // Arguments and messageType must be present. A tipsType other than 0 or 1 leaves the
        // button with empty text and no click listener.
        final int tipsType = arguments.getInt("tipsType");
        final boolean fromPush = arguments.getBoolean("fromPush");
        String messageType = arguments.getString("messageType");
        String actionTitle = "";
        String title = messageType.equals("0") ? "招聘详情" : "职位详情";
        switch (tipsType) {
            case 0://登录
                actionTitle = "去登录";
                mBtnTipsAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginFragment loginFragment = new LoginFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromPush", fromPush);
                        loginFragment.setArguments(bundle);
                        // Login is started for a result under request code 101.
                        getBaseActivity().startForResult(loginFragment, 101);
                    }
                });
                break;
            case 1:
                actionTitle = "开通vip";
                mBtnTipsAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VIP_Fragment vipFragment = new VIP_Fragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromPush", fromPush);
                        vipFragment.setArguments(bundle);
                        getBaseActivity().start(vipFragment);
                    }
                });
                break;
        }
        mBtnTipsAction.setText(actionTitle);
        mTvTitle.setText(title);
    }

}
