/*
 * Gives the whole window one fragment container with a fixed id and loads the subclass's root
 * fragment into it on first creation. After a restore the fragment manager brings the fragments
 * back into that container itself.
 */
package com.dalmedor.yxrcw.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.ContentFrameLayout;

import com.dalmedor.yxrcw.R;

import me.yokeyword.fragmentation.SupportActivity;

public abstract class BaseActivity extends SupportActivity {


    /**
     * 设置布局容器
     */
    private void initContainer(@Nullable Bundle savedInstanceState) {
        // The fixed id lets restored fragments find the container again.
        ContentFrameLayout container = new ContentFrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // Skipped on restore, so setRootFragment is called only on a fresh start and the root
        // fragment is not added twice.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fragment_container, setRootFragment());
        }
    }

    /**
     * 设置显示给用户的第一个Fragment
     */
    public abstract YXFragment setRootFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContainer(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the VM for a collection and finalization pass after teardown.
        System.gc();
        System.runFinalization();
    }
}
