/*
 * Stand-in for RecyclerView_Divider's DividerItemDecoration (com.choices.divider:RecyclerView_Divider),
 * which no registry serves. For each item the DividerLookup gives a vertical divider (drawn on the
 * item's right, its length inset by marginStart/marginEnd at top/bottom) and a horizontal divider
 * (drawn below the item, inset at left/right); getItemOffsets reserves their sizes, onDraw paints them
 * in their colours. A null divider means none on that side.
 */
package com.choices.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public interface DividerLookup {
        Divider getVerticalDivider(int position);

        Divider getHorizontalDivider(int position);
    }

    private final Paint mPaint = new Paint();
    private DividerLookup mDividerLookup;

    public DividerItemDecoration() {
    }

    public void setDividerLookup(DividerLookup dividerLookup) {
        mDividerLookup = dividerLookup;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (mDividerLookup == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        Divider vertical = mDividerLookup.getVerticalDivider(position);
        Divider horizontal = mDividerLookup.getHorizontalDivider(position);
        outRect.right = vertical == null ? 0 : vertical.size;
        outRect.bottom = horizontal == null ? 0 : horizontal.size;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDividerLookup == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Divider vertical = mDividerLookup.getVerticalDivider(position);
            if (vertical != null && vertical.size > 0) {
                mPaint.setColor(vertical.color);
                c.drawRect(child.getRight(), child.getTop() + vertical.marginStart,
                        child.getRight() + vertical.size, child.getBottom() - vertical.marginEnd, mPaint);
            }
            Divider horizontal = mDividerLookup.getHorizontalDivider(position);
            if (horizontal != null && horizontal.size > 0) {
                mPaint.setColor(horizontal.color);
                c.drawRect(child.getLeft() + horizontal.marginStart, child.getBottom(),
                        child.getRight() - horizontal.marginEnd, child.getBottom() + horizontal.size, mPaint);
            }
        }
    }
}
