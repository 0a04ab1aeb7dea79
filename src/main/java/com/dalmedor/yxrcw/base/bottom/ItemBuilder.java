/*
 * Collects tab entry and fragment pairs in insertion order through chained calls and returns the
 * map they build.
 */
package com.dalmedor.yxrcw.base.bottom;

import java.util.LinkedHashMap;

/**
 * 建造者模式
 */
public class ItemBuilder {

    private final LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> ITEMS = new LinkedHashMap<>();


    public static ItemBuilder builder(){
        return new ItemBuilder();
    }

    public ItemBuilder addItem(BottomTabEntry bottomTabEntry, BaseBottomItemFragment fragment){
        // Adding an entry that is already present replaces its fragment and keeps its first
        // position.
        ITEMS.put(bottomTabEntry,fragment);
        return this;
    }

    public ItemBuilder addItems(LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> items){
        ITEMS.putAll(items);
        return this;
    }

    /**
     * 最终调用此方法返回调用者，是调用者获得当前创建的实体类
     */
    public LinkedHashMap<BottomTabEntry, BaseBottomItemFragment> build(){
        // Returns the internal map itself, so later addItem calls still change what the caller
        // holds.
        return ITEMS;
    }

}
