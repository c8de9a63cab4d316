/*
 * Wraps one private SharedPreferences file named PREFS behind paired getters and setters, one pair
 * per key string held in the fields below. Every instance opens the same file, so a value set
 * through one instance is read back by any other, as the messaging service does when it reads and
 * then stores the notification count through two separate instances. Each setter commits
 * synchronously through an editor created once in the constructor; each getter falls back to its
 * own default when the key was never written, mostly an empty string.
 */
package com.dorvito.cikala.Controller;

import android.content.Context;
import android.content.SharedPreferences;

public class gobel2data {
    /**
     * Name of the preference file; gobel_noti uses PREFS1, so its "noti" key is separate from the
     * one stored here.
     */
    private static final String USER_PREFS = "PREFS";
    /**
     * Keys under which each value is stored; changing a string here orphans values already saved
     * under the old key.
     */
    String email_id = "email_id";
    String user_id = "user_id";
    String name = "name";
    String mobile = "mobile";
    String auto_login = "auto_login";
    String DOB = "dob";
    String user_type = "usertype";
    String sound = "sound";
    String lat = "lat";
    String lon = "lon";
    String search_mer = "search_mer";
    String noti = "noti";
    String offer_id = "offer_id";
    /**
     * Holds the gender value: getGender and setGender read and write under the key string "male".
     */
    String male = "male";
    String profile_pic = "profile_pic";
    String social_id = "social_id";
    String refresh = "refresh";
    String no_noti = "no_noti";
    String filter = "filter";
    String merch_filter = "merch_filter";
    String google_login = "google_login";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public gobel2data(Context mContext) {
        appSharedPrefs = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        // A single editor is reused by every setter; each put is committed at once, so no change
        // waits on a later call.
        prefsEditor = appSharedPrefs.edit();
    }


    public String getgoogle_login() {
        return appSharedPrefs.getString(google_login, "");
    }

    public void setgoogle_login(String google_login1) {
        // commit writes to disk on the calling thread and its boolean result is discarded.
        prefsEditor.putString(google_login, google_login1).commit();
    }

    public String getmerch_filter() {
        return appSharedPrefs.getString(merch_filter, "");
    }

    public void setmerch_filter(String merch_filter1) {
        prefsEditor.putString(merch_filter, merch_filter1).commit();
    }

    public String getfilter() {
        return appSharedPrefs.getString(filter, "");
    }

    public void setfilter(String filter1) {
        prefsEditor.putString(filter, filter1).commit();
    }

    /**
     * Stored as an int, unlike the other values, and 0 until first set; the messaging service
     * increments it for each data message.
     */
    public int getNo_noti() {
        return appSharedPrefs.getInt(no_noti, 0);
    }

    public void setNo_noti(int no_noti1) {
        prefsEditor.putInt(no_noti, no_noti1).commit();
    }


    public String getsearch_mer() {
        // Falls back to "no" rather than an empty string when unset.
        return appSharedPrefs.getString(search_mer, "no");
    }

    public void setsearch_mer(String search_mer1) {
        prefsEditor.putString(search_mer, search_mer1).commit();
    }

    public String getlon() {
        return appSharedPrefs.getString(lon, "");
    }

    public void setlon(String lon1) {
        prefsEditor.putString(lon, lon1).commit();
    }

    public String getlat() {
        return appSharedPrefs.getString(lat, "");
    }

    public void setlat(String lat1) {
        prefsEditor.putString(lat, lat1).commit();
    }

    public String getrefresh() {
        return appSharedPrefs.getString(refresh, "");
    }

    public void setrefresh(String refresh1) {
        prefsEditor.putString(refresh, refresh1).commit();
    }

    public String getsocial_id() {
        return appSharedPrefs.getString(social_id, "");
    }

    public void setsocial_id(String social_id1) {
        prefsEditor.putString(social_id, social_id1).commit();
    }

    public String getProfile_pic() {
        return appSharedPrefs.getString(profile_pic, "");
    }

    public void setProfile_pic(String profile_pic1) {
        prefsEditor.putString(profile_pic, profile_pic1).commit();
    }

    public String getGender() {
        return appSharedPrefs.getString(male, "");
    }

    public void setGender(String gender1) {
        prefsEditor.putString(male, gender1).commit();
    }

    public String getOffer_id() {
        return appSharedPrefs.getString(offer_id, "");
    }

    public void setOffer_id(String offer_id1) {
        prefsEditor.putString(offer_id, offer_id1).commit();
    }

    public String getNoti() {
        // Unset reads as the literal "noti" rather than an empty string.
        return appSharedPrefs.getString(noti, "noti");
    }

    public void setNoti(String noti1) {
        prefsEditor.putString(noti, noti1).commit();
    }

    public void setSoundValue(String value) {
        prefsEditor.putString(sound, value).commit();
    }

    public String getSoundValue() {
        return appSharedPrefs.getString(sound, "");
    }

    public void setUserTypeValue(String value) {
        prefsEditor.putString(user_type, value).commit();
    }

    public String getuserTypeValue() {
        return appSharedPrefs.getString(user_type, "");
    }

    public void setUserIdValue(String value) {
        prefsEditor.putString(user_id, value).commit();
    }

    public String getuserIdValue() {
        return appSharedPrefs.getString(user_id, "");
    }

    public void setDOBValue(String value) {
        prefsEditor.putString(DOB, value).commit();
    }

    public String getDOBValue() {
        // Unset reads as the placeholder text "Date of Birth", so callers get display text rather
        // than an empty string.
        return appSharedPrefs.getString(DOB, "Date of Birth");
    }

    public void setEmailIdValue(String value) {
        prefsEditor.putString(email_id, value).commit();
    }

    public String getEmailIdValue() {
        return appSharedPrefs.getString(email_id, "");
    }

    public void setAutologinValue(String value) {
        prefsEditor.putString(auto_login, value).commit();
    }

    public String getAutologinValue() {
        // Unset reads as "2", not empty.
        return appSharedPrefs.getString(auto_login, "2");
    }

    public void setNameValue(String value) {
        prefsEditor.putString(name, value).commit();
    }

    public String getNameValue() {
        return appSharedPrefs.getString(name, "");
    }


    public void setMobileValue(String value) {
        prefsEditor.putString(mobile, value).commit();
    }

    public String getMobileValue() {
        return appSharedPrefs.getString(mobile, "");
    }


}
