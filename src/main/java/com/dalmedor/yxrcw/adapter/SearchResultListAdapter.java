/*
 * Binds search results to device cards with a title, a date and a centre-cropped image loaded by
 * Glide. The adapter registers itself as the span lookup so that in a grid each result takes
 * exactly one cell.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.SearchItemModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SearchResultListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
        implements BaseQuickAdapter.SpanSizeLookup {
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有图片
            .dontAnimate();//去除显示动画
    private Context context;
    public SearchResultListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_device_card, data);
        this.context = context;
        // Registered here so a GridLayoutManager consults getSpanSize below for every position.
        setSpanSizeLookup(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        SearchItemModel model = (SearchItemModel) item;
        helper.setText(R.id.tv_device_title, model.getTitle());
        // The description view receives the item's create time; no other description field is
        // bound.
        helper.setText(R.id.tv_device_desc,model.getCreateTime());
        //加载图片
        Glide.with(context).load(model.getImage())
                .apply(IMAGE_OPTIONS.centerCrop()
                        .placeholder(R.drawable.no_image))
                .into((AppCompatImageView) helper.getView(R.id.iv_device_img));
    }

    /**
     * Every position takes one span, whatever the grid's span count.
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }
}
