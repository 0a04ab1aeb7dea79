/*
 * Binds each City_Model row in the item_city layout by putting its name into the nr text view.
 * Every entity in the list must be a City_Model, or the cast in convert fails.
 */
package com.dalmedor.yxrcw.Their;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.City_Model;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class City_Aapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>{

    public Context mContext;
    public List<MultiItemEntity> mDatas;

    /**
     * The list is handed to the base adapter and also kept in mDatas.
     */
    public City_Aapter(Context context, @Nullable List<MultiItemEntity> datas) {
        super(R.layout.item_city, datas);
        mContext = context;
        mDatas = datas;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        City_Model item = (City_Model) entity;
        holder.setText(R.id.nr, item.getName());
    }
}
