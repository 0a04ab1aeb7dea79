/*
 * Binds set-aside listings, each with a title, city, price and an image loaded by Glide, for a
 * grid with an edit mode that shows a selection marker on each card. Each marker's selected state
 * comes from the model, and setEditable shows or hides all markers at once. The adapter acts as
 * its own span lookup, so each listing fills one cell.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.SetAsideModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SetAsideAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
        implements BaseQuickAdapter.SpanSizeLookup {
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有图片
            .dontAnimate();//去除显示动画

    private Context context;
    private boolean mEditable;

    public SetAsideAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_set_aside_card, data);
        this.context = context;
        setSpanSizeLookup(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        SetAsideModel setAsideModel = (SetAsideModel) item;
        helper.setText(R.id.tv_set_aside_title, setAsideModel.getTitle());
        // The city follows an {icon-location} token in Iconify's braces form, the icon library
        // this package also uses through IconTextView.
        helper.setText(R.id.tv_set_aside_loc, "{icon-location} "+setAsideModel.getCity());
        helper.setText(R.id.tv_set_aside_price,setAsideModel.getPrice());
        // The selected state is set even while hidden, so markers are already correct when edit
        // mode starts.
        helper.getView(R.id.selected).setSelected(setAsideModel.isSelected());
        helper.setVisible(R.id.selected,mEditable);

        //加载图片
        Glide.with(context).load(setAsideModel.getImage())
                .apply(IMAGE_OPTIONS.centerCrop()
                        .placeholder(R.drawable.no_image))
                .into((AppCompatImageView) helper.getView(R.id.iv_set_aside_img));
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Rebinds every row, because marker visibility is read from this flag in convert.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }
    /**
     * Each listing takes a single span.
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }
}
