/*
 * Fetches the user's special offers from the server with a Volley POST and lists the ones under
 * the "Conferma" category in a RecyclerView. onCreateView inflates the layout, resets the shared
 * lists and flag, and calls makepostconnection with action "my_special_offers" and the stored user
 * id under "marchant_id". The response listener turns the JSON into offerList and merchant_name,
 * two lists kept index-aligned. It then binds offerList to an Offer_Adapter and adds a click
 * listener that opens view_details for the tapped row. pDialog is shown before the request is
 * queued and dismissed by whichever callback runs, and a failure shows either the error text or an
 * Italian alert.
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

public class OFFERTE_IN_CORSO_Fragment extends Fragment {

    RecyclerView recyclerView0089;
    /**
     * Rows shown in the list; index i here is the adapter position and matches index i in
     * merchant_name.
     */
    ArrayList<Cloumn_model> offerList;
    /**
     * Merchant user names held in step with offerList and read by position when a row is tapped.
     */
    ArrayList<String> merchant_name;
    Offer_Adapter adapter ;
    /**
     * Set to true only if "category_name" contains "Conferma". It is reset on each view creation,
     * with the lists.
     */
    boolean category_found = false;
    /**
     * Assigned in makepostconnection and dismissed by the response or error listener.
     */
    ProgressDialog pDialog;
    /**
     * Made visible when the server reports failure or the "Conferma" category is absent.
     */
    TextView texterrorm;

    @Override

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.fragment_offerte__in__corso_, container, false);
        texterrorm=(TextView)v.findViewById(R.id.texterrorm);
        recyclerView0089=(RecyclerView)v. findViewById(R.id.list0012);
        // Both lists are recreated with each new view, so rows from an earlier view are not
        // appended again and the two lists start at the same length.
        offerList = new ArrayList<>();
        merchant_name=new ArrayList<>();
        category_found = false;
        String url= new connection().baseurl();

        HashMap<String,String> parms=new HashMap<>();
        parms.put("action","my_special_offers");
        parms.put("marchant_id",new gobel2data(getActivity()).getuserIdValue());

        // The request is asynchronous, so the view is returned empty and is filled later by the
        // response listener.
        makepostconnection(url,parms);

        return  v;

    }


    public void  makepostconnection(String url,HashMap<String,String> postDataParam){

        // Instantiate the RequestQueue.
        RequestQueue queue= MyApplication.getRequestQueue();

        Log.w("url ",url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            public void onResponse(String response) {
                // Returns early if the fragment was detached while the request was in flight,
                // since getActivity() and getContext() would then return null.
                if (!isAdded()) return;

                Log.w("Respose: ",response);
                // The dialog is dismissed before parsing, so a JSONException below still removes
                // it.
                pDialog.dismiss();

                JSONObject jsonObject = null;
                try {

                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    // getInt throws if "result" is absent, which jumps to the catch and shows
                    // nothing.
                    int result = jsonObject.getInt("result");
                    if (result == 1) {

                        JSONObject data=jsonObject.getJSONObject("offer");
                        // Holds only category names; each category's offers sit in a sibling array
                        // under "offer" keyed by the same name.
                        JSONArray cat=data.getJSONArray("category_name");

                        for (int i=0; i<cat.length(); i++){

                            String name = cat.getString(i);

                            // This is an exact, case-sensitive match, so "conferma" would not set
                            // the flag.
                            if(name.equals("Conferma")){

                                category_found=true;
                            }

                        }


                     if(category_found){

                         JSONArray item=data.getJSONArray("Conferma");

                         for (int i=0; i<item.length(); i++){

                             JSONObject obj = item.getJSONObject(i);

                             // getString throws on any missing key and ends the loop. The adapter
                             // below is then never set. For example, if the third entry lacks
                             // "emailid", two rows are built but nothing appears on screen.
                             String offer_id = obj.getString("offer_id");
                             String offer_name = obj.getString("offer_name");
                             String shop_image = obj.getString("Image");
                             String des =obj.getString("description");
                             String add =obj.getString("address");
                             String mobile =obj.getString("mobile");
                             String lat = obj.getString("latitude");
                             String lon =obj.getString("longitude");
                             String no_reservation="0";
                             String email_id=obj.getString("emailid");
                             String office_no=obj.getString("office_number");
                             // optString yields "" for a missing name, so this add cannot throw.
                             // It runs only after every read above succeeds, which keeps both
                             // lists the same length.
                             merchant_name.add(obj.optString("merchant_username"));

                             // Every row gets the literal "user_reserved" and a no_reservation
                             // value of "0", whatever the server sent.
                             offerList.add(new Cloumn_model(shop_image,offer_name,offer_id,des,add,mobile,lat,lon,"user_reserved",no_reservation,email_id,office_no));

                         }

                         adapter = new Offer_Adapter(getContext(),offerList);

                         LinearLayoutManager layoutManager=
                                 new LinearLayoutManager(getContext());
                         recyclerView0089.setLayoutManager(layoutManager);
                         recyclerView0089.setItemAnimator(new DefaultItemAnimator());
                         recyclerView0089.addItemDecoration(new DividerItemDecoration(recyclerView0089.getContext(),LinearLayoutManager.VERTICAL));
                         recyclerView0089.setItemAnimator(new DefaultItemAnimator());
                         recyclerView0089.setAdapter(adapter);
                         // The listener reads offerList and merchant_name at click time, so the
                         // tapped position indexes both lists as built above.
                         recyclerView0089.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),recyclerView0089, new RecyclerItemClickListener.OnItemClickListener() {

                             @Override
                             public void onItemClick(View view, int position_clo) {

                                 // The tapped offer's coordinates are stored through gobel2data
                                 // before the detail screen opens.
                                 new gobel2data(getActivity()).setlat(offerList.get(position_clo).getLat());
                                 new gobel2data(getActivity()).setlon(offerList.get(position_clo).getLon());

                                 // The values reach view_details through its static getdata, which
                                 // is called before the fragment is created. The two "no"
                                 // arguments are the same for every row.
                                 view_details.getdata(offerList.get(position_clo).getTitle(),offerList.get(position_clo).getDes(),
                                         offerList.get(position_clo).getAddress(),offerList.get(position_clo).getImage(),"no","no",
                                         offerList.get(position_clo).getOffer_id(),offerList.get(position_clo).getMobile(),
                                         offerList.get(position_clo).getNo_reservation(),offerList.get(position_clo).getEmail_id(),
                                         offerList.get(position_clo).getOffice_no(),merchant_name.get(position_clo));

                                 Fragment fragment = new view_details();
                                 FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                 // Replaces whatever is in content_frame; addToBackStack lets Back
                                 // return to this list.
                                 fragmentTransaction.replace(R.id.content_frame, fragment, null);
                                 fragmentTransaction.addToBackStack(null);
                                 fragmentTransaction.commit();
                             }

                             @Override
                             public void onLongItemClick(View view, int position) {

                             }
                         }));
                     }
                     else {
                         // When result is 1 but "Conferma" is missing, the list is hidden and only
                         // the error text shows.
                         recyclerView0089.setVisibility(View.GONE);
                         texterrorm.setVisibility(View.VISIBLE);

                     }
                    }
                    else{

                        texterrorm.setVisibility(View.VISIBLE);

                        // getString throws if "msg" is missing and lands in the catch; the error
                        // text is already visible by then.
                        String msg=jsonObject.getString("msg");
                        if(msg.equals("Required fields missing!!")){

                        }
                    }


                }catch (JSONException e) {
                    // Parse failures are only logged. The dialog is already gone and the views
                    // keep their earlier state.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();

                // The first matching instanceof picks the alert; an error type not listed here
                // gets only the stack trace.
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

            // Passing the POST parameters
            @Override
            protected Map<String,String> getParams()
            {
                Log.d("postdataparams",postDataParam.toString());
                // Volley form-encodes this map as the POST body, so the caller's map is sent as
                // given.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // An empty map adds no headers of its own.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // The dialog is shown before queue.add, so pDialog is already set when either callback
        // calls dismiss.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // The first attempt times out after 10000 ms, with Volley's default of one retry and a
        // backoff of 1. The retry therefore waits 10000 + 10000 × 1 = 20000 ms, so an unresponsive
        // server fails after about 30 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each view creation goes to the network instead of using Volley's response cache.
        sr.setShouldCache(false);
        queue.add(sr); // Make the request
    }
}
