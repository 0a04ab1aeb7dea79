/*
 * Stand-in for me.yokeyword.fragmentation.SupportActivity (Fragmentation library, not served by
 * any registry). Written from the app's callers: one stack of fragments in the container given to
 * loadRootFragment, driven through the support FragmentManager.
 * - start/startForResult/startWithPop act on the fragment on top of that stack.
 * - startForResult: the fragment on top when it is called receives onFragmentResult when the
 *   started fragment pops.
 * - Back pops the top fragment; with only the root left the activity finishes.
 * onCreate/onDestroy/onNewIntent stay the inherited protected ones.
 */
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class SupportActivity extends AppCompatActivity {

    private int mContainerId;

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mContainerId = containerId;
        TransactionDelegate.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    public void start(ISupportFragment toFragment) {
        startInternal(toFragment, -1);
    }

    public void startForResult(ISupportFragment toFragment, int requestCode) {
        startInternal(toFragment, requestCode);
    }

    /**
     * Done on the main looper after the caller's code has run, as a committed fragment transaction
     * is: callers go on using their views (e.g. dismiss a popup) right after this call.
     */
    public void startWithPop(final ISupportFragment toFragment) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransactionDelegate.startWithPop(getSupportFragmentManager(), mContainerId, toFragment);
            }
        });
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return TransactionDelegate.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            TransactionDelegate.pop(fm);
        } else {
            finish();
        }
    }

    /**
     * Views of the fragment on top (and its shown children) are found before those of the hidden
     * fragments below it, which stay in the same container.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        Fragment top = TransactionDelegate.getTopFragment(getSupportFragmentManager());
        if (top != null) {
            View view = TransactionDelegate.findViewInFragment(top, id);
            if (view != null) {
                return (T) view;
            }
        }
        return super.findViewById(id);
    }

    private void startInternal(ISupportFragment toFragment, int requestCode) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = TransactionDelegate.getTopFragment(fm);
        if (top == null) {
            TransactionDelegate.loadRoot(fm, mContainerId, toFragment);
        } else {
            TransactionDelegate.start(fm, top, toFragment, requestCode);
        }
    }
}
