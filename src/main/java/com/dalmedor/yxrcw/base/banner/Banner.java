/*
 * Bean for one carousel page that ImageHolder reads for its image URL. Of the six fields, only
 * imageUrl and title have getters, so the rest can be set but not read back through this class.
 */
package com.dalmedor.yxrcw.base.banner;

/**
 * One carousel page: its image and the page data that came with it.
 */
public class Banner {

    private String id;
    private String imageUrl;
    private String targetUrl;
    private String title;
    private String createTime;
    private String url;

    /**
     * No-argument constructor, so every field is filled through its setter.
     */
    public Banner() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
