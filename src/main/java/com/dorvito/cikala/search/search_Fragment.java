/*
 * Runs a type-ahead offer search: typing is debounced, and once it pauses a form POST is sent
 * whose action depends on the stored filter. The request carries the user id, GPS and Wi-Fi on/off
 * flags, and the comma-joined BSSIDs and SSIDs of nearby networks. getwifidata runs first in each
 * search because it refreshes the four fields copied into the parameters. A successful JSON reply
 * becomes one row_model per category, shown through a new pager adapter with scrollable tabs, and
 * server messages become Italian alerts. Clearing the field restores the hint; leaving hides the
 * keyboard and drops any pending search.
 */
package com.dorvito.cikala.search;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dorvito.cikala.Adapter.CIK_custom_swip_Adapter;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.model.row_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search_Fragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Holds one entry per category of the last successful reply, in server order; the same list
     * instance is handed to each new adapter.
     */
    ArrayList<row_model> View_list;
    CIK_custom_swip_Adapter adapter;
    EditText search_edit;
    LinearLayout back;
    InputMethodManager imgr;
    TextView error;

    /**
     * Sent as form fields with the value "0" or "1"; getwifidata overwrites both before every
     * request.
     */
    String gpsonoff = "0";
    String wifionoff = "0";
    /**
     * Hold the comma-joined SSIDs and BSSIDs of the latest scan results, without a trailing comma,
     * or are empty when there are no results.
     */
    String wifiname = "";
    String mac_address = "";

    /**
     * Sets the debounce time in milliseconds: the search is posted 750 ms after the last edit, and
     * the runnable's check lets it through once 250 ms (750 - 500) have passed since that edit.
     */
    long delay = 750;
    long last_text_edit = 0;
    /**
     * Bound to the looper of the thread that creates the fragment, so the posted search runs on
     * that thread.
     */
    Handler handler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        error = (TextView)v.findViewById(R.id.error);
        // Only the exact filter value "Merchant name" gets the merchant hint; "Offer name" and any
        // other value show the offer hint.
        if(new gobel2data(getActivity()).getfilter().equals("Merchant name")) error.setText("Ricerca per nome commerciante");
        else error.setText("Ricerca per nome offerr");
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        // Linking before any adapter exists works because the tabs are rebuilt from the pager's
        // adapter whenever one is set later in onResponse.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        View_list = new ArrayList<>();

        // Posted after each non-empty edit; onTextChanged removes the pending copy before
        // afterTextChanged posts a new one, so only the edit followed by a 750 ms pause reaches
        // the server.
        final Runnable input_finish_checker = new Runnable() {
            public void run() {
                // Worked example: an edit at t=1000 posts the runnable for about t=1750, which
                // passes because 1750 > 1000 + 750 - 500 = 1250.
                if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {


                    // The text is read when the runnable runs, not when it was posted, so it is
                    // the field's content at the moment typing paused.
                    String search = search_edit.getText().toString();

                    getwifidata();
                    Log.d("text2",search);

                    connection conn = new connection();
                    String url = conn.baseurl();

                    // The three branches differ only in the action: "Merchant name" maps to
                    // search_merchant_offers, "Offer name" to search_offers, and any other filter
                    // to search_all.
                    if(new gobel2data(getActivity()).getfilter().equals("Merchant name")){
                        HashMap<String, String> parms = new HashMap<>();
                        parms.put("action", "search_merchant_offers");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("gpsonoff", gpsonoff);
                        parms.put("wifionoff", wifionoff);
                        parms.put("wificode", wifiname);
                        parms.put("mac_address", mac_address);
                        parms.put("name", search);
                        makepostconnection_search(url,parms);

                    } else if(new gobel2data(getActivity()).getfilter().equals("Offer name")){
                        HashMap<String, String> parms = new HashMap<>();
                        parms.put("action", "search_offers");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("gpsonoff", gpsonoff);
                        parms.put("wifionoff", wifionoff);
                        parms.put("wificode", wifiname);
                        parms.put("mac_address", mac_address);
                        parms.put("name", search);
                        makepostconnection_search(url,parms);

                    } else {
                        HashMap<String, String> parms = new HashMap<>();
                        parms.put("action", "search_all");
                        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
                        parms.put("gpsonoff", gpsonoff);
                        parms.put("wifionoff", wifionoff);
                        parms.put("wificode", wifiname);
                        parms.put("mac_address", mac_address);
                        parms.put("name", search);
                        makepostconnection_search(url,parms);
                    }




                }
            }
        };

        search_edit = (EditText)v.findViewById(R.id.search_edit);
        imgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(search_edit, 0);
        // The keyboard is forced open along with the showSoftInput call above.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        search_edit.requestFocus();

        // Each edit calls onTextChanged before afterTextChanged, so the pending search is already
        // removed by the time a new one is posted.
        search_edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    last_text_edit = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, delay);
                } else {
                    // An emptied field sends no request; it returns to the hint state, and any
                    // pending search was already removed in onTextChanged.
                    View_list.clear();
                    if(new gobel2data(getActivity()).getfilter().equals("Merchant name")) error.setText("Ricerca per nome commerciante");
                    else error.setText("Ricerca per nome offerr");
                    error.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(input_finish_checker);
            }

        });


        back = (LinearLayout)v.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
                // Pops only when an entry exists; with an empty back stack the tap just hides the
                // keyboard.
                if(getFragmentManager().getBackStackEntryCount() != 0)
                    getFragmentManager().popBackStack();

            }
        });



        return v;

    }

    /**
     * Fills gpsonoff, wifionoff, wifiname and mac_address for the next request, from the state of
     * this moment.
     */
    public void getwifidata() {

        // Both flags restart at "0" on each call, so a flag is "1" only if its check passes at
        // this moment.
        gpsonoff = wifionoff = "0";
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) gpsonoff = "1";

        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = new ArrayList<>();



        try {
            if (wifiManager.isWifiEnabled()) {
                wifionoff = "1";
            }
            // Results are fetched only when startScan reports that the scan request was accepted;
            // otherwise the list stays empty and both joined fields end up empty. getScanResults
            // returns the latest results the system holds.
            if (wifiManager.startScan()) {
                wifiList = wifiManager.getScanResults();
            }
            // start from empty lists so earlier scans are not appended again
            this.mac_address = "";
            this.wifiname = "";
            String scanStuff = "";
            // Each network appends its BSSID and SSID followed by a comma; for example, networks
            // net1 and net2 give "net1,net2," before trimming.
            for (int i = 0; i < wifiList.size(); i++) {
                mac_address = mac_address +wifiList.get(i).BSSID+",";
                this.wifiname = this.wifiname +wifiList.get(i).SSID+",";
                scanStuff = scanStuff + "\n" + wifiList.get(i).BSSID + "  ->   " + wifiList.get(i).SSID;
            }

            if(this.wifiname.length()>0){
                // Cuts at the last comma, which drops only the trailing separator: "net1,net2,"
                // becomes "net1,net2".
                String newwifi_list = this.wifiname.substring(0,this.wifiname.lastIndexOf(","));
                this.wifiname = newwifi_list ;
                Log.v("wifinewlist",this.wifiname );
            }

            if(this.mac_address.length()>0){
                String new_mac_address = this.mac_address.substring(0,this.mac_address.lastIndexOf(","));
                this.mac_address = new_mac_address ;
                Log.v("wifinewlist",this.mac_address );
            }

            Log.d("AJTAG", "onCreate: " + scanStuff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the form parameters to url through the shared Volley queue and renders the reply into
     * the pager, or shows an alert for each known failure.
     */
    public void makepostconnection_search(String url, final HashMap<String, String> postDataParam) {
        // Every search goes through the app's one request queue.
        RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ",url);

        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, when getActivity() would be
                // null, so such replies are ignored.
                if (!isAdded()) return;

                Log.w("Respose: ",response);
                // The list is cleared and the result views are shown before parsing, so a reply
                // that fails or reports an error leaves the list empty.
                View_list.clear();
                if(tabLayout.getVisibility()==View.GONE) tabLayout.setVisibility(View.VISIBLE);
                // The error text is hidden only when the pager had been hidden; if the pager was
                // already visible, the text keeps its current visibility.
                if(viewPager.getVisibility()== View.GONE) {
                    viewPager.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                }

                JSONObject jsonObject = null;


                try {

                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());


                    // getInt and the other get calls throw JSONException on a missing key, which
                    // skips the rest of this block and goes to the catch.
                    if (jsonObject.getInt("result") == 1) {
                        View_list.clear();

                        JSONObject data = jsonObject.getJSONObject("offer_details");
                        // Every name in category_list must also be a key of offer_list; a name
                        // without a matching array throws, leaving the categories read so far in
                        // the list but setting no new adapter.
                        JSONArray cat = data.getJSONArray("category_list");
                        JSONObject offer_list = data.getJSONObject("offer_list");


                        for (int i = 0; i < cat.length(); i++) {
                            String name = cat.getString(i);
                            JSONArray cat_data = offer_list.getJSONArray(name);
                            View_list.add(new row_model(name, cat_data));
                            Log.d("list",name);
                        }

                        // A new adapter per reply replaces the old one, so the pages and tabs are
                        // rebuilt from View_list.
                        adapter = new CIK_custom_swip_Adapter(MyApplication.getAppContext(), getActivity(), View_list);
                        viewPager.setAdapter(adapter);

                        // Messages are checked after the adapter is set, so the results still show
                        // even if msg is missing and getString throws.
                        if (jsonObject.getString("msg").equals("Please selected any category!")) {
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }
                        if (jsonObject.getString("msg").equals("Send Your Location")) {
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }

                    } else {

                        // Each known message shows its Italian alert, and an unknown message shows
                        // nothing; only "Offers Not Available Your Location" changes the views,
                        // switching back to the no-results text.
                        if (jsonObject.getString("msg").equals("Please selected any category!")) {
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }
                        if (jsonObject.getString("msg").equals("Your Notification Balance is 0")) {
                            Utills.showalert(getActivity(), "Il vostro equilibrio notifica è 0");
                        }
                        if (jsonObject.getString("msg").equals("Invalid Input")) {
                            Utills.showalert(getActivity(), "inserimento non valido");
                        }
                        if (jsonObject.getString("msg").equals("User Inactive")) {
                            Utills.showalert(getActivity(), "Inattivo per l'utente");
                        }
                        if (jsonObject.getString("msg").equals("Send Your Location")) {
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }

                        if (jsonObject.getString("msg").equals("Offers Not Available Your Location")) {
                            tabLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                            error.setVisibility(View.VISIBLE);
                            error.setText("Nessun risultato da visualizzare");

                        }
                        if (jsonObject.getString("msg").equals("Mac address is empty")) {
                            Utills.showalert(getActivity(), "Please on GPS");
                        }


                    }



                } catch (JSONException e) {
                    // A parse failure is only logged, and the views stay as they were set before
                    // parsing.
                    Log.d("error", ""+e.toString());
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Ignores errors that arrive after detach, as onResponse does.
                if (!isAdded()) return;
                error.printStackTrace();
                // The checks run in order, so subclasses must come first. NoConnectionError
                // extends NetworkError in Volley and is caught by the first branch, and a
                // ServerError subclass such as ClientError lands in the ServerError branch.
                if (error instanceof NetworkError) {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if (error instanceof ServerError) {

                    Utills.showalert(getActivity(), "  Impossibile trovare il server. Riprova dopo qualche tempo !!");

                } else if (error instanceof AuthFailureError) {

                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                } else if (error instanceof ParseError) {

                    Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");

                } else if (error instanceof NoConnectionError) {

                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");

                } else if (error instanceof TimeoutError) {

                    Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");

                }
            }

        }) {


            @Override
            protected Map<String, String> getParams() {

                Log.d("postdataparams",postDataParam.toString());
                // Volley form-encodes this map as the POST body; each call returns the same map
                // that the runnable built.
                return postDataParam;


            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request sends no extra headers.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

        // Timeout is raised to 10 seconds for the first attempt, with Volley's default retry count
        // and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are not cached, so a repeated search is never answered from Volley's cache.
        sr.setShouldCache(false);
        queue.add(sr);


    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden in every teardown callback, so it closes at whichever of them
        // runs first.
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }
    @Override
    public void onStop() {
        super.onStop();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imgr.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
        // A search still waiting for the typing to pause goes with the view.
        handler.removeCallbacksAndMessages(null);
    }
}
