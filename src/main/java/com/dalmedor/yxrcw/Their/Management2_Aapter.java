/*
 * Binds Managemrnt2_Model rows into the management2 layout and exposes two tappable child views,
 * tv_reply and tv_display, whose clicks reach the adapter's item-child click listener. Edit mode
 * starts off and changes only through setEditable.
 */
package com.dalmedor.yxrcw.Their;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.Managemrnt2_Model;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class Management2_Aapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public Context mContext;
    public List<MultiItemEntity> mDatas;
    private boolean mEditable;

    public Management2_Aapter(Context context, @Nullable List<MultiItemEntity> datas) {
        super(R.layout.management2, datas);
        mContext = context;
        mDatas = datas;
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity entity) {
        Managemrnt2_Model item = (Managemrnt2_Model) entity;
        holder.setText(R.id.name2, item.getName2());
        holder.setText(R.id.sj2, item.getSj2());
        holder.setText(R.id.nr2, item.getNr2());
        holder.setText(R.id.plr2, item.getPlr2());
        // Child clicks are registered again on each bind; linkify also makes link text inside
        // these views clickable.
        holder.addOnClickListener(R.id.tv_reply).linkify(R.id.tv_reply);
        holder.addOnClickListener(R.id.tv_display).linkify(R.id.tv_display);
        View selected = holder.getView(R.id.selected);
        selected.setSelected(item.isSelected());
        holder.setVisible(R.id.selected,mEditable);
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Rebinds every row so the selection markers appear or hide together.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }
}
