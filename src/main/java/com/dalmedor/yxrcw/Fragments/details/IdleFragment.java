/*
 * A fragment that only supplies fragment_idle as its layout and binds nothing, leaving onBindView
 * empty.
 */
package com.dalmedor.yxrcw.Fragments.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.base.YXFragment;

public class IdleFragment extends YXFragment {

    @Override
    public Object setLayout() {
        return R.layout.fragment_idle;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {

    }

}
