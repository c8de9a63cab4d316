/*
 * Holds one reservation's offer and merchant details as fourteen plain strings, filled by the
 * constructor and read back through getters. Latitude and longitude stay as text, so any numeric
 * use needs parsing by the caller. Some getter names differ from their fields: getDescription
 * returns des_offer and getImage returns img.
 */
package com.dorvito.cikala.model;

public class Reservation_info {

    /**
     * The fields have package access and are not final, so classes in this package can read or
     * overwrite them directly, bypassing the getters.
     */
    String offer_id;
    String offer_name;
    String des_offer;
    String valid_offer;
    String img;
    String res_num;
    String address;
    String mobile;
    String lat;
    String lon;
    String reservation;
    String email_id;
    String office_no;
    String merchant_name;

    /**
     * Every parameter is a String, so passing two arguments in the wrong order still compiles and
     * silently swaps the values.
     */
    public Reservation_info(String offer_id, String offer_name, String des_offer, String valid_offer, String img, String res_num, String address, String mobile, String lat, String lon, String reservation, String email_id, String office_no, String merchant_name) {
        this.offer_id = offer_id;
        this.offer_name = offer_name;
        this.des_offer = des_offer;
        this.valid_offer = valid_offer;
        this.img = img;
        this.res_num = res_num;
        this.address = address;
        this.mobile = mobile;
        this.lat = lat;
        this.lon = lon;
        this.reservation = reservation;
        this.email_id = email_id;
        this.office_no = office_no;
        this.merchant_name = merchant_name;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public String getDescription() {
        return des_offer;
    }

    public String getImage() {
        return img;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getReservation() {
        return reservation;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getOffice_no() {
        return office_no;
    }

    public String getMerchant_name() {
        return merchant_name;
    }
}
