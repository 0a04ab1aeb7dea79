/*
 * Holds one filter choice: an id, display name, value and selected flag. It is Serializable, so it
 * can be written with Java serialization along with a FilterModel holding it; getItemType returns
 * 0.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One choice of a filter list.
 */
public class ConditionModel implements MultiItemEntity, Serializable {

    private String id;
    private String name;
    private String value;
    /**
     * False at creation. Nothing here clears other choices, so any single-choice behaviour is up
     * to the caller.
     */
    private boolean selected;

    @Override
    public int getItemType() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
