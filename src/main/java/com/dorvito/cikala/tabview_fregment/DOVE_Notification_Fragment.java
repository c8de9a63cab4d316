/*
 * Shows the details of one offer. onCreateView binds five text fields and a map icon, builds the
 * POST parameters from values read through gobel2data, and calls makepostconnection.
 * makepostconnection shows a blocking progress dialog and queues a Volley string request on the
 * app-wide queue. The response listener parses the JSON and fills the fields, and the error
 * listener maps the Volley error type to an alert. Both listeners first check isAdded, so a reply
 * that arrives after the fragment is detached touches no views.
 */
package com.dorvito.cikala.tabview_fregment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.MapsActivity;
import com.dorvito.cikala.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DOVE_Notification_Fragment extends Fragment
{
    /**
     * Assigned just before the request is queued and dismissed by whichever listener answers it.
     */
    ProgressDialog pDialog;
    ImageView open_map;
    TextView add_TV,email_TV1,merc_TV,mobile_TV,office_TV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v=inflater.inflate(R.layout.fragment_dove__notification_, container, false);

        add_TV=(TextView) v.findViewById(R.id.add_TV1);
        mobile_TV=(TextView) v.findViewById(R.id.mobile_TV1);
        merc_TV=(TextView) v.findViewById(R.id.merc_TV1);
        email_TV1=(TextView) v.findViewById(R.id.email_TV1);
        office_TV=(TextView) v.findViewById(R.id.office_TV);

        open_map=(ImageView) v.findViewById(R.id.open_map1);


        connection conn=new connection();
        String url = conn.baseurl();

        // These are sent as form fields of the POST body through getParams. action selects the
        // server operation, and offer_id is whatever gobel2data returns from getNoti.
        final HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("action", "single_offer_details");
        parms.put("user_id", new gobel2data(getContext()).getuserIdValue());
        parms.put("offer_id", new gobel2data(getActivity()).getNoti());

        makepostconnection(url,parms);

        // Starts MapsActivity without extras.
        open_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mt=new Intent(getActivity(), MapsActivity.class);
                startActivity(mt);

            }
        });

        return v;
    }
    public void makepostconnection(String URL, final HashMap<String, String> postDataParam) {
        //creating a request queue for our request
        RequestQueue requestQueue = MyApplication.getRequestQueue();
        Log.w("url ",URL);
        // block to create a object request & implementing its interfaces(response error listener) which fetch json response from server
        StringRequest sr = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers replies on the main thread even after the fragment is gone.
                // Without this check, getActivity() and the views could be used after detach.
                if (!isAdded()) return;

                Log.w("Respose: ",response);

                pDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("json_object",(jsonObject.toString()));

                    // Only result 1 fills the fields; any other value leaves the layout's text as
                    // it is.
                    if(jsonObject.getInt("result")==1){

                        JSONObject offer_details = jsonObject.getJSONObject("offer_details");


                        // Each getString throws JSONException on a missing key, which ends the
                        // block. If mobile_number is absent, the address is already shown but the
                        // merchant, email and office fields stay unset. The address goes through
                        // Html.fromHtml so any tags in it render as formatting.
                        add_TV.setText(Html.fromHtml(offer_details.getString("address")));
                        mobile_TV.setText(offer_details.getString("mobile_number"));
                        merc_TV.setText(offer_details.getString("merchant_name"));
                        email_TV1.setText(offer_details.getString("emailid"));
                        office_TV.setText(offer_details.getString("office_number"));

                    }else {
                        // msg is compared here, but neither branch acts, so a failed result shows
                        // nothing to the user.
                        if (jsonObject.getString("msg").equals("Empty!"))
                        {
                        }
                        else if (jsonObject.getString("msg").equals("Required fields missing!!"))
                        {
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing result or offer_details key lands here and is
                    // only logged.
                    e.printStackTrace();
                }

            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // In Volley, NoConnectionError is a subclass of NetworkError, so it takes this
                // first branch. An error of none of these types shows no alert, though the dialog
                // is already dismissed.
                if ( error instanceof NetworkError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if ( error instanceof ServerError) {
                    Utills.showalert(getActivity(),"  Impossibile trovare il server. Riprova dopo qualche tempo !!");
                } else if ( error instanceof AuthFailureError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if ( error instanceof ParseError) {
                    Utills.showalert(getActivity(),"  Errore di sintassi! Riprova dopo qualche tempo !!");
                } else if ( error instanceof NoConnectionError) {
                    Utills.showalert(getActivity(),"  Non è possibile collegarsi a Internet ... Controlla la connessione!");
                } else if ( error instanceof TimeoutError) {
                    Utills.showalert(getActivity(), "  Il tempo di connessione è scaduto! Controlla la tua connessione a Internet");
                }

            }
        }) {


            @Override
            protected Map<String, String> getParams() {
//Pass parameter
                Log.d("postdataparams",postDataParam.toString());
                // Volley form-encodes this map into the POST body.
                return postDataParam;
            }

            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // No extra headers are added to the request.
                return params;
            }
        };
        // The dialog is shown before the request is queued, so pDialog is set by the time either
        // listener dismisses it.
        pDialog = ProgressDialog.show(getActivity(), "", "Attendere, caricameto dati in corso");
        // Each attempt times out after 10000 ms; the retry count and backoff multiplier are
        // Volley's defaults.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every call reaches the server instead of reusing an earlier reply.
        sr.setShouldCache(false);
        requestQueue.add(sr);
    }

}
