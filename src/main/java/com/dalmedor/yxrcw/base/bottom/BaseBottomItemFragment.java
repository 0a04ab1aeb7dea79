/*
 * Base for the fragments shown under the bottom tabs. It turns off swipe-back and then builds its
 * view as BaseFragment does.
 */
package com.dalmedor.yxrcw.base.bottom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmedor.yxrcw.base.YXFragment;

/**
 * 底部Item写的Fragment父类
 */
public abstract class BaseBottomItemFragment extends YXFragment {

    /**
     * 此处在BaseFragment的基础上，通过设置禁止滑动创建
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before super.onCreateView, which wraps the view for swipe-back.
        setSwipeBackEnable(false); //禁止滑动返回
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
