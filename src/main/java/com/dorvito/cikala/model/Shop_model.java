/*
 * Holds one shop's identity, contact, description, status and coordinates as eleven strings,
 * filled by the constructor and read back through getters. Status, latitude and longitude stay as
 * text, so any comparison or arithmetic on them needs parsing first.
 */
package com.dorvito.cikala.model;

public class Shop_model {

    String shop_id;
    String shop_name;
    String shop_image;
    String email;
    String mobile;
    String office;
    String address;
    String desc;
    String status;
    String lat;
    String lon;

    /**
     * Every parameter is a String, so the order must match the field order exactly (for example
     * office before address); a swap compiles and goes unnoticed.
     */
    public Shop_model(String shop_id, String shop_name, String shop_image, String email, String mobile, String office, String address, String desc, String status, String lat, String lon) {
        this.shop_id = shop_id;
        this.shop_name = shop_name;
        this.shop_image = shop_image;
        this.email = email;
        this.mobile = mobile;
        this.office = office;
        this.address = address;
        this.desc = desc;
        this.status = status;
        this.lat = lat;
        this.lon = lon;
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_image() {
        return shop_image;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOffice() {
        return office;
    }

    public String getAddress() {
        return address;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
