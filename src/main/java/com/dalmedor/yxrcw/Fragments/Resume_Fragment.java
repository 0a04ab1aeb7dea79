/*
 * Shows the fragment_resume layout and nothing more: onBindView is empty, so the page binds no
 * views, listeners or data.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;

/**
 * 简历页面
 */
public class Resume_Fragment extends YXFragment {
    @Override
    public Object setLayout() {
        return  R.layout.fragment_resume;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

    }
}
