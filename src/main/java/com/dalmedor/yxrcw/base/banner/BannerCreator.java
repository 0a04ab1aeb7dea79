/*
 * Provides two static helpers that set up a ConvenientBanner of Banner items. Pages come from
 * HolderCreator, and the indicator uses two drawables. Both helpers use the default page
 * transformer and looping. setDefault also turns pages every 3000 ms and takes the indicator
 * alignment from the caller. setNotTurning centers the indicator and never starts turning, so its
 * pages change only when swiped.
 */
package com.dalmedor.yxrcw.base.banner;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.dalmedor.yxrcw.R;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BannerCreator {

    /**
     * 设置默认的样式
     */
    public static void setDefault(ConvenientBanner<Banner> convenientBanner,
                                  List<Banner> banners,
                                  ConvenientBanner.PageIndicatorAlign align,
                                  OnItemClickListener onItemClickListener) {
        // In the indicator array, the first drawable marks unselected pages and the second marks
        // the current page. The caller's listener receives page clicks. startTurning begins
        // automatic paging as soon as this chain runs.
        convenientBanner.setPages(new HolderCreator(), banners)
                .setPageIndicator(new int[]{R.drawable.bg_banner_indicator_normal, R.drawable.bg_banner_indicator_focus})
                .setPageIndicatorAlign(align)
                .setOnItemClickListener(onItemClickListener)
                .setPageTransformer(new DefaultTransformer())
                //设置自动翻页，3秒钟翻一次
                .startTurning(3000)
                .setCanLoop(true);
    }

    /**
     * 设置不自动翻页
     */
    public static void setNotTurning(ConvenientBanner<Banner> convenientBanner,
                                     ArrayList<Banner> banners,
                                     OnItemClickListener onItemClickListener) {
        // Same chain as setDefault but without startTurning, and it accepts only an ArrayList.
        convenientBanner.setPages(new HolderCreator(), banners)
                .setPageIndicator(new int[]{R.drawable.bg_banner_indicator_normal, R.drawable.bg_banner_indicator_focus})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(onItemClickListener)
                .setPageTransformer(new DefaultTransformer())
                .setCanLoop(true);
    }
}
