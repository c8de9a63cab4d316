package com.dorvito.cikala.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fired every minute by Splashscreen's alarm: while a user is logged in, sends the current GPS and
 * Wi-Fi data to the server, as the offers screen does.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    String wifiname = "";
    String mac_address = "";
    String gpsonoff = "0";
    String wifionoff = "0";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new gobel2data(context).getAutologinValue().equals("1")) {
            return;
        }
        getwifidata(context);
        connection obj = new connection();
        String url = obj.baseurl();

        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "view_special_offer");
        parms.put("user_id", new gobel2data(context).getuserIdValue());
        parms.put("gpsonoff", gpsonoff);
        parms.put("wifionoff", wifionoff);
        parms.put("wificode", wifiname);
        parms.put("mac_address", mac_address);
        makepostconnection(context, url, parms);
    }

    public void getwifidata(Context context) {
        // The host hands every broadcast to one instance: each post carries the scan of its moment.
        wifiname = mac_address = "";
        gpsonoff = wifionoff = "0";
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsonoff = "1";
        }

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<ScanResult>();
        try {
            if (wifiManager.isWifiEnabled()) {
                wifionoff = "1";
                if (wifiManager.startScan()) {
                    results = wifiManager.getScanResults();
                }
                for (int i = 0; i < results.size(); i++) {
                    mac_address += results.get(i).BSSID + ",";
                    wifiname += results.get(i).SSID + ",";
                }
                if (wifiname.length() > 0) {
                    wifiname = wifiname.substring(0, wifiname.lastIndexOf(","));
                }
                if (mac_address.length() > 0) {
                    mac_address = mac_address.substring(0, mac_address.lastIndexOf(","));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makepostconnection(Context context, String url, final HashMap<String, String> postDataParam) {
        RequestQueue queue = MyApplication.getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.w("Respose: ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return postDataParam;
            }
        };
        sr.setShouldCache(false);
        queue.add(sr);
    }
}
