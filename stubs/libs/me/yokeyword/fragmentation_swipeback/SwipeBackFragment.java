/*
 * Stand-in for me.yokeyword.fragmentation_swipeback.SwipeBackFragment (Fragmentation swipe-back
 * add-on, not served by any registry), written from the app's callers. attachToSwipeBack wraps the
 * fragment's view in a small layout that follows a drag starting at the left edge (the support
 * library's ViewDragHelper); released past a third of its width it pops the fragment as Back does,
 * once and after the touch has been handled, otherwise it springs back. Nothing happens while
 * setSwipeBackEnable(false) is in force, or on a root screen (one with no back stack entry to pop).
 * The screen beneath is not shown during a drag.
 */
package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportFragment;

public class SwipeBackFragment extends SupportFragment {

    private boolean mSwipeBackEnable = true;

    public View attachToSwipeBack(View view) {
        if (view == null) {
            return null;
        }
        SwipeBackLayout layout = new SwipeBackLayout(view.getContext());
        if (view.getLayoutParams() != null) {
            layout.setLayoutParams(view.getLayoutParams());
        }
        layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    private boolean canSwipeBack() {
        return mSwipeBackEnable && getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0;
    }

    private class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper mDragHelper;

        SwipeBackLayout(Context context) {
            super(context);
            mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    mDragHelper.captureChildView(getChildAt(0), pointerId);
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    return getWidth();
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    if (child.getLeft() > getWidth() / 3) {
                        post(SwipeBackFragment.this::pop);
                    } else {
                        mDragHelper.settleCapturedViewAt(0, 0);
                        ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
                    }
                }
            });
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canSwipeBack() && mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!canSwipeBack()) {
                return false;
            }
            mDragHelper.processTouchEvent(ev);
            return true;
        }

        @Override
        public void computeScroll() {
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
