/*
 * Shows one offer's name, description and end date, fetched from the server. onCreateView binds
 * the three TextViews and calls makepostconnection with the single_offer_details action, the user
 * id and the offer id that gobel2data holds. The request goes out on the shared Volley queue under
 * a progress dialog. The response listener fills the views when result is 1, and the error
 * listener turns each listed Volley error type into an alert.
 */
package com.dorvito.cikala.tabview_fregment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.dorvito.cikala.Controller.Utills;
import com.dorvito.cikala.Controller.connection;
import com.dorvito.cikala.Controller.gobel2data;
import com.dorvito.cikala.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DESCRZIONE_notification_Fragment extends Fragment {
    /**
     * The views keep their layout text until a successful reply replaces it.
     */
    TextView name,des,exp;
    String nam,de;
    ProgressDialog pDialog ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.fragment_descrzione_notification_,container,false);
        name= (TextView) v.findViewById(R.id.name1);
        des= (TextView) v.findViewById(R.id.des1);
        exp= (TextView) v.findViewById(R.id.exp1);
        ////////////*****single_offer_details*****
        String url = connection.baseurl();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("action", "single_offer_details");
        parms.put("user_id", new gobel2data(getContext()).getuserIdValue());
        // The offer id comes from gobel2data's getNoti, so it must be stored there before this
        // view is created.
        parms.put("offer_id", new gobel2data(getActivity()).getNoti());
        makepostconnection(url,parms);
         return v;
    }

    /**
     * Posts PostDataParam as form fields to url and returns at once. The views are filled later,
     * on the main thread, by the response listener.
     */
    public void makepostconnection(String url, final HashMap<String, String> PostDataParam) {
        // The app's one request queue is shared by every call.
        final RequestQueue queue = MyApplication.getRequestQueue();
        Log.w("url ", url);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the fragment is detached its views are gone, so a late reply is dropped.
                if (!isAdded()) return;

                Log.w("Respose: ", response);
                // The dialog is closed before parsing, so malformed JSON does not leave it on
                // screen.
                pDialog.dismiss();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("json_object", jsonObject.toString());
                    // Any result other than 1 leaves the three views unchanged. A missing "result"
                    // key throws into the catch.
                    if (jsonObject.getInt("result") == 1) {
                        JSONObject offer_details = jsonObject.getJSONObject("offer_details");
                        name.setText(Html.fromHtml(offer_details.getString("offer_name")));
                        // The description is decoded twice. For example "&lt;b&gt;Hi&lt;/b&gt;"
                        // first becomes the text "<b>Hi</b>", which is then shown as a bold "Hi".
                        des.setText(Html.fromHtml(Html.fromHtml(offer_details.getString("description")).toString()));
                        // The end date is shown exactly as the server sends it.
                        exp.setText(offer_details.getString("end_date"));
                    }
                    else{
                        // Server messages are read but not shown
                        if(jsonObject.getString("msg").equals("Empty!")){
                        }
                        else if(jsonObject.getString("msg").equals("Required fields missing!!")){
                        }
                    }
                } catch (JSONException e) {
                    // A missing key here stops the updates, so views already set keep their new
                    // text and the rest keep the layout text.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                pDialog.dismiss();
                error.printStackTrace();
                // The checks run in order and the first matching class picks the alert. Other
                // VolleyError kinds only print a stack trace.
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
            // Volley sends this map as the form-encoded POST body.
            return PostDataParam;
        }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };


        // The dialog exists before the request is queued, so each callback can dismiss it.
        pDialog = ProgressDialog.show(getActivity(), "",
                "Attendere, caricameto dati in corso");
        // The first attempt waits 10000 ms. Retries follow Volley's default count and backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, each view creation asks the server again for the offer.
        sr.setShouldCache(false);
        queue.add(sr);
    }

}
