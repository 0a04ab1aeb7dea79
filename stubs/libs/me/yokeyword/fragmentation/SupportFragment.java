/*
 * Stand-in for me.yokeyword.fragmentation.SupportFragment (Fragmentation library, not served by
 * any registry). Written from the app's callers:
 * - arguments are never null (an empty Bundle until the caller sets its own);
 * - start/pop on this fragment's FragmentManager, loadRootFragment/loadMultipleRootFragment/
 *   showHideFragment/findChildFragment/getTopChildFragment on its child FragmentManager;
 * - setFragmentResult stores the result; it reaches onFragmentResult of the fragment that started
 *   this one for a result when this one pops (RESULT_CANCELED and null data when none was set);
 * - onSupportVisible fires when the fragment becomes visible: resumed and not hidden (started on
 *   top, revealed by a pop, or shown by showHideFragment) while its parent is visible.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SupportFragment extends Fragment implements ISupportFragment {

    protected FragmentActivity _mActivity;

    private SupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;
    private boolean mSupportVisible;

    public SupportFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isParentSupportVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden && isParentSupportVisible());
        }
    }

    public void onSupportVisible() {
    }

    public void onNewBundle(Bundle args) {
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    public void start(ISupportFragment toFragment) {
        TransactionDelegate.start(getFragmentManager(), this, toFragment, -1);
    }

    public void pop() {
        TransactionDelegate.pop(getFragmentManager());
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        TransactionDelegate.loadRoot(getChildFragmentManager(), containerId, toFragment);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        TransactionDelegate.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    public void showHideFragment(ISupportFragment showFragment, ISupportFragment hideFragment) {
        TransactionDelegate.showHide(showFragment, hideFragment);
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return TransactionDelegate.findFragment(getFragmentManager(), fragmentClass);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return TransactionDelegate.findFragment(getChildFragmentManager(), fragmentClass);
    }

    public ISupportFragment getTopChildFragment() {
        return (ISupportFragment) TransactionDelegate.getTopFragment(getChildFragmentManager());
    }

    void setResultTarget(SupportFragment target, int requestCode) {
        mResultTarget = target;
        mRequestCode = requestCode;
    }

    void deliverResult() {
        SupportFragment target = mResultTarget;
        mResultTarget = null;
        if (target != null) {
            target.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    private boolean isParentSupportVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).mSupportVisible;
        }
        return parent.isVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
        }
        if (!isAdded()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden() && (!visible || child.isResumed())) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }
}
