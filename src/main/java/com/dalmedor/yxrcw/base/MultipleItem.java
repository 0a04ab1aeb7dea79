/*
 * A multi-type adapter item that also reports its own span size.
 */
package com.dalmedor.yxrcw.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface MultipleItem extends MultiItemEntity {
    /**
     * 设置一个合并的数量
     */
    int getSpanSize();
}
