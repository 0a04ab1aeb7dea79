/*
 * Shows ConditionModel names as a single-choice list. One position is remembered as selected; its
 * name view is marked selected and every other row's mark is cleared when bound.
 */
package com.dalmedor.yxrcw.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.ConditionModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ConditionListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * No row is selected until setSelectedPos is first called.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    public ConditionListAdapter(@Nullable List<MultiItemEntity> data) {
        super(R.layout.item_condition_normal, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        ConditionModel model = (ConditionModel) item;
        helper.setText(R.id.tv_condition_name,model.getName());
        helper.getView(R.id.tv_condition_name).setSelected(selectedPos == helper.getLayoutPosition());
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Only the previous and the new rows are rebound. Moving from 2 to 5 refreshes row 2, which
     * loses its mark, and row 5, which gains it.
     */
    public void setSelectedPos(int selectedPos) {
        int oldSelectedPos = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(oldSelectedPos);
        notifyItemChanged(this.selectedPos);
    }
}
