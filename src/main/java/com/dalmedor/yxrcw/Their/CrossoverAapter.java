/*
 * Fills each item_pay row from a PayModel, copying its six string getters one to one into six text
 * views.
 */
package com.dalmedor.yxrcw.Their;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.PayModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class CrossoverAapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public Context mContext;
    public List<MultiItemEntity> mDatas;

    public CrossoverAapter(Context context, @Nullable List<MultiItemEntity> datas) {
        super(R.layout.item_pay, datas);
        mContext = context;
        mDatas = datas;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        // Every entity must be a PayModel; any other item type throws here.
        PayModel item = (PayModel) entity;
        holder.setText(R.id.bh, item.getPbh());
        holder.setText(R.id.jg, item.getPjg());
        holder.setText(R.id.lx, item.getPlx());
        holder.setText(R.id.cz, item.getPcz());
        holder.setText(R.id.dz, item.getPdz());
        holder.setText(R.id.xl, item.getPxl());
    }
}
