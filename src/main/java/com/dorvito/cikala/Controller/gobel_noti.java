/*
 * Keeps one string under key "noti" in its own file PREFS1, apart from gobel2data's file; the
 * messaging service reads it to pick sounding or silent notifications.
 */
package com.dorvito.cikala.Controller;

import android.content.Context;
import android.content.SharedPreferences;

public class gobel_noti {


    private static final String USER_PREFS = "PREFS1";

    String noti="noti";
    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;

    public gobel_noti(Context mContext) {
        appSharedPrefs = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        prefsEditor = appSharedPrefs.edit();
    }



    public String getNoti() {
        // Defaults to "noti" when unset, so only an explicit "1" selects the sounding path.
        return appSharedPrefs.getString(noti, "noti");
    }

    public void setNoti(String noti1) {
        prefsEditor.putString(noti, noti1).commit();
    }

}
