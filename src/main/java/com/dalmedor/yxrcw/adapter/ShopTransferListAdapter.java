/*
 * Binds shop transfer listings: title, transfer cost, monthly rent, a joined summary line, the
 * address and an image loaded by Glide. As in the other card adapters, setEditable toggles a
 * selection marker on every row while each row's selected state comes from its model. This adapter
 * sets no span lookup.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;

import com.dalmedor.yxrcw.R;
import com.dalmedor.yxrcw.model.ShopTransferModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ShopTransferListAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有图片
            .dontAnimate();//去除显示动画

    private Context context;
    private boolean mEditable;

    public ShopTransferListAdapter(Context context, @Nullable List<MultiItemEntity> data) {
        super(R.layout.item_shop_transfer, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        ShopTransferModel shopTransferModel = (ShopTransferModel) item;
        helper.setText(R.id.tv_shop_transfer_title, shopTransferModel.getTitle());
        helper.setText(R.id.tv_shop_transfer_cost,shopTransferModel.getCost());
        helper.getView(R.id.selected).setSelected(shopTransferModel.isSelected());
        helper.setVisible(R.id.selected,mEditable);
        // The rent and address values are shown after fixed labels, "月租: " and "地址: ".
        helper.setText(R.id.tv_shop_transfer_rent_price,"月租: "+shopTransferModel.getRentPrice());
        // Area, rent type and city are joined with " | " and empty values are skipped. For
        // example, an area "50㎡" and city "A" with no rent type build "50㎡ | A | ", which is then
        // trimmed to "50㎡ | A". If all three are empty, info stays empty.
        String info = "";
        if(!TextUtils.isEmpty(shopTransferModel.getArea())){
            info += shopTransferModel.getArea()+ " | ";
        }
        if(!TextUtils.isEmpty(shopTransferModel.getRentType())){
            info += shopTransferModel.getRentType()+ " | ";
        }
        if(!TextUtils.isEmpty(shopTransferModel.getCity())){
            info += shopTransferModel.getCity()+ " | ";
        }
        // Every added part ends in " | ", so lastIndexOf finds the trailing separator and only
        // that one is cut off.
        if(info.endsWith(" | ")){
            info = info.substring(0,info.lastIndexOf(" | "));
        }
        helper.setText(R.id.tv_shop_transfer_info,info);
        helper.setText(R.id.tv_shop_transfer_address,"地址: "+shopTransferModel.getAddress());

        //加载图片
        Glide.with(context).load(shopTransferModel.getImage())
                .apply(IMAGE_OPTIONS.centerCrop()
                        .placeholder(R.drawable.no_image))
                .into((AppCompatImageView) helper.getView(R.id.iv_shop_transfer_img));
    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Rebinds all rows so every marker is shown or hidden.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        notifyDataSetChanged();
    }
}
