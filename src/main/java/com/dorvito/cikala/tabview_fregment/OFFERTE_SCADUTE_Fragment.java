/*
 * Loads the same "my_special_offers" response as the in-progress tab and lists only the entries
 * filed under the "Scadenza" category. onCreateView rebuilds the lists, clears category_found and
 * posts the request through makepostconnection. The response listener fills offerList and
 * merchant_name in parallel, sets up the RecyclerView with an Offer_Adapter, and opens
 * view_details on tap. A ProgressDialog covers the request, and failures surface as hidden list
 * plus error text, a toast for one server message, or an Italian alert chosen by Volley error
 * type.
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

public class OFFERTE_SCADUTE_Fragment extends Fragment {

    RecyclerView recyclerView0089;
    /**
     * Parsed rows in adapter order; position i also selects merchant_name.get(i) on click.
     */
    ArrayList<Cloumn_model> offerList;
    /**
     * Merchant user names added one per row, parallel to offerList.
     */
    ArrayList<String> merchant_name;
    Offer_Adapter adapter ;
    /**
     * Set to true only if "category_name" lists "Scadenza". It is cleared on each view creation,
     * with the lists.
     */
    boolean category_found=false;
    /**
     * Set just before the request is queued and dismissed in either callback.
     */
    ProgressDialog pDialog;
    /**
     * Shown when the category is absent or result is not 1.
     */
    TextView texterrorm;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Defines the xml file for the fragment
        View v = inflater.inflate(R.layout.fragment_offerte__scadute_, container, false);
        texterrorm=(TextView)v.findViewById(R.id.texterrorm);
        recyclerView0089=(RecyclerView)v. findViewById(R.id.list002);
        // Recreated per view so a second onCreateView does not append duplicates to rows from the
        // first.
        offerList = new ArrayList<>();
        merchant_name=new ArrayList<>();
        category_found=false;
        String url= new connection().baseurl();

        HashMap<String,String> parms=new HashMap<>();
        parms.put("action","my_special_offers");
        parms.put("marchant_id",new gobel2data(getActivity()).getuserIdValue());

        // Fires at once; the returned view stays empty until the response listener fills the
        // RecyclerView.
        makepostconnection(url,parms);

        return  v;
    }


    public void  makepostconnection(String url,HashMap<String,String> postDataParam){

        // Instantiate the RequestQueue.
        RequestQueue queue= MyApplication.getRequestQueue();

        Log.w("url ",url);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            public void onResponse(String response) {
                // If the fragment is no longer attached, getActivity() and getContext() return
                // null, so the listener stops before touching them.
                if (!isAdded()) return;

                Log.w("Respose_2: ",response);
                // The dialog is dismissed ahead of parsing, so a JSONException still clears it.
                pDialog.dismiss();

                JSONObject jsonObject = null;
                try {

                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());

                    int result = jsonObject.getInt("result");
                    if (result == 1) {

                        JSONObject data=jsonObject.getJSONObject("offer");
                        // Lists category names only; the matching offers sit in a sibling array of
                        // "offer" named after the category.
                        JSONArray cat=data.getJSONArray("category_name");

                        for (int i=0; i<cat.length(); i++){

                            String name = cat.getString(i);

                            // This is exact string equality; any other spelling or case leaves
                            // category_found false.
                            if(name.equals("Scadenza")){

                                category_found=true;
                            }

                        }

                        if(category_found){

                        // A "Scadenza" name in category_name with no "Scadenza" array makes
                        // getJSONArray throw, and nothing is bound.
                        JSONArray item=data.getJSONArray("Scadenza");

                        for (int i=0; i<item.length(); i++){

                            JSONObject  obj = item.getJSONObject(i);

                            // A missing key here makes getString throw, stopping the loop before
                            // the adapter is attached. For example, if the second entry has no
                            // "office_number", one row is built and none is shown.
                            String offer_id = obj.getString("offer_id");
                            String offer_name = obj.getString("offer_name");
                            String shop_image = obj.getString("Image");
                            String des =obj.getString("description");
                            String add =obj.getString("address");
                            // Unlike the other fields, "mobile" is read with optString, so a
                            // missing number becomes "" instead of aborting the parse.
                            String mobile =obj.optString("mobile");
                            String lat = obj.getString("latitude");
                            String lon =obj.getString("longitude");
                            String no_resrvation="0";
                            String email_id=obj.getString("emailid");
                            String office_no=obj.getString("office_number");
                            // This add runs only after all reads above succeed, so merchant_name
                            // and offerList grow together.
                            merchant_name.add(obj.optString("merchant_username"));

                            // Each row carries the literal "user_reserved" and a no_resrvation
                            // value of "0".
                            offerList.add(new Cloumn_model(shop_image,offer_name,offer_id,des,add,mobile,lat,lon,"user_reserved",no_resrvation,email_id,  office_no));

                        }


                        adapter = new Offer_Adapter(getContext(),offerList);

                        LinearLayoutManager layoutManager=
                                new LinearLayoutManager(getContext());
                        recyclerView0089.setLayoutManager(layoutManager);
                        recyclerView0089.setItemAnimator(new DefaultItemAnimator());
                        recyclerView0089.addItemDecoration(new DividerItemDecoration(recyclerView0089.getContext(),LinearLayoutManager.VERTICAL));
                        recyclerView0089.setItemAnimator(new DefaultItemAnimator());
                        recyclerView0089.setAdapter(adapter);
                        // The click listener looks up both lists at tap time, so position_clo must
                        // be valid for both, as it is when they are built together.
                        recyclerView0089.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),recyclerView0089, new RecyclerItemClickListener.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position_clo) {

                                // The tapped offer's latitude and longitude are saved through
                                // gobel2data for the detail screen.
                                new gobel2data(getActivity()).setlat(offerList.get(position_clo).getLat());
                                new gobel2data(getActivity()).setlon(offerList.get(position_clo).getLon());

                                // Hands the row's fields to view_details through a static call
                                // before the fragment instance is created; the "no", "no" pair is
                                // fixed.
                                view_details.getdata(offerList.get(position_clo).getTitle(),offerList.get(position_clo).getDes(),
                                        offerList.get(position_clo).getAddress(),offerList.get(position_clo).getImage(),"no","no",
                                        offerList.get(position_clo).getOffer_id(),offerList.get(position_clo).getMobile(),
                                        offerList.get(position_clo).getNo_reservation(),offerList.get(position_clo).getEmail_id(),
                                        offerList.get(position_clo).getOffice_no(),merchant_name.get(position_clo));
                                Fragment fragment = new view_details();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                // Swaps the detail fragment into content_frame and records the
                                // transaction so Back returns here.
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
                        // When result is 1 but there is no "Scadenza" category, the list is hidden
                        // and the error text is shown.
                        recyclerView0089.setVisibility(View.GONE);
                        texterrorm.setVisibility(View.VISIBLE);

                    }
                    }
                    else{
                        texterrorm.setVisibility(View.VISIBLE);
                        // If "msg" is missing, getString throws and the catch only logs it.
                        String msg=jsonObject.getString("msg");


                        // Only this exact server message gets a toast; any other message leaves
                        // just the error text.
                        if(msg.equals("Required fields missing!!")){

                            Toast.makeText(getActivity(),"Campi obbligatori mancanti!",Toast.LENGTH_SHORT).show();
                        }
                    }


                }catch (JSONException e) {
                    // Logging only; the dialog is already closed and the views are left as they
                    // were.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                pDialog.dismiss();
                error.printStackTrace();

                // Branches are tried in order and the first instanceof match decides the alert; an
                // error that matches none shows no alert.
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
                // Returns the map passed by onCreateView, which Volley sends as the form-encoded
                // POST body.
                return postDataParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns no headers of its own.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        // Assigned before queue.add so that pDialog is set when a callback dismisses it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // Starts with a 10000 ms timeout and allows one retry with backoff 1, which doubles the
        // timeout to 20000 ms, about 30 s in all.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Skips Volley's cache so each load reflects the server's current data.
        sr.setShouldCache(false);
        queue.add(sr); // Make the request
    }
}
