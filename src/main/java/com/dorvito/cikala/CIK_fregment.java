/*
 * Shows offers grouped by category, loaded from a server that receives the device's GPS state and
 * the names and BSSIDs of visible Wi‑Fi networks. onCreateView picks the user id, starts a full
 * load through getdata, and wires a category spinner. getdata gathers the device state and hands
 * it to one of two POST requests, chosen by name_search. The full load rebuilds both the spinner
 * labels and the row list. The search request keeps the spinner and puts only the chosen category
 * into View_list. Both requests share View_list, pDialog1 and the views, and each successful
 * response replaces the list adapter.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Adapter.Gride_view_Adapter;
import com.dorvito.cikala.Controller.BadgeUtils;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.model.row_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CIK_fregment extends Fragment {
    ListView list_item;
    /**
     * Rows behind the list adapter, one per category with its offer array. The full load appends
     * to it without clearing, while the spinner path clears it before a search.
     */
    ArrayList<row_model> View_list;
    Gride_view_Adapter adapter;
    /**
     * Holds only the latest progress dialog. Each response or error callback dismisses whatever
     * dialog it holds at that moment.
     */
    ProgressDialog pDialog1;
    String user_id;
    /**
     * Spinner labels, rebuilt on each successful full load: the prompt at index 0, then the
     * server's categories in order.
     */
    List<String> list;
    Spinner search;
    TextView errortext;
    /**
     * wifiname and mac_address are reset and rebuilt on every getdata call, so an earlier scan
     * never leaks into a later request.
     */
    String wifiname="";
    String mac_address="";
    /**
     * Swallows the first selection callback the spinner delivers, so that event starts no request.
     */
    protected boolean inhibit_spinner = true;
    /**
     * "nop" means no category is chosen and makes getdata run the full load. Any other value is
     * the category name to filter on and makes it run the search request.
     */
    String name_search ="nop";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =inflater.inflate(R.layout.fragment_cik_fregment, container, false);

        System.gc();
        gobel2data sdata = new gobel2data(getActivity());
        // Resets the stored notification count and the launcher badge to 0 each time this view is
        // created.
        sdata.setNo_noti(0);
        BadgeUtils.setBadge(getActivity(),0);
        errortext = (TextView)v.findViewById(R.id.error);
        // The arguments must be present, since they are read without a check. "free" maps to user
        // id "1"; any other value, or a missing key, uses the stored user id.
        String free_user=getArguments().getString("free_user");
        if (free_user!= null) {
             if (free_user.equals("free")){
                 user_id = "1";
             }else {
                 user_id =new gobel2data(getActivity()).getuserIdValue();
             }

        } else {
            user_id = new gobel2data(getActivity()).getuserIdValue();
        }

        // getdata() runs before the location permission is requested. On the first launch the
        // Wi-Fi scan below may therefore return no results, and wificode and mac_address are sent
        // empty. A recreated view starts again from the full load, which also fills its new
        // category spinner.
        name_search = "nop";
        // The request is asynchronous, and its callbacks use View_list, list_item and search,
        // which are only assigned further down. They must be assigned before any callback can run.
        getdata();
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            // The request goes through the host activity, so the result for request code 123 is
            // delivered to the activity's onRequestPermissionsResult rather than to this fragment.
            ActivityCompat.requestPermissions(getActivity(),new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},123);

        }
        search=(Spinner)v.findViewById(R.id.search);


        // User type "1" requires the host to be MainActivity_user, and any other type requires
        // Main_Activity_merchant; the cast throws ClassCastException if the fragment sits in the
        // other activity. Either way, which("CIK") is called only on API 16 or higher.
        if (new gobel2data(getContext()).getuserTypeValue().equals("1"))
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ((MainActivity_user)getActivity()).which("CIK");

            }
        }else
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ((Main_Activity_merchant)getActivity()).which("CIK");

            }
        }






        list_item =(ListView)v.findViewById(R.id.list_item);
        View_list=new ArrayList<row_model>() ;




        search.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Log.d("position", position + "");
                // The first callback is consumed without a request. After that only positions
                // above 0 search, because position 0 is the "Seleziona la categoria" prompt.
                if (inhibit_spinner == true) {
                    inhibit_spinner = false;
                } else {
                    if ( position>0){

                        // Cleared here because the search response appends its matching row to
                        // View_list rather than replacing the list.
                        View_list.clear();
                        // Once set, name_search stays on this category until the view is created
                        // again, so every later spinner-driven load goes through the search
                        // request.
                        name_search = search.getSelectedItem().toString();

                        getdata();
                    }

                }
                // Child 0 is the view shown in the closed spinner. It can be null before the
                // spinner has been laid out, hence the check.
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);
                }



            }

            public void onNothingSelected(AdapterView<?> parent) {
                TextView selectedText = (TextView) parent.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.WHITE);
                }
            }


        });
        return v;
    }

    /**
     * Reads the GPS and Wi‑Fi state, joins the visible networks into comma-separated lists, and
     * posts them with user_id. The fragment must be attached, because getActivity() and
     * getContext() are used without checks.
     */
    public void getdata(){
        String gpsonoff ="0",wifionoff="0";
        LocationManager manager = (LocationManager) getActivity().getSystemService( Context.LOCATION_SERVICE );
        // gpsonoff is "1" only when the GPS provider is enabled; otherwise it stays "0".
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            gpsonoff ="1";

        }

        WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = new ArrayList<ScanResult>();
        // wifionoff becomes "1" when Wi‑Fi is disabled and stays "0" when it is enabled.
        if(!wifi.isWifiEnabled()){
            wifionoff ="1";

        }
        // Results are read only when startScan reports that a scan started. Otherwise the list
        // stays empty, and wificode and mac_address are sent as empty strings.
        if (wifi.startScan()) {
            // scanning successful
            scanResults = wifi.getScanResults();
        }
        Log.d("wifionoff", wifionoff);
        wifiname = "";
        mac_address = "";
        // Example: networks "Home" and "Cafe" give wifiname "Home,Cafe," and a BSSID list in the
        // same order, each ending with one comma.
        for (ScanResult result:scanResults) {
            wifiname= wifiname+result.SSID+",";
            mac_address= mac_address+result.BSSID+",";
            Log.v("list",result.SSID);
            Log.d("MacAddr:", result.BSSID);
        }
        Log.v("wifilist",wifiname);
        // Strips only when at least one network was added. lastIndexOf finds the trailing comma
        // even if an SSID contains commas itself, so "Home,Cafe," becomes "Home,Cafe".
        if (wifiname.length()>0) {
            String newwifi_list = wifiname.substring(0, wifiname.lastIndexOf(","));                                                               // Removes the trailing comma
            wifiname=newwifi_list;
            Log.v("wifinewlist",wifiname);
        }
        if (mac_address.length()>0) {
            String new_mac_address = mac_address.substring(0, mac_address.lastIndexOf(","));                                                               // Removes the trailing comma
            mac_address=new_mac_address;
            Log.v("wifinewlist2",mac_address);
        }

        connection con = new connection();
        String url = con.baseurl();
        HashMap<String,String> parms = new HashMap<>();
        // Both requests post the same action and fields. The category filtering for a search
        // happens only on the client, in makepostconnection_search.
        parms.put("action","view_special_offer" );
        parms.put("user_id",user_id );
        parms.put("gpsonoff",gpsonoff );
        parms.put("wifionoff",wifionoff);
        parms.put("wificode",wifiname );
        parms.put("mac_address",mac_address );

        if (name_search.equals("nop")) {
            Log.d("position", name_search);
            makepostconnection(url,parms);



        }else {
            Log.d("position", name_search);


            makepostconnection_search(url,parms);

        }
        Log.d("parameter", parms.toString());

    }

    /**
     * Full load. On result 1 it puts every category's offers into View_list, rebuilds the spinner
     * labels and installs a new adapter. On any other result it maps the server's English msg to
     * an Italian alert or an inline error.
     */
    public void makepostconnection(String url,final HashMap<String,String> postDataParam){
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);


        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns before touching views or the dialog when the fragment is no longer
                // attached to an activity.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                // The dialog is dismissed before parsing, so a malformed response still closes it
                // and only logs the exception.
                pDialog1.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Index 0 is the prompt label, so category i in category_list ends up at
                    // spinner position i+1.
                    list = new ArrayList<String>();list.add("Seleziona la categoria");


                    Log.d("json_object",jsonObject.toString());
                    if (jsonObject.getInt("result")==1){
                        JSONObject data =jsonObject.getJSONObject("offer_details");
                        JSONArray cat=data.getJSONArray("category_list");
                        JSONObject offer_list= data.getJSONObject("offer_list");
                        // Each name in category_list must also be a key of offer_list that holds
                        // an array. A missing key throws JSONException, which stops the loop and
                        // leaves the rows added so far without a new adapter.
                        for (int i =0;i <cat.length();i++){
                            String name= cat.getString(i);
                            list.add(name);
                            JSONArray cat_data=offer_list.getJSONArray(name);
                            View_list.add(new row_model(name,cat_data));
                            Log.d("list",name);

                        }
                        // fill the category spinner

                        if(getActivity()!=null) {
                            // Replacing the adapter and selecting position 0 without animation
                            // shows the prompt again. Any selection callback this triggers for
                            // position 0 starts no search.
                            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list);
                            search.setAdapter(dataAdapter1);
                            search.setSelection(0, false);
                        }
                        // Built even when getActivity() is null, unlike the spinner adapter above.
                        adapter = new Gride_view_Adapter(getActivity(), View_list);
                        list_item.setAdapter(adapter);

                        // msg is read with getString, so a response without msg throws
                        // JSONException and is only logged. With result 1, the offers are already
                        // shown by then.
                        if(jsonObject.getString("msg").equals("Please selected any category!")){
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }
                        if(jsonObject.getString("msg").equals("Send Your Location")){
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }

                    }else {
                        if(jsonObject.getString("msg").equals("Please selected any category!")){
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }
                        if(jsonObject.getString("msg").equals("Your Notification Balance is 0")){
                            Utills.showalert(getActivity(), "Il vostro equilibrio notifica è 0");
                        }
                        if(jsonObject.getString("msg").equals("Invalid Input")){
                            Utills.showalert(getActivity(), "inserimento non valido" );
                        }
                        if(jsonObject.getString("msg").equals("User Inactive")){
                            Utills.showalert(getActivity(), "Inattivo per l'utente");
                        }
                        if(jsonObject.getString("msg").equals("Send Your Location")){
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }
                        // In the full load, these two messages show inline in errortext and hide
                        // the list instead of raising an alert. The search path shows alerts for
                        // the same messages.
                        if(jsonObject.getString("msg").equals("Offers Not Available Your Location")){
                            errortext.setVisibility(View.VISIBLE);
                            list_item.setVisibility(View.GONE);
                        }
                        if(jsonObject.getString("msg").equals("Mac address is empty")){
                            errortext.setVisibility(View.VISIBLE);
                            // Only this case replaces the error text; the location case keeps the
                            // text the layout already has.
                            errortext.setText("Si prega sul GPS a dispositivo");
                            list_item.setVisibility(View.GONE);
                        }

                    }

                } catch ( JSONException e) {

                    Log.d("error", e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same attachment check as in the success path.
                if (!isAdded()) return;
                pDialog1.dismiss();
                error.printStackTrace();
                // Only the first matching branch shows an alert. A VolleyError of any other type
                // shows nothing beyond the dismissed dialog and the stack trace.
                if (error instanceof NetworkError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(getActivity(),"  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(getActivity(),"  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                } else if (error instanceof TimeoutError) {
                    Utills.showalert(getActivity(),"  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");                 }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                // Volley form-encodes this map as the POST body.
                return postDataParam;
            }
            /** No extra request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }
        };
        // Shown after the request is built and before it is queued, so a callback always finds
        // pDialog1 set.
        pDialog1 = ProgressDialog.show(getActivity(),"","Attendere, caricameto dati in corso");
        // The timeout is 10 s, with 1 retry and backoff multiplier 1.0. That gives at most two
        // attempts, of 10 s and 20 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Keeps Volley from storing this response in its cache or answering from the cache, so
        // each load reaches the server.
        sr.setShouldCache(false);
        queue.add(sr);
    }

    /**
     * Same request as the full load, but on result 1 it leaves the spinner as it is and adds only
     * the category whose name equals name_search. With no match, View_list stays empty and the
     * list shows nothing.
     */
    public void makepostconnection_search(String url,final HashMap<String,String> postDataParam){
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);


        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog1.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Log.d("json_object",jsonObject.toString());
                    if (jsonObject.getInt("result")==1){
                        JSONObject data =jsonObject.getJSONObject("offer_details");
                        JSONArray cat=data.getJSONArray("category_list");
                        JSONObject offer_list= data.getJSONObject("offer_list");
                        for (int i =0;i <cat.length();i++){
                            String name= cat.getString(i);
                            // Example: category_list ["Food","Bar"] with name_search "Bar" adds
                            // one row for "Bar". The comparison is exact and case-sensitive.
                            if (name.equals(name_search)){

                                JSONArray cat_data=offer_list.getJSONArray(name);
                                View_list.add(new row_model(name,cat_data));
                                Log.d("list",name);

                            }


                        }
                        // View_list was cleared by the spinner listener before this request, so
                        // this adapter shows only the rows added by this response.
                        adapter = new Gride_view_Adapter(getActivity(), View_list);
                        list_item.setAdapter(adapter);

                        if(jsonObject.getString("msg").equals("Please selected any category!")){
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }
                        if(jsonObject.getString("msg").equals("Send Your Location")){
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }

                    }else {
                        if(jsonObject.getString("msg").equals("Please selected any category!")){
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }
                        if(jsonObject.getString("msg").equals("Your Notification Balance is 0")){
                            Utills.showalert(getActivity(), "Il vostro equilibrio notifica è 0");
                        }
                        if(jsonObject.getString("msg").equals("Invalid Input")){
                            Utills.showalert(getActivity(), "inserimento non valido" );
                        }
                        if(jsonObject.getString("msg").equals("User Inactive")){
                            Utills.showalert(getActivity(), "Inattivo per l'utente");
                        }
                        if(jsonObject.getString("msg").equals("Send Your Location")){
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }
                        // Unlike the full load, these messages only raise alerts and leave
                        // list_item and errortext as they are.
                        if(jsonObject.getString("msg").equals("Offers Not Available Your Location")){
                            Utills.showalert(getActivity(), "Le offerte non disponibile La posizione");
                        }
                        if(jsonObject.getString("msg").equals("Mac address is empty")){
                            Utills.showalert(getActivity(), "indirizzo MAC è vuota");
                        }

                    }

                } catch ( JSONException e) {

                    Log.d("error", e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog1.dismiss();
                error.printStackTrace();
                if (error instanceof NetworkError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {
                    Utills.showalert(getActivity(),"  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if (error instanceof AuthFailureError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ParseError) {
                    Utills.showalert(getActivity(),"  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if (error instanceof NoConnectionError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                } else if (error instanceof TimeoutError) {
                    Utills.showalert(getActivity(),"  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");                 }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }
            /** No extra request headers */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }
        };
        pDialog1 = ProgressDialog.show(getActivity(),"","Attendere, caricameto dati in corso");
        // Same timeout and retry settings as the full load.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        sr.setShouldCache(false);
        queue.add(sr);
    }
}
