/*
 * Holds one option's id, mid, key, mName and name as strings. Unlike the row models beside it, it
 * does not implement MultiItemEntity, so it has no item type.
 */
package com.dalmedor.yxrcw.model;

/**
 * One filter option of the 筛选 screen.
 */
public class Options_Model {

    private String id;
    private String mid;
    private String key;
    private String mName;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The accessors for mName are getmName and setmName, with a lower-case m after get and set.
     */
    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
