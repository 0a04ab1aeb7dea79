/*
 * Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.1.x, not
 * served by any registry). Written from the app's callers: a ViewGroup around one content view
 * (any child that is not a header or footer), with a header above it and a footer below it.
 * - Refresh (onRefresh): autoRefresh(), or a drag down of more than the header height (half the
 *   finger travel counts) released while the content cannot scroll up under the finger.
 *   Ignored while refresh is disabled or while a refresh or load-more is running.
 * - Load-more (onLoadMore): a RecyclerView in the content scrolled (dy > 0) to its end, or a drag
 *   up of more than the footer height released while the content cannot scroll down under the
 *   finger. Ignored while load-more is disabled, while busy, or after finishLoadMore(.., .., true)
 *   until the next finishRefresh.
 * - finishRefresh/finishLoadMore end the running state at once; the header/footer shows the
 *   outcome for `delayed` ms and then closes.
 * The default header/footer creators run when the layout is constructed; a header or footer
 * child given in XML replaces the default one.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private View mRefreshContent;
    private int[] mPrimaryColors;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mFooterNoMoreData;
    private RefreshState mState = RefreshState.None;

    /** Content offset: > 0 shows the header, < 0 shows the footer. */
    private int mSpinner;
    private final int mHeaderHeight;
    private final int mFooterHeight;
    private final int mTouchSlop;
    private float mTouchX;
    private float mTouchY;
    private boolean mIsBeingDragged;
    private boolean mDraggingDown;

    private final Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            moveSpinner(0);
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1) && canLoadMore()) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mFooterHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeader = sHeaderCreator != null
                ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mRefreshFooter = sFooterCreator != null
                ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    // ---------------------------------------------------------------- public API

    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        applyPrimaryColors();
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * Starts a refresh and calls onRefresh at once. Returns false (and does nothing) while refresh
     * is disabled or a refresh/load-more is running.
     */
    public boolean autoRefresh() {
        if (!canRefresh()) {
            return false;
        }
        startRefresh();
        return true;
    }

    /**
     * In the library, `delayed` postpones the finish itself, so the layout stays Refreshing until
     * that time has passed. This stub returns to None at once and uses `delayed` only to time the
     * header's close.
     */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        mFooterNoMoreData = false;
        mRefreshFooter.setNoMoreData(false);
        if (mState == RefreshState.Refreshing) {
            setState(RefreshState.None);
            mRefreshHeader.onFinish(this, success);
            closeLater(delayed);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        mFooterNoMoreData = noMoreData;
        mRefreshFooter.setNoMoreData(noMoreData);
        if (mState == RefreshState.Loading) {
            setState(RefreshState.None);
            mRefreshFooter.onFinish(this, success);
            closeLater(delayed);
        }
        return this;
    }

    // ---------------------------------------------------------------- children and layout

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUpChildren();
        addScrollListeners(mRefreshContent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mCloseRunnable);
    }

    private void setUpChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
        if (mRefreshHeader.getView().getParent() == null) {
            addView(mRefreshHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        }
        if (mRefreshFooter.getView().getParent() == null) {
            addView(mRefreshFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        }
        applyPrimaryColors();
    }

    private void applyPrimaryColors() {
        // The header creator sets the colors before the header and footer exist.
        if (mPrimaryColors != null && mRefreshHeader != null && mRefreshFooter != null) {
            mRefreshHeader.setPrimaryColors(mPrimaryColors);
            mRefreshFooter.setPrimaryColors(mPrimaryColors);
        }
    }

    private void addScrollListeners(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.removeOnScrollListener(mScrollListener);
            recyclerView.addOnScrollListener(mScrollListener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addScrollListeners(group.getChildAt(i));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (child == mRefreshHeader.getView() || child == mRefreshFooter.getView()) {
                child.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, LayoutParams.MATCH_PARENT),
                        MeasureSpec.makeMeasureSpec(lp.height > 0 ? lp.height
                                : (child == mRefreshHeader.getView() ? mHeaderHeight : mFooterHeight), MeasureSpec.EXACTLY));
            } else if (child == mRefreshContent) {
                child.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height));
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(width + horizontalPadding, widthMeasureSpec),
                resolveSize(height + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = top;
        if (mRefreshContent != null) {
            mRefreshContent.layout(left, top + mSpinner, left + mRefreshContent.getMeasuredWidth(),
                    top + mSpinner + mRefreshContent.getMeasuredHeight());
            contentBottom = top + mRefreshContent.getMeasuredHeight();
        }
        View header = mRefreshHeader.getView();
        if (header.getParent() == this) {
            header.layout(left, top + mSpinner - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top + mSpinner);
        }
        View footer = mRefreshFooter.getView();
        if (footer.getParent() == this) {
            footer.layout(left, contentBottom + mSpinner, left + footer.getMeasuredWidth(),
                    contentBottom + mSpinner + footer.getMeasuredHeight());
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = ev.getX();
                mTouchY = ev.getY();
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    onDrag(ev.getY() - mTouchY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    onRelease();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    setState(RefreshState.None);
                    moveSpinner(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        if (mIsBeingDragged || mRefreshContent == null) {
            return;
        }
        float dx = ev.getX() - mTouchX;
        float dy = ev.getY() - mTouchY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        float x = mTouchX - mRefreshContent.getLeft();
        float y = mTouchY - mRefreshContent.getTop();
        if (dy > 0 && canRefresh() && !canScroll(mRefreshContent, -1, x, y)) {
            mIsBeingDragged = true;
            mDraggingDown = true;
        } else if (dy < 0 && canLoadMore() && !canScroll(mRefreshContent, 1, x, y)) {
            mIsBeingDragged = true;
            mDraggingDown = false;
        }
        if (mIsBeingDragged) {
            removeCallbacks(mCloseRunnable);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void onDrag(float dy) {
        if (mDraggingDown) {
            int spinner = (int) Math.max(0, dy / 2);
            setState(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            moveSpinner(spinner);
        } else {
            int spinner = (int) Math.min(0, dy / 2);
            setState(-spinner >= mFooterHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            moveSpinner(spinner);
        }
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            setState(RefreshState.None);
            moveSpinner(0);
        }
    }

    /**
     * Whether the view, or a view under (x, y) inside it, can still scroll in the direction.
     * (x, y) are in the view's own coordinates.
     */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction) || (direction < 0 && view.getScrollY() > 0)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft();
                float childY = y + group.getScrollY() - child.getTop();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && canScroll(child, direction, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- states

    private boolean canRefresh() {
        boolean idle = mState == RefreshState.None || mState == RefreshState.PullDownToRefresh
                || mState == RefreshState.ReleaseToRefresh;
        return mEnableRefresh && idle && mRefreshListener != null;
    }

    private boolean canLoadMore() {
        boolean idle = mState == RefreshState.None || mState == RefreshState.PullUpToLoad
                || mState == RefreshState.ReleaseToLoad;
        return mEnableLoadMore && !mFooterNoMoreData && idle && mLoadMoreListener != null;
    }

    private void startRefresh() {
        removeCallbacks(mCloseRunnable);
        setState(RefreshState.Refreshing);
        moveSpinner(mRefreshHeader.getView().getHeight() > 0 ? mRefreshHeader.getView().getHeight() : mHeaderHeight);
        mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        removeCallbacks(mCloseRunnable);
        setState(RefreshState.Loading);
        moveSpinner(-(mRefreshFooter.getView().getHeight() > 0 ? mRefreshFooter.getView().getHeight() : mFooterHeight));
        mLoadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState state) {
        RefreshState oldState = mState;
        if (oldState == state) {
            return;
        }
        mState = state;
        mRefreshHeader.onStateChanged(this, oldState, state);
        mRefreshFooter.onStateChanged(this, oldState, state);
    }

    private void closeLater(int delayed) {
        removeCallbacks(mCloseRunnable);
        postDelayed(mCloseRunnable, Math.max(delayed, 0));
    }

    private void moveSpinner(int spinner) {
        if (mSpinner != spinner) {
            mSpinner = spinner;
            requestLayout();
        }
    }
}
