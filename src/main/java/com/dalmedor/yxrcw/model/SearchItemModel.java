/*
 * Holds one result row (id, image, title, author, time, comment count and URL) as strings.
 * getItemType returns 0, so every row shares one view type in a multi-item adapter.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A search result row.
 */
public class SearchItemModel implements MultiItemEntity {

    private String id;
    private String image;
    private String title;
    private String author;
    private String createTime;
    /**
     * A count held as text. Arithmetic or numeric comparison needs Integer.parseInt first, which
     * throws NumberFormatException on null or non-numeric text.
     */
    private String commentArticleCount;
    /**
     * Stored as given; nothing checks it is a valid address.
     */
    private String url;

    @Override
    public int getItemType() {
        // Constant 0, whatever the fields hold.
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCommentArticleCount() {
        return commentArticleCount;
    }

    public void setCommentArticleCount(String commentArticleCount) {
        this.commentArticleCount = commentArticleCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
