/*
 * Holds one article row (id, image, title, description, time and URL) as strings, plus a selected
 * flag. getItemType returns 0, so all rows share one view type in a multi-item adapter.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A 快印新闻 article row.
 */
public class NewsModel implements MultiItemEntity {

    private String id;
    /**
     * Image text is stored as given, and nothing checks that it is a valid address.
     */
    private String image;
    private String title;
    private String desc;
    /**
     * Kept as the text received, with no date parsing, so ordering by it is string ordering.
     */
    private String createTime;
    private String url;
    /**
     * Plain flag, false on creation; setting it changes nothing else in this object.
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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
