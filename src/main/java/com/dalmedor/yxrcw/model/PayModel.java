/*
 * Holds one row of seven string fields (id, pbh, pcz, pdz, pjg, pxl and plx), each with a getter
 * and setter. getItemType returns 0, so each row uses the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the postPay list (an application / résumé).
 */
public class PayModel implements MultiItemEntity {

    /**
     * Every field starts null, and nothing here checks or parses them, so code that shows them
     * must allow for null.
     */
    private String id;
    private String pbh;
    private String pcz;
    private String pdz;
    private String pjg;
    private String pxl;
    private String plx;

    @Override
    public int getItemType() {
        // Constant 0, regardless of content.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPbh() {
        return pbh;
    }

    public void setPbh(String pbh) {
        this.pbh = pbh;
    }

    public String getPcz() {
        return pcz;
    }

    public void setPcz(String pcz) {
        this.pcz = pcz;
    }

    public String getPdz() {
        return pdz;
    }

    public void setPdz(String pdz) {
        this.pdz = pdz;
    }

    public String getPjg() {
        return pjg;
    }

    public void setPjg(String pjg) {
        this.pjg = pjg;
    }

    public String getPxl() {
        return pxl;
    }

    public void setPxl(String pxl) {
        this.pxl = pxl;
    }

    public String getPlx() {
        return plx;
    }

    public void setPlx(String plx) {
        this.plx = plx;
    }
}
