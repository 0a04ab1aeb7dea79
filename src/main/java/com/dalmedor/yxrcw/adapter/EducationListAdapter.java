/*
 * Binds EducationModel rows, title and creation time, into item_education_text views, with a
 * selection marker visible only in edit mode. It acts as its own span-size lookup, giving every
 * row one span when a GridLayoutManager is used.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.EducationModel;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class EducationListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
    implements BaseQuickAdapter.SpanSizeLookup {

    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    private Context context;
    private boolean mEditable;

    public EducationListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_education_text, data);
        this.context = context;
        setSpanSizeLookup(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Every list item must be an EducationModel.
        EducationModel model = (EducationModel) item;
        helper.setText(R.id.tv_education_title,model.getTitle());
        helper.setText(R.id.tv_education_create_time,model.getCreateTime());
        // The selected state comes from the model on each bind, so a recycled row never keeps a
        // stale mark.
        helper.getView(R.id.selected).setSelected(model.isSelected());
        helper.setVisible(R.id.selected,mEditable);
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * notifyDataSetChanged rebinds every row so the markers show or hide together.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Every position gets exactly one span.
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
        return 1;
    }
}
