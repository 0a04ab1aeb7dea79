/*
 * Builds and fills one carousel page. createView makes a centre-cropping image view and keeps it
 * in a field, then UpdateUI has Glide load the Banner's image URL into it, showing no_image until
 * the image arrives.
 */
package com.dalmedor.yxrcw.base.banner;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmedor.yxrcw.R;

/**
 * Carousel page: one centre-cropped image loaded from the Banner's image URL.
 */
public class ImageHolder implements Holder<Banner> {

    /**
     * Set only by createView, so UpdateUI needs createView to have run first on the same holder or
     * the view is null.
     */
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new AppCompatImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Banner data) {
        Glide.with(context)
                .load(data.getImageUrl())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.no_image))
                .into(mImageView);
    }
}
