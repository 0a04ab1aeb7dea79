/*
 * Part of the stand-in for the Fragmentation library (me.yokeyword.fragmentation): the fragment
 * transactions behind SupportActivity and SupportFragment, done on the support FragmentManager.
 * Every transaction is executed at once, so the stack is consistent when the call returns.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.List;

final class TransactionDelegate {

    private TransactionDelegate() {
    }

    /**
     * Puts the fragment into the container as its only fragment (no back stack entry).
     */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment fragment = (Fragment) to;
        fm.beginTransaction()
                .replace(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Adds all fragments to the container; only the one at showPosition stays shown.
     */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    static void showHide(ISupportFragment show, ISupportFragment hide) {
        if (show == hide) {
            return;
        }
        Fragment showFragment = (Fragment) show;
        FragmentManager fm = showFragment.getFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction().show(showFragment);
        if (hide != null) {
            ft.hide((Fragment) hide);
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Adds "to" on top of "from" in the same container, hides "from" and records a back stack
     * entry so that pop brings "from" back. A requestCode >= 0 makes "from" receive the result.
     */
    static void start(FragmentManager fm, Fragment from, ISupportFragment to, int requestCode) {
        Fragment fragment = (Fragment) to;
        if (requestCode >= 0 && from instanceof SupportFragment && fragment instanceof SupportFragment) {
            ((SupportFragment) fragment).setResultTarget((SupportFragment) from, requestCode);
        }
        String tag = fragment.getClass().getName();
        fm.beginTransaction()
                .add(from.getId(), fragment, tag)
                .hide(from)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Removes the top fragment of the stack and starts "to" in its place. When the top is the
     * root, "to" becomes the new root.
     */
    static void startWithPop(FragmentManager fm, int rootContainerId, ISupportFragment to) {
        Fragment top = getTopFragment(fm);
        if (top == null) {
            loadRoot(fm, rootContainerId, to);
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            start(fm, getTopFragment(fm), to, -1);
            return;
        }
        Fragment fragment = (Fragment) to;
        fm.beginTransaction()
                .remove(top)
                .add(top.getId(), fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Pops the top back stack entry and hands its result (if it was started for one) to the
     * fragment that asked.
     */
    static void pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() == 0) {
            return;
        }
        Fragment top = getTopFragment(fm);
        fm.popBackStackImmediate();
        if (top instanceof SupportFragment) {
            ((SupportFragment) top).deliverResult();
        }
    }

    /**
     * The last added fragment of this manager that belongs to the stack (fragments of other kinds,
     * such as dialogs or Glide's headless fragments, are skipped).
     */
    static Fragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ISupportFragment) {
                return fragment;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ISupportFragment> T findFragment(FragmentManager fm, Class<T> fragmentClass) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment.getClass() == fragmentClass) {
                return (T) fragment;
            }
        }
        return null;
    }

    /**
     * Looks the id up in the fragment's shown children first (deepest first), then in its own
     * view, so views of hidden fragments below are not found before the shown ones.
     */
    static View findViewInFragment(Fragment fragment, int id) {
        View root = fragment.getView();
        if (root == null) {
            return null;
        }
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child.isVisible() && child.getUserVisibleHint()) {
                View view = findViewInFragment(child, id);
                if (view != null) {
                    return view;
                }
            }
        }
        return root.findViewById(id);
    }
}
