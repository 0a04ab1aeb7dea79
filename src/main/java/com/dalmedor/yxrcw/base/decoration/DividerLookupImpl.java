package com.dalmedor.yxrcw.base.decoration;

import com.choices.divider.Divider;
import com.choices.divider.DividerItemDecoration;

/**
 * Gives every position the same divider, horizontal and vertical: one color and size, no margins.
 */
public class DividerLookupImpl implements DividerItemDecoration.DividerLookup {

    private final Divider mDivider;

    public DividerLookupImpl(int color, int size) {
        mDivider = new Divider();
        mDivider.color = color;
        mDivider.size = size;
        mDivider.marginStart = 0;
        mDivider.marginEnd = 0;
    }

    @Override
    public Divider getVerticalDivider(int position) {
        return mDivider;
    }

    @Override
    public Divider getHorizontalDivider(int position) {
        return mDivider;
    }
}
