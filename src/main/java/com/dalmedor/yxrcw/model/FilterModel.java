/*
 * Holds one filter list: id, display name, the key it is sent under, and its choices. getItemType
 * returns 0.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A filter list (key sent to the server) with its choices.
 */
public class FilterModel implements MultiItemEntity, Serializable {

    private String id;
    private String name;
    private String key;
    /**
     * The list is typed as MultiItemEntity, so its elements need not be ConditionModel. Java
     * serialization of this object throws NotSerializableException if any element is not
     * Serializable; ConditionModel elements are.
     */
    private List<MultiItemEntity> conditions;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<MultiItemEntity> getConditions() {
        return conditions;
    }

    public void setConditions(List<MultiItemEntity> conditions) {
        this.conditions = conditions;
    }
}
