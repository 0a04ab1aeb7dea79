/*
 * Builds each fragment's view from setLayout, hands it to onBindView, and wraps it for swipe-back
 * through the fragmentation library.
 */
package com.dalmedor.yxrcw.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

public abstract class BaseFragment extends SwipeBackFragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setLayout may return an Integer layout id, which is inflated, or a ready View. A null or
        // any other type leaves view null, and onBindView is then skipped.
        Object layout = setLayout();
        View view = null;
        if (layout != null){
            if (layout instanceof Integer){
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                view = inflater.inflate((int) layout, container, false);
            } else if (layout instanceof View){
                view = (View) layout;
            }
        }
        /**
         * 对于控件的绑定监听，尽量放在调用者那边，尽可能让代码更清晰
         */
        if (view != null) {
            onBindView(savedInstanceState, view);
        }
        return attachToSwipeBack(view);
    }

    /**
     * 可以绑定控件和监听的回调函数
     */
    @SuppressWarnings("NullableProblems")
    public abstract void onBindView(@Nullable Bundle savedInstanceState, View view);

    /**
     * 设置当前Fragment的布局，可以单独view，也可以传入布局资源id加载
     */
    public abstract Object setLayout();

    public BaseActivity getBaseActivity() {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        return (BaseActivity) _mActivity;
    }
}
