/*
 * Stand-in for PictureSelector's PictureSelectionModel (com.github.LuckSiege.PictureSelector), which no
 * registry serves. Collects the options of one pick and, on forResult, opens the device's own image
 * picker (Intent.ACTION_GET_CONTENT, image/*) with fragment.startActivityForResult. The options are
 * remembered so that PictureSelector.obtainMultipleResult can crop and compress what comes back.
 */
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {

    private final PictureSelector mSelector;
    private int mMaxSelectNum = 1;
    private boolean mEnableCrop;
    private int mAspectX;
    private int mAspectY;
    private boolean mCompress;

    PictureSelectionModel(PictureSelector selector) {
        mSelector = selector;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * With crop on, the picked image is centre-cropped to the aspect ratio given below.
     */
    public PictureSelectionModel enableCrop(boolean enableCrop) {
        mEnableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectX = aspectRatioX;
        mAspectY = aspectRatioY;
        return this;
    }

    /**
     * With compress on, each picked image is copied to the app's cache as a compressed JPEG whose
     * file path is LocalMedia.getCompressPath().
     */
    public PictureSelectionModel compress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public void forResult(int requestCode) {
        PictureSelector.setPendingOptions(mSelector.getFragment().getContext(),
                mEnableCrop, mAspectX, mAspectY, mCompress);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mMaxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mSelector.getFragment().startActivityForResult(intent, requestCode);
    }
}
