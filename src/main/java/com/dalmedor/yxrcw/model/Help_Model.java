/*
 * Holds one row of id, jobName, SJ and URL, all strings. getItemType returns 0, so each row gets
 * the same view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A help-centre article row.
 */
public class Help_Model implements MultiItemEntity {

    private String id;
    private String jobName;
    private String SJ;
    private String url;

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

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getSJ() {
        return SJ;
    }

    public void setSJ(String SJ) {
        this.SJ = SJ;
    }

    /**
     * The URL is stored as given, and nothing checks its form.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
