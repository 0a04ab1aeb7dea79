/*
 * Shows the fragment_management layout and binds nothing to it, so it adds no behavior of its own
 * to YXFragment.
 */
package com.dalmedor.yxrcw.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;

public class Management_Fragment extends YXFragment {

    @Override
    public Object setLayout() {
        return R.layout.fragment_management;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
    }
}
