/*
 * Holds one row of id, name2, sj2, nr2, plr2 and a selected flag, all but the flag as strings.
 * getItemType returns 0, so each row uses the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of 评论我的.
 */
public class Managemrnt2_Model implements MultiItemEntity {

    /**
     * Unlike Managemrnt1_Model, this class has no URL field; the rest mirrors it with a 2 suffix.
     */
    private String id;
    private String name2;
    private String sj2;
    private String nr2;
    private String plr2;
    /**
     * False at creation and changed only through setSelected.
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

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getSj2() {
        return sj2;
    }

    public void setSj2(String sj2) {
        this.sj2 = sj2;
    }

    public String getNr2() {
        return nr2;
    }

    public void setNr2(String nr2) {
        this.nr2 = nr2;
    }

    public String getPlr2() {
        return plr2;
    }

    public void setPlr2(String plr2) {
        this.plr2 = plr2;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
