/*
 * Supplies RecyclerView item spacing and paints divider bars for grid and linear lists. A
 * DividerLookupImpl built from one color and size is registered with the parent decoration and
 * queried per adapter position. getItemOffsets uses the sizes of the returned dividers to reserve
 * space around each item, and onDraw fills that space with rectangles in the divider color. The
 * isAvarage flag picks, for grids, whether the outer edges get a full divider as well as the gaps
 * between cells, and for linear lists whether the first item also gets space above it.
 */
package com.dalmedor.yxrcw.base.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.choices.divider.Divider;
import com.choices.divider.DividerItemDecoration;

/**
 * RecyclerView的分割线 支持GridLayoutManager 和LinearLayoutManager
 */

public class BaseDecoration extends DividerItemDecoration {

    /**
     * Shared by every rectangle; each draw helper sets the divider's color just before drawing, so
     * a color left over from an earlier divider has no effect.
     */
    private Paint mPaint = new Paint();
    /**
     * Kept as a field as well as passed to setDividerLookup, so both overridden methods can query
     * it directly by position.
     */
    private DividerLookupImpl mDividerLookupImpl;
    /**
     * When true, grid cells get full-size space at the outer edges and the first linear item gets
     * space above it; when false, grids reserve only the gaps between cells.
     */
    private boolean isAvarage = false;


    /**
     * Private, so instances are made only through create.
     */
    private BaseDecoration(@ColorInt int color, int size, boolean isAvarage) {
        mDividerLookupImpl = new DividerLookupImpl(color, size);
        setDividerLookup(mDividerLookupImpl);

        this.isAvarage = isAvarage;

    }

    public static BaseDecoration create(@ColorInt int color, int size, boolean isAvarage) {
        return new BaseDecoration(color, size, isAvarage);
    }


    /**
     * 绘制分割线
     *
     * @param c
     * @param parent
     * @param state
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Walks only the views the RecyclerView currently holds as children, so items that are not
        // laid out are not painted.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            // Left and right both come from the vertical lookup and top and bottom from the
            // horizontal one, so opposite sides of a view share one divider; a null result skips
            // that side.
            final Divider left = mDividerLookupImpl.getVerticalDivider(position);
            final Divider top = mDividerLookupImpl.getHorizontalDivider(position);
            final Divider right = mDividerLookupImpl.getVerticalDivider(position);
            final Divider bottom = mDividerLookupImpl.getHorizontalDivider(position);

            if (left != null) {
                drawLeftDivider(c, view, left);
            }
            if (top != null) {
                drawTopDivider(c, view, top);
            }
            if (right != null) {
                drawRightDivider(c, view, right);
            }
            if (bottom != null) {
                drawBottomDivider(c, view, bottom);
            }
        }
    }

    private void drawLeftDivider(Canvas c, View view, Divider divider) {
        // The bar sits just outside the view, from size pixels left of its left edge up to that
        // edge, shortened by marginStart at the top and marginEnd at the bottom; with left 100 and
        // size 10 it covers x 90 to 100.
        final int dividerLeft = view.getLeft() - divider.size;
        final int dividerTop = view.getTop() + divider.marginStart;
        final int dividerRight = view.getLeft();
        final int dividerBottom = view.getBottom() - divider.marginEnd;
        mPaint.setColor(divider.color);
        c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, mPaint);
    }

    private void drawTopDivider(Canvas c, View view, Divider divider) {
        // The bar sits above the view, inset by marginStart on the left and marginEnd on the
        // right; with top 200 and size 10 it covers y 190 to 200.
        final int dividerLeft = view.getLeft() + divider.marginStart;
        final int dividerTop = view.getTop() - divider.size;
        final int dividerRight = view.getRight() - divider.marginEnd;
        final int dividerBottom = view.getTop();
        mPaint.setColor(divider.color);
        c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, mPaint);
    }

    private void drawRightDivider(Canvas c, View view, Divider divider) {
        // Mirrors the left bar on the right side, from getRight to getRight plus size.
        final int dividerLeft = view.getRight();
        final int dividerTop = view.getTop() + divider.marginStart;
        final int dividerRight = view.getRight() + divider.size;
        final int dividerBottom = view.getBottom() - divider.marginEnd;
        mPaint.setColor(divider.color);
        c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, mPaint);
    }

    private void drawBottomDivider(Canvas c, View view, Divider divider) {
        // Mirrors the top bar below the view, from getBottom to getBottom plus size.
        final int dividerLeft = view.getLeft() + divider.marginStart;
        final int dividerTop = view.getBottom();
        final int dividerRight = view.getRight() - divider.marginEnd;
        final int dividerBottom = view.getBottom() + divider.size;
        mPaint.setColor(divider.color);
        c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, mPaint);
    }

    /**
     * 设置间隔
     *
     * @param outRect
     * @param view
     * @param parent
     * @param state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            if (isAvarage){
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int spanCount = gridLayoutManager.getSpanCount();
                GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
                // spanIndex is the item's span within its row and groupIndex is its row (span
                // group), both taken from the grid's SpanSizeLookup; lastGroup is the row of the
                // final item, so the last row can be recognised.
                int spanIndex = lookup.getSpanIndex(position, spanCount);
                int groupIndex = lookup.getSpanGroupIndex(position, spanCount);
                int lastGroup = lookup.getSpanGroupIndex(itemCount - 1, spanCount);

                final Divider left = mDividerLookupImpl.getVerticalDivider(position);
                final Divider top = mDividerLookupImpl.getHorizontalDivider(position);
                // The first-row test runs first, so a grid with only one row takes this branch; its
                // bottom is then the last-row bottom.
                if (groupIndex == 0) {
                    outRect.top = top == null ? 0 : top.size;
                    outRect.bottom = top == null ? 0 : (groupIndex == lastGroup ? top.size : top.size / 2);
                } else if (groupIndex == lastGroup) {
                    outRect.top = top == null ? 0 : top.size / 2;
                    outRect.bottom = top == null ? 0 : top.size;
                } else {
                    outRect.top = top == null ? 0 : top.size / 2;
                    outRect.bottom = top == null ? 0 : top.size / 2;
                }
                // Each gap between neighbouring cells is split into halves, so two halves meet to
                // form one full gap while the edge columns keep the full size. With size 10 and 3
                // spans the first column gets 10 left and 5 right, the middle 5 and 5, and the
                // last 5 and 10, so every gap and edge is 10 wide. Integer division drops a pixel
                // for odd sizes: size 7 gives halves of 3 and inner gaps of 6.
                if (spanCount > 1) {
                    if (spanIndex == 0) {
                        outRect.left = left == null ? 0 : left.size;
                        outRect.right = left == null ? 0 : left.size / 2;
                    } else if (spanIndex == spanCount - 1) {
                        outRect.left = left == null ? 0 : left.size / 2;
                        outRect.right = left == null ? 0 : left.size;
                    } else {
                        outRect.left = left == null ? 0 : left.size / 2;
                        outRect.right = left == null ? 0 : left.size / 2;
                    }
                } else {
                    // A single-span grid has no gaps between columns, so both sides get the full
                    // size.
                    outRect.left = left == null ? 0 : left.size;
                    outRect.right = left == null ? 0 : left.size;
                }
            }else {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int spanCount = gridLayoutManager.getSpanCount();
                GridLayoutManager.SpanSizeLookup lookup = gridLayoutManager.getSpanSizeLookup();
                int spanIndex = lookup.getSpanIndex(position, spanCount);
                int groupIndex = lookup.getSpanGroupIndex(position, spanCount);
                int lastGroup = lookup.getSpanGroupIndex(itemCount - 1, spanCount);

                final Divider left = mDividerLookupImpl.getVerticalDivider(position);
                final Divider top = mDividerLookupImpl.getHorizontalDivider(position);

                // Without the flag only the half-gaps between rows are reserved and the outer
                // edges get nothing, so a first row that is also the last still gets half a size
                // below it. Fields not assigned here keep whatever value the Rect arrived with.
                if (groupIndex == 0) {
                    outRect.bottom = top == null ? 0 : top.size / 2;
                } else if (groupIndex == lastGroup) {
                    outRect.top = top == null ? 0 : top.size / 2;
                } else {
                    outRect.top = top == null ? 0 : top.size / 2;
                    outRect.bottom = top == null ? 0 : top.size / 2;
                }
                // Same half-gap split as above, but the edge columns get nothing on their outer
                // side; with size 10 and 3 spans this gives 0/5, 5/5 and 5/0.
                if (spanCount > 1) {
                    if (spanIndex == 0) {
                        outRect.right = left == null ? 0 : left.size / 2;
                    } else if (spanIndex == spanCount - 1) {
                        outRect.left = left == null ? 0 : left.size / 2;
                    } else {
                        outRect.left = left == null ? 0 : left.size / 2;
                        outRect.right = left == null ? 0 : left.size / 2;
                    }
                } else {
                    // A single span gets no horizontal space at all.
                    outRect.left = 0;
                    outRect.right = 0;
                }

            }

        } else if (layoutManager instanceof LinearLayoutManager) {

            if (isAvarage){
                // Only the horizontal divider is consulted, so linear lists get vertical spacing
                // only, whatever their orientation.
                final Divider top = mDividerLookupImpl.getHorizontalDivider(position);
                // With the flag the first item also gets space above it, framing the list at the
                // top; every item gets the full size below.
                if (position == 0){
                    outRect.top = top == null ? 0 : top.size;
                    outRect.bottom = top == null ? 0 : top.size;
                }else {
                    outRect.bottom = top == null ? 0 : top.size;
                }
            }else {
                final Divider top = mDividerLookupImpl.getHorizontalDivider(position);
                outRect.bottom = top == null ? 0 : top.size;
            }

            if (position == itemCount){
                outRect.bottom = 0;
            }

        }
    }

}
