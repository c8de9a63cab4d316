package com.dorvito.cikala.model;

public class Cloumn_model {

    String image;
    String title;
    String offer_id;
    String des;
    String address;
    String mobile;
    String lat;
    String lon;
    String user_reserved;
    String no_reservation;
    String email_id;
    String office_no;

    public Cloumn_model(String image, String title, String offer_id, String des, String address, String mobile, String lat, String lon, String user_reserved, String no_reservation, String email_id, String office_no) {
        this.image = image;
        this.title = title;
        this.offer_id = offer_id;
        this.des = des;
        this.address = address;
        this.mobile = mobile;
        this.lat = lat;
        this.lon = lon;
        this.user_reserved = user_reserved;
        this.no_reservation = no_reservation;
        this.email_id = email_id;
        this.office_no = office_no;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getDes() {
        return des;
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

    public String getUser_reserved() {
        return user_reserved;
    }

    public String getNo_reservation() {
        return no_reservation;
    }

    public String getEmail_id() {
        return email_id;
    }

    public String getOffice_no() {
        return office_no;
    }
}
