/*
 * Collects ordered tag-to-page entries for BaseTopFragment.setItems; adding a tag that is already
 * present replaces its page but keeps its original position.
 */
package com.dalmedor.yxrcw.base.top;

import java.util.LinkedHashMap;

public class ItemBuilder {

    private final LinkedHashMap<String, BaseTopItemFragment> ITEMS = new LinkedHashMap<>();

    public static ItemBuilder builder(){
        return new ItemBuilder();
    }

    public ItemBuilder addItem(String tag, BaseTopItemFragment baseTopItemFragment){
        ITEMS.put(tag, baseTopItemFragment);
        return this;
    }

    public ItemBuilder addItems(LinkedHashMap<String, BaseTopItemFragment> items){
        ITEMS.putAll(items);
        return this;
    }

    public LinkedHashMap<String, BaseTopItemFragment> build(){
        // Returns the builder's own map rather than a copy, so later addItem calls still change
        // it.
        return ITEMS;
    }

}
