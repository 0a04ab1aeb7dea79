package com.dalmedor.yxrcw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

/**
 * FlowLayout whose children come from a TagAdapter. A tag click toggles its position in the
 * selected-position set, reports the set to the OnSelectListener and then calls the
 * OnTagClickListener. The tag view's own selected state is left to the click listener.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private final Set<Integer> mSelectedPositions = new TreeSet<>();
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mSelectedPositions.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
        bindTagClicks();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
        bindTagClicks();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
        bindTagClicks();
    }

    /**
     * Tags take clicks only once a listener is set, so tags without listeners (e.g. inside a list
     * row) leave the click to their parent.
     */
    private void bindTagClicks() {
        if (mOnTagClickListener == null && mOnSelectListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(v, position);
                }
            });
        }
    }

    private void onTagClicked(View view, int position) {
        if (!mSelectedPositions.remove(position)) {
            mSelectedPositions.add(position);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(new TreeSet<>(mSelectedPositions));
        }
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(view, position, this);
        }
    }
}
