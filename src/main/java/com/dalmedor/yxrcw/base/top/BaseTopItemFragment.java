/*
 * Base class for the pages shown inside BaseTopFragment. Swipe-back is switched off before
 * YXFragment creates the view, and the listener passed in by the host is stored so the page can
 * reach its host.
 */
package com.dalmedor.yxrcw.base.top;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmedor.yxrcw.base.OnFragmentInteractionListener;
import com.dalmedor.yxrcw.base.YXFragment;

public abstract class BaseTopItemFragment extends YXFragment {

    /**
     * Set by BaseTopFragment.onCreate; stays null for a page used outside that host.
     */
    private OnFragmentInteractionListener onFragmentInteractionListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public OnFragmentInteractionListener getOnFragmentInteractionListener() {
        return onFragmentInteractionListener;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener onFragmentInteractionListener) {
        this.onFragmentInteractionListener = onFragmentInteractionListener;
    }
}
