/*
 * Binds DeviceModel cards: title and description text, an image loaded with Glide, and a selection
 * marker shown only in edit mode. The adapter registers itself as its own span-size lookup, so
 * under a GridLayoutManager each card fills one span.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.DeviceModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
        implements BaseQuickAdapter.SpanSizeLookup {

    /**
     * Shared by every instance: images are cached on disk in all forms and shown without
     * animation.
     */
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate();

    private Context context;
    private boolean mEditable;

    public DeviceListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_device_card, data);
        this.context = context;
        setSpanSizeLookup(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        DeviceModel model = (DeviceModel) item;
        helper.setText(R.id.tv_device_title,model.getTitle());
        helper.setText(R.id.tv_device_desc,model.getDesc());
        helper.getView(R.id.selected).setSelected(model.isSelected());
        helper.setVisible(R.id.selected,mEditable);
        // Glide shows no_image until the load finishes, then center-crops the picture into the
        // image view.
        Glide.with(context)
                .load(model.getImage())
                .apply(IMAGE_OPTIONS.centerCrop().placeholder(R.drawable.no_image))
                .into((AppCompatImageView) helper.getView(R.id.iv_device_img));
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Rebinds all rows so every marker follows the new mode.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }

    /**
     * Returns 1 whatever the position, so no card spans several columns.
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
        return 1;
    }
}
