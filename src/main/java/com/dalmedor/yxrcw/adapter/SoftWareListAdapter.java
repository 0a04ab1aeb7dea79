/*
 * Binds text-only software entries, each with a title, a creation time and a selection marker that
 * appears only in edit mode. The marker's selected state comes from each model, and setEditable
 * switches the mode for the whole list. The adapter is its own span lookup, so each entry fills
 * one grid cell.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.SoftWareModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SoftWareListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
        implements BaseQuickAdapter.SpanSizeLookup {
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有图片
            .dontAnimate();//去除显示动画
    private Context context;
    private boolean mEditable;

    public SoftWareListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_software_text, data);
        this.context = context;
        setSpanSizeLookup(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        SoftWareModel softWareModel = (SoftWareModel) item;
        helper.setText(R.id.tv_software_title, softWareModel.getTitle());
        helper.setText(R.id.tv_software_create_time,softWareModel.getCreateTime());
        // Selection is kept on the model, so the marker is correct after rebinding even when it is
        // hidden.
        helper.getView(R.id.selected).setSelected(softWareModel.isSelected());
        helper.setVisible(R.id.selected,mEditable);
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Rebinds every row, because each marker's visibility depends on this flag.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Each entry takes one span.
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }
}
