/*
 * Binds news cards showing title, time, summary and an image loaded by Glide, for a list with an
 * edit mode that shows a selection marker on each card. setEditable switches that mode for all
 * rows at once. Each marker's state comes from the model's isSelected flag, so selection is kept
 * in the data, not in the adapter. The adapter is its own SpanSizeLookup and gives every item one
 * grid span.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.NewsModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class NewsListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder>
        implements BaseQuickAdapter.SpanSizeLookup {
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有图片
            .dontAnimate();//去除显示动画
    private Context context;
    private boolean mEditable;

    public NewsListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_news_card, data);
        this.context = context;
        setSpanSizeLookup(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        NewsModel newsModel = (NewsModel) item;
        helper.setText(R.id.tv_news_title, newsModel.getTitle());
        helper.setText(R.id.tv_news_create_time,newsModel.getCreateTime());
        helper.setText(R.id.tv_news_desc,newsModel.getDesc());
        // The selected state is set even while the marker is hidden, so it is already correct when
        // edit mode is switched on.
        helper.getView(R.id.selected).setSelected(newsModel.isSelected());
        helper.setVisible(R.id.selected,mEditable);
        //加载图片
        Glide.with(context).load(newsModel.getImage())
                .apply(IMAGE_OPTIONS.centerCrop()
                        .placeholder(R.drawable.no_image))
                .into((AppCompatImageView) helper.getView(R.id.iv_news_image));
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
     * Each item takes one span, so a grid fits as many cards in a row as it has spans.
     */
    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }
}
