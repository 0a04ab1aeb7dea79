/*
 * Shows picked image paths as thumbnails, each with a delete icon, plus a trailing add tile while
 * there are fewer images than maxSelect. getItemCount and isShowAddItem together place that tile
 * at index datas.size(), one past the last image. Taps are only forwarded to OnItemClickListener:
 * the add tile calls onAddImage, an image calls onItemClick and its delete icon calls
 * onDeleteImage. The adapter never changes datas itself, so callers edit the list and call
 * setDatas.
 */
package com.dalmedor.yxrcw.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmedor.yxrcw.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ImgListAdapter extends RecyclerView.Adapter {
    private static final RequestOptions IMAGE_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL) //缓存所有图片
            .dontAnimate();//去除显示动画
    /**
     * 图片最大选取
     */
    private int maxSelect = 1;
    private Context context;
    private List<String> datas;
    private OnItemClickListener onItemClickListener;

    /**
     * Swaps in the list and redraws everything, which also recomputes whether the add tile shows.
     */
    public void setDatas(List<String> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    /**
     * Sends no notification, so a new limit appears only after the next refresh, such as setDatas.
     */
    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public ImgListAdapter(Context context, List<String> list) {
        this.context = context;
        this.datas = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_album_img, viewGroup, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ImageHolder imageHolder = (ImageHolder) holder;

        // Holders are recycled between the add tile and image rows, so both branches set the
        // delete icon's visibility and the click listeners again.
        if (isShowAddItem(position)) {
            imageHolder.ivImg.setImageResource(R.drawable.addimg_1x);
            imageHolder.ivDeleteImg.setVisibility(View.GONE);
            imageHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onAddImage();
                    }
                }
            });
        } else {
            //显示图片，并且将图片填充显示在 imageView中
            Glide.with(context).load(datas.get(position))
                    .apply(IMAGE_OPTIONS.centerCrop()
                    .placeholder(R.drawable.no_image))
                    .into(imageHolder.ivImg);
            imageHolder.ivDeleteImg.setVisibility(View.VISIBLE);
            imageHolder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read when the click happens, so the index still matches
                        // the list after items were inserted or removed.
                        onItemClickListener.onItemClick(imageHolder.getAdapterPosition());
                    }
                }
            });
            imageHolder.ivDeleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onDeleteImage(imageHolder.getAdapterPosition());
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // With maxSelect 3, two images give 3 items, the last being the add tile, while three
        // images give 3 items and no tile.
        if (datas.size() < maxSelect) {
            return datas.size() + 1;
        } else {
            return datas.size();
        }
    }

    /**
     * True only for the slot just past the last image, which exists only when getItemCount added
     * one.
     */
    private boolean isShowAddItem(int position) {
        return position == datas.size();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        private ImageView ivImg;
        private ImageView ivDeleteImg;

        public ImageHolder(@NonNull View view) {
            super(view);
            ivImg = view.findViewById(R.id.iv_img);
            ivDeleteImg = view.findViewById(R.id.iv_delete_img);
        }
    }

    public interface OnItemClickListener {
        void onAddImage();

        void onDeleteImage(int position);

        void onItemClick(int position);
    }
}
