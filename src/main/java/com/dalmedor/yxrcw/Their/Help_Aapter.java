/*
 * Shows each Help_Model in an item_help row, with the job name in nr and the value of getSJ in sj.
 */
package com.dalmedor.yxrcw.Their;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.Help_Model;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class Help_Aapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public Context mContext;
    public List<MultiItemEntity> mDatas;

    public Help_Aapter(Context context, @Nullable List<MultiItemEntity> datas) {
        super(R.layout.item_help, datas);
        mContext = context;
        mDatas = datas;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity entity) {
        // Entities of any other type fail this cast, so the list must hold only Help_Model items.
        Help_Model item = (Help_Model) entity;
        holder.setText(R.id.nr, item.getJobName());
        holder.setText(R.id.sj, item.getSJ());
    }
}
