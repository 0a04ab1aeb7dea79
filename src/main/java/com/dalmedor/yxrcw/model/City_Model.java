/*
 * Holds one city name for a list; getItemType returns 0, so every row uses the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A city row.
 */
public class City_Model implements MultiItemEntity {

    private String name;

    @Override
    public int getItemType() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
