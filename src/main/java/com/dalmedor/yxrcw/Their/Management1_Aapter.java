/*
 * Binds Managemrnt1_Model rows into the management1 layout: four text fields plus a selection
 * marker. The marker's selected state mirrors the model. The marker is visible only in edit mode,
 * which the caller sets at construction and may switch later.
 */
package com.dalmedor.yxrcw.Their;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.Managemrnt1_Model;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class Management1_Aapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public Context mContext;
    public List<MultiItemEntity> mDatas;
    /**
     * Edit mode applies to all rows at once.
     */
    private boolean mEditable;

    public Management1_Aapter(Context context, @Nullable List<MultiItemEntity> datas, boolean editable) {
        super(R.layout.management1, datas);
        mContext = context;
        mDatas = datas;
        mEditable = editable;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        Managemrnt1_Model item = (Managemrnt1_Model) entity;
        holder.setText(R.id.name1, item.getName1());
        holder.setText(R.id.sj1, item.getSj1());
        holder.setText(R.id.nr1, item.getNr1());
        holder.setText(R.id.plr1, item.getPlr1());

        View selected = holder.getView(R.id.selected);
        selected.setSelected(item.isSelected());
        holder.setVisible(R.id.selected,mEditable);
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Every row is rebound so each marker's visibility follows the new mode immediately; setting
     * the field alone would only affect rows bound afterwards.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }
}
