/*
 * Holds one shop-transfer row: id, title, cost, area, image, rent price, rent type, city and
 * address as strings, plus a selected flag. getItemType returns 0, so every row gets the same view
 * type in a multi-item adapter.
 */
package com.dalmedor.yxrcw.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A shop-transfer row.
 */
public class ShopTransferModel implements MultiItemEntity {

    private String id;
    private String title;
    /**
     * cost, area and rentPrice below are all text, so numeric use needs parsing first. For
     * example, rentPrice "3000" over area "50" gives 60 only after Double.parseDouble on both.
     */
    private String cost;
    private String area;
    private String image;
    private String rentPrice;
    /**
     * Stored as given; no set of allowed values is enforced here.
     */
    private String rentType;
    private String city;
    private String address;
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

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public void setRentPrice(String rentPrice) {
        this.rentPrice = rentPrice;
    }

    public String getRentType() {
        return rentType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
