/*
 * Holds one row of id, name1, sj1, nr1, plr1, a URL and a selected flag, all but the flag as
 * strings. getItemType returns 0, so each row uses the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of 我评论的.
 */
public class Managemrnt1_Model implements MultiItemEntity {

    /**
     * No field is final, so any of them can be changed after construction through its setter.
     */
    private String id;
    private String name1;
    private String sj1;
    private String nr1;
    private String plr1;
    private String url;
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

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getSj1() {
        return sj1;
    }

    public void setSj1(String sj1) {
        this.sj1 = sj1;
    }

    public String getNr1() {
        return nr1;
    }

    public void setNr1(String nr1) {
        this.nr1 = nr1;
    }

    public String getPlr1() {
        return plr1;
    }

    public void setPlr1(String plr1) {
        this.plr1 = plr1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
