/*
 * Fetches special offers for the signed-in user and shows them as one swipeable page per category,
 * with a search entry and a filter menu in the header. onCreateView binds the views, resets the
 * notification count and badge, and calls getdata. getdata first refreshes the GPS and Wi-Fi
 * fields through getwifidata, then posts them with the user id through makepostconnection. The
 * response listener rebuilds View_list and installs a new adapter on the pager, or swaps the tabs
 * for a text and image placeholder. The bound views, the shared flag and list fields, and pDialog1
 * are the state those callbacks depend on.
 */
package com.dorvito.cikala;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorvito.cikala.Adapter.CIK_custom_swip_Adapter;
import com.dorvito.cikala.Controller.BadgeUtils;
import com.dorvito.cikala.Controller.MyApplication;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.model.row_model;
import com.dorvito.cikala.search.search_Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView casts getActivity to MainActivity_user or Main_Activity_merchant, chosen by the
 * stored user type, so this fragment must be hosted by the matching one.
 */
public class CIK_new_Fragment  extends Fragment {
    private TabLayout tabLayout;
    TextView text_result;
    ImageView image_result;
    /**
     * Holds one row_model per category from the last response. It is passed to each new adapter by
     * reference and cleared at the start of every response.
     */
    ArrayList<row_model> View_list;
    CIK_custom_swip_Adapter adapter;
    private ViewPager viewPager;
    /**
     * Replaced on each request and dismissed by whichever listener runs, so it must be assigned
     * before the request is queued.
     */
    ProgressDialog pDialog1;
    EditText search_edit;
    LinearLayout filter;
    /**
     * wifiname and mac_address become comma-joined lists of SSIDs and BSSIDs, in matching order.
     * getwifidata rebuilds them from the current scan on every call.
     */
    String wifiname = "";
    String mac_address = "";
    /**
     * These flags are sent as "0" or "1". getwifidata sets them again from the current state on
     * every call.
     */
    String gpsonoff = "0";
    String wifionoff = "0";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_cik_new, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);
        // Links the tabs to the pager before it has an adapter; the tabs fill in once the response
        // listener sets one.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        image_result = view.findViewById(R.id.image_result);
        text_result = view.findViewById(R.id.text_result);

        System.gc();
        gobel2data datac = new gobel2data(getActivity());
        // Opening this screen resets the stored notification count and the launcher badge to zero.
        datac.setNo_noti(0);
        BadgeUtils.setBadge(getActivity(), 0);

        // The permission is requested only when missing, and the request doesn't wait for an
        // answer, so the getdata call below can still run without it.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }


        // User type "1" selects MainActivity_user and any other value Main_Activity_merchant; a
        // host of the other class makes the cast throw ClassCastException. Both branches pass
        // "CIK" to the host's which method.
        if (new gobel2data(getContext()).getuserTypeValue().equals("1")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ((MainActivity_user) getActivity()).which("CIK");
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                ((Main_Activity_merchant) getActivity()).which("CIK");
            }
        }

        // Must exist before getdata, because the response listener clears and fills it.
        View_list = new ArrayList<row_model>();
        // Runs only after the pager, tabs and result views are bound, since the response listener
        // uses them.
        getdata();


        search_edit = view.findViewById(R.id.search_edit);
        // Tapping the field opens search_Fragment in place of this one, added to the back stack so
        // Back returns here.
        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new search_Fragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_frame, fragment, null);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });


        filter = view.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), filter);
                popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());
                // Checks the item matching the stored filter, "Merchant name" or "Offer name"; any
                // other stored value leaves both unchecked.
                MenuItem item1 = popup.getMenu().findItem(R.id.merchant);
                MenuItem item2 = popup.getMenu().findItem(R.id.offer);
                if (new gobel2data(getActivity()).getfilter().equals("Merchant name")) {
                    item1.setChecked(true);
                } else if (new gobel2data(getActivity()).getfilter().equals("Offer name")) {
                    item2.setChecked(true);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Items are matched by their displayed titles while the stored value stays
                        // in English. A choice only stores the filter; nothing here reloads the
                        // offers.
                        if (item.getTitle().equals("nome negozio")) {
                            new gobel2data(getActivity()).setfilter("Merchant name");
                        }

                        if (item.getTitle().equals("offerta")) {
                            new gobel2data(getActivity()).setfilter("Offer name");
                        }

                        return true;
                    }
                });
                popup.show();
            }
        });

        return view;
    }


    public void getwifidata() {

        // Both flags start at "0", so a disabled provider or a failure below leaves them off.
        gpsonoff = wifionoff = "0";
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsonoff = "1";
        }


        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<ScanResult>();
        wifiname = mac_address = "";
        try {
            if (wifiManager.isWifiEnabled()) {
                wifionoff = "1";
                // If startScan reports failure, results stays the empty list and both strings stay
                // empty, while wifionoff is already "1".
                boolean isScaningSuccess = wifiManager.startScan();
                if (isScaningSuccess) {
                    results = wifiManager.getScanResults();
                }
                String resultstring = "";
                // Each result appends its BSSID and SSID plus a comma, so position i in one list
                // matches position i in the other.
                for (int i = 0; i < results.size(); i++) {
                    mac_address += results.get(i).BSSID + ",";
                    wifiname += results.get(i).SSID + ",";
                    resultstring += "\n" + results.get(i).BSSID + "  ->   " + results.get(i).SSID;
                }


                // Drops the trailing comma, so for networks A and B, "A,B," becomes "A,B". The
                // length check skips the cut when nothing was found, where lastIndexOf would
                // return -1.
                if (wifiname.length() > 0) {
                    String newwifi_list = wifiname.substring(0, wifiname.lastIndexOf(","));
                    wifiname = newwifi_list;
                    Log.v("wifinewlist", wifiname);
                }

                if (mac_address.length() > 0) {
                    String new_mac_address = mac_address.substring(0, mac_address.lastIndexOf(","));
                    mac_address = new_mac_address;
                    Log.v("wifinewlist", mac_address);
                }


                Log.d("AJTAG", "onCreate: " + resultstring);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getdata() {
        // Must run first so the flags and lists sent below describe the current GPS and Wi-Fi
        // state.
        getwifidata();
        connection con = new connection();
        String url = con.baseurl();

        // Sent as form fields. wificode carries the SSID list and mac_address the BSSID list, and
        // either may be empty.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "view_special_offer");
        parms.put("user_id", new gobel2data(getActivity()).getuserIdValue());
        parms.put("gpsonoff", gpsonoff);
        parms.put("wifionoff", wifionoff);
        parms.put("wificode", wifiname);
        parms.put("mac_address", mac_address);

        makepostconnection(url, parms);

        Log.d("parameter getdata", parms.toString());

    }


    public void makepostconnection(String url, final HashMap<String, String> postDataParam) {

        // The application's one shared RequestQueue.
        RequestQueue queue = MyApplication.getRequestQueue();


        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Skips all work if the fragment was detached while the request was in flight,
                // since getActivity and the views would no longer be usable.
                if (!isAdded()) return;
                Log.w("Respose: ", response);
                pDialog1.dismiss();
                // Cleared before parsing so a reload replaces the categories instead of appending
                // to them.
                View_list.clear();

                // Shows the tabs and pager again if an earlier "Offers Not Available Your
                // Location" or "Mac address is empty" reply had hidden them.
                if (tabLayout.getVisibility() == View.GONE) {
                    tabLayout.setVisibility(View.VISIBLE);
                }

                if (viewPager.getVisibility() == View.GONE) {
                    viewPager.setVisibility(View.VISIBLE);
                    text_result.setVisibility(View.GONE);
                    image_result.setVisibility(View.GONE);
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // A result of 1 carries offer_details. Its category_list gives the page order,
                    // and offer_list maps each category name to that category's array of offers.
                    if (jsonObject.getInt("result") == 1) {
                        JSONObject offer_details = jsonObject.getJSONObject("offer_details");
                        JSONArray category_list = offer_details.getJSONArray("category_list");
                        JSONObject offer_list = offer_details.getJSONObject("offer_list");

                        for (int i = 0; i < category_list.length(); i++) {
                            String categry_name = category_list.getString(i);
                            // A category missing from offer_list throws JSONException, which ends
                            // the loop and skips the adapter below.
                            JSONArray data = offer_list.getJSONArray(categry_name);

                            View_list.add(new row_model(categry_name, data));
                            Log.d("list", categry_name);
                        }


                        // A new adapter is built on every successful response, so the pager starts
                        // again from the refreshed list.
                        adapter = new CIK_custom_swip_Adapter(MyApplication.getAppContext(), getActivity(), View_list);
                        viewPager.setAdapter(adapter);

                        // Even with result 1, msg can carry a warning to show. getString throws if
                        // msg is absent, which only skips these alerts because the adapter is
                        // already set.
                        if (jsonObject.getString("msg").equals("Please selected any category!")) {
                            Utills.showalert(getActivity(), "Si prega di qualsiasi categoria selezionata!");
                        }

                        if (jsonObject.getString("msg").equals("Send Your Location")) {
                            Utills.showalert(getActivity(), "Inviare la propria posizione");
                        }


                    } else {

                        // With any other result no new adapter is set and the list stays cleared.
                        // Each known English msg maps to an Italian alert or placeholder, and an
                        // unrecognised one shows nothing.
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

                        // This message and "Mac address is empty" below both hide the tabs and
                        // pager and show the placeholder text and image. The next response
                        // restores them.
                        if (jsonObject.getString("msg").equals("Offers Not Available Your Location")) {

                            tabLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                            text_result.setVisibility(View.VISIBLE);
                            image_result.setVisibility(View.VISIBLE);
                            text_result.setText("Nessun offerta disponibile nell’area coperta");

                        }


                        if (jsonObject.getString("msg").equals("Mac address is empty")) {

                            tabLayout.setVisibility(View.GONE);
                            viewPager.setVisibility(View.GONE);
                            text_result.setVisibility(View.VISIBLE);
                            image_result.setVisibility(View.VISIBLE);
                            text_result.setText("Abilita GPS!");

                        }

                    }

                } catch (JSONException e) {
                    // A malformed body is only logged; the dialog is already dismissed and the
                    // list stays cleared.
                    Log.d("error", e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach guard as the success path.
                if (!isAdded()) return;
                pDialog1.dismiss();
                error.printStackTrace();

                // Each listed Volley error class maps to an Italian alert; any other class shows
                // none.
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

                // Volley form-encodes this map as the POST body.
                Log.d("postdataparams", postDataParam.toString());
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map adds no headers.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        pDialog1 = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        int socketTimeout = 10000;
        // The first attempt waits 10000 ms. A backoff multiplier of 1.0 raises the single retry to
        // 20000 ms, so the worst case is about 30 s before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Each load goes to the network rather than to a cached reply.
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
