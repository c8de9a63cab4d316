/*
 * Loads the current user's special offers from the server and lists the ones under the "Bozza"
 * category. onCreateView resets the lists and the flag, then makepostconnection posts the request
 * through the shared Volley queue while a progress dialog covers the screen. The response listener
 * parses the JSON and fills offerList and merchant_name side by side. It then gives the
 * RecyclerView its adapter, layout manager, divider and tap listener. A tapped row stores its
 * coordinates in gobel2data, hands its fields to view_details, and replaces this fragment in
 * content_frame on the back stack. A missing category or a failed reply shows the error text or an
 * alert instead.
 */
package com.dorvito.cikala.tabview_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorvito.cikala.Adapter.Offer_Adapter;
import com.dorvito.cikala.Controller.DividerItemDecoration;
import com.dorvito.cikala.Controller.RecyclerItemClickListener;
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;
import com.dorvito.cikala.details.view_details;
import com.dorvito.cikala.model.Cloumn_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in the fields below, and onCreateView rebuilds it each time the view is created.
 */
public class Bozza_Fragment extends Fragment {

    RecyclerView recyclerView0089;
    Offer_Adapter adapter;
    /**
     * offerList and merchant_name are filled in the same loop, one entry each per offer, so one
     * adapter position indexes both lists.
     */
    ArrayList<Cloumn_model> offerList;
    /**
     * Set to true once "Bozza" shows up in the category list; reset with the lists on each view
     * creation, so a view reloaded after Back reads its own response.
     */
    boolean category_found=false;
    TextView texterrorm;
    /**
     * Created in makepostconnection just before the request is queued, then dismissed by whichever
     * of the two listeners runs.
     */
    ProgressDialog pDialog;
    ArrayList<String> merchant_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bozza_, container, false);
        texterrorm= (TextView) v.findViewById(R.id.texterrorm);
        recyclerView0089 = (RecyclerView) v.findViewById(R.id.list0012);
        // Fresh lists on every view creation, so a list reloaded after Back does not add to the
        // entries of the earlier response.
        offerList = new ArrayList<>();
        merchant_name = new ArrayList<>();
        category_found = false;
        ////////////*****offer_list*****
        String url = connection.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "my_special_offers");
        // The id from gobel2data's getuserIdValue is sent under the key "marchant_id".
        parms.put("marchant_id", new gobel2data(getActivity()).getuserIdValue());
        makepostconnection(url,parms);

        return v;
    }

    /**
     * Posts PostDataParam as form fields to url and returns at once. The views are filled later on
     * the main thread by one of the two listeners. getParams hands back the map it captured here,
     * so the caller must not change it after the call.
     */
    public void makepostconnection(String url, final HashMap<String, String> PostDataParam)
    {
        // The app's one request queue is shared by every call.
        final RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ",url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the fragment is detached, getActivity() and the views can no longer be
                // used, so a late reply is dropped here.
                if (!isAdded()) return;

                        Log.w("Respose: ", response);
                // The dialog is closed before parsing, so it also goes away when the JSON turns
                // out to be malformed.
                pDialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // Only a result of 1 counts as success, and any other value takes the else
                    // branch. A missing "result" key throws and ends up in the catch below.
                    if (jsonObject.getInt("result") == 1) {
                        JSONObject data= jsonObject.getJSONObject("offer");
                        JSONArray cat =data.getJSONArray("category_name");
                        // Every name is checked, and the match is exact and case-sensitive, so
                        // "bozza" would not count. If the name appears twice, the flag is just set
                        // true again.
                        for (int i = 0; i < cat.length(); i++) {

                            String item = cat.getString(i);
                            if (item.equals("Bozza"))
                            {
                                category_found=true;
                            }

                        }
                        if (category_found) {
                            // The offers sit under a key that is the same as the category name.
                            JSONArray jsondata = data.getJSONArray("Bozza");
                            for (int i = 0; i < jsondata.length(); i++) {

                                // Build the list model for each offer
                                JSONObject jobj = jsondata.getJSONObject(i);
                                // getString throws on a missing key, so one incomplete offer stops
                                // the loop. The adapter is then never set, and the offers already
                                // added stay unseen.
                                String offer_id = jobj.getString("offer_id");
                                String offer_name = jobj.getString("offer_name");
                                String shop_image = jobj.getString("Image");
                                String des = jobj.getString("description");
                                String add = jobj.getString("address");
                                String mobile = jobj.getString("mobile");
                                String lat = jobj.getString("latitude");
                                String lon = jobj.getString("longitude");
                                String no_reservation = "0";
                                String email_id = jobj.getString("emailid");
                                String office_no = jobj.getString("office_number");

                                // optString gives "" when the key is absent, so this list never
                                // gets shorter than offerList.
                                merchant_name.add(jobj.optString("merchant_username"));

                                // The literals "user_reserved" and no_reservation "0" are the same
                                // for every offer.
                                offerList.add(new Cloumn_model(shop_image, offer_name, offer_id, des, add, mobile, lat, lon, "user_reserved",no_reservation,email_id,office_no));
                            }
                            //Creating the Adapter For New Items
                            adapter = new Offer_Adapter(getContext(), offerList);
                            //Creating Vertical layout manager
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                            recyclerView0089.setLayoutManager(layoutManager);
                            recyclerView0089.setItemAnimator(new DefaultItemAnimator());
                            //Setting the Items Vertical Divider..
                            recyclerView0089.addItemDecoration(new DividerItemDecoration(recyclerView0089.getContext(), LinearLayoutManager.VERTICAL));
                            recyclerView0089.setItemAnimator(new DefaultItemAnimator());
                            // The adapter is attached only after all offers are parsed. An empty
                            // "Bozza" array gives an empty list and leaves the error text as the
                            // layout set it.
                            recyclerView0089.setAdapter(adapter);
                            // Open the offer details on item tap
                            recyclerView0089.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView0089, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position_clo) {
                                    ////Set Lat To The GoBel class
                                    new gobel2data(getActivity()).setlat(offerList.get(position_clo).getLat());
                                    new gobel2data(getActivity()).setlon(offerList.get(position_clo).getLon());
                                    // The fields go to view_details through a static call before
                                    // the fragment is made, with the literals "no", "no" and the
                                    // merchant name at the same position.
                                    view_details.getdata(offerList.get(position_clo).getTitle(), offerList.get(position_clo).getDes(), offerList.get(position_clo).getAddress(), offerList.get(position_clo).getImage(), "no", "no", offerList.get(position_clo).getOffer_id(),offerList.get(position_clo).getMobile(),offerList.get(position_clo).getNo_reservation(),offerList.get(position_clo).getEmail_id(),offerList.get(position_clo).getOffice_no(),merchant_name.get(position_clo));
                                    //////////next screen for view_details
                                    Fragment fragment = new view_details();
                                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    // replace swaps this list out of content_frame. addToBackStack
                                    // lets Back restore it, which recreates the view and so runs
                                    // the request again.
                                    fragmentTransaction.replace(R.id.content_frame, fragment, null);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }

                                @Override
                                public void onLongItemClick(View view, int position) {

                                }
                            }));

                        }
                        else{
                            // Without the category, the list is hidden and only the error text is
                            // shown.
                            recyclerView0089.setVisibility(View.GONE);
                            texterrorm.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        // The error text shows for any result other than 1. The toast appears only
                        // for that one server message, and a reply without "msg" throws into the
                        // catch.
                        texterrorm.setVisibility(View.VISIBLE);
                        if(jsonObject.getString("msg").equals("Required fields missing!!")){
                            Toast.makeText(getActivity(), "Campi obbligatori mancanti!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged, so the screen keeps whatever the steps
                    // before the error had set.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as in onResponse, so no alert is raised on a detached fragment.
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // The checks run in order and the first matching class picks the message. A
                // VolleyError of any other kind only gets its stack trace printed.
                if (error instanceof com.android.volley.NetworkError )
                {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error instanceof ServerError)
                {
                    Utills.showalert(getActivity(), "  Impossibile trovare il server. Riprova dopo qualche tempo !!" );
                }
                else if (error instanceof AuthFailureError)
                {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error instanceof ParseError)
                {
                    Utills.showalert(getActivity(), "  Errore di sintassi! Riprova dopo qualche tempo !!");
                }
                else if (error instanceof com.android.volley.NoConnectionError )
                {
                    Utills.showalert(getActivity(), "  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                }
                else if (error instanceof com.android.volley.TimeoutError )
                {
                    Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }}
        }) { @Override
            protected Map<String, String> getParams() {
            Log.d("postdataparams",PostDataParam.toString());
            // Volley encodes this map as the form body of the POST.
            return PostDataParam;
        }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are added.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // The dialog is shown before the request is queued, so it already exists when a callback
        // dismisses it.
        pDialog = ProgressDialog.show(getActivity(), "",
                "Attendere, caricameto dati in corso");
        // The first attempt waits 10000 ms. Retries use Volley's default count and backoff
        // multiplier, and each retry's timeout grows by the timeout times that multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are not kept in Volley's cache, so every view creation fetches fresh offers.
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
