/*
 * Gives the banner a new ImageHolder each time it asks for a page holder.
 */
package com.dalmedor.yxrcw.base.banner;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

public class HolderCreator implements CBViewHolderCreator<ImageHolder> {

    @Override
    public ImageHolder createHolder() {
        return new ImageHolder();
    }
}
