/*
 * Holds one listing row (id, title, price, city, image and phone) as strings, plus a selected
 * flag. getItemType returns 0, so all rows share one view type.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A 同城闲置 article row.
 */
public class SetAsideModel implements MultiItemEntity {

    private String id;
    private String title;
    /**
     * The price is kept as text, so "12.5" needs Double.parseDouble before any arithmetic; nothing
     * checks its format.
     */
    private String price;
    private String city;
    private String image;
    /**
     * The phone number is kept as entered, with no format check.
     */
    private String phone;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
